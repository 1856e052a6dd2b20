/*
 * Shows a modal dialog that previews an image object's thumbnail with a matte, drop shadow or
 * rounded-corner clip, and lets the user apply the change to the selected image, the page or the
 * whole project. The constructor saves pending image edits, then sizes, loads and rotates a
 * thumbnail from the project object folder. It then builds the inner PreviewPanel before jbInit
 * lays out the controls around it. Callers read success, doRemove, getApplyToAll and
 * getApplyToPage after the modal dialog is hidden. The preview mode is switched through
 * setPreviewType on the panel.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.MatteObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShadowObject;
import com.gallarel.model.image.RotateImageFilter;
import com.gallarel.renderer.ImageToolKit;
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
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ImageOptionsDialog extends FadeDialog{
    protected JPanel imageOptionsPanel = new JPanel();
    protected JPanel optionsPanel;
    private JRadioButton selectedRadio = new JRadioButton();
    private JRadioButton pageRadio = new JRadioButton();
    private JRadioButton projectRadio = new JRadioButton();
    private PreviewPanel previewPanel;
    private JButton removeButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();

    /**
     * Set to true only by the OK button; Cancel and Remove leave it false.
     */
    public boolean success = false;
    /**
     * Set to true only by the Remove button and independent of success, so a caller checks both
     * flags once the dialog closes.
     */
    public boolean doRemove = false;
    /**
     * Loaded only when the object's file exists; when it is null, PreviewPanel falls back to the
     * bundled sample image.
     */
    private BufferedImage thumbnail;

    public static enum PREVIEWTYPE {SHADOW, MATTE, ROUNDING};

    public ImageOptionsDialog(JFrame temp,ImageObject imageObject) {
        super(temp);

        //Save pending changes to the image
        if (imageObject.imageModified){
            // Runs before the thumbnail is read from the object's file below.
            imageObject.saveModifiedImage();
        }

        // Fits the thumbnail in a box about 330 wide and 160 high, keeping the aspect ratio. For
        // example, 1000x500 (ratio 2) gives 330x165. 1200x1000 (ratio 1.2) first gives a height of
        // 275, which is over 170, so the box becomes 192x160. A portrait 500x1000 (ratio 0.5)
        // gives 80x160.
        int maxw = 330;
        int maxh = 160;
        if (imageObject.getCurrentImage() != null){
            double ratio =  (double) imageObject.getCurrentImage().getWidth() / imageObject.getCurrentImage().getHeight();
            if (ratio>1){
                maxh =(int)(330/ratio);
                if (maxh>170){
                    maxh = 160;
                    maxw = (int)(160*ratio);
                }
            }else{
                maxw = (int)(160*ratio);
            }
        }

        // The file name is resolved in the current project's object folder; without a name, no
        // thumbnail is loaded.
        String fileName = imageObject.getPropertyValue("fileName");
        File file = null;
        if (fileName != null) {
            Project project = ProjectUtils.getCurrentProject(imageObject.getParentComponent());
            file = new File(project.projUtils.getProjectObjectFolder(), fileName);
        }
        try {
            if (file != null && file.exists()) {
                // Sub-images pass their subRect so that only that region of the file is
                // thumbnailed.
                if (!imageObject.isSubImage){
                    thumbnail = ImageToolKit.getThumbnail(file.getAbsolutePath(), maxw, maxh);
                }else{
                    thumbnail = ImageToolKit.getThumbnail(file.getAbsolutePath(), maxw, maxh, imageObject.subRect);
                }
            }

            //Account for image rotation
            int rotation = imageObject.getPropertyValueInt("rotation");
            // Rounds the rotation to the nearest quarter turn: 46..135 turns right, -135..-46
            // turns left, and beyond ±135 turns half-way. Values from -45 to 45 leave the
            // thumbnail as it is.
            if (rotation>45 && rotation<=135){
                thumbnail = RotateImageFilter.processImage(thumbnail, RotateImageFilter.ROTATE_RIGHT);    
            }else if (rotation<-45 && rotation>=-135){
                thumbnail = RotateImageFilter.processImage(thumbnail, RotateImageFilter.ROTATE_LEFT);    
            }else if (rotation>135 || rotation<-135){
                thumbnail = RotateImageFilter.processImage(thumbnail, RotateImageFilter.ROTATE_HALF);    
            }

            // Must come after the rotation so the panel picks up the final thumbnail, and before
            // jbInit, which positions and adds this panel.
            previewPanel = new PreviewPanel();
            
            jbInit();
            pack();

        } catch (Exception e) {
            // Any exception from loading, rotating or layout goes to ErrorHandler, and the
            // constructor still returns normally.
            ErrorHandler.handleError(e);
        }
    }


    /**
     * Uses absolute positioning: each row is placed from the y and height of the row above it, so
     * the options panel's height shifts everything below it.
     */
    protected void jbInit() throws Exception {
        this.setModal(true);
        this.setTitle(Res.get("MatDlogTitle"));
        this.getContentPane().setLayout(new BorderLayout());
        this.setResizable(false);
        imageOptionsPanel.setLayout(null);
        imageOptionsPanel.setPreferredSize(new Dimension(380,400));

        JLabel preview = new JLabel(Res.get("Preview"));
        preview.setBounds(10,6,330,20);

        previewPanel.setBounds(10,35,350,180);
        previewPanel.setFocusable(true);

        // Must follow the setPreferredSize call above, because getOptionsPanel sizes its panel
        // from that width (380 - 20 = 360).
        optionsPanel = getOptionsPanel();
        optionsPanel.setLocation(10,223);

        // With the default 45-pixel options panel, y is 223 + 45 = 268. The first divider is then
        // at 278 and the radios are at 288, 308 and 328.
        int y = optionsPanel.getY()+optionsPanel.getHeight();
        JPanel borderPanel = new JPanel();
        borderPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY , 1));
        borderPanel.setBounds(10,y+10,360,1);


        JLabel applyTo = new JLabel();
        applyTo.setText(Res.get("ImageOptionsDialog.ApplyTo"));
        applyTo.setBounds(15,borderPanel.getY()+10,150,14);

        selectedRadio.setText(Res.get("ImageOptionsDialog.Selected"));
        selectedRadio.setBounds(90, borderPanel.getY()+10, 250, 20);
        selectedRadio.setFocusable(false);
        selectedRadio.setSelected(true);

        pageRadio.setText(Res.get("ImageOptionsDialog.OnThisPage"));
        pageRadio.setBounds(90, selectedRadio.getY()+20, 250, 20);
        pageRadio.setFocusable(false);

        projectRadio.setText(Res.format("ImageOptionsDialog.InThis", Res.get("Common.project")));
        projectRadio.setBounds(90, pageRadio.getY()+20, 250, 20);
        projectRadio.setFocusable(false);

        // The group keeps one radio selected at a time; "selected" is the default set above.
        ButtonGroup rg = new ButtonGroup();
        rg.add(selectedRadio);
        rg.add(pageRadio);
        rg.add(projectRadio);

        JPanel borderPanel2 = new JPanel();
        borderPanel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY , 1));
        // Second divider at 328 + 30 = 358 by default; the buttons sit 11 pixels below it, at 369.
        borderPanel2.setBounds(10,projectRadio.getY()+30,360,1);

        removeButton.setBounds(10, borderPanel2.getY()+11, 100, 26);
        removeButton.setText(Res.get("Remove"));
        removeButton.setFocusable(false);
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemove = true;
                ImageOptionsDialog.this.setVisible(false);
            }
        });

        cancelButton.setBounds(190, borderPanel2.getY()+11, 90, 26);
        cancelButton.setText(Res.get("Cancel"));
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ImageOptionsDialog.this.setVisible(false);
            }
        });

        okButton.setBounds(287, borderPanel2.getY()+11, 83, 26);
        okButton.setText(Res.get("OK"));
        okButton.setFocusable(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                success = true;
                ImageOptionsDialog.this.setVisible(false);
            }
        });

        new SetDialogDefault(this,okButton);

        // Recomputes the height from the button row so the dialog fits its content, e.g. 369 + 26
        // + 10 = 405.
        imageOptionsPanel.setPreferredSize(new Dimension(380,okButton.getY()+okButton.getHeight()+10));
        imageOptionsPanel.add(selectedRadio, null);
        imageOptionsPanel.add(preview);
        imageOptionsPanel.add(previewPanel, null);
        imageOptionsPanel.add(optionsPanel);
        
        imageOptionsPanel.add(borderPanel);

        imageOptionsPanel.add(applyTo,null);
        imageOptionsPanel.add(pageRadio,null);
        imageOptionsPanel.add(projectRadio,null);
        imageOptionsPanel.add(borderPanel2);

        imageOptionsPanel.add(okButton, null);
        imageOptionsPanel.add(cancelButton, null);
        imageOptionsPanel.add(removeButton);

        getContentPane().add(imageOptionsPanel, java.awt.BorderLayout.CENTER);

    }

   /**
    * A subclass can override this to supply its own controls. jbInit places the returned panel at
    * y=223 and stacks the remaining rows below its height. The default is a bordered 360x45 panel
    * holding only a placeholder label.
    */
   protected JPanel getOptionsPanel(){
       JPanel optionsPanel = new JPanel();
       optionsPanel.setLayout(null);
       Dimension d = new Dimension((int)imageOptionsPanel.getPreferredSize().width-20,45);
       optionsPanel.setSize(d);
       optionsPanel.setPreferredSize(d);
       optionsPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
       
       JLabel label = new JLabel("Put custom options here");
       label.setBounds(10,10,200,20);
       optionsPanel.add(label);
       return optionsPanel;
   }


    public PreviewPanel getPreviewPanel() {
        return previewPanel;
    }

    /**
     * When both getApplyToAll and getApplyToPage return false, the selected-image radio is the one
     * chosen.
     */
    public boolean getApplyToAll(){
        return this.projectRadio.isSelected();
    }
    public boolean getApplyToPage(){
        return this.pageRadio.isSelected();
    }

    /**
     * Draws the thumbnail centred on a grey background with the current matte, shadow or rounded
     * clip. Its mo and so fields are public so the caller can change their settings.
     */
    public class PreviewPanel extends JPanel {
        private BufferedImage image = null;
        public MatteObject mo = new MatteObject();
        public ShadowObject so = new ShadowObject();;
        private Shape clipShape;
        private PREVIEWTYPE previewType = PREVIEWTYPE.MATTE;
        private ImageOptionsDialog owner;
        
        public PreviewPanel(){
            super();
            owner = ImageOptionsDialog.this;
            // Without a thumbnail, the bundled sample image is copied into an RGB BufferedImage so
            // the preview still has something to draw.
            if (ImageOptionsDialog.this.thumbnail == null){
                Image temp = new ImageIcon( this.getClass().getResource( "/images/dlg/sampleimage.jpg")).getImage();
                image = new BufferedImage(temp.getWidth(null),temp.getHeight(null),BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.drawImage(temp, 0, 0, null);
                g.dispose();
            }else{
                image = ImageOptionsDialog.this.thumbnail;
            }
            // The matte and shadow objects are sized to the drawn image so they frame it exactly.
            mo.setObjHeight(image.getHeight());
            mo.setObjWidth(image.getWidth());
            so.setHeight(image.getHeight());
            so.setWidth(image.getWidth());
        }

        public void paintComponent(Graphics g){
            Graphics2D g2 = (Graphics2D)g;
            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRect(0,0,this.getWidth(), this.getHeight());
            // Centres the image; for example, a 330x165 image in the 350x180 panel is drawn at
            // (10, 7).
            int xPos = (this.getWidth()-image.getWidth())/2;
            int yPos = (this.getHeight()-image.getHeight())/2;

            switch (previewType){
                case MATTE:
                    mo.drawMatte(g2, xPos, yPos);
                    g2.drawImage(image, xPos,yPos, null);
                    break;
                case SHADOW:
                    so.drawShadow(g2, xPos, yPos);
                    g2.drawImage(image, xPos,yPos, null);
                    break;
                case ROUNDING:
                    // The clip is built once, at the first rounded paint, using that paint's
                    // position. Its corner arc is a third of the larger side, e.g. 328x164 gives
                    // about 109.
                    if (clipShape == null){
                        float width = image.getWidth()-2;
                        float height = image.getHeight()-1;
                        float corner = Math.max(width/3F,height/3F);
                        clipShape = new RoundRectangle2D.Float(xPos, yPos, width, height, corner, corner);
                    }
                    // Restores the previous clip so that later painting on this Graphics is not
                    // cut to the rounded shape.
                    Shape original = g2.getClip();
                    g2.setClip(clipShape);
                    g2.drawImage(image, xPos,yPos, null);
                    g2.setClip(original);
                    break;
            }
        }

        /**
         * @param previewType the previewType to set
         */
        public void setPreviewType(PREVIEWTYPE previewType){
            // Only stores the mode and retitles the owning dialog; the panel shows the new mode
            // the next time it paints.
            this.previewType = previewType;
            switch (this.previewType){
                case MATTE:
                    owner.setTitle(Res.get("MatDlogTitle"));
                    break;
                case SHADOW:
                    owner.setTitle(Res.get("ShadowPropertiesTitle"));    
                    break;
                case ROUNDING:
                    owner.setTitle("Rounded Properties");
                    break;
            }
        }
    }

  
}
