/*
 * A modal dialog for setting a corner radius and choosing which of an image object's four corners
 * are rounded. The constructor builds a thumbnail that fits 300x210 at the image's aspect ratio,
 * either from the project file or as a plain fill in the template color. It then lays out the
 * controls and loads the object's saved rounding values. The preview panel redraws the thumbnail
 * clipped to a rounded outline whenever the slider settles or a corner box is toggled. OK sets
 * success, hides the dialog and writes the radius and a four-bit corner mask back to the object,
 * after posting an undo edit.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CornerRoundingDlog extends FadeDialog {
	
	protected JPanel propertiesPanel = new JPanel();
	protected JSlider roundingSlider = new JSlider();
	protected JLabel sizeLbl = new JLabel();
	private JCheckBox topLeftCheck = new JCheckBox();
	private JCheckBox topRightCheck = new JCheckBox();
	private JCheckBox bottomLeftCheck = new JCheckBox();
	private JCheckBox bottomRightCheck = new JCheckBox();
	
	private JPanel spacerPanel = new JPanel();
	private JPanel separatorPanel = new JPanel();
	private CornerPreviewPanel preview;
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();

	public boolean success = false;

	private BufferedImage thumbnail;

	private ImageObject image;
	
	public CornerRoundingDlog(JFrame frame, ImageObject image) {
		super(frame);
		this.image = image;
		if (image.imageModified)
			image.saveModifiedImage();
		// Thumbnail size starts at 300x210 and stays there if the object has no current image.
		int width = 300;
		int height = 210;
		if (image.getCurrentImage() != null) {
			double ratio = (double) image.getCurrentImage()
					.getWidth() / (double) image.getCurrentImage().getHeight();
			// Wider images keep width 300 and shrink the height; for example 1600x900 gives a
			// ratio of 1.78, so the height becomes 168. Taller images keep height 210 and shrink
			// the width.
			if (ratio > (double) width / height)
				height = (int) ((double) width / ratio);
			else
				width = (int) (ratio * height);
		}
		String fileName = image.getPropertyValue("fileName");
		File f = null;
		// The file is only resolved when a fileName property exists; otherwise f stays null and
		// the plain-color fallback below is used.
		if (fileName != null) {
			Project cP = ProjectUtils.getCurrentProject(image
					.getParentComponent());
			f = new File(cP.projUtils.getProjectObjectFolder(), fileName);
		}
		try {
			if (f != null && f.exists()) {
				if (!image.isSubImage)
					thumbnail = ImageToolKit.getThumbnail(f.getAbsolutePath(),
							width, height);
				else
					thumbnail = ImageToolKit.getThumbnail(f.getAbsolutePath(),
							width, height, image.subRect);
			} else {
				// Used when there is no file or it is absent on disk: a solid rectangle of the
				// fitted size in the object's template color.
				thumbnail = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				Graphics g = thumbnail.getGraphics();
				g.setColor(image.templateColor);
				g.fillRect(0, 0, width, height);
			}
			// Order matters: the preview's constructor reads thumbnail, and jbInit sizes and
			// places the corner boxes from the preview and thumbnail, so both must exist first.
			preview = new CornerPreviewPanel();
			jbInit();
			pack();
			
			// Runs after jbInit because jbInit resets the slider to 25 and checks every corner;
			// saved values must overwrite those defaults.
			int type = this.image.getPropertyValueInt("type");
			if (type == ShapeObject.roundRectType) {
				int val = image.getPropertyValueInt("cornerRounding");
				roundingSlider.setValue(val);
								
				int cornersRounded  = image.getPropertyValueInt("cornersRounded");
				// A 0 with no cornersRounded property present is treated as unset and becomes 15,
				// meaning all four corners.
				if (cornersRounded == 0 && image.getPropertyValue("cornersRounded") == null)
					cornersRounded = 15;
				
				// Bit layout shared with saveCornersValues: 1 top-left, 2 top-right, 4
				// bottom-right, 8 bottom-left.
				topLeftCheck.setSelected((cornersRounded & 1) != 0);
				topRightCheck.setSelected((cornersRounded & 2) != 0);
				bottomRightCheck.setSelected((cornersRounded & 4) != 0);
				bottomLeftCheck.setSelected((cornersRounded & 8) != 0);
			}
			
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
	}

	protected void jbInit() throws Exception {
		this.setModal(true);
		this.setTitle(Res.get("CornerDlogTitle"));
		this.getContentPane().setLayout(new BorderLayout());
		this.setResizable(false);

		DialogHeaderPanel headerPanel = new DialogHeaderPanel(Res
				.get("CornerDlogTitle"), Res.get("CornerHeader"), new ImageIcon(
						getClass().getResource("/images/dlg/photomat.png")));
		headerPanel.setPreferredSize(new Dimension(300, headerPanel
				.getPreferredSize().height));

		// Null layout, so every child is placed by its own setBounds inside a fixed 380x400 panel.
		propertiesPanel.setLayout(null);
		propertiesPanel.setPreferredSize(new Dimension(380, 400));

		sizeLbl.setText(Res.get("CornerSizeLbl"));
		sizeLbl.setBounds(10, 300, 44, 16);
		roundingSlider.setOrientation(JSlider.HORIZONTAL);
		// The slider snaps to steps of 5 between 5 and 100; 25 is only the default before saved
		// values are applied.
		roundingSlider.setMajorTickSpacing(10);
		roundingSlider.setMinorTickSpacing(5);
		roundingSlider.setMaximum(100);
		roundingSlider.setMinimum(5);
		roundingSlider.setPaintTicks(true);
		roundingSlider.setSnapToTicks(true);
		roundingSlider.setPaintLabels(true);
		roundingSlider.setBounds(53, 295, 325, 44);
		roundingSlider.setValue(25);
		roundingSlider.setFocusable(false);
		roundingSlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				borderSlider_stateChanged(e);
			}
		});

		// Preview bounds must be set before the corner boxes are placed, since their positions use
		// preview.getWidth() and getHeight().
		preview.setBounds(10, 10, 360, 270);
		preview.setFocusable(true);
		preview.setLayout(null);
		separatorPanel.setBorder(BorderFactory.createLineBorder(
				Color.LIGHT_GRAY, 1));
		separatorPanel.setBounds(10, 350, 360, 1);
		cancelButton.setBounds(190, 362, 90, 26);
		cancelButton.setText(Res.get("Cancel"));
		cancelButton.setFocusable(false);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		okButton.setBounds(287, 362, 83, 26);
		okButton.setText(Res.get("OK"));
		okButton.setFocusable(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// success must be true before saveCornersValues runs, because that method does
				// nothing otherwise.
				success = true;
				setVisible(false);
				saveCornersValues();
			}
		});
		
		// Toggling a corner only redraws the preview; nothing is written to the object until OK.
		ActionListener cornerToggleListener = new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				preview.repaint();
			}
		};
		
		@SuppressWarnings("unused")
		SetDialogDefault sdd = new SetDialogDefault(this, okButton);

		// The same -2/-1 trims appear in paintComponent, so the boxes sit on the drawn corners. A
		// 300x168 thumbnail in the 360x270 preview gives startX 31 and startY 51, so the top-left
		// box sits at 11,39.
		int thumbW = thumbnail.getWidth()-2;
		int thumbH = thumbnail.getHeight()-1;
		
		int startX = (preview.getWidth() - thumbW)/2;
		int startY = (preview.getHeight() - thumbH)/2;		
		System.out.println(startX+", "+startY);
		topLeftCheck.setBounds(startX-20, startY-12, 24, 20);
		topLeftCheck.setFocusable(false);
		topLeftCheck.setSelected(true);
		topLeftCheck.addActionListener(cornerToggleListener);
		
		topRightCheck.setBounds(startX+thumbW-8, startY-12, 24, 20);
		topRightCheck.setFocusable(false);
		topRightCheck.setSelected(true);
		topRightCheck.addActionListener(cornerToggleListener);
		
		bottomRightCheck.setBounds(startX+thumbW-8, startY+thumbH-10, 24, 20);
		bottomRightCheck.setFocusable(false);
		bottomRightCheck.setSelected(true);
		bottomRightCheck.addActionListener(cornerToggleListener);
		
		
		bottomLeftCheck.setBounds(startX-20, startY+thumbH-10, 24, 20);
		bottomLeftCheck.setFocusable(false);
		bottomLeftCheck.setSelected(true);
		bottomLeftCheck.addActionListener(cornerToggleListener);
		
		// The preview also has a null layout, so each box keeps the bounds computed above.
		preview.add(topLeftCheck);
		preview.add(topRightCheck);
		preview.add(bottomRightCheck);
		preview.add(bottomLeftCheck);
		
		propertiesPanel.add(sizeLbl, null);
		propertiesPanel.add(roundingSlider, null);
		propertiesPanel.add(preview, null);
		propertiesPanel.add(spacerPanel);
		propertiesPanel.add(separatorPanel);
		propertiesPanel.add(okButton, null);
		propertiesPanel.add(cancelButton, null);
		getContentPane().add(propertiesPanel, java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Posts an undo entry holding the old cornerRounding, type and cornersRounded values before
	 * overwriting them. Then it stores the round-rect type, the slider value and the OR of the
	 * checked corner bits; for example top-left plus bottom-right gives 1|4 = 5.
	 */
	public void saveCornersValues() {
		if (success) {
			int radius = image.getPropertyValueInt("cornerRounding");
		
			Undo_PropertyEdit undo = new Undo_PropertyEdit(image, Res.get("ShapeEditPallette.RoundnessChange"), "cornerRounding", radius);
			// A missing type is recorded as null, so the undo entry keeps its absence rather than
			// a number.
			if (image.getPropertyValue("type") == null)
				undo.addElement("type", null);
			else
				undo.addElement("type", image.getPropertyValueInt("type"));
			undo.addElement("cornersRounded", image.getPropertyValueInt("cornersRounded"));
			Builder.mainDialog.getUndo().postEdit(undo);
			
			int btopLeft = topLeftCheck.isSelected() ? 1 : 0;
			int btopRight = topRightCheck.isSelected() ? 2 : 0;
			int bBottomRight = bottomRightCheck.isSelected() ? 4 : 0;
			int bBottomLeft = bottomLeftCheck.isSelected() ? 8 : 0;
			
			int val = roundingSlider.getValue();
			image.setPropertyValueInt("type", ShapeObject.roundRectType);			
			image.setPropertyValueInt("cornerRounding", val);			
			int corners = btopLeft | btopRight | bBottomRight | bBottomLeft;
			image.setPropertyValueInt("cornersRounded", corners );
						
			// With no corner checked, all three properties are removed instead of storing a mask
			// of 0.
			if (corners == 0) {
				image.removeProperty("cornersRounded");
				image.removeProperty("cornerRounding");
				image.removeProperty("type");				
			}
		}
	}

	/**
	 * Repaints the dialog only once the user releases the slider, not on every step of a drag.
	 */
	public void borderSlider_stateChanged(ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();
		if (!source.getValueIsAdjusting()) {
			repaint();
		}
	}

	/**
	 * Draws the thumbnail clipped to a rounded rectangle, reading the slider and corner boxes from
	 * the outer dialog on each paint.
	 */
	final class CornerPreviewPanel extends JPanel {

		private BufferedImage image = null;
		private CornerRoundingDlog owner;

		public CornerPreviewPanel() {
			super();
			owner = CornerRoundingDlog.this;
			// Falls back to a bundled sample image when no thumbnail was built.
			if (thumbnail == null) {
				Image img = new ImageIcon(getClass().getResource(
						"/images/dlg/sampleimage.jpg")).getImage();
				image = new BufferedImage(img.getWidth(null), img
						.getHeight(null), BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.drawImage(img, 0, 0, null);
				g.dispose();
			} else
				image = thumbnail;
		}
	
		/**
		 * The outline is traced clockwise from the top edge. A checked corner is a quadratic curve
		 * whose control point is the true corner; an unchecked one runs straight into the corner
		 * point.
		 */
		@Override
		public final void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.fillRect(0,0,getWidth(), getHeight());
			
			float thumbW = image.getWidth()-2;
			float thumbH = image.getHeight()-1;
			
			float startX = (getWidth() - thumbW)/2f;
			float startY = (getHeight() - thumbH)/2f;
			// The radius is capped at half the smaller drawn side. A 98 px wide image with the slider at
			// 100 uses 49.
			float roundWidth = Math.min(owner.roundingSlider.getValue(), Math.min(thumbW, thumbH)/2f);
			
			GeneralPath clip = new GeneralPath();
			clip.moveTo(startX+roundWidth, startY);
			clip.lineTo(startX+thumbW-roundWidth, startY);
			if (owner.topRightCheck.isSelected()) clip.quadTo(startX+thumbW, startY, startX+thumbW, startY+roundWidth);
			else clip.lineTo(startX + thumbW, startY);
			clip.lineTo(startX+thumbW, startY+thumbH-roundWidth);
			if (owner.bottomRightCheck.isSelected()) clip.quadTo(startX+thumbW, startY+thumbH, startX+thumbW-roundWidth, startY+thumbH);
			else clip.lineTo(startX+thumbW, startY+thumbH);
			clip.lineTo(startX+roundWidth, startY+thumbH);
			if (owner.bottomLeftCheck.isSelected()) clip.quadTo(startX, startY+thumbH, startX, startY+thumbH-roundWidth);
			else clip.lineTo(startX, startY+thumbH);
			clip.lineTo(startX, startY+roundWidth);
			if (owner.topLeftCheck.isSelected()) clip.quadTo(startX, startY, startX+roundWidth, startY);
			else clip.lineTo(startX, startY);
			clip.closePath();
			
			// Restores the caller's clip so later drawing with this Graphics is not cut to the
			// rounded shape.
			Shape oldClip = g.getClip();
			g2d.setClip(clip);
			// The image is drawn at full size while the clip is 2 px narrower and 1 px shorter, so
			// those right and bottom pixels are cut off.
			g2d.drawImage(image, Math.round(startX), Math.round(startY), null);
			g2d.setClip(oldClip);
		}
	}
}
