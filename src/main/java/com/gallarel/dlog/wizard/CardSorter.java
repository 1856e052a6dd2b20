/*
 * Shows a wizard page that previews the selected pages of a postcard or greeting card in a
 * page-turning book panel. The constructor picks the panel from the print size and aspect ratio. A
 * side-by-side JBookPanel is used for trifolds and for aspect ratios below 1; otherwise a stacked
 * JBookVPanel is used. Both panels read from the shared pageImages array through their loadPage
 * overrides. renderingPage calls buildPageList, which fills that array from the wizard's "Page:N"
 * flags through getNicePageImage, plus a generated back page. When the bleed checkbox is ticked,
 * loadPage returns a shaded copy from drawPageWithCrop instead.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookPanel;
import com.gallarel.book.JBookVPanel;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;

/* 
 * CardSorter previews the pages of a postcard or greeting card
 * in the card export wizard
 */

public class CardSorter extends SRWizardPage {
	/**
	 * Only one of bookPanel and verticalBookPanel is created. The other stays null, and the null
	 * checks throughout this class use that to tell which layout is active.
	 */
	private JBookPanel bookPanel;
	private JBookVPanel verticalBookPanel;
	private JLabel previousArrow = new JLabel();
	private JLabel nextArrow = new JLabel();
	private JCheckBox showFoldLines = new JCheckBox();
	private JCheckBox showBleedArea;
	/**
	 * Page cache shared with the panels' loadPage overrides. Slots are null until buildPageList
	 * fills them, and loadPage puts a blank page into any slot still null.
	 */
	protected BufferedImage[] pageImages;
	private boolean greetingCard=true;
	/**
	 * Stays cropCard unless the constructor matches the max print size to a trifold or tag size.
	 * It selects the trim shape drawn by drawPageWithCrop.
	 */
	protected ProjectCanvas.TrimArea postcardType=ProjectCanvas.TrimArea.cropCard;
	/**
	 * Log output is written under the PageTable category, not this class.
	 */
	private static Logger logger = Logger.getLogger(PageTable.class);

	/**
	 * Places every control at fixed pixel positions because the layout is null. Any exception goes
	 * to ErrorHandler, so a failure leaves the page only partly built.
	 */
	public CardSorter(ExportJpegImagesWorker.ExportType exportType) {
		greetingCard = exportType==ExportJpegImagesWorker.ExportType.GREETINGCARD;
		// Greeting cards preview four panels; postcards preview front and back only. The page
		// panels built below load their pages from this array at once.
		if(greetingCard)
			pageImages=new BufferedImage[4];
		else
			pageImages=new BufferedImage[2];
		try {
			this.setWizardPageBackgroundColor(Color.WHITE);
			JXLabel header;

			this.setLayout(null);
			this.setPreferredSize(new Dimension(500,430));


			// Header
			header = Utility.getWrappedLabel("Review your pages below. They can be viewed by turning the pages from the corner or by clicking on the arrows.", -1);
			header.setLineWrap(true);
			header.setForegroundPainter(null);
			header.setFont(headerFont);
			header.setBounds(10, 0, 560, 35);
			header.setVerticalAlignment(JXLabel.TOP);

			showFoldLines.setText("Show fold lines");
			showFoldLines.setFocusable(false);
			showBleedArea=new JCheckBox("Show Bleed Area");
			showBleedArea.setFocusable(false);
			// Gives the anonymous panels and listeners below a named handle to this page's fields.
			final CardSorter sorter=this;
			JLabel foldNote;

			foldNote=new JLabel("<html><i>Note: </i>Fold lines are for<br>reference only and will not<br>print on final product.</html>");
			Project project=Builder.mainDialog.getCommander().getProject();
			String projectFolder=project.projUtils.getProjectObjectFolder();
			// check if this is a tri-fold postcard
			Dimension size = ProjectDefines.getMaxPrintSize();
			// Trifold sizes are matched exactly against the max print size in pixels; any other
			// size falls through to the tag check.
			boolean trifold=
				(size.width==3600 && size.height==2775)||
				(size.width==4500 && size.height==2100)||
				(size.width==3150 && size.height==1462) ||
				(size.width==4387 && size.height==1050);

			// Trifold takes priority over the tag sizes; a size matching neither keeps the
			// cropCard default.
			if(trifold) {
				postcardType=ProjectCanvas.TrimArea.trifold;
			} else if((size.width==975&&size.height==975) || 
					(size.width==750&&size.height==1275)) {
				postcardType=ProjectCanvas.TrimArea.cropTag;
			}
			// Uses the side-by-side spread. Example: at aspect 0.5, pageH = 272/0.5 = 544, which
			// exceeds 220, so pageH becomes 220 and pageW = 220*0.5*2 = 220, giving two 110x220
			// pages. pageH stays under 220 only when the aspect is about 1.24 or more, which here
			// happens only for trifolds.
			if(ProjectDefines.getAspectRatio()<1.0 || trifold) {
				int pageW=545;
				int pageH=(int)(272.0/ProjectDefines.getAspectRatio());
				if(pageH>220) {
					pageH=220;
					pageW=(int)(220*ProjectDefines.getAspectRatio()*2);
				}
				bookPanel=new JBookPanel() {
					@Override
					final protected Image loadPage(int page) { //	This method loads image for a page
						// Indexes outside the cache return null, and so does a panel with no page
						// location set.
						if(pageLocation==null||page<0||page>=sorter.pageImages.length) return null;
						Image image=null;
						if(sorter.pageImages[page]==null) {
							sorter.pageImages[page]=getBlankPage(page);
						}
						image=sorter.pageImages[page];
						// The shading is redrawn on every load into a separate copy, so the cached
						// page itself is never shaded.
						if(sorter.showBleedArea.isSelected())
						{
							Image img=sorter.drawPageWithCrop(page,sorter.postcardType);

							if(img!=null)
								image=img;
						}
						return image;
					}

				};//end class declaration

				// Each page is given half the spread width, because the spread shows two pages.
				bookPanel.setPages(projectFolder,"","png",0,pageW/2,pageH);
				bookPanel.setMargins(10,1);
				bookPanel.setOpaque(false);
				// Starts at index -1. The arrow handler treats -1 as the first position and blocks
				// going back from it.
				bookPanel.setLeftPageIndex(-1);
				bookPanel.setBackground(new Color(0,0,0,0));
				// Centres the spread horizontally in a 580-pixel-wide area.
				bookPanel.setBounds((580-pageW)/2,50,pageW+20,pageH+20);


				ImageIcon previousIcon = new ImageIcon(this.getClass().getResource("/images/dlg/leftarrow32.png"));
				previousArrow=new JLabel(previousIcon);
				ImageIcon nextIcon = new ImageIcon(this.getClass().getResource("/images/dlg/rightarrow32.png"));
				nextArrow=new JLabel(nextIcon);

				// Places the two arrows on either side of x = 290 with a 6-pixel gap between them.
				previousArrow.setBounds(287-nextIcon.getIconWidth(), 292, nextIcon.getIconWidth(), nextIcon.getIconHeight());
				nextArrow.setBounds(293, 292, nextIcon.getIconWidth(), nextIcon.getIconHeight());
				showFoldLines.setBounds(350, 296, 160, 24);
				foldNote.setBounds(360, 324, 200, 45);
				showBleedArea.setBounds(98, 296, 140, 24);

				showBleedArea.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(ActionEvent e) {
						// Reassigns the current index and repaints. loadPage checks the checkbox
						// on every load, so the pages follow the new shading state.
						sorter.bookPanel.setLeftPageIndex(sorter.bookPanel.getLeftPageIndex());
						sorter.bookPanel.repaint();
					}
				});

			} else {
				// Stacked layout with a fixed height of 175. Since the aspect is at least 1 here,
				// the width is never below 175; aspect 1.5 gives 262.
				int pageW=(int)(175.0*ProjectDefines.getAspectRatio());
				int pageH=175;
				verticalBookPanel=new JBookVPanel() {
					@Override
					final protected Image loadPage(int page) { //	This method loads image for a page
						if(pageLocation==null||page<0||page>=sorter.pageImages.length) return null;
						Image image=null;
						if(sorter.pageImages[page]==null) {
							sorter.pageImages[page]=getBlankPage(page);
						}
						image=sorter.pageImages[page];
						if(sorter.showBleedArea.isSelected())
						{
							Image img=sorter.drawPageWithCrop(page,sorter.postcardType);

							if(img!=null)
								image=img;
						}
						return image;
					}

				};//end class declaration

				verticalBookPanel.setPages(projectFolder,"","png",0,pageW,pageH);
				verticalBookPanel.setMargins(0, 0);
				verticalBookPanel.setOpaque(false);
				verticalBookPanel.setTopPageIndex(-1);
				verticalBookPanel.setBackground(new Color(0,0,0,0));
				// The height of 358 holds two stacked pages of 175 each, with a little spare.
				verticalBookPanel.setBounds(140,36,pageW+4,358);


				ImageIcon previousIcon = new ImageIcon(this.getClass().getResource("/images/dlg/uparrow32.png"));
				previousArrow=new JLabel(previousIcon);
				ImageIcon nextIcon = new ImageIcon(this.getClass().getResource("/images/dlg/downarrow32.png"));
				nextArrow=new JLabel(nextIcon);

				// Stacks the up and down arrows around y = 212 with a 6-pixel gap.
				previousArrow.setBounds(98, 209-nextIcon.getIconHeight(), nextIcon.getIconWidth(), nextIcon.getIconHeight());
				nextArrow.setBounds(98, 215, nextIcon.getIconWidth(), nextIcon.getIconHeight());
				showFoldLines.setBounds(pageW+140+10, 215, 160, 24);
				foldNote.setBounds(pageW+140+20, 343, 200, 45);
				showBleedArea.setBounds(140, 396, 140, 24);


				showBleedArea.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(ActionEvent e) {
						sorter.verticalBookPanel.setTopPageIndex(sorter.verticalBookPanel.getTopPageIndex());
						sorter.verticalBookPanel.repaint();
					}
				});
			}
			this.add(header);
			if(bookPanel!=null) 
				this.add(bookPanel);
			else
				this.add(verticalBookPanel);
			this.add(previousArrow);
			this.add(nextArrow);

			this.add(showBleedArea);
			// Fold lines are offered only for trifolds. Trifolds always use the side-by-side
			// panel, so sorter.bookPanel is non-null inside this listener.
			if(trifold) {
				this.add(showFoldLines);
				this.add(foldNote);
				showFoldLines.addActionListener(new ActionListener() {

					@Override
					public final void actionPerformed(ActionEvent e) {
						if(showFoldLines.isSelected()) {
							// Draws dashed lines straight into the cached image, splitting its
							// width into thirds. A 300-pixel-wide page gets lines at x = 100 and x
							// = 200. This requires slot 0 to be filled already.
							Graphics2D g=(Graphics2D)sorter.pageImages[0].getGraphics();
							int offset=sorter.pageImages[0].getWidth(null)/3;
							BasicStroke s=new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0f,new float[]{6f,6f},0f);
							g.setStroke(s);
							g.setColor(Color.GRAY);
							g.drawLine(offset, 0, offset, sorter.pageImages[0].getHeight(null));
							g.drawLine(offset<<1, 0, offset<<1, sorter.pageImages[0].getHeight(null));
							g.dispose();
							if(sorter.pageImages[1]!=null) {
								g=(Graphics2D)sorter.pageImages[1].getGraphics();
								// On the second page, a 1-pixel dash replaces the 2-pixel one when
								// the wizard has no "Page:1" entry.
								if(sorter.getWizardData("Page:"+1)==null)
									s=new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0f,new float[]{6f,6f},0f);
								g.setStroke(s);
								g.setColor(Color.GRAY);
								offset=sorter.pageImages[1].getWidth(null)/3;
								g.drawLine(offset, 0, offset, sorter.pageImages[1].getHeight(null));
								g.drawLine(offset<<1, 0, offset<<1, sorter.pageImages[1].getHeight(null));
								g.dispose();
							}
						} else {
							// Unticking reloads the first two selected pages from disk, replacing
							// the images the lines were drawn on. Slot 1 is cleared first so it
							// stays null when fewer than two pages are selected.
							sorter.pageImages[1]=null;
							int page=1;
							int pageCount=0;
							Object pageVal=sorter.getWizardData("Page:"+page);
							// Keys run "Page:1", "Page:2", and so on, and the loop stops at the
							// first missing key. A TRUE value loads project page N-1 into the next
							// free slot, for at most two slots.
							while(pageVal!=null&&pageCount<=1) {
								if(pageVal.equals(Boolean.TRUE)) {
									sorter.pageImages[pageCount++]=sorter.getNicePageImage(page-1);
								}
								pageVal=sorter.getWizardData("Page:"+(++page));
							}

							sorter.bookPanel.setLeftPageIndex(sorter.bookPanel.getLeftPageIndex());
						}
						sorter.bookPanel.repaint();

					}
				});
			}

			MouseAdapter arrowAdapter = new MouseAdapter() {
				@Override
				public final void mouseClicked(MouseEvent e) {
					// The index checks keep the previous arrow from going below -1 and the next
					// arrow from going past the last cache index.
					if (e.getSource() == previousArrow) {
						if(sorter.bookPanel!=null) {
							if(sorter.bookPanel.getLeftPageIndex() >= 0)
								sorter.bookPanel.previousPage();
						} else {
							if(sorter.verticalBookPanel.getTopPageIndex() >= 0)
								sorter.verticalBookPanel.previousPage();
						}
					} else if (e.getSource() == nextArrow) {
						if(sorter.bookPanel!=null) {
							// For a postcard (length 2), next advances only while the left index
							// is below 1.
							if(sorter.bookPanel.getLeftPageIndex()< sorter.pageImages.length-1)
								sorter.bookPanel.nextPage();
						} else {
							if(sorter.verticalBookPanel.getTopPageIndex()< sorter.pageImages.length-1)
								sorter.verticalBookPanel.nextPage();
						}
					}
				}
			};

			previousArrow.addMouseListener(arrowAdapter);
			nextArrow.addMouseListener(arrowAdapter);

		} catch(Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	@Override
	protected void	renderingPage() {
		// Rebuilds the pages each time this wizard page is rendered, so page choices made in
		// earlier steps are shown.
		super.renderingPage();
		logger.debug("renderingPage page list");
		buildPageList();
	}

	public void	buildPageList() {
		buildPageList(getWizardDataMap());
	}

	/**
	 * Clears the cache, then fills slots in order from the map's TRUE "Page:N" entries. Example
	 * for a greeting card: Page:1=TRUE, Page:2=FALSE, Page:3=TRUE, Page:4=TRUE loads project pages
	 * 0, 2 and 3 into slots 0, 1 and 2.
	 */
	public void	buildPageList(Map value){
		pageImages[0]=null;
		pageImages[1]=null;
		if(greetingCard) {
			pageImages[2]=null;
			pageImages[3]=null;
			// This is a greeting card, front and back and the inside of the card
			int maxPageCount=3;
			if(FeatureMap.getInstance().get("AddLogoToLastPage"))
				maxPageCount++;
			int page=1;
			int pageCount=0;
			Object pageVal=value.get("Page:"+page);
			while(pageVal!=null&&pageCount<maxPageCount) {
				if(pageVal.equals(Boolean.TRUE)) {
					BufferedImage pageImage=getNicePageImage(page-1);
					// The fourth selected page is rotated 180 degrees only in the stacked layout.
					if(FeatureMap.getInstance().get("AddLogoToLastPage")&&(pageCount==3)) {
						if(verticalBookPanel!=null) // in the vertical layout rotate the last page 180 degrees
							pageImage=rotatePageImage(pageImage);
					}

					pageImages[pageCount++]=pageImage;
				}
				pageVal=value.get("Page:"+(++page));
			}
			// True exactly when the logo feature is off. In that case slot 3 gets a generated back
			// page instead of a fourth selected page.
			if(maxPageCount<=3) {
				BufferedImage backImage=getBackPage(false);
				pageImages[3]=backImage;
			}
			// The panel always gets four pages; any slot still empty is filled blank by loadPage.
			if(bookPanel==null)
				verticalBookPanel.setNumberOfPages(4);
			else
				bookPanel.setNumberOfPages(4);
		} else {
			// This is a postcard front and back and we show only the front and back
			int page=1;
			int pageCount=0;
			Object pageVal=value.get("Page:"+page);
			// A postcard takes only the first two selected pages, as front and back.
			while(pageVal!=null&&pageCount<=1) {
				if(pageVal.equals(Boolean.TRUE)) {
					pageImages[pageCount++]=getNicePageImage(page-1);
				}
				pageVal=value.get("Page:"+(++page));
			}
			if(bookPanel!=null)
				bookPanel.setNumberOfPages(2);
			else
				verticalBookPanel.setNumberOfPages(2);
		}
	}

	/**
	 * Resolves the project from the tree's selected node, moving up to the parent when a Page is
	 * selected. It then loads the image file named by that page's "pageimage" property from the
	 * project folder. The index must be within the parent's subcomponents, and those must be Pages
	 * for the cast to work. It returns null if loading fails.
	 */
	public BufferedImage getNicePageImage(int page)	{
		BufferedImage pageImage=null;
		// Find the project properties component
		ProjectComponent comp=Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
		if(comp instanceof Page)
			comp=comp.getParent();

		ProjectComponent projComp=comp;
		Project project=ProjectUtils.getCurrentProject(comp);
		String projectFolder=project.projUtils.getProjectObjectFolder();

		String pageImageName;
		Page pageObj=(Page)projComp.getSubComponents().get(page);
		pageImageName=pageObj.getPropertyValue("pageimage");

		try {
			pageImage=ImageToolKit.loadImage(projectFolder+File.separator+pageImageName,1,false);
		} catch(Exception e) {
			ErrorHandler.handleError(e);
		}

		return pageImage;

	}
	protected BufferedImage rotatePageImage(BufferedImage image) {
		// Uses one page's size: half the width of the spread, or half the height of the stacked
		// panel.
		int bpw=bookPanel!=null?(bookPanel.getWidth()/2):(verticalBookPanel.getWidth());
		int bph=bookPanel!=null?(bookPanel.getHeight()):(verticalBookPanel.getHeight()/2);
		BufferedImage rotatedImage=new BufferedImage(bpw,bph,BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2dPage=(Graphics2D)rotatedImage.getGraphics();
		g2dPage.setColor(Color.WHITE);
		g2dPage.fillRect(0, 0, rotatedImage.getWidth(), rotatedImage.getHeight());

		AffineTransform oldAt=g2dPage.getTransform();
		// Rotates 180 degrees about the centre, then scales the source to fill the whole page.
		g2dPage.rotate(Math.PI,rotatedImage.getWidth()/2,rotatedImage.getHeight()/2);
		g2dPage.drawImage(image, 0, 0,bpw, bph,null);
		g2dPage.setTransform(oldAt);
		return rotatedImage;
	}

	/**
	 * Builds a white page of one panel page's size, with the logo resource drawn near the
	 * bottom-right corner. On landscape pages the drawing is turned 180 degrees unless
	 * flipForLandscape is set.
	 */
	protected BufferedImage getBackPage(boolean flipForLandscape) {
		int bpw=bookPanel!=null?(bookPanel.getWidth()/2):(verticalBookPanel.getWidth());
		int bph=bookPanel!=null?(bookPanel.getHeight()):(verticalBookPanel.getHeight()/2);
		BufferedImage image=new BufferedImage(bpw,bph,BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2dPage=(Graphics2D)image.getGraphics();
		g2dPage.setColor(Color.WHITE);
		g2dPage.fillRect(0, 0, image.getWidth(), image.getHeight());
		AffineTransform oldAt=g2dPage.getTransform();
		if((ProjectDefines.getAspectRatio()>=1)&&!flipForLandscape) // if it is landscape,flip 
			g2dPage.rotate(Math.PI,image.getWidth()/2,image.getHeight()/2);
		// now try to show logo for a greeting card
		URL urlFrontInsert=this.getClass().getResource("/images/Toolbar/branding_print.png");
		// If the logo resource cannot be found, the back page stays plain white.
		if(urlFrontInsert!=null) {
			ImageIcon logoImage = new ImageIcon(urlFrontInsert);
			int imgWidth=logoImage.getIconWidth();
			int imgHeight=logoImage.getIconHeight();
			// Caps the logo at 90% of the page width, keeping its aspect ratio. Example: a 400x100
			// logo on a 262-wide page becomes 236x59, drawn at x = 262 - 236 - 10 = 16.
			if(logoImage.getIconWidth()>image.getWidth()*0.9) {
				double aspectRatio=(double)imgHeight/imgWidth;
				imgWidth=Math.round((float)(image.getWidth()*0.9));
				imgHeight=Math.round((float)(aspectRatio*imgWidth));
			}

			int x=image.getWidth()-imgWidth-10;
			int y=image.getHeight()-imgHeight-10;
			// Shrinks the logo to a third of its size and centres it across the left third of the
			// page, clear of the fold lines.
			if(flipForLandscape) {
				// adjust drawing area to address fold lines
				imgWidth=Math.round(imgWidth*0.33f);
				imgHeight=Math.round(imgHeight*0.33f);
				x=(image.getWidth()/3-imgWidth)/2; // left side
				y=image.getHeight()-imgHeight-10; // bottom side
			}
			g2dPage.drawImage(logoImage.getImage(),x,y,imgWidth,imgHeight,null);
		}
		g2dPage.setTransform(oldAt);
		return image;


	}
	/*
	 * Returns a copy of the page with the area outside the trim shaded
	 */
	protected Image drawPageWithCrop(int pageNo,ProjectCanvas.TrimArea trimCrop){

		// Returns null for an empty slot, so loadPage keeps the image it already has.
		BufferedImage image=pageImages[pageNo];
		if(image!=null) {
			int w=image.getWidth();
			int h=image.getHeight();
			// Draws into an ARGB copy so the shading never touches the cached page.
			BufferedImage myImage=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g=myImage.createGraphics();
			g.drawImage(image, 0, 0, null);

			image=myImage;
			int imageW=w;
			int imageH=h;
			// 0.125" crop at 300 dpi, scaled to the size of the page image
			float cropAmount=0.125f;
			// Example: a 300-wide image with a max print width of 1500 gives 300/1500*300*0.125 =
			// 7.5, so cropW = 300 - 15 = 285.
			float scaledCrop=(float)w/ProjectDefines.getMaxPrintSize().width*300*cropAmount;
			int cropW=imageW-Math.round(scaledCrop*2);
			int cropH=imageH-Math.round(scaledCrop*2);

			Area theCrop=null;

			Shape shape=null;
			// Tag trim is the inset rectangle with a circular hole of diameter 2*scaledCrop,
			// offset 3*scaledCrop from the top-left corner. On odd pages the hole moves to the
			// mirrored position: bottom in the stacked layout, right in the side-by-side one.
			if(trimCrop==ProjectCanvas.TrimArea.cropTag) {				
				shape=new Rectangle2D.Double((imageW-cropW)/2,(imageH-cropH)/2,cropW,cropH);
				theCrop=new Area(shape);
				double ellipseX=3*scaledCrop;
				double ellipseY=3*scaledCrop;
				if(pageNo % 2 != 0) {
					if(verticalBookPanel!=null) {
						ellipseY=imageH-(ellipseY+2*scaledCrop);
					} else {
						ellipseX=imageW-(ellipseX+2*scaledCrop);
					}
				}

				Ellipse2D ellipse=new Ellipse2D.Double(ellipseX, ellipseY, 2*scaledCrop, 2*scaledCrop);
				theCrop.subtract(new Area(ellipse));
				shape=theCrop;
			} else if(trimCrop==ProjectCanvas.TrimArea.trifold) {
				// draw bleed area rectangle
				Rectangle2D.Double r=new Rectangle2D.Double((imageW-cropW)/2.0,(imageH-cropH)/2.0,(cropW-6)/3,cropH);
				theCrop=new Area(r);
				r.setFrame(r.getX()+r.getWidth()+3, r.getY(), r.getWidth(), r.getHeight());
				theCrop.add(new Area(r));
				r.setFrame(r.getX()+r.getWidth()+3, r.getY(), r.getWidth(), r.getHeight());
				theCrop.add(new Area(r));
				shape=theCrop;
			} else if(trimCrop==ProjectCanvas.TrimArea.cropCover) {
				// The cover trim is inset a further five crop widths on each side; with scaledCrop
				// 7.5, that takes 75 off each dimension.
				int sw = cropW-Math.round(scaledCrop*2*5);
				int sh = cropH-Math.round(scaledCrop*2*5);
				shape=new Rectangle2D.Double((imageW-sw)/2,(imageH-sh)/2,sw,sh);
			} else shape=new Rectangle2D.Double((imageW-cropW)/2,(imageH-cropH)/2,cropW,cropH);
			// Everything outside the trim shape is filled with translucent grey, and the shape's
			// outline is drawn darker.
			Area cropArea=new Area(new Rectangle(imageW,imageH));
			cropArea.subtract(new Area(shape));
			g.setColor(new Color(100,100,100,100));
			g.fill(cropArea);
			g.setColor(new Color(10,10,10,100));
			g.draw(shape);
			g.dispose();

		}
		return image;
	}
	/**
	 * Returns the fixed title text for this wizard page.
	 */
	public static String getDescription() {
		return "Card Preview";
	}
}
