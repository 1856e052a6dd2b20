/*
 * Shows a modal dialog that previews a page object's image recoloured with a chosen colour and
 * hands that colour back to the caller. The constructor builds a scrollable preview panel sized
 * from the object's boundary and the screen. It also adds a preview button and a More button, both
 * of which open the custom colour chooser, a grid of swatch buttons parsed from a colour list, and
 * OK and Cancel buttons. After pack, it loads the object's image file and fits a drawing rectangle
 * into the preview panel. Swatch clicks, setChosenColor and the chooser all update selectedColor,
 * and the panel runs a ColorFilter with that colour on each paint.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.image.ColorFilter;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Settings;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class ImageRecolorDlg extends FadeDialog{

    /**
     * Injected default colour list; swatches are built only when this is non-empty, and a value
     * stored in Settings takes precedence over it.
     */
    @InjectedResource(key="CustomColorPanel.customColors")
    private String customColorsSpec;
    private JPanel contentPanel = new JPanel();
    private ColorSwatchPanel colorPanel;
    private JScrollPane scrollPane;
    private JPanel swatchContainer = new JPanel();

    private JButton previewButton = new JButton();
    private JButton moreButton = new JButton();

    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private PageObject page;
    /**
     * Loaded only when the object's file exists; while it is null, the preview panel paints plain
     * white.
     */
    private BufferedImage sourceImage;
    /**
     * Drawing rectangle inside colorPanel, assigned by fitBoundsToCanvas right after sourceImage
     * is loaded.
     */
    private Rectangle bounds;
    /**
     * Null until a colour is picked; the preview then draws the image unfiltered and
     * getChosenColor returns null.
     */
    private Color selectedColor;
    /**
     * Set to true only by OK; Cancel leaves it false.
     */
    public boolean success = false;
    

    public ImageRecolorDlg(Frame parent, PageObject page) {
        super(parent);
        this.page = page;
        try {
            ResourceInjector.get().inject(this);
            Box vBox = Box.createVerticalBox();
            Box hBox = Box.createHorizontalBox();
            this.setModal(true);
            this.setResizable(false);
            this.setSize(new Dimension(410,380));
            // The title follows the object's type: embellishment, background, or otherwise photo.
            if (this.page instanceof EmbellishObject){
                this.setTitle("Recolor Embellishment");
            }else if (this.page instanceof BackgroundObject){
                this.setTitle("Recolor Background");
            }else{
                this.setTitle("Recolor Photo");
            }

            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            Rectangle r = page.getBoundary();
            Dimension buttonPanelSize =new Dimension(85, 100);
            // The preview area is the object's size plus a 20-pixel margin, at least 400x300. Its
            // height is capped so that it, the 100-pixel button panel and 95 pixels of other space
            // fit on screen; for a 1000-pixel screen, the cap is 805.
            Dimension maxSize = new Dimension(Math.max(r.width+20, 400), Math.max(r.height+20, 300));
            if (maxSize.height+buttonPanelSize.height+95>screen.height){
                maxSize.height = screen.height-(buttonPanelSize.height+95);
            }
            colorPanel = new ColorSwatchPanel();
            colorPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            colorPanel.setMaximumSize(maxSize);
            colorPanel.setMinimumSize(maxSize);
            colorPanel.setPreferredSize(maxSize);
            colorPanel.setFocusable(true);

            //Build the preview button
            previewButton.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
            // The preview button also shows the current colour: its background and foreground are
            // set to each colour chosen.
            previewButton.setBounds(22, 0, 40, 40);
            previewButton.setUI(new BasicButtonUI());
            previewButton.setContentAreaFilled(false);
            previewButton.setFocusable(false);
            previewButton.setOpaque(true);
            previewButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooseCustomColor();
                }
            });
            
            //Add More Button
            moreButton.setText("More...");
            moreButton.setBounds(0, 75, 84, 24);
            moreButton.setFocusable(false);
            moreButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooseCustomColor();
                }
            });

            //Add the Cancel button
            cancelButton.setText(Res.get("Cancel"));
            cancelButton.setFocusable(false);
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ImageRecolorDlg.this.setVisible(false);
                }
            });
            
            //Add the OK button
            okButton.setText(Res.get("OK"));
            okButton.setFocusable(false);
            okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    success = true;
                    ImageRecolorDlg.this.setVisible(false);
                }
            });

            //Set all of these components to equal sizes
            Utility.equalSizes(new JButton[]{cancelButton,okButton});

            new SetDialogDefault(this,okButton);
            scrollPane = new JScrollPane(colorPanel); 
            contentPanel.add(scrollPane);
            JPanel buttonPanel = new JPanel(null);
            buttonPanel.setPreferredSize(buttonPanelSize);
            buttonPanel.setMinimumSize(buttonPanelSize);
            buttonPanel.setMaximumSize(buttonPanelSize);
            buttonPanel.add(previewButton);
            buttonPanel.add(moreButton);
            Box dialogBox = Box.createHorizontalBox();
            dialogBox.add(Box.createHorizontalStrut(8));
            dialogBox.add(Box.createHorizontalGlue());
            dialogBox.add(buttonPanel);
            dialogBox.add(Box.createHorizontalStrut(8));
            dialogBox.add(swatchContainer);
            dialogBox.add(Box.createHorizontalGlue());
            
            // Now add the controls
            hBox.add(Box.createHorizontalStrut(8), null);
            hBox.add(Box.createHorizontalGlue(), null);
            hBox.add(cancelButton, null);
            hBox.add(Box.createHorizontalStrut(8), null);
            hBox.add(okButton, null);
            hBox.add(Box.createHorizontalStrut(8), null);

            //Now treat the color swatches panel
            buildColorSwatches();
            
            vBox.add(Box.createVerticalStrut(4));
            vBox.add(dialogBox);
            vBox.add(Box.createVerticalStrut(4));
            vBox.add(hBox, null);
            vBox.add(Box.createVerticalStrut(8));
            
            this.getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
            this.getContentPane().add(vBox, java.awt.BorderLayout.SOUTH);
            // pack runs before the image is loaded so that fitBoundsToCanvas below reads
            // colorPanel's laid-out size rather than zero.
            this.pack();

            String fileName = this.page.getPropertyValue("fileName");
            File file = null;
            if (fileName != null) {
                ProjectUtils pu = ProjectUtils.getCurrentProject(this.page.getParentComponent()).projUtils;
                String folder = pu.getProjectObjectFolder();
                file = new File(folder, fileName);
            }
            // When the file is missing, sourceImage and bounds stay null and the preview stays
            // blank.
            if (file != null && file.exists()) {
                sourceImage = ImageToolKit.loadImage(file.getAbsolutePath(),2);
                this.fitBoundsToCanvas();
            }
        } catch (Exception e) {
            // Errors are only logged, so the dialog may still show with a blank preview.
            ErrorHandler.logError(e);
        }
    }

    /**
     * Scales the object's boundary down by steps of 10/11 until it fits colorPanel, then centres
     * it. It reads colorPanel's current size, so it needs the dialog to have been packed.
     */
    private void fitBoundsToCanvas(){
        bounds = page.getBoundary();
        // A boundary of 0x0 means it has not been set yet, so it falls back to the canvas width
        // and a height of 600.
        if ((bounds.width==0 && bounds.height==0)){
            //Boundary not set yet
            bounds.width = ProjectDefines.CanvasWidth;
            bounds.height = 600;
        }
        // For a sub-image, the loaded image's own size replaces the boundary.
        if (page.hasSubRect()){
            bounds.width = sourceImage.getWidth();
            bounds.height = sourceImage.getHeight();
        }
        int w = colorPanel.getWidth();
        int h = colorPanel.getHeight();
        // Example: 800x600 in a 400x300 panel takes eight steps, 727x545, 660x495, 600x450,
        // 545x409, 495x371, 450x337, 409x306, and ends at 371x278. Integer truncation drives any
        // positive size to zero eventually, so the loop always ends.
        while (bounds.width>w || bounds.height>h){
            bounds.width = (int)((float)(10*bounds.getWidth())/11F);
            bounds.height = (int)((float)(10*bounds.getHeight())/11F);
        }
        //Center within the image panel
        int newX = (colorPanel.getWidth()-bounds.width)/2;
        int newY = (colorPanel.getHeight()-bounds.height)/2;
        bounds.setLocation(newX,newY);
    }

    /**
     * Rebuilds the swatch grid, 14 columns wide, from the colour list and swaps it into
     * swatchContainer. With an empty injected spec, the grid is left empty.
     */
    private void buildColorSwatches(){
        ActionListener al;
        JPanel pal = new JPanel();
        pal.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        pal.setLayout(new GridLayout(0, 14, 2, 2));
        Border border = BorderFactory.createLineBorder(Color.BLACK,1);
        if (this.customColorsSpec != null && this.customColorsSpec.length()>0){
            String colorList;
            // Rereads Settings on every rebuild, so a changed stored list appears the next time
            // this runs.
            colorList = Settings.getInstance().getProperty("CustomColorPanel.customColors");

            if (colorList == null){
                colorList = customColorsSpec;
            }
            
            // One listener is shared by every swatch: it copies the clicked button's background
            // into selectedColor and the preview button, then repaints the preview.
            al = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    final JButton source = (JButton) ae.getSource();
                    Color color = source.getBackground();
                    previewButton.setBackground(color);
                    previewButton.setForeground(color);
                    selectedColor = color;
                    colorPanel.repaint();
                }
            };

            Dimension d = new Dimension(15, 15);
            BasicButtonUI uib = new BasicButtonUI();
            // Tokens are separated by "|"; each becomes one grid cell.
            StringTokenizer sto = new StringTokenizer(colorList,"|");
            while (sto.hasMoreTokens()) {
                String temp = sto.nextToken();
                Color clr;
                String tooltip;
                // "BLANK" adds an empty 15x15 cell, keeping the grid aligned.
                if ("BLANK".equals(temp)){
                    JPanel tempPanel = new JPanel();
                    tempPanel.setPreferredSize(d);
                    tempPanel.setOpaque(true);
                    pal.add(tempPanel);
                    continue;
                }
                // Three fields give an RGB colour with an "[r,g,b]" tooltip. Four fields use the
                // fourth as the tooltip. Any other count becomes an empty cell like BLANK, and a
                // non-numeric field makes parseInt throw.
                String colr[] = Utility.toArray(temp);
                if (colr.length==3){
                    clr =  new Color(Integer.parseInt(colr[0]), Integer.parseInt(colr[1]), Integer.parseInt(colr[2]));
                    tooltip = "["+colr[0]+","+colr[1]+","+colr[2]+"]";
                }else if (colr.length==4){
                    clr =  new Color(Integer.parseInt(colr[0]), Integer.parseInt(colr[1]), Integer.parseInt(colr[2]));
                    tooltip = colr[3];
                }else{
                    JPanel tempPanel = new JPanel();
                    tempPanel.setPreferredSize(d);
                    tempPanel.setOpaque(true);
                    pal.add(tempPanel);
                    continue;
                }
                JButton button = new JButton();
                button.setUI(uib);
                button.setBorder(border);
                button.setBackground(clr);
                button.setForeground(clr);
                button.setPreferredSize(d);
                button.setMinimumSize(d);
                button.setMaximumSize(d);
                button.setContentAreaFilled(false);
                button.setFocusable(false);
                button.setOpaque(true);
                button.setMargin(new Insets(0, 0, 0, 0));
                button.addActionListener(al);
                button.setToolTipText(tooltip);
                // The tooltip doubles as the component name, so buttons can be looked up by label.
                button.setName(tooltip);
                pal.add(button);
            }
            // Counts rows, rounding up: 30 cells give round(2.14 + 0.5) = 3 rows. An exact
            // multiple such as 28 would round 2.5 up to 3, so the branch below resets it to 2.
            int size = pal.getComponentCount();
            int h = Math.round((float)size/(float)14+0.5F);
            if ( size%14 == 0 ) {
                h = size/14;
            }
            // Each row is 18 pixels high, a 15-pixel swatch plus gaps; the width fits 14 columns.
            pal.setPreferredSize(new Dimension(266, h*18));
        }
        // The old grid is removed first, so each rebuild replaces it rather than appending to it.
        this.swatchContainer.removeAll();
        this.swatchContainer.add(pal);
        swatchContainer.validate();
    }

    /**
     * Takes a packed RGB int; new Color(int) ignores the top byte, so the colour is always opaque.
     */
    public void setChosenColor(int value) {
        selectedColor = new Color(value);
        previewButton.setBackground(selectedColor);
        this.previewButton.setForeground(selectedColor);
    }

    public Color getChosenColor(){
        return selectedColor;
    }
    
    /**
     * Shows a wait cursor while the chooser is constructed, then reads its colour right after
     * setVisible returns. A null result leaves the current selection untouched.
     */
    final void chooseCustomColor(){
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        MMColorChooser colorChooser = new MMColorChooser(ImageRecolorDlg.this, "Image Color", selectedColor,null);
        this.setCursor(Cursor.getDefaultCursor());
        colorChooser.setVisible(true);
        Color result = colorChooser.getColor();
        if (result != null) {
            previewButton.setBackground(result);
            previewButton.setForeground(result);
            selectedColor = result;
            colorPanel.repaint();
        }
        // Rebuilds the swatches whether or not a colour was chosen.
        buildColorSwatches();
    }

    /**
     * Panel that paints the image recolored with the chosen color.
     *
     */
    final class ColorSwatchPanel extends JPanel{

        /**
         * The enclosing dialog, from which the image, colour and drawing rectangle are read at
         * paint time.
         */
        private ImageRecolorDlg owner;

        private ColorSwatchPanel(){
            super();
            owner = ImageRecolorDlg.this;
        }

        /**
         * Fills white, then draws the source image recoloured with the selected colour, scaled
         * into bounds. With no colour chosen, the original is drawn.
         */
        public final void paintComponent(Graphics g){
            super.paintChildren(g);
            Graphics2D g2 = (Graphics2D)g;
            g2.setColor(Color.white);
            g2.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (owner.sourceImage != null){
                BufferedImage destImg = owner.sourceImage;
                if (owner.selectedColor != null){
                    // A new filter is made on each paint from the colour's RGB value, so the
                    // preview always matches selectedColor.
                    ColorFilter cf = new ColorFilter(owner.selectedColor.getRGB());
                    destImg = cf.processImage(owner.sourceImage);
                }
                g2.drawImage(destImg,owner.bounds.x,owner.bounds.y,owner.bounds.width, owner.bounds.height,null);
            }

        }
    }

}
