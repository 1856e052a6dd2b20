/*
 * Modal dialog that shows each available photo shape as a toggle button with a gradient-filled
 * preview and reports the chosen one. Names come from the standard list when a feature flag allows
 * it, plus the names of .shp and .svg files in the shapes folder. Each preview is drawn from the
 * SVG file if one exists, otherwise from a ShapeObject built for that name. Clicking a shape
 * records its name and type index, OK or None confirms, and getSelectedType returns the index only
 * after confirmation.
 */
package com.gallarel.dlog;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.framework.gallery.ShapeDialogBase;
import com.gallarel.model.LineObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.util.DialogKeyBinder;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.batik.ext.awt.MultipleGradientPaint;

public class ShapeChooserDialog extends ShapeDialogBase implements ActionListener {
    private JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    private JButton noneButton = new JButton();
    /**
     * Type index from ShapeObject.getShapeIndex, or -1 until a shape or None is chosen.
     */
    int selectedType = -1;
    /**
     * Set only by OK and None; Cancel or closing the window leaves it false so getSelectedType
     * returns -1.
     */
    private boolean confirmed = false;
    /**
     * Name of the last clicked shape, with ".svg" added for names outside the built-in list.
     */
    String shapeName;

    /**
     * Any exception from building the content is printed and the constructor returns normally.
     */
    public ShapeChooserDialog(Frame parent) {
        super(parent);

        try {
            buildUi();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() {
        getContentPane().setLayout(new BorderLayout());
        this.setModal(true);
        this.setTitle(Messages.get("photoShapeTitle"));
        Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
        ProgressMessage header = new ProgressMessage(Messages.get("photoShapeHeaderTitle"),
                Messages.get("photoShapeHeaderMsg"),
                new ImageIcon(this.getClass().getResource("/images/dlg/effect-normal1.png")));
        this.getContentPane().add(header, BorderLayout.NORTH);
        JPanel shapePanel = new JPanel();
        // Zero rows with four columns lets the grid grow downward, four shapes per row.
        shapePanel.setLayout(new GridLayout(0, 4, 0, 0));
        JScrollPane scrollPane = new JScrollPane(shapePanel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setRequestFocusEnabled(false);
        // The unit increment of 78 is close to the 80-pixel row height used for the panel size
        // below, so one scroll step moves about one row.
        scrollPane.getVerticalScrollBar().setUnitIncrement(78);
        scrollPane.setPreferredSize(new Dimension(460, 338));
        ShapeMouseListener listener = new ShapeMouseListener(this);
        ButtonGroup group = new ButtonGroup();
        MultipleGradientPaint gradient;
        // One gradient, scaled to the 36x36 preview box, fills every preview so all shapes share
        // the same look.
        Paint paint = UiUtils.scaleGradient(gradient = UiUtils.gradientFromString("radialGradient~60.0`60.0~60.0`60.0~90.0~-2827120`-10723521~0.0`1.0~NO_CYCLE~SRGB"), new Rectangle(0, 0, 36, 36));
        ArrayList names = new ArrayList();
        if (FeatureFlags.getFlags().get("EnableStandardShapes")) {
            names.addAll(Arrays.asList(UiUtils.splitCsv(Messages.get("ShapeTypes"))));
        }

        // File names follow the standard names and duplicates are kept, so a standard shape that
        // also has a file shows twice.
        Object[] buttonNames = listShapeNames();

        for (int i = 0; i < buttonNames.length; ++i) {
            names.add((String) buttonNames[i]);
        }

        // Sorting uses String natural order, which is case-sensitive, so capitalised names sort
        // before lowercase ones.
        Arrays.sort(buttonNames = names.toArray());
        for (int i = 0; i < buttonNames.length; ++i) {
            String bName = (String) buttonNames[i];
            // Any name equal to "line", ignoring case, gets no button.
            if (!bName.equalsIgnoreCase("line")) {
                JToggleButton shapeButton = new JToggleButton();
                shapeButton.setFocusable(false);
                shapeButton.setBorderPainted(false);
                shapeButton.setContentAreaFilled(false);
                shapeButton.addActionListener(this);
                shapeButton.addMouseListener(listener);
                shapeButton.setName(bName);
                shapeButton.setText(bName);
                shapeButton.setHorizontalTextPosition(SwingConstants.CENTER);
                shapeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                shapeButton.setFont(labelFont);
                group.add(shapeButton);
                FontMetrics metrics;
                // Labels wider than 100 pixels in the 10-point font are wrapped at their first
                // space through HTML; a name without a space stays on one line.
                if ((metrics = shapeButton.getFontMetrics(labelFont)).stringWidth(bName) > 100) {
                    String htmlName = bName.replaceFirst(" ", "<br>");
                    shapeButton.setText("<html><center>" + htmlName);
                }

                String shapeName = bName;
                Shape sh = new Area();
                // The preview source is ComponentsDir/ShapesDir/name.svg; a name that came only
                // from a .shp file or the standard list has no such file.
                File svgPath  = new File(Messages.get("ComponentsDir")
                        + File.separator
                        + Messages.get("ShapesDir") + File.separator, shapeName
                        + ".svg");

                if (!svgPath.exists()) {
                    // No SVG file: build the shape from the standard shape types
                    ShapeObject shapeObject;
                    if (shapeName.equalsIgnoreCase("line")) {
                        shapeObject = new LineObject(null);
                    } else {
                        shapeObject = new ShapeObject(null);
                    }

                    // The properties for types 7 and 12 are set after setDefaultShape and before
                    // getShape, so the preview outline includes them.
                    shapeObject.setDefaultShape(shapeName);
                    int type = shapeObject.getPropertyValueInt("type");
                    if (type == 7) {
                        shapeObject.setPropertyValueInt("cornerRounding", 10);
                    } else if (type == 12) {
                        shapeObject.setPropertyValueInt("frameWidth", 4);
                    }

                    // The boundary leaves 6 pixels at each side and 2 at top and bottom of the
                    // 48x40 preview image.
                    shapeObject.setBoundary(new Rectangle(6, 2, 36, 36));
                    sh = shapeObject.getShape();
                    Rectangle bounds;
                    // Outlines reaching into negative coordinates are moved halfway back using
                    // integer division; for bounds.x = -3 and bounds.y = 0 the shift is (1, 0).
                    if ((bounds = sh.getBounds()).x < 0 || bounds.y < 0) {
                        Area shifted = new Area(sh);
                        shifted.transform(AffineTransform.getTranslateInstance(-(bounds.x / 2), -(bounds.y / 2)));
                        sh = shifted;
                    }
                } else {
                    // A new SVGUniverse is made per shape; if the diagram cannot be loaded the
                    // preview stays an empty Area and the button shows no shape.
                    SVGUniverse universe = new SVGUniverse();
                    SVGDiagram diagram;
                    if ((diagram = universe.getDiagram(svgPath.toURI())) != null) {
                        diagram.setIgnoringClipHeuristic(true);
                        SVGRoot root = diagram.getRoot();
                        Area area;
                        Rectangle bounds;
                        // Scale down to fit the 36x36 icon area, then center it
                        if ((bounds = (area = new Area(root.getShape())).getBounds()).width > 36 || bounds.height > 36) {
                            double scale;
                            // Scaling by the longer side keeps the aspect ratio: a 72x48 outline
                            // gets scale 0.5 and becomes 36x24, while outlines already within 36
                            // are not enlarged.
                            if (bounds.width > bounds.height) {
                                scale = (double) 36 / (double) bounds.width;
                            } else {
                                scale = (double) 36 / (double) bounds.height;
                            }

                            area.transform(AffineTransform.getScaleInstance(scale, scale));
                        }

                        Rectangle scaledBounds = area.getBounds();
                        // Centres the shape in the 36x36 box at (6,2). A 36x24 shape at the origin is
                        // moved by (6, 8).
                        area.transform(AffineTransform.getTranslateInstance(6.0F + (36 - scaledBounds.width) / 2.0F - scaledBounds.x,
                                2.0F + (36 - scaledBounds.height) / 2.0F - scaledBounds.y));
                        sh = area;
                    }
                }

                // TYPE_4BYTE_ABGR keeps the area outside the shape transparent.
                BufferedImage buffImage = new BufferedImage(48, 40, BufferedImage.TYPE_4BYTE_ABGR);
                // The normal icon is just the filled shape on a transparent background.
                Graphics2D g2d = buffImage.createGraphics();
                RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHints(hints);
                g2d.setPaint(paint);
                g2d.fill(sh);
                shapeButton.setIcon(new ImageIcon(buffImage));
                // The pressed icon adds a light gray box with a black one-pixel frame around the
                // full 48x40 area; drawRect(0, 0, 47, 39) covers pixels 0 to 47 across and 0 to 39
                // down.
                BufferedImage pressedImage = new BufferedImage(48, 40, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D pressedG2d = pressedImage.createGraphics();
                pressedG2d.setRenderingHints(hints);
                pressedG2d.setColor(Color.LIGHT_GRAY);
                pressedG2d.fillRect(0, 0, 47, 39);
                pressedG2d.setColor(Color.BLACK);
                pressedG2d.drawRect(0, 0, 47, 39);
                pressedG2d.setPaint(paint);
                pressedG2d.fill(sh);
                shapeButton.setPressedIcon(new ImageIcon(pressedImage));
                // Using the pressed icon as the selected icon keeps the chosen toggle highlighted
                // after the click; the ButtonGroup allows only one selected.
                shapeButton.setSelectedIcon(shapeButton.getPressedIcon());
                shapePanel.add(shapeButton);
            }
        }

        int preferredWidth = 440;
        // Height counts every sorted name, including skipped "line" entries, at 80 pixels per row
        // plus one spare row: 10 names give (10 / 4 + 1) * 80 = 240.
        int preferredHeight = (buttonNames.length / 4 + 1) * 80;
        shapePanel.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        this.cancelButton.setText(Messages.get("Cancel"));
        this.cancelButton.addActionListener(this);
        this.okButton.setText(Messages.get("OK"));
        this.okButton.addActionListener(this);
        this.noneButton.setText(Messages.get("None"));
        this.noneButton.addActionListener(this);
        this.noneButton.setFocusable(false);
        UiUtils.equalizePreferredSize(new JComponent[]{this.okButton, this.cancelButton});
        Box buttonBox;
        (buttonBox = Box.createHorizontalBox()).add(this.noneButton);
        buttonBox.add(Box.createGlue());
        buttonBox.add(this.cancelButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(this.okButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        this.getContentPane().add(buttonBox, BorderLayout.SOUTH);
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);

        new DialogKeyBinder(this, okButton);

    }

    /**
     * Returns the index only if the dialog was closed by OK or None; otherwise -1, even when a
     * shape was clicked.
     */
    public final int getSelectedType() {
        return this.confirmed ? this.selectedType : -1;
    }

    /**
     * Null until a shape button is clicked; Cancel and None do not clear it.
     */
    public final String getShapeName() {
        return this.shapeName;
    }

    /**
     * OK and None confirm and hide the dialog; Cancel hides it unconfirmed. None selects the same
     * index as Square/Rectangle, type 4. A shape button only records the name and index and keeps
     * the dialog open.
     */
    public final void actionPerformed(ActionEvent e) {
        JToggleButton sh;
        String name;
        Object value;
        if ((value = e.getSource()) == this.okButton) {
            this.confirmed = true;
            this.setVisible(false);
        } else if (value == this.cancelButton) {
            this.setVisible(false);
        } else if (value == this.noneButton) {
            this.confirmed = true;
            this.selectedType = ShapeObject.getShapeIndex(4);
            this.setVisible(false);
        } else {
            if (value instanceof JToggleButton) {
                name = (sh = (JToggleButton) value).getName();
                int shapeType;
                // Known names map to fixed type codes, matched case-sensitively; a null name or
                // Square/Rectangle gives 4, and any other name gives 20 with ".svg" appended, so a
                // file shape "Arrow" is stored as "Arrow.svg".
                if (name != null && !name.equals("Square/Rectangle")) {
                    if (name.equals("Circle/Oval")) {
                        shapeType = 0;
                    } else if (name.equals("Circle")) {
                        shapeType = 13;
                    } else if (!name.equals("Triangle") && !name.equals("Triangle 1")) {
                        if (!name.equals("Right Triangle") && !name.equals("Triangle 2")) {
                            if (name.equals("Diamond")) {
                                shapeType = 6;
                            } else if (name.equals("Polygon")) {
                                shapeType = 5;
                            } else if (name.equals("Rounded Corners")) {
                                shapeType = 7;
                            } else if (name.equals("Star")) {
                                shapeType = 2;
                            } else if (name.equals("Heart")) {
                                shapeType = 1;
                            } else if (name.equals("Picture Frame")) {
                                shapeType = 12;
                            } else if (name.equals("Talk Bubble")) {
                                shapeType = 9;
                            } else if (name.equals("Think Bubble")) {
                                shapeType = 10;
                            } else {
                                shapeType = 20;
                                name = name + ".svg";
                            }
                        } else {
                            shapeType = 8;
                        }
                    } else {
                        shapeType = 3;
                    }
                } else {
                    shapeType = 4;
                }

                this.shapeName = name;
                this.selectedType = ShapeObject.getShapeIndex(shapeType);
                return;
            }

        }
    }

    /**
     * Returns FileNames.baseName of each file ending in .shp or .svg, compared ignoring case, in
     * the order listFiles gives; a missing folder gives an empty array and a name with both files
     * appears twice.
     */
    private static Object[] listShapeNames() {
        Vector names = new Vector();
        File shapesDir;
        if ((shapesDir = new File(Messages.get("ComponentsDir") + File.separator + Messages.get("ShapesDir") + File.separator)).exists()) {
            File[] files = shapesDir.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].getName().toLowerCase().endsWith(".shp")) {
                    names.add(FileNames.baseName(files[i].getName()));
                } else if (files[i].getName().toLowerCase().endsWith(".svg")) {
                    names.add(FileNames.baseName(files[i].getName()));
                }
            }
        }

        return names.toArray();
    }
}
