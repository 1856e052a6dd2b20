/*
 * Previews a page at print resolution: the page is rendered into an offscreen image, and that
 * image is drawn scaled inside a scroll pane with zoom, reset and page navigation. The dialog is
 * its own Callable, whose call() runs renderHiResPage, and it passes itself to its
 * WaitProgressDlg. displayImage, pageBounds and zoomStep are shared between the paint method, the
 * zoom and reset handlers and fitToScreen. fitToScreen has to run before the panel is sized or
 * painted. For business card, label and sticker projects the shown image becomes a whole sheet
 * tiled with copies of the rendered page. The navigation controls change currentPage and keep the
 * combo box in step with it.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AlterPrintAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * This dialog is used to lets a user preview a hi res image of the 
 * current page.
 * 
 */
public class ViewHResImageDlg extends FadeDialog implements Callable {
	/**
	 * Keeps track of the current image being displayed
	 */
	private BufferedImage displayImage;

	/**
	 * Stores the hi res image of the current page
	 */
	private BufferedImage hiResImage;

	/**
	 * surface of the image panel
	 */
	JPanel pagePanel;

	/**
	 * scroll pane used to surface different sizes of images.
	 */
	JScrollPane scrollPane;

	/**
	 * Internal rectangle which keeps track of the visible page rectangle.
	 */
	Rectangle pageBounds;

	/**
	 * The dimensional step for zooming in and out.
	 */
	Dimension zoomStep;

	/**
	 * Combo box used to show the user the pages in the project. In the
	 * case where the current page is cover based, the ends will show as
	 * Cover and Back respectively. This UI component is used by the user
	 * for flipping through each page in the overall project.
	 */
	JComboBox pageComboBox;

	/**
	 * flag used to ignore combo box events. 
	 */
	boolean ignoreComboEvents = false;
	
	/**
	 * The current page which the hi res image belongs to.
	 */
	Page currentPage;
	
	 /**
     * Used to show the wait progress dialog .
     */
    WaitProgressDlg waitDialog;	
	
	/**
	 * The page must belong to a parent component, because initComponents reads the parent's
	 * sub-component list. Construction failures are logged rather than thrown.
	 */
	public ViewHResImageDlg(Frame frame, Page page) {
		super(frame);
		currentPage = page;
		try {
			initComponents();
		} catch (Exception ex) {
			ErrorHandler.logError(ex);
		}
	}
	
	
	/**
	 * This is the main worker method which renders an hi res image of the
	 * current page.
	 * 
	 */
	@Override
	public Boolean call() throws Exception {
	    // Returns true whenever rendering returns, because renderHiResPage catches and handles
	    // errors from the canvas render itself.
	    renderHiResPage();
	    return true;
    }
	public void renderHiResPage(){
	    //spawn the GC in case we get low on memory!
        MemoryUtil.gc();
	    
		MainDialog dlg = Builder.mainDialog;
        //print the page...
        Dimension printPageSize = ProjectDefines.getMaxPrintSize();
        // Large projects are scaled by 100/300; for example, 3000x2400 becomes 1000x800.
        if(ProjectDefines.isLargeProjectType()){
            double tmpWidth = printPageSize.width / 300.0 * 100;
            double tmpHeight = printPageSize.height / 300.0 * 100;
            printPageSize.width = (int)tmpWidth;
            printPageSize.height = (int)tmpHeight;
        }
        
        // The image is created only on the first render and reused for every later page, so each
        // render first repaints it white.
        if (hiResImage == null)
            hiResImage = GraphicsUtilities.createCompatibleImage(printPageSize.width, printPageSize.height);
        // The raw page render is what gets shown unless the sheet branch below replaces
        // displayImage.
        displayImage = hiResImage;       
        Graphics2D dbg = displayImage.createGraphics();
        dbg.setPaint(Color.WHITE);
        dbg.fillRect(0, 0, printPageSize.width, printPageSize.height);
        dbg.setClip(0, 0, printPageSize.width, printPageSize.height);
        
        //The AlterPrintAction prepares the page for rendering and restores
        //it once the page is rendered.
        AlterPrintAction alterPrintAct = ((AlterPrintAction)ActionFactory.getAction(AlterPrintAction.class));
        // doPreAction and doPostAction bracket the render. Because render errors are caught, the
        // post action still runs when rendering fails.
        alterPrintAct.doPreAction(currentPage);
        
        // Captured before rendering so the same objects can be re-selected afterwards.
        List selObjList = dlg.getCanvas().getSelectedObjects();
        try {
            dlg.getCanvas().renderPageForPrint(dbg, currentPage, waitDialog);
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
        // Disposed before any sheet compositing, which reads hiResImage as the finished tile.
        dbg.dispose();
        
        //restore the selection of the previously selected objects.
        if (selObjList != null) {
            Iterator it = selObjList.iterator();
            while (it.hasNext()) {
                PageObject pgObj = (PageObject) it.next();
                pgObj.setSelected(true);
            }
        }
        
        alterPrintAct.doPostAction();
        
        //If the project is a business card, label or sticker project... then
        //render an accomadating sheet for the page.
        Project proj = ProjectUtils.getCurrentProject(currentPage);
        ProjectType type = proj.getProjectType();
        // Other project types show the single rendered page unchanged.
        if (type == ProjectType.BUSINESSCARD || type == ProjectType.LABELS || type == ProjectType.STICKERS) {
                    
            //calculation page parameters
            int gapx = 0;
            gapx = proj.getPropertyValueInt("labelGapX");
            int gapy = 0;
            gapy =  proj.getPropertyValueInt("labelGapY");
            
            // A zero horizontal gap becomes 1. A zero vertical gap becomes 1 unless the print
            // height is exactly 1650, in which case it stays 0.
            gapx = (gapx == 0) ? 1 : gapx;
            if (gapy == 0 && printPageSize.height != 1650)
                gapy = 1;
                        
            int pageWidth = 2550;
            int pageHeight = 3300;
            // For aspect ratios below 1 the sheet's width and height are swapped.
            if(ProjectDefines.getAspectRatio() < 1.0){
                pageWidth = 3300;
                pageHeight = 2550;
            }
            
            // Counts how many tiles fit, each tile taking its size plus one gap. With width 1050
            // and gapx 1: (2550+1)/(1050+1) = 2 columns; with height 600 and gapy 1:
            // (3300+1)/(600+1) = 5 rows.
            int maxX = (pageWidth + gapx) / (printPageSize.width + gapx);
            int maxY = (pageHeight + gapy) / (printPageSize.height + gapy);
            
            // With a 1x1 grid, displayImage keeps pointing at the single render.
            if (maxX > 1 || maxY > 1) {
                double pageAspectRatio = (double)pageWidth / (double)pageHeight;
                // Re-fits the view to the sheet's proportions, then resizes the panel and repacks
                // the dialog so it matches the new pageBounds.
                fitToScreen(pageAspectRatio);
                pagePanel.setPreferredSize(pageBounds.getSize());
                pagePanel.setSize(pageBounds.getSize());
                scrollPane.validate();
                this.pack();
                Dimension segPageSize = new Dimension(pageWidth, pageHeight);
                // A new sheet image is created on every render, and hiResImage stays intact as the
                // tile source.
                displayImage = GraphicsUtilities.createCompatibleImage(segPageSize.width, segPageSize.height);
                
                Graphics2D tdg = displayImage.createGraphics();
                tdg.setColor(Color.WHITE);
                tdg.fillRect(0, 0, segPageSize.width, segPageSize.height);
                
                // tile the rendered page in a centered grid across the sheet
                int sPosX = (segPageSize.width - (printPageSize.width * maxX) - ((maxX - 1) * gapx)) / 2;
                int sPosY = (segPageSize.height - (printPageSize.height * maxY) - ((maxY - 1) * gapy)) / 2;
                // For the 2x5 example: sPosX = (2550-2100-1)/2 = 224 and sPosY = (3300-3000-4)/2 =
                // 148, so the block of tiles is centered with equal margins.
                for (int i = 0; i < maxY; i++) {
                    for (int j = 0; j < maxX; j++) {
                        // Each tile is offset by j times (width + gapx) across and i times (height
                        // + gapy) down from the centered origin.
                        tdg.drawImage(hiResImage, null, sPosX + (j * printPageSize.width)
                                + (j * gapx), sPosY + (i * printPageSize.height) + (i * gapy));
                    }
                }
                tdg.dispose();
            
            }        
    
          
        }		
	}
	
	/**
	 * Builds the dialog's components and the wait progress dialog.
	 */
	private void initComponents(){
		// Final reference used by the anonymous listeners below.
		final ViewHResImageDlg dialog = this;
		
		JButton upBtn = new JButton();
		JButton downBtn = new JButton();
		JButton plusBtn = new JButton();
		JButton minusBtn = new JButton();
		JButton resetBtn = new JButton(Res.get("Reset"));
		JButton okButton = new JButton(Res.get("OK"));
		Box bBox = Box.createHorizontalBox();

		this.setModal(true);

		// add the image component
		this.setTitle(Res.get("ViewHResImageDlg.Title"));

		scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        // Must run before pagePanel is built, because paintComponent and setPreferredSize read
        // pageBounds. It also needs scrollPane to exist, since it sizes it.
        fitToScreen(ProjectDefines.getAspectRatio());
        
        // Hints are applied on every paint, so the scaled drawing of the large image uses bicubic,
        // antialiased, quality rendering.
        final RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
		pagePanel = new JPanel() {
			public final void paintComponent(Graphics g) {
			    Graphics2D gg = (Graphics2D)g;
			    gg.setRenderingHints(hints);
				super.paintComponent(g);
				// Zooming changes only pageBounds, and the image is rescaled into that rectangle
				// on every paint.
				gg.drawImage(displayImage, pageBounds.x, pageBounds.y, pageBounds.width, pageBounds.height, null);
			}
		};
		scrollPane.getViewport().add(pagePanel);
		pagePanel.setAutoscrolls(true);
		// Sizing the panel to pageBounds lets the scroll pane scroll once the zoomed image is
		// larger than the viewport.
		pagePanel.setPreferredSize(pageBounds.getSize());
		pagePanel.setSize(pageBounds.getSize());
		scrollPane.validate();

		resetBtn.setFocusable(false);
		resetBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialog.resetButton_actionPerformed(evt);
			}
		});

		okButton.setDefaultCapable(true);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialog.okButton_actionPerformed(evt);
			}
		});
		// set this dialog's default button to be okButton
		new SetDialogDefault(dialog, okButton);

		bBox.setRequestFocusEnabled(false);
		upBtn.setMaximumSize(new Dimension(32, 34));
		upBtn.setMinimumSize(new Dimension(32, 34));
		upBtn.setPreferredSize(new Dimension(32, 34));
		upBtn.setBorderPainted(false);
		upBtn.setContentAreaFilled(false);
		upBtn.setToolTipText(Res.get("HRImg_TT_Left"));
		upBtn.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/dlg/LeftGray32.png")));
		upBtn.setFocusable(false);
		// Moves to the previous sibling page. If the page is first, or indexOf returns -1, nothing
		// happens. The combo index is changed with ignoreComboEvents raised so its own listener
		// does not navigate a second time.
		upBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    ProjectComponent pc = currentPage.getParent();
			    int  pos = pc.getSubComponents().indexOf(currentPage);
			    if(pos > 0){
                    Page prevPage = (Page)pc.getSubComponents().get(--pos);
                    if(prevPage != null){
                        currentPage = prevPage;
                        waitDialog.centerScreen();
                        dialog.repaint();
                        ignoreComboEvents = true;
                        pageComboBox.setSelectedIndex(pos);
                        ignoreComboEvents = false;
                    }
			    }
			}
		});

		downBtn.setMaximumSize(new Dimension(32, 34));
		downBtn.setMinimumSize(new Dimension(32, 34));
		downBtn.setPreferredSize(new Dimension(32, 34));
		downBtn.setBorderPainted(false);
		downBtn.setContentAreaFilled(false);
		downBtn.setToolTipText(Res.get("HRImg_TT_Right"));
		downBtn.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/dlg/RightGray32.png")));
		downBtn.setFocusable(false);
		downBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                ProjectComponent pc = currentPage.getParent();
                int  pos = pc.getSubComponents().indexOf(currentPage);
                // Guards against moving past the last sibling page.
                if(pos + 1 < pc.getSubComponents().size()){
                    Page nextPage = (Page)pc.getSubComponents().get(++pos);
                    if(nextPage != null){
                        currentPage = nextPage;
                        waitDialog.centerScreen();
                        dialog.repaint();
                        ignoreComboEvents = true;
                        pageComboBox.setSelectedIndex(pos);
                        ignoreComboEvents = false;
                    }
                }
			}
		});

		minusBtn.setMaximumSize(new Dimension(25, 25));
		minusBtn.setMinimumSize(new Dimension(25, 25));
		minusBtn.setPreferredSize(new Dimension(25, 25));
		minusBtn.setBorderPainted(false);
		minusBtn.setContentAreaFilled(false);
		minusBtn.setToolTipText(Res.get("HRImg_TT_ZoomOut"));
		minusBtn.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom Out-up.png")));
		minusBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom Out-over.png")));
		minusBtn.setPressedIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom Out-down.png")));
		minusBtn.setFocusable(false);
		minusBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom out is allowed while at least one dimension would still be at least as
				// large as the viewport. For example, with a 800x600 viewport, 900x650 bounds and
				// a 77x100 step, 823 >= 800, so the bounds shrink to 823x550.
				if ((pageBounds.width - zoomStep.width >= scrollPane
						.getViewport().getWidth() || pageBounds.height
						- zoomStep.height >= scrollPane.getViewport()
						.getHeight())) {
					pageBounds.width -= zoomStep.width;
					pageBounds.height -= zoomStep.height;
					pagePanel.repaint();

					pagePanel.setPreferredSize(pageBounds.getSize());
					pagePanel.setSize(pageBounds.getSize());
					scrollPane.validate();
				}
			}
		});

		plusBtn.setMaximumSize(new Dimension(25, 25));
		plusBtn.setMinimumSize(new Dimension(25, 25));
		plusBtn.setPreferredSize(new Dimension(25, 25));
		plusBtn.setBorderPainted(false);
		plusBtn.setContentAreaFilled(false);
		plusBtn.setToolTipText(Res.get("HRImg_TT_ZoomIn"));
		plusBtn.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom in-up.png")));
		plusBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom in-over.png")));
		plusBtn.setPressedIcon(new ImageIcon(this.getClass().getResource(
				"/images/ControlPanel/Zoom in-down.png")));
		plusBtn.setFocusable(false);
		plusBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom in is allowed only while both dimensions stay within displayImage's pixel
				// size, so the view never goes past 1:1. For example, with a 2550-wide image,
				// 2500+77 is refused.
				if (pageBounds.width + zoomStep.width <= displayImage.getWidth()
						&& pageBounds.height + zoomStep.height <= displayImage.getHeight()) {
					pageBounds.width += zoomStep.width;
					pageBounds.height += zoomStep.height;
					pagePanel.repaint();

					pagePanel.setPreferredSize(pageBounds.getSize());
					pagePanel.setSize(pageBounds.getSize());
					scrollPane.validate();
				}
			}
		});
		
		// add everything to the content pane
		this.getContentPane().add(bBox, BorderLayout.SOUTH);
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);

		//create "go to page label" and page number combo box
		int pageSize = currentPage.getParent().getSubComponents().size();
        String pages [] = new String[pageSize];
        
        for(int i = 0; i < pageSize; i++){
            pages[i] = (i + 1) + "";
        }
        
        if(FeatureMap.getInstance().get("EnableCoverPageSupport")){
            //first page is during cover mode is the front cover!
            pages[0] = Res.get("ViewHResImageDlg.Cover");
            
            //pages between the front and back cover are numbered from 1
            for(int i = 1; i < pageSize; i++){
                pages[i] = String.valueOf(i);
            }
            
            //last one is the back cover.
            pages[pageSize - 1] = Res.get("ViewHResImageDlg.Back");
        }
        
        pageComboBox = new JComboBox(pages);
        pageComboBox.setOpaque(false);
        pageComboBox.setFocusable(false);
        pageComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!ignoreComboEvents){
                    int pageNumber = pageComboBox.getSelectedIndex();
                    ProjectComponent pjComp = currentPage.getParent();
                    
                    // The selected index is used directly as a position in the parent's
                    // sub-component list, so the label order must match that list.
                    Page page = (Page) pjComp.getSubComponents().get(pageNumber);
                    if(page != null){
                        currentPage = page;
                        waitDialog.centerScreen();
                        dialog.repaint();
                    }   
                }
            }
        });
        
        Dimension preferedSize = new Dimension(90, 22);
        pageComboBox.setMaximumSize(preferedSize);
        pageComboBox.setMinimumSize(preferedSize);
        pageComboBox.setPreferredSize(preferedSize);
        
        //set the current page..
        ignoreComboEvents = true;
        int index = currentPage.getParent().getSubComponents().indexOf(currentPage);
        pageComboBox.setSelectedIndex(index);
        ignoreComboEvents = false;        
        
        JLabel gotoPageLabel = new JLabel(Res.get("preview.gotopage.label"));

        // Left to right: zoom out, zoom in, reset, then the previous and next buttons, the
        // go-to-page label with its combo box, and OK, with glue spreading the groups apart.
        bBox.add(Box.createHorizontalStrut(18), null);
        bBox.add(minusBtn, null);
        bBox.add(Box.createHorizontalStrut(6), null);
        bBox.add(plusBtn, null);
        bBox.add(Box.createHorizontalStrut(10), null);
        bBox.add(resetBtn, null);
        bBox.add(Box.createHorizontalGlue(), null);
		bBox.add(upBtn, null);
		bBox.add(Box.createHorizontalStrut(6), null);
		bBox.add(downBtn, null);
		bBox.add(Box.createHorizontalGlue(), null);
		bBox.add(gotoPageLabel);
		bBox.add(Box.createHorizontalStrut(4));
        bBox.add(pageComboBox);
		bBox.add(Box.createHorizontalGlue(), null);
		bBox.add(okButton);
		bBox.add(Box.createHorizontalStrut(18), null);

		this.pack();
		this.setLocationRelativeTo(getOwner());
		// Created last, with this dialog passed as its Callable argument. Its maximum is taken
		// from the starting page's object count.
		waitDialog = new WaitProgressDlg(this, Res.get("ViewHResImageDlg.RenderHiResPage"), this);
		waitDialog.setCurrentMaximum(currentPage.getPageObjects().size());
		waitDialog.centerScreen();
	}

	/**
	 * Finds the largest image area with the given aspect ratio that fits the usable screen. For
	 * example, on a 1920x1080 screen with a 40px bottom inset, the usable height is 1040-70-10 =
	 * 960 and the usable width is 1920-10-4 = 1906. A ratio of 0.77 then gives 739x960, and the
	 * padded preferred size becomes 749x1020.
	 */
	private void fitToScreen(double aspectRatio) {
		Dimension screenSize = this.getToolkit().getScreenSize();

		// account for windows menu bar
		Insets insets = this.getToolkit().getScreenInsets(this.getGraphicsConfiguration());
		screenSize.height -= insets.top + insets.bottom;
		screenSize.width -= insets.left + insets.right;

		// subtract the height of the button bar
		screenSize.height -= 70;

		// account for scroll bar sizes
		screenSize.height -= 10;
		screenSize.width -= 10;

		// account for interior frame border height
		screenSize.width -= 4;

		// The width set here is replaced by the aspect ratio calculation below.
		int dispWidth = screenSize.height;
		int dispHeight = screenSize.height;

		// now find the width using the aspect ratio

		dispWidth = Math.round((float) (dispHeight * aspectRatio));

		// A wide ratio is limited by width instead; for example, ratio 2.5 first gives width 2400,
		// which is over 1906, so the size becomes 1906x762.
		if (dispWidth > screenSize.width) {
			dispWidth = screenSize.width;
			dispHeight = Math.round((float) (dispWidth / aspectRatio));
		}
		
		//account for scrollbars.
		dispWidth += 10;
		dispHeight += 60;
		
		this.setPreferredSize(new Dimension(dispWidth, dispHeight));
		// The drawing rectangle sits at the origin and excludes the 10 and 60 pixels of padding
		// added for the scrollbars and button bar.
		pageBounds = new Rectangle(dispWidth -10, dispHeight - 60);
		zoomStep = new Dimension();
		zoomStep.height = 100;
		// The zoom step keeps the aspect ratio: 100 pixels tall, and 77 wide at ratio 0.77.
		zoomStep.width = Math.round((float) (zoomStep.height * aspectRatio));
		
		scrollPane.getViewport().setSize(screenSize);
		scrollPane.setSize(screenSize);
	}

	/**
	 * Requires that initComponents completed, since waitDialog is created only there. hiResImage
	 * is left in place.
	 */
	public void cleanUp() {
	    displayImage = null;
	    waitDialog.dispose();
	}

	/**
	 * Only hides the dialog; clean-up is a separate call to cleanUp.
	 */
	public void okButton_actionPerformed(ActionEvent e) {
		this.setVisible(false);
	}

	/**
	 * Applies the zoom-out rule repeatedly. For example, with a 800x600 viewport, 1039x1360 bounds
	 * and a 77x100 step, it ends at 500x660, the first size where one more step would drop both
	 * dimensions below the viewport. The loop stops because the height step is always 100.
	 */
	public void resetButton_actionPerformed(ActionEvent e) {
		while (pageBounds.width - zoomStep.width >= scrollPane.getViewport()
				.getWidth()
				|| pageBounds.height - zoomStep.height >= scrollPane
						.getViewport().getHeight()) {
			pageBounds.width -= zoomStep.width;
			pageBounds.height -= zoomStep.height;
		}
		pagePanel.repaint();

		pagePanel.setPreferredSize(pageBounds.getSize());
		pagePanel.setSize(pageBounds.getSize());
		scrollPane.validate();
	}
}
