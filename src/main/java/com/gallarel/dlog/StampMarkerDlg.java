/*
 * A modal dialog for recoloring a stamp's image by painting with a round brush or flood-filling
 * regions, working on an in-memory BufferedImage and a property copy of the stamp. The constructor
 * builds the controls, copies the stamp into workingStamp, loads the image file from the project
 * object folder (rasterizing SVG or SVGZ to fit the maximum print size and applying any
 * fillColor), and fits imageBounds inside the canvas. CanvasPanel maps mouse points from
 * imageBounds to image pixels and edits the shared image field through workingStamp, recording
 * each press in its UndoManager, which the undo and redo buttons and the Ctrl/Cmd+Z key listener
 * drive. The zoom buttons rescale imageBounds and the canvas together. OK only sets success and
 * hides the dialog; saveStampImage is a separate public call that writes the current image to a
 * new PNG and repoints the original stamp at it.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.StampObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Settings;
import com.gallarel.util.Utility;
import com.gallarel.vector.SVGUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.w3c.dom.svg.SVGDocument;

public class StampMarkerDlg extends FadeDialog {
	/**
	 * Filled by ResourceInjector.inject in the constructor; buildColorPalette uses it as the
	 * fallback palette string, and when it is null or empty the palette stays empty.
	 */
	@InjectedResource(key = "CustomColorPanel.customColors")
	private String customColors;
	private JPanel contentPanel = new JPanel();
	private CanvasPanel canvas;
	private JScrollPane scrollPane;
	private JPanel palettePanel = new JPanel();
	private JToggleButton floodFillButton = new JToggleButton();
	private JToggleButton paintFillButton = new JToggleButton();
	private JSlider brushSizeSlider;
	private JButton zoomOutButton = new JButton();
	private JButton zoomInButton = new JButton();
	private JLabel zoomLabel = new JLabel();
	private JButton colorButton = new JButton();
	private JButton changeColorButton = new JButton();
	private JButton resetButton = new JButton();
	private JButton undoButton = new JButton();
	private JButton redoButton = new JButton();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	/**
	 * The stamp being edited; only saveStampImage and the reset button's file copy touch it.
	 */
	private StampObject stamp;
	/**
	 * Property copy of stamp that receives the display boundary and performs the paint and fill
	 * operations.
	 */
	private StampObject workingStamp;
	/**
	 * Pixel buffer edited in place by the tools; undo edits may swap in another instance.
	 */
	private BufferedImage image;
	/**
	 * On-screen rectangle, in canvas coordinates, where image is drawn scaled; it is also the hit
	 * area for mouse presses.
	 */
	private Rectangle imageBounds;
	private Color brushColor;
	private boolean floodFillMode = false;
	private Cursor paintCursor;
	/**
	 * In screen pixels; each stroke converts it to image pixels using the current zoom.
	 */
	private int brushSize = 16;

	/**
	 * Becomes true only through the OK button.
	 */
	public boolean success = false;

	public StampMarkerDlg(Frame frame, StampObject stamp) {
		super(frame);
		this.stamp = stamp;
		// The whole build runs in one try, so any exception is logged and leaves the dialog partly
		// built.
		try {
			final StampMarkerDlg dlg = this;
			// Injection has to come before buildColorPalette, which reads customColors.
			ResourceInjector.get().inject(dlg);
			
			Box dialogBottom = Box.createVerticalBox();
			Box actionButtons = Box.createHorizontalBox();
			dlg.setModal(true);
			dlg.setResizable(false);
			dlg.setSize(new Dimension(410, 380));
			dlg.setTitle("Stamp Image Coloring");

			Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			Rectangle stampBounds = dlg.stamp.getBoundary();
			Dimension paletteSize = new Dimension(116, 125);
			// The canvas is at least 400x300, or the stamp boundary plus a 20-pixel margin; a
			// 500x200 stamp gives 520x300.
			Dimension canvasSize = new Dimension(Math.max(stampBounds.width + 20, 400), Math.max(stampBounds.height + 20, 300));
			// Caps the canvas height so canvas, palette (125) and 95 pixels of other rows fit on
			// screen; with 700 available and a canvas of 800, the height becomes 700 - 220 = 480.
			if (canvasSize.height + paletteSize.height + 95 > maxBounds.height) {
				canvasSize.height = maxBounds.height - (paletteSize.height + 95);
			}
			dlg.canvas = dlg.new CanvasPanel();
			dlg.canvas.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			dlg.canvas.setMaximumSize(canvasSize);
			dlg.canvas.setMinimumSize(canvasSize);
			dlg.canvas.setPreferredSize(canvasSize);
			dlg.canvas.setFocusable(true);

			Font font = new Font("SansSerif", Font.PLAIN, 11);
			JLabel label = new JLabel("Tool:");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setFont(font);
			label.setBounds(0, 38, 40, 12);
			dlg.floodFillButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/dlg/floodfill.png")));
			dlg.floodFillButton.setBounds(44, 29, 34, 30);
			dlg.floodFillButton.setFocusable(false);
			dlg.floodFillButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// Choosing flood fill stops drag painting in mouseDragged and disables the
					// brush size slider.
					dlg.floodFillMode = dlg.floodFillButton.isSelected();
					dlg.brushSizeSlider.setEnabled(false);
				}
			});
			dlg.paintFillButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/dlg/paintfill.png")));
			dlg.paintFillButton.setBounds(80, 29, 34, 30);
			dlg.paintFillButton.setFocusable(false);
			dlg.paintFillButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dlg.floodFillMode = !dlg.paintFillButton.isSelected();
					dlg.brushSizeSlider.setEnabled(true);
				}
			});
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(dlg.floodFillButton);
			buttonGroup.add(dlg.paintFillButton);
			// floodFillMode starts false, so neither toggle starts selected and the brush tool is
			// active.
			dlg.floodFillButton.setSelected(dlg.floodFillMode);

			JLabel brushSizeLabel = new JLabel("Brush Size");
			brushSizeLabel.setFont(font);
			brushSizeLabel.setHorizontalAlignment(JLabel.CENTER);
			brushSizeLabel.setBounds(10, 38, 109, 12);
			dlg.brushSizeSlider = new JSlider(JSlider.HORIZONTAL, 10, 50, 16);
			dlg.brushSizeSlider.setBounds(10, 50, 109, 45);
			dlg.brushSizeSlider.setMinorTickSpacing(5);
			dlg.brushSizeSlider.setMajorTickSpacing(10);
			dlg.brushSizeSlider.setPaintLabels(true);
			dlg.brushSizeSlider.setPaintTicks(true);
			dlg.brushSizeSlider.setFocusable(false);
			dlg.brushSizeSlider.setOpaque(false);
			dlg.brushSizeSlider.setSnapToTicks(false);
			dlg.brushSizeSlider.setEnabled(!dlg.floodFillMode);
			dlg.brushSizeSlider.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent e) {
					// Reads the value only after the knob is released, so the cursor image is
					// rebuilt once per change rather than during the drag.
					if (!dlg.brushSizeSlider.getValueIsAdjusting()) {
						dlg.brushSize = dlg.brushSizeSlider.getValue();
						dlg.updatePaintCursor(dlg.brushSize);
					}
				}
			});

			dlg.zoomInButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/dlg/zoomin.png")));
			dlg.zoomInButton.setBounds(49, 100, 24, 24);
			dlg.zoomInButton.setBorderPainted(false);
			dlg.zoomInButton.setFocusable(false);
			dlg.zoomInButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					int oldWidth = dlg.imageBounds.width;
					int oldHeight = dlg.imageBounds.height;
					// Grows the drawn size by 10% (200 becomes 220) and grows the canvas by the
					// same amount so the scroll range follows; moving the scroll bars by half the
					// growth keeps the view centered. imageBounds keeps its location.
					dlg.imageBounds.width = (int) ((float) dlg.imageBounds.getWidth() * 11.0F / 10.0F);
					dlg.imageBounds.height = (int) ((float) dlg.imageBounds.getHeight() * 11.0F / 10.0F);
					Dimension newSize = dlg.canvas.getPreferredSize();
					newSize.width += dlg.imageBounds.width - oldWidth;
					newSize.height += dlg.imageBounds.height - oldHeight;
					dlg.canvas.setPreferredSize(newSize);
					dlg.canvas.setSize(newSize);
					int x = dlg.scrollPane.getHorizontalScrollBar().getValue();
					dlg.scrollPane.getHorizontalScrollBar().setValue(x + (dlg.imageBounds.width - oldWidth) / 2);
					int y = dlg.scrollPane.getVerticalScrollBar().getValue();
					dlg.scrollPane.getVerticalScrollBar().setValue(y + (dlg.imageBounds.height - oldHeight) / 2);
					dlg.repaint();
				}
			});

			dlg.zoomOutButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/dlg/zoomout.png")));
			dlg.zoomOutButton.setBounds(85, 100, 24, 24);
			dlg.zoomOutButton.setBorderPainted(false);
			dlg.zoomOutButton.setFocusable(false);
			dlg.zoomOutButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// Shrinks by 10/11 (220 becomes 200) only while the width or height is still
					// at least 20, so repeated clicks stop at a small size.
					if (dlg.imageBounds.width / 2 >= 10 || dlg.imageBounds.height / 2 >= 10) {
						int oldWidth = dlg.imageBounds.width;
						int oldHeight = dlg.imageBounds.height;
						dlg.imageBounds.width = (int) ((float) dlg.imageBounds.getWidth() * 10.0F / 11.0F);
						dlg.imageBounds.height = (int) ((float) dlg.imageBounds.getHeight() * 10.0F / 11.0F);
						Dimension newSize = dlg.canvas.getPreferredSize();
						newSize.width += dlg.imageBounds.width - oldWidth;
						newSize.height += dlg.imageBounds.height - oldHeight;
						dlg.canvas.setPreferredSize(newSize);
						dlg.canvas.setSize(newSize);
						int x = dlg.scrollPane.getHorizontalScrollBar().getValue();
						dlg.scrollPane.getHorizontalScrollBar().setValue(x + (dlg.imageBounds.width - oldWidth) / 2);
						int y = dlg.scrollPane.getVerticalScrollBar().getValue();
						dlg.scrollPane.getVerticalScrollBar().setValue(y + (dlg.imageBounds.height - oldHeight) / 2);
					}
					dlg.repaint();
				}
			});

			dlg.zoomLabel.setFont(font);
			dlg.zoomLabel.setText("Zoom:");
			dlg.zoomLabel.setHorizontalAlignment(JLabel.RIGHT);
			dlg.zoomLabel.setBounds(0, 106, 40, 12);
			JLabel colorLabel = new JLabel("Brush Color:");
			colorLabel.setFont(font);
			colorLabel.setHorizontalAlignment(JLabel.RIGHT);
			colorLabel.setBounds(8, 7, 70, 12);
			// The brush starts black; the color button shows it through both background and
			// foreground.
			dlg.brushColor = Color.BLACK;

			dlg.colorButton.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			dlg.colorButton.setBackground(dlg.brushColor);
			dlg.colorButton.setBounds(84, 0, 26, 26);
			dlg.colorButton.setForeground(dlg.brushColor);
			BasicButtonUI ui = new BasicButtonUI();
			dlg.colorButton.setUI(ui);
			dlg.colorButton.setContentAreaFilled(false);
			dlg.colorButton.setFocusable(false);
			dlg.colorButton.setOpaque(true);
			dlg.colorButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dlg.chooseBrushColor();
				}
			});

			dlg.changeColorButton.setText("Change...");
			dlg.changeColorButton.setBounds(30, 13, 85, 24);
			dlg.changeColorButton.setFocusable(false);
			dlg.changeColorButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dlg.chooseBrushColor();
				}
			});

			dlg.resetButton.setText(Res.get("ShapeEdit_Reset"));
			dlg.resetButton.setFocusable(false);
			dlg.resetButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent event) {
					// Restore a fresh copy of the original file into the project folder
					String filename = dlg.workingStamp.getPropertyValue("originalFile");
					File origFile;
					if (filename != null && (origFile = new File(filename)).exists()) {
						ProjectComponent parent = dlg.stamp.getParentComponent();
						File dest = new File(FileUtils.generateFilename(ProjectUtils.getCurrentProject(parent).projUtils.getProjectObjectFolder(), FileUtils.getExtension(filename)));
						FileUtils.copyFile(origFile, dest);
						filename = dest.getName();
						if (filename != null) {
							dlg.workingStamp.setPropertyValue("fileName", filename);
							dlg.repaint();
						}
					}

					File file = null;
					// Then reloads from fileName and removes fillColor, so the canvas shows the
					// uncolored image; imageBounds is not recomputed.
					filename = dlg.workingStamp.getPropertyValue("fileName");
					if (filename != null) {
						ProjectComponent parent = dlg.stamp.getParentComponent();
						dlg.workingStamp.removeProperty("fillColor");
						file = new File(ProjectUtils.getCurrentProject(parent).projUtils.getProjectObjectFolder(), filename);
					}

					try {
						if (file != null && file.exists()) {
							// Clearing image first means a failed load leaves the canvas blank,
							// because paintComponent skips a null image.
							dlg.image = null;
							String ext;
							if ((ext = FileUtils.getExtensionOnly(file.getName())).toLowerCase().contentEquals("svg") || ext.toLowerCase().contentEquals("svgz")) {
								SVGDocument document = SVGUtility.getSVGDocument(file.toURI().toString());
								Rectangle bounds = dlg.workingStamp.getBoundary();
								// Fits the raster to the maximum print size at the stamp's aspect
								// ratio: with a 3000x2000 limit and a 100x50 boundary, height 2000
								// gives width 4000, which is too wide, so width becomes 3000 and
								// height 1500.
								float aspectRatio = (float) bounds.width / (float) bounds.height;
								Dimension maxSize = ProjectDefines.getMaxPrintSize();
								int width;
								int height = maxSize.height;
								if ((width = Math.round((float) height * aspectRatio)) > maxSize.width) {
									height = Math.round((float) (width = maxSize.width) / aspectRatio);
								}

								dlg.image = SVGUtility.rasterizeSVG(document, width, height);
							} else {
								dlg.image = ImageToolKit.loadImage(file.getAbsolutePath(), 2);
							}
						}
					} catch (Exception e) {
						ErrorHandler.logError(e);
					}

					dlg.repaint();
				}
			});

			dlg.undoButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/Toolbar/TB-Undo.png")));
			dlg.undoButton.setPreferredSize(new Dimension(26, 26));
			dlg.undoButton.setBorderPainted(false);
			dlg.undoButton.setFocusable(false);
			dlg.undoButton.setToolTipText("Undo");
			dlg.undoButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// Guards keep UndoManager from throwing when there is nothing to undo.
					if (dlg.canvas.undoManager.canUndo()) {
						dlg.canvas.undoManager.undo();
					}

				}
			});

			dlg.redoButton.setIcon(new ImageIcon(dlg.getClass().getResource("/images/Toolbar/TB-Redo.png")));
			dlg.redoButton.setPreferredSize(new Dimension(26, 26));
			dlg.redoButton.setBorderPainted(false);
			dlg.redoButton.setFocusable(false);
			dlg.redoButton.setToolTipText("Redo");
			dlg.redoButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					if (dlg.canvas.undoManager.canRedo()) {
						dlg.canvas.undoManager.redo();
					}

				}
			});

			dlg.cancelButton.setText(Res.get("Cancel"));
			dlg.cancelButton.setFocusable(false);
			dlg.cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dlg.setVisible(false);
				}
			});

			dlg.okButton.setText(Res.get("OK"));
			dlg.okButton.setFocusable(false);
			dlg.okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dlg.success = true;
					dlg.setVisible(false);
				}
			});
			// The dialog is registered with SetDialogDefault together with the OK button.
			new SetDialogDefault(dlg, dlg.okButton);
			dlg.scrollPane = new JScrollPane(dlg.canvas);
			dlg.contentPanel.add(dlg.scrollPane);

			JPanel dialogRight = new JPanel(null);
			dialogRight.setPreferredSize(paletteSize);
			dialogRight.setMinimumSize(paletteSize);
			dialogRight.setMaximumSize(paletteSize);
			dialogRight.add(colorLabel);
			dialogRight.add(dlg.colorButton);
			dialogRight.add(brushSizeLabel);
			dialogRight.add(dlg.brushSizeSlider);
			dialogRight.add(dlg.zoomLabel);
			dialogRight.add(dlg.zoomInButton);
			dialogRight.add(dlg.zoomOutButton);
			Box dialogControls = Box.createHorizontalBox();
			dialogControls.add(Box.createHorizontalStrut(8));
			dialogControls.add(Box.createHorizontalGlue());
			dialogControls.add(dialogRight);
			dialogControls.add(Box.createHorizontalStrut(8));
			dialogControls.add(dlg.palettePanel);
			dialogControls.add(Box.createHorizontalGlue());
			actionButtons.add(Box.createHorizontalStrut(8), (Object) null);
			actionButtons.add(dlg.resetButton, (Object) null);
			actionButtons.add(Box.createHorizontalStrut(4), (Object) null);
			actionButtons.add(dlg.undoButton);
			actionButtons.add(Box.createHorizontalStrut(2), (Object) null);
			actionButtons.add(dlg.redoButton);
			actionButtons.add(Box.createHorizontalGlue(), (Object) null);
			actionButtons.add(dlg.cancelButton, (Object) null);
			actionButtons.add(Box.createHorizontalStrut(8), (Object) null);
			actionButtons.add(dlg.okButton, (Object) null);
			actionButtons.add(Box.createHorizontalStrut(8), (Object) null);
			// Fills palettePanel after the layout boxes exist, since dialogControls already holds
			// that panel.
			dlg.buildColorPalette();
			dialogBottom.add(Box.createVerticalStrut(4));
			dialogBottom.add(dialogControls);
			dialogBottom.add(Box.createVerticalStrut(4));
			dialogBottom.add(actionButtons, (Object) null);
			dialogBottom.add(Box.createVerticalStrut(8));
			dlg.getContentPane().add(dlg.contentPanel, BorderLayout.CENTER);
			dlg.getContentPane().add(dialogBottom, BorderLayout.SOUTH);
			// Builds the brush cursor before the first mouse move needs it.
			dlg.updatePaintCursor(dlg.brushSize);
			dlg.canvas.addKeyListener(new KeyAdapter() {
				public final void keyReleased(KeyEvent e) {
					int modifiers = e.getModifiers();
					// Menu shortcut + Z undoes, with Shift it redoes
					if ((modifiers & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0 && e.getKeyCode() == KeyEvent.VK_Z) {
						// Bit 1 is the Shift modifier, so Shift with the menu shortcut key and Z
						// redoes.
						if ((modifiers & 1) != 0) {
							if (dlg.canvas.undoManager.canRedo()) {
								dlg.canvas.undoManager.redo();
							}
						} else if (dlg.canvas.undoManager.canUndo()) {
							dlg.canvas.undoManager.undo();
						}
					}

				}
			});
			// pack lays out the canvas before loading, so centerImageBounds sees its real width
			// and height.
			this.pack();

			String filename = null;
			// Painting and the screen-space boundary go to this copy, so the original stamp's
			// properties stay as they were.
			workingStamp = new StampObject(null);
			this.stamp.copyPropertiesTo(workingStamp);

			File file = null;
			if ((filename = workingStamp.getPropertyValue("fileName")) != null) {
				ProjectComponent parent = this.stamp.getParentComponent();
				file = new File(ProjectUtils.getCurrentProject(parent).projUtils.getProjectObjectFolder(), filename);
			}

			if (file != null && file.exists()) {
				String ext;
				if ((ext = FileUtils.getExtensionOnly(file.getName())).toLowerCase().contentEquals("svg") || ext.toLowerCase().contentEquals("svgz")) {
					SVGDocument document = SVGUtility.getSVGDocument(file.toURI().toString());

					try {
						Rectangle bounds = workingStamp.getBoundary();
						float aspectRatio = (float) bounds.width / (float) bounds.height;
						Dimension maxSize = ProjectDefines.getMaxPrintSize();
						int width;
						int height = maxSize.height;
						if ((width = Math.round((float) height * aspectRatio)) > maxSize.width) {
							height = Math.round((float) (width = maxSize.width) / aspectRatio);
						}

						this.image = SVGUtility.rasterizeSVG(document, width, height);
						// An existing fillColor is applied to the pixels so editing starts from
						// the stamp's colored appearance.
						if (this.image != null && workingStamp.getPropertyValue("fillColor") != null) {
							this.image = workingStamp.colorStampImage(this.image);
						}
					} catch (Exception e) {
						ErrorHandler.handleError(e);
					}
				} else {
					this.image = ImageToolKit.loadImage(file.getAbsolutePath(), 2);
					if (this.image != null && workingStamp.getPropertyValue("fillColor") != null) {
						this.image = workingStamp.colorStampImage(this.image);
					}
				}

				// Only reached when the file exists; otherwise imageBounds stays null.
				this.centerImageBounds();
			}
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
	}

	/**
	 * Starts from the stamp boundary size, or the image's own size when the stamp has a
	 * sub-rectangle, shrinks by 10/11 until both sides fit the canvas, and centers it. An 800x600
	 * image on a 400x300 canvas takes eight steps to 371x278 and sits at (14, 11).
	 */
	private void centerImageBounds() {
		this.imageBounds = this.workingStamp.getBoundary();
		if (this.workingStamp.hasSubRect()) {
			this.imageBounds.width = this.image.getWidth();
			this.imageBounds.height = this.image.getHeight();
		}

		while (this.imageBounds.width > this.canvas.getWidth() || this.imageBounds.height > this.canvas.getHeight()) {
			this.imageBounds.width = (int) ((float) this.imageBounds.getWidth() * 10.0F / 11.0F);
			this.imageBounds.height = (int) ((float) this.imageBounds.getHeight() * 10.0F / 11.0F);
		}

		int x = (this.canvas.getWidth() - this.imageBounds.width) / 2;
		int y = (this.canvas.getHeight() - this.imageBounds.height) / 2;
		this.imageBounds.setLocation(x, y);
		// Stores the screen-space rectangle back on workingStamp.
		this.workingStamp.setBoundary(this.imageBounds);
	}

	/**
	 * The palette string comes from Settings when present, else from the injected resource, and is
	 * split on "|". BLANK or any token with other than 3 or 4 fields becomes an empty spacer; 3
	 * fields give an RGB swatch named "[r,g,b]", and 4 fields use the fourth as the name.
	 * Non-numeric or out-of-range parts throw from parseInt or Color.
	 */
	private void buildColorPalette() {
		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		colorPanel.setLayout(new GridLayout(0, 14, 2, 2));
		if (this.customColors != null && this.customColors.length() > 0) {
			String colors = Settings.getInstance().getProperty("CustomColorPanel.customColors");
			if (colors == null) {
				colors = this.customColors;
			}

			// One listener serves every swatch, reading the color from the clicked button's
			// background.
			ActionListener listener = new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					JButton button = (JButton) e.getSource();
					Color color = button.getBackground();
					StampMarkerDlg.this.colorButton.setBackground(color);
					StampMarkerDlg.this.colorButton.setForeground(color);
					StampMarkerDlg.this.brushColor = color;
				}
			};
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			Dimension size = new Dimension(15, 15);
			BasicButtonUI ui = new BasicButtonUI();
			StringTokenizer st = new StringTokenizer(colors, "|");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ("BLANK".equals(token)) {
					JPanel panel = new JPanel();
					panel.setPreferredSize(size);
					panel.setOpaque(true);
					colorPanel.add(panel);
				} else {
					String[] rgb;
					Color color;
					String colorName;
					if ((rgb = Utility.toArray(token)).length == 3) {
						color = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						colorName = "[" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "]";
					} else {
						if (rgb.length != 4) {
							JPanel panel = new JPanel();
							panel.setPreferredSize(size);
							panel.setOpaque(true);
							colorPanel.add(panel);
							continue;
						}

						color = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						colorName = rgb[3];
					}

					JButton button = new JButton();
					button.setUI(ui);
					button.setBorder(border);
					button.setBackground(color);
					button.setForeground(color);
					button.setPreferredSize(size);
					button.setMinimumSize(size);
					button.setMaximumSize(size);
					button.setContentAreaFilled(false);
					button.setFocusable(false);
					button.setOpaque(true);
					button.setMargin(new Insets(0, 0, 0, 0));
					button.addActionListener(listener);
					button.setToolTipText(colorName);
					button.setName(colorName);
					colorPanel.add(button);
				}
			}

			int count = colorPanel.getComponentCount();
			// Rounding count/14 + 0.5 gives the ceiling for partial rows (30 swatches: 2.64 rounds
			// to 3); an exact multiple would round up one too many (28: 2.5 rounds to 3), so it is
			// corrected to count/14. Each row takes 18 pixels.
			int rows = Math.round((float) count / 14.0F + 0.5F);
			if (count % 14 == 0) {
				rows = count / 14;
			}

			colorPanel.setPreferredSize(new Dimension(266, rows * 18));
		}

		// Clearing first keeps a rebuild from chooseBrushColor from stacking a second grid.
		this.palettePanel.removeAll();
		this.palettePanel.add(colorPanel);
		this.palettePanel.validate();
	}

	/**
	 * Acts on the original stamp: the undo edit records the old fileName before it changes, the
	 * current image is saved to a new PNG in the project object folder, and fillColor is removed
	 * because the colors are now part of the pixels.
	 */
	public void saveStampImage() {
		Undo_PropertyEdit edit = new Undo_PropertyEdit(this.stamp, "Coloring", "fileName", this.stamp.getPropertyValue("fileName"));
		Builder.mainDialog.getUndo().postEdit(edit);
		File file = new File(FileUtils.generateFilename(ProjectUtils.getCurrentProject(this.stamp.getParentComponent()).projUtils.getProjectObjectFolder(), ".png"));
		this.stamp.setPropertyValue("fileName", file.getName());
		this.stamp.removeProperty("fillColor");
		ImageToolKit.savePngImage(this.image, file.getAbsolutePath());
		this.stamp.setInitFlag(false);
	}

	/**
	 * A wait cursor covers the color chooser's construction. A null result keeps the current brush
	 * color, and the palette is rebuilt from Settings in either case.
	 */
	final void chooseBrushColor() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		MMColorChooser dlg = new MMColorChooser(this, "Stamp Color", this.brushColor, null);
		this.setCursor(Cursor.getDefaultCursor());
		dlg.setVisible(true);
		Color color;
		if ((color = dlg.getColor()) != null) {
			this.colorButton.setBackground(color);
			this.colorButton.setForeground(color);
			this.brushColor = color;
		}

		this.buildColorPalette();
	}

	private void updatePaintCursor(int brushSize) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The cursor image takes the toolkit's best cursor size, which can differ from the brush;
		// the circle is drawn at brushSize and the hotspot is its center.
		Dimension bestSize = toolkit.getBestCursorSize(brushSize + 1, brushSize + 1);
		BufferedImage cursorImage;
		Graphics2D g2d = (Graphics2D) (cursorImage = new BufferedImage(bestSize.width, bestSize.height, BufferedImage.TYPE_INT_ARGB)).getGraphics();
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHints(rh);
		g2d.setPaint(Color.BLACK);
		g2d.fillOval(0, 0, brushSize, brushSize);
		// XOR mode draws an outline that contrasts with the filled disc.
		g2d.setXORMode(Color.DARK_GRAY);
		g2d.drawOval(0, 0, brushSize, brushSize);
		this.paintCursor = toolkit.createCustomCursor(cursorImage, new Point(brushSize / 2, brushSize / 2), "Paint Cursor");
	}

	// Keeps a copy of the image before a brush stroke; undo and redo swap it with the current one
	final class ImageUndoEdit extends AbstractUndoableEdit {
		/**
		 * Taken at construction, so the edit has to be created before the stroke changes image.
		 */
		private BufferedImage snapshot;
		private StampMarkerDlg owner;

		public ImageUndoEdit() {
			this.owner = StampMarkerDlg.this;
			BufferedImage image;
			// copyData with null allocates a new raster, and reusing the color model and
			// premultiplied flag makes the snapshot match the live image's format.
			boolean isAlphaPremultiplied = (image = this.owner.image).getColorModel().isAlphaPremultiplied();
			WritableRaster wr = image.copyData((WritableRaster) null);
			this.snapshot = new BufferedImage(image.getColorModel(), wr, isAlphaPremultiplied, null);
		}

		/**
		 * Undo and redo both swap the live image with the stored one, so each call toggles between
		 * the two states.
		 */
		public final void undo() throws CannotUndoException {
			BufferedImage backup = this.owner.image;
			this.owner.image = this.snapshot;
			this.snapshot = backup;
			this.owner.repaint();
		}

		public final void redo() throws CannotRedoException {
			this.undo();
		}

		/**
		 * Always returns true, so the edit never tracks whether it is done or undone.
		 */
		public final boolean canUndo() {
			return true;
		}

		public final boolean canRedo() {
			return this.canUndo();
		}
	}

	// Reverts a flood fill by filling the region back with its previous color
	final class FloodFillUndoEdit extends AbstractUndoableEdit {
		/**
		 * Seed in image pixel coordinates, plus the color to restore there.
		 */
		private Point seedPoint;
		private int previousColor;
		private StampMarkerDlg owner;

		public FloodFillUndoEdit(Point seedPoint, int previousColor) {
			this.owner = StampMarkerDlg.this;
			this.seedPoint = seedPoint;
			this.previousColor = previousColor;
		}

		public final void undo() throws CannotUndoException {
			int currentColor;
			// Reads the seed's current color with the same substitution as mousePressed: a value
			// of 0 or 16777215 is treated as opaque black.
			if ((currentColor = this.owner.image.getRGB(this.seedPoint.x, this.seedPoint.y)) == 0 || currentColor == 16777215) {
				currentColor = Color.BLACK.getRGB();
			}

			// Fills from the current color back to the stored color, then stores the current one
			// so the next call (redo) reverses it.
			this.owner.workingStamp.floodFillQ(this.owner.image, this.seedPoint.x, this.seedPoint.y, currentColor, this.previousColor);
			this.previousColor = currentColor;
			this.owner.canvas.repaint();
		}

		public final void redo() throws CannotRedoException {
			this.undo();
		}

		public final boolean canUndo() {
			return true;
		}

		public final boolean canRedo() {
			return this.canUndo();
		}
	}

	final class CanvasPanel extends JPanel implements MouseListener, MouseMotionListener {
		/**
		 * Package-visible so the dialog's buttons, key listener and paintComponent can reach it.
		 */
		UndoManager undoManager = new UndoManager();
		/**
		 * Set by a press inside the image and cleared on release; it lets a drag that begins
		 * outside the image start a stroke once it enters.
		 */
		private boolean pressed = false;
		private StampMarkerDlg owner;

		private CanvasPanel() {
			super();
			this.owner = StampMarkerDlg.this;
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		public final void mousePressed(MouseEvent e) {
			Point p = e.getPoint();
			if (this.owner.imageBounds.contains(p)) {
				this.pressed = true;
				// Converts screen to image pixels by the zoom ratio: with an 800-pixel image drawn
				// 371 wide at x 14, a click at x 114 maps to 800/371 * 100, about 215.6, so 216.
				// The result is then clamped to the last pixel.
				float x = (float) this.owner.image.getWidth() / (float) this.owner.imageBounds.width * (float) (p.x - this.owner.imageBounds.x);
				float y = (float) this.owner.image.getHeight() / (float) this.owner.imageBounds.height * (float) (p.y - this.owner.imageBounds.y);
				p.x = Math.min(Math.round(x), this.owner.image.getWidth() - 1);
				p.y = Math.min(Math.round(y), this.owner.image.getHeight() - 1);
				int color;
				// Ctrl+click flood-fills the clicked region, otherwise the round brush paints
				if (Builder.mainDialog.isControlPressed()) {
					if ((color = this.owner.image.getRGB(p.x, p.y)) == 0 || color == 16777215) {
						color = Color.BLACK.getRGB();
					}

					// The undo edit is added before the fill so it stores the pre-fill seed color.
					this.undoManager.addEdit(this.owner.new FloodFillUndoEdit(p, color));
					this.owner.workingStamp.floodFillQ(this.owner.image, p.x, p.y, color, this.owner.brushColor.getRGB());
				} else {
					// Snapshot taken before the first brush dab, so one undo reverts the whole
					// press-and-drag stroke.
					this.undoManager.addEdit(this.owner.new ImageUndoEdit());
					// Scales the brush to image pixels: 16 on screen with an 800/371 ratio is
					// about 34.5, so 35, and the ellipse is centered using 35/2 = 17.
					int brushSize = Math.round((float) this.owner.image.getWidth() / (float) this.owner.imageBounds.width * (float) this.owner.brushSize);
					Ellipse2D.Float brushShape = new Ellipse2D.Float((float) (p.x - brushSize / 2), (float) (p.y - brushSize / 2), (float) brushSize, (float) brushSize);
					this.owner.workingStamp.paintImageArea(this.owner.image, brushShape, this.owner.brushColor.getRGB());
				}

				this.repaint();
			}

		}

		public final void mouseDragged(MouseEvent e) {
			Point p = e.getPoint();
			// Drag paints only when flood fill mode is off. Each event stamps one ellipse without
			// adding an undo edit, and unlike mousePressed the point is not clamped to the last
			// pixel.
			if (!this.owner.floodFillMode && this.owner.imageBounds.contains(p)) {
				if (!this.pressed) {
					// Starts the stroke through mousePressed, which also records the undo edit.
					this.mousePressed(e);
				}

				float x = (float) this.owner.image.getWidth() / (float) this.owner.imageBounds.width * (float) (p.x - this.owner.imageBounds.x);
				float y = (float) this.owner.image.getHeight() / (float) this.owner.imageBounds.height * (float) (p.y - this.owner.imageBounds.y);
				p.x = Math.round(x);
				p.y = Math.round(y);
				int brushSize = Math.round((float) this.owner.image.getWidth() / (float) this.owner.imageBounds.width * (float) this.owner.brushSize);
				Ellipse2D.Float brushShape = new Ellipse2D.Float((float) (p.x - brushSize / 2), (float) (p.y - brushSize / 2), (float) brushSize, (float) brushSize);
				this.owner.workingStamp.paintImageArea(this.owner.image, brushShape, this.owner.brushColor.getRGB());
				this.repaint();
			}

		}

		public final void mouseMoved(MouseEvent e) {
			// Holding Control shows the default arrow for flood fill; otherwise the brush cursor
			// appears unless flood fill mode is on.
			if (Builder.mainDialog.isControlPressed()) {
				this.setCursor(Cursor.getDefaultCursor());
			} else if (!this.owner.floodFillMode) {
				this.setCursor(this.owner.paintCursor);
			}

		}

		public final void mouseReleased(MouseEvent e) {
			this.pressed = false;
		}

		public final void mouseClicked(MouseEvent e) {
		}

		public final void mouseEntered(MouseEvent e) {
		}

		public final void mouseExited(MouseEvent e) {
			this.setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Paints white and then draws the image scaled into imageBounds. The undo and redo buttons
		 * are re-enabled from the UndoManager on every repaint, which is how they follow each
		 * edit.
		 */
		public final void paintComponent(Graphics g) {
			super.paintChildren(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.white);
			g2.fillRect(0, 0, this.getWidth(), this.getHeight());
			if (this.owner.image != null) {
				g2.drawImage(this.owner.image, this.owner.imageBounds.x, this.owner.imageBounds.y, this.owner.imageBounds.width, this.owner.imageBounds.height, null);
			}

			this.owner.redoButton.setEnabled(this.owner.canvas.undoManager.canRedo());
			this.owner.undoButton.setEnabled(this.owner.canvas.undoManager.canUndo());
		}
	}
}
