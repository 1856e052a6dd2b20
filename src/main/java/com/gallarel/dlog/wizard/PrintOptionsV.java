/*
 * Shows a vertically stacked print preview for the print options wizard page. It replaces the
 * inherited horizontal preview panel and left/right arrows with a JBookVPanel and up/down arrows.
 * The constructor picks a cut mode from the maximum print size, builds pageArray, sizes and places
 * the panel, and wires the arrows to step its top page index. The panel's loadPage takes images
 * from pageArray, turns some upside down with rotatePageImage and, when showGuideCB is checked,
 * overlays a crop guide from drawPageWithCrop. renderingPage rebuilds pageArray and the panel's
 * page count each time the page is about to show.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookVPanel;
import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class PrintOptionsV extends PrintOptions {

	/**
	 * Hides the inherited previewPanel field; the constructor removes super.previewPanel from the
	 * form and adds this one in its place.
	 */
	protected JBookVPanel previewPanel;
	/**
	 * Set in the constructor only when the maximum print size is exactly 1650 by 975; it selects
	 * the rounded crop guide and the rotation of odd pages.
	 */
	private boolean useRoundedCut = false;
	/**
	 * Set for a maximum print size of exactly 1650 by 1950 or 3000 by 1500; the size tests exclude
	 * each other, so at most one of the two flags is true.
	 */
	private boolean useGridCut = false;

	protected JLabel upArrow;
	protected JLabel downArrow;

	/**
	 * Creates new form PrintOptionsV
	 */
	public PrintOptionsV() {
		try {
			this.setWizardPageBackgroundColor(Color.WHITE);

			// When the selected tree node is a page, its parent is used so that getCurrentProject
			// starts from the containing component; location is the folder later given to the
			// preview panel.
			ProjectComponent currentNodeComponent = Builder.mainDialog
					.getProjTree().getSelectedNode().getNodeComponent();
			if (currentNodeComponent instanceof Page) {
				currentNodeComponent = currentNodeComponent.getParent();
			}
			Project currentProject = ProjectUtils
					.getCurrentProject(currentNodeComponent);
			String location = currentProject.projUtils.getProjectObjectFolder();

			Dimension printWH = ProjectDefines.getMaxPrintSize();
			useRoundedCut = printWH.width == 1650 && printWH.height == 975;
			useGridCut = (printWH.width == 1650 && printWH.height == 1950)
					|| (printWH.width == 3000 && printWH.height == 1500);

			buildPageArray();

			// pHeight holds the height of two stacked pages.
			pHeight = 320;
			// One page is pHeight / 2 tall, so its width is that half-height times the aspect
			// ratio; with a ratio of 1.5 this gives 160 * 1.5 = 240.
			pWidth = (int) ((pHeight / 2) * ProjectDefines.getAspectRatio());

			// cap the preview width at 250 pixels.
			if (pWidth > 250) {
				// Over the cap, the width becomes 250 and the stacked height is recomputed from
				// it; with a ratio of 2, 160 * 2 = 320 exceeds 250, so pHeight becomes (250 / 2) *
				// 2 = 250.
				pWidth = 250;
				pHeight = (int) ((pWidth / ProjectDefines.getAspectRatio()) * 2);
			}
			previewPanel = new JBookVPanel() {
				// Returns null while pageLocation is unset or the index is negative, and a blank
				// page from getBlankPage when the entry has no image. Rotation happens before the
				// crop overlay, so the guide is drawn in the rotated image's coordinates; a null
				// result from drawPageWithCrop keeps the image without a guide.
				protected final Image loadPage(int page) {

					Image img = null;
					if (pageLocation != null && page >= 0
							&& page <= pageArray.size()) {
						if (pageArray.get(page).image == null) {
							img = getBlankPage(page);
						} else {
							img = pageArray.get(page).image;
							if ((useRoundedCut || useGridCut) && page % 2 != 0) {
								// rotate every odd-indexed page.
								img = rotatePageImage(img);
							}

							// if the grid cut or rounded cut is not used
							// rotate the back cover.
							if (!useRoundedCut
									&& !useGridCut
									&& page == pageArray.size() - 1) {
								img = rotatePageImage(img);
							}
							Image img2 = null;
							if (showGuideCB.isSelected()
									&& (img2 = drawPageWithCrop(img, page)) != null) {
								img = img2;
							}
						}
					}
					return img;
				}
			};
			// Centres the preview vertically in a 320-pixel band that starts at y = 96; with
			// pHeight 250 this gives 96 + 35 = 131.
			int y = 96 + ((320 - pHeight) / 2);
			// Each page slot is pWidth by pHeight / 2, and the count passed is one less than
			// pageArray's size, as renderingPage does again after rebuilding the array.
			previewPanel.setPages(location, "", "png", pageArray.size() - 1,
					pWidth, pHeight / 2);
			previewPanel.setMargins(10, 1);
			// Starting at -1 matches the up arrow's guard, which steps back only while the top
			// index is 0 or more.
			previewPanel.setTopPageIndex(-1);
			previewPanel.setBackground(new Color(255, 255, 255, 0));
			previewPanel.setBounds(55, y, pWidth + 20, pHeight + 20);
			showGuideCB.setBounds(70 + pWidth, y + pHeight - 14, 135, 24);
			// replace the inherited preview panel with the vertical one
			this.remove(super.previewPanel);
			this.add(previewPanel);
			remove(leftArrow);
			remove(rightArrow);
			ImageIcon upArrowImg = new ImageIcon(getClass().getResource(
					"/images/dlg/uparrow.png"));
			upArrow = new JLabel(upArrowImg);
			ImageIcon downArrowImg = new ImageIcon(getClass().getResource(
					"/images/dlg/downarrow.png"));
			downArrow = new JLabel(downArrowImg);
			Rectangle bounds = previewPanel.getBounds();
			// Both arrows take the down-arrow icon's size and sit right of the page column: the up
			// arrow ends at the panel's vertical midpoint and the down arrow starts there.
			upArrow.setBounds(bounds.x + pWidth + 15, bounds.y + bounds.height
					/ 2 - downArrowImg.getIconHeight(), downArrowImg
					.getIconWidth(), downArrowImg.getIconHeight());
			downArrow.setBounds(bounds.x + pWidth + 15, bounds.y
					+ bounds.height / 2, downArrowImg.getIconWidth(),
					downArrowImg.getIconHeight());

			add(upArrow);
			add(downArrow);

			MouseAdapter adapter = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (evt.getSource() == downArrow) {
						// Advances only while the top index is below the last pageArray index, so
						// clicks at the end do nothing.
						if (previewPanel.getTopPageIndex() < pageArray.size() - 1) {
							previewPanel.nextPage();
						}
					} else if (evt.getSource() == upArrow
							&& previewPanel.getTopPageIndex() >= 0) {
						previewPanel.previousPage();
					}
				}
			};
			upArrow.addMouseListener(adapter);
			downArrow.addMouseListener(adapter);

			// switch to the size of two pages side by side
			pWidth = pWidth << 1;
			pHeight = pHeight / 2;

		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		// Runs even when setup above threw, because it sits outside the try.
		stateChanged(null);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Re-applies the current top index and repaints the panel; loadPage is where showGuideCB
		// decides whether the crop overlay is added.
		if (evt.getSource() == showGuideCB) {
			previewPanel.setTopPageIndex(previewPanel.getTopPageIndex());
			previewPanel.repaint();
		}
	}

	@Override
	protected void renderingPage() {
		super.renderingPage();
		// pageArray is rebuilt before each showing, and the panel's count follows it, since the
		// arrow handlers check pageArray.size() directly.
		buildPageArray();
		previewPanel.setNumberOfPages(pageArray.size() - 1);
	}

	public static String getDescription() {
		return "Print Options";
	}

	protected BufferedImage rotatePageImage(Image img) {
		// MediaTracker blocks until img is fully loaded, so drawImage with a null observer draws
		// the complete image.
		MediaTracker tracker = new MediaTracker(PrintOptionsV.this);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}

		// The result is sized to one page slot of the panel (full width, half height), not to the
		// source, and the source is scaled into it.
		int w = previewPanel.getWidth();
		int h = previewPanel.getHeight() / 2;
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		AffineTransform origional = g.getTransform();
		// Rotating by pi about the centre turns the page upside down; the white fill shows
		// wherever the image leaves gaps, and TYPE_3BYTE_BGR drops any alpha.
		g.rotate(Math.PI, bi.getWidth() / 2, bi.getHeight() / 2);
		g.drawImage(img, 0, 0, w, h, null);
		g.setTransform(origional);
		return bi;
	}

	@Override
	protected Image drawPageWithCrop(Image image, int page) {
		MediaTracker tracker = new MediaTracker(PrintOptionsV.this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		// Only PAGE entries get a guide; other page types come back unchanged.
		if (pageArray.get(page).type != PageType.PAGE) {
			return image;
		}
		BufferedImage img = null;
		if (image != null) {
			int w = image.getWidth(null);
			int h = image.getHeight(null);

			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = img.createGraphics();
			g2.drawImage(image, 0, 0, null);

			Area crop;
			Area bleeds;
			// These locals shadow the preview-size fields and hold the image's own size.
			int pWidth = w;
			int pHeight = h;
			Dimension maxDimension = ProjectDefines.getMaxPrintSize();
			float ppi300 = 300f;
			float f = 1 / 8f;
			// inOf scales 300 by the image's share of the maximum print width, and inch is an
			// eighth of that; an 825-pixel image against a width of 1650 gives inOf 150 and inch
			// 18.75.
			float inOf = (w / (float) maxDimension.width * ppi300);
			float inch = inOf * f;

			if (useGridCut) {
				// The crop is inset by round(2 * inch) in total, half per side by integer
				// division; with inch 18.75 it is 825 - 38 = 787 wide at offset (825 - 787) / 2 =
				// 19.
				int cropWidth = pWidth - Math.round(inch * 2);
				int cropHeight = pHeight - Math.round(inch * 2);
				Rectangle2D pageRec = new Rectangle2D.Double(
						(pWidth - cropWidth) / 2,
						(pHeight - cropHeight) / 2,
						cropWidth,
						cropHeight);
				crop = new Area(pageRec);
				// blff is inOf times 0.1667, about 25 in the example; notches are squares of that
				// side, spaced 2 * blff apart, along the top at y = blff, or along the bottom at h
				// - 2 * blff for odd pages.
				float blff = w / (float) maxDimension.width * ppi300 * 0.1667f;
				Rectangle2D.Double bleedBox = new Rectangle2D.Double(blff, blff,
						blff, blff);
				if (page % 2 != 0) {
					bleedBox.y = pHeight - (blff * 2);
				}

				// Subtracts one notch at a time from x = blff until the next one would start at or
				// past the image width.
				while (bleedBox.x < pWidth) {
					bleeds = new Area(bleedBox);
					bleedBox.x += (blff * 2);
					crop.subtract(bleeds);
				}

			} else {
				if (useRoundedCut) {
					int cropWidth = pWidth - Math.round(inch * 2);
					int cropHeight = pHeight - Math.round(inch * 2);
					// Same inset as the grid case, with corner arcs of 30 and one circular hole of
					// diameter 2 * inch whose left edge sits 3 * inch in; odd pages mirror its top
					// offset from the bottom edge.
					RoundRectangle2D pageRec = new RoundRectangle2D.Double(
							(pWidth - cropWidth) / 2,
							(pHeight - cropHeight) / 2,
							cropWidth,
							cropHeight, 30, 30);
					crop = new Area(pageRec);
					double y = inch * 3;
					if (page % 2 != 0) {
						y = pHeight - (y + inch * 2);
					}
					bleeds = new Area(new Ellipse2D.Double(inch * 3, y,
							inch * 2, inch * 2));
					crop.subtract(bleeds);
				} else {
					// Without a cut mode the crop is inset further, round(4 * inch) across and
					// round(8 * inch) down, and the notch row sits blff inside the crop's top
					// edge, or ends blff above its bottom edge on odd pages.
					int cropWidth = pWidth - Math.round((inch * 2) * 2);
					int cropHeight = pHeight - Math.round((inch * 2) * 4);
					Shape pageRec = new Rectangle2D.Double(
							(pWidth - cropWidth) / 2,
							(pHeight - cropHeight) / 2,
							cropWidth,
							cropHeight);
					crop = new Area(pageRec);

					float blff = w / (float) maxDimension.width * ppi300
							* 0.1667f;
					Rectangle2D.Double bleedBox = new Rectangle2D.Double(blff,
							blff, blff, blff);
					bleedBox.y = pageRec.getBounds().y + (blff);
					if (page % 2 != 0) {
						bleedBox.y = pageRec.getBounds().y
								+ pageRec.getBounds().height - (blff * 2);
					}
					while (bleedBox.x < pWidth) {
						bleeds = new Area(bleedBox);
						bleedBox.x += (blff * 2);
						crop.subtract(bleeds);

					}

				}
			}
			// the crop subtracted from a area of the whole image to shade.
			Area area = new Area(new Rectangle(pWidth, pHeight));
			area.subtract(new Area(crop));
			// Everything outside the crop is shaded translucent grey and the crop outline is drawn
			// darker on top; a null image returns null.
			g2.setColor(new Color(100, 100, 100, 100));
			g2.fill(area);
			g2.setColor(new Color(10, 10, 10, 100));
			g2.draw(crop);
			g2.dispose();
		}
		return img;
	}

}
