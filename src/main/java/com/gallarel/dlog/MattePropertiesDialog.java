/*
 * A modal Swing dialog that edits a border drawn around a photo, or the outline of a shape, with a
 * live preview. The constructors build the preview from a thumbnail, and jbInit places every
 * control at a fixed position. The fields matteColor, matteWidth and matteEnabled hold the shared
 * state: the controls write them and the preview panels read them on every paint. Callers use the
 * setters, show the dialog, then read success, the getters and the two apply-to checkboxes after
 * it closes. setForShapeEdit swaps in a shape preview, and Remove hands the work to the main
 * commander instead of returning a result.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.MatteObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.image.RotateImageFilter;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class MattePropertiesDialog extends FadeDialog implements ItemListener
{
  protected JPanel mattePropertiesPanel = new JPanel();
  protected JSlider borderSlider = new JSlider();
  protected JLabel sizeLbl = new JLabel();
  protected JLabel colorLbl = new JLabel();
  protected JButton colorSwatch = new JButton();
  protected JButton colorBtn = new JButton();
  private JCheckBox enableBox = new JCheckBox();
  private JLabel applyToAllLabel = new JLabel();
  private JCheckBox applyToPageBox = new JCheckBox();
  private JCheckBox applyToProjectBox = new JCheckBox();
  private JPanel topSeparator = new JPanel();
  private JPanel bottomSeparator = new JPanel();
  private MattePreviewPanel preview = null;
  private JButton removeButton = new JButton();

  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();

  public boolean success = false;
  private boolean matteEnabled = true;
  protected Color matteColor = Color.black;
  protected int matteWidth = 10;
  boolean forShapeEdit = false;
  private BufferedImage sampleImage;

  /**
   * Creates the dialog with the default sample image as preview.
   * @param parent JFrame
   */
  public MattePropertiesDialog(JFrame parent)
  {
    super(parent);
    // sampleImage is still null here, so the preview falls back to the bundled sample picture; it
    // must exist before jbInit, which positions and adds it.
    preview = new MattePreviewPanel();
    try
    {
      jbInit();
      pack();
    }
    catch (Exception ex)
    {
      // A failure is only printed, so the dialog may be shown partly built.
      ex.printStackTrace();
    }
  }

  /**
   * This is the constructor for the photo object
   * @param parent JFrame
   */
  public MattePropertiesDialog(JFrame parent, ImageObject imageObject)
  {
    super(parent);
    // Runs before the thumbnail is read from the object's file below.
    if ((imageObject.imageModified))
    {
      imageObject.saveModifiedImage();
    }
    // Fits the thumbnail into 125x118 and keeps the aspect ratio. A 400x200 image (ratio 2) gives
    // 125x62, a 300x600 image (ratio 0.5) gives 59x118, and a square image takes the else branch
    // and gives 118x118.
    int wi = 125, hi = 118;
    if (imageObject.getCurrentImage() != null)
    {
      double aspectRatio = imageObject.getCurrentImage().getWidth() / (double) imageObject.getCurrentImage().getHeight();
      if (aspectRatio > 1)
      {
        hi = (int) (wi / aspectRatio);
      }
      else
      {
        wi = (int) (hi * aspectRatio);
      }
    }
    // A file is looked up only when the object has a fileName property, and it is resolved inside
    // the current project's object folder.
    File file = null;
    String fileName = imageObject.getPropertyValue("fileName");
    if (fileName != null)
    {
      Project project = ProjectUtils.getCurrentProject(imageObject.getParentComponent());
      file = new File(project.projUtils.getProjectObjectFolder(), fileName);
    }

    try
    {
      // If there is no file on disk, a plain block of the computed size, filled with the object's
      // templateColor, stands in for the picture.
      if (file != null && file.exists())
      {
        if (!imageObject.isSubImage)
        {
          sampleImage = ImageToolKit.getThumbnail(file.getAbsolutePath(), wi, hi);
        }
        else
        {
          // Sub-images pass subRect so the thumbnail shows only that region.
          sampleImage = ImageToolKit.getThumbnail(file.getAbsolutePath(), wi,
              hi, imageObject.subRect);
        }
      }
      else
      {
        sampleImage = new BufferedImage(wi, hi, BufferedImage.
                                        TYPE_INT_RGB);
        Graphics gl = sampleImage.getGraphics();
        gl.setColor(imageObject.templateColor);
        gl.fillRect(0, 0, wi, hi);
      }

      // turn the thumbnail to match the object's rotation
      int rotation = imageObject.getPropertyValueInt("rotation");
      // Rotations fall into quarter-turn buckets. Values from 46 to 135 turn right, from -135 to
      // -46 turn left, and values beyond ±135 turn half. Anything from -45 to 45, including
      // exactly 45, stays unrotated, so 90 turns right and 180 turns half.
      if (rotation > 45 && rotation <= 135)
      {
        sampleImage = RotateImageFilter.processImage(sampleImage, RotateImageFilter.ROTATE_RIGHT);
      }
      else if (rotation < -45 && rotation >= -135)
      {
        sampleImage = RotateImageFilter.processImage(sampleImage, RotateImageFilter.ROTATE_LEFT);
      }
      else if (rotation > 135 || rotation < -135)
      {
        sampleImage = RotateImageFilter.processImage(sampleImage, RotateImageFilter.ROTATE_HALF);
      }
      // Built only after sampleImage is final, because the panel constructor copies sampleImage.
      preview = new MattePreviewPanel();

      jbInit();
      pack();
    }
    catch (Exception ex)
    {
      // Errors from thumbnail loading, rotation or layout are all reported here, and the dialog
      // may be left without its layout.
      ErrorHandler.handleError(ex);
    }
  }

  /**
   * Uses a null layout, so every control is placed by absolute bounds inside a 380x418 panel;
   * moving one control means editing its Rectangle by hand.
   */
  protected void jbInit() throws Exception
  {
    setModal(true);
    setTitle(Res.get("MatDlogTitle"));
    getContentPane().setLayout(new BorderLayout());
    setResizable(false);
    DialogHeaderPanel panelDialogHeaderPanel = new DialogHeaderPanel(Res.get("MatDlogTitle"), Res.get("MatHeader"), new ImageIcon(getClass().getResource("/images/dlg/photomat.png")));
    panelDialogHeaderPanel.setPreferredSize(new Dimension(300,
        panelDialogHeaderPanel.getPreferredSize().height));

    mattePropertiesPanel.setLayout(null);
    mattePropertiesPanel.setPreferredSize(new Dimension(380, 418));
    sizeLbl.setText(Res.get("MatSizeLbl"));
    sizeLbl.setBounds(new Rectangle(10, 222, 44, 16));
    borderSlider.setOrientation(JSlider.HORIZONTAL);
    borderSlider.setMajorTickSpacing(2);
    borderSlider.setMinorTickSpacing(1);
    // The slider allows widths 0 to 20 and snaps to whole steps.
    borderSlider.setMaximum(20);
    borderSlider.setMinimum(0);
    borderSlider.setPaintTicks(true);
    borderSlider.setSnapToTicks(true);
    borderSlider.setPaintLabels(true);
    borderSlider.setBounds(new Rectangle(53, 217, 281, 44));
    borderSlider.setValue(2);
    borderSlider.setFocusable(false);
    // The listener is added after the initial setValue(2), so that default does not fire it.
    borderSlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        borderSlider_stateChanged(e);
      }
    });
    colorLbl.setText(Res.get("MatColorLbl"));
    colorLbl.setBounds(new Rectangle(10, 275, 55, 16));
    colorSwatch.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    colorSwatch.setBackground(Color.red);
    colorSwatch.setBounds(new Rectangle(64, 273, 20, 20));
    colorSwatch.setForeground(Color.red);
    // BasicButtonUI, no content fill and opacity together make the button paint as a flat square
    // of its background colour, so the swatch shows the current colour.
    colorSwatch.setUI(new BasicButtonUI());
    colorSwatch.setContentAreaFilled(false);
    colorSwatch.setFocusable(false);
    colorSwatch.setOpaque(true);
    colorSwatch.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chooseMatteColor();
      }
    });
    colorBtn.setText(Res.get("MattePropertiesDialog.Change"));
    colorBtn.setBounds(new Rectangle(92, 271, 110, 26));
    colorBtn.setFocusable(false);
    colorBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chooseMatteColor();
      }
    });
    topSeparator.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
    topSeparator.setBounds(new Rectangle(10, 310, 360, 1));
    applyToAllLabel.setText(Res.
                            get("MattePropertiesDialog.ApplyToAllPhotos"));
    applyToAllLabel.setBounds(new Rectangle(15, 325, 150, 14));
    applyToPageBox.setText(Res.
                           get("MattePropertiesDialog.OnThisPage"));
    applyToPageBox.setBounds(new Rectangle(150, 322, 130, 20));
    applyToPageBox.setFocusable(false);
    // Both apply-to boxes report to itemStateChanged, which keeps them exclusive and asks for
    // confirmation.
    applyToPageBox.addItemListener(this);
    applyToProjectBox.setText(Res.format(
        "MattePropertiesDialog.InThis", Res.get("Common.project")));
    applyToProjectBox.setBounds(new Rectangle(150, 342, 140, 20));
    applyToProjectBox.setFocusable(false);
    applyToProjectBox.addItemListener(this);
    preview.setBounds(new Rectangle(66, 35, 247, 178));
    preview.setFocusable(true);
    bottomSeparator.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,
        1));
    bottomSeparator.setBounds(new Rectangle(10, 371, 360, 1));
    removeButton.setBounds(new Rectangle(10, 382, 100, 26));
    removeButton.setText(Res.get("Remove"));
    removeButton.setFocusable(false);
    removeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Removing leaves success false. The removal runs later through invokeLater so it happens
        // after hiding the modal dialog has let the caller's setVisible(true) return. It targets
        // shapes or images depending on forShapeEdit.
        setVisible(false);
        final MattePropertiesDialog dialog = MattePropertiesDialog.this;
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            Builder.mainDialog.getCommander().doRemoveMattes(
                dialog.forShapeEdit ? ShapeObject.class : ImageObject.class);
          }
        });
      }
    });
    cancelButton.setBounds(new Rectangle(190, 382, 90, 26));
    cancelButton.setText(Res.get("Cancel"));
    cancelButton.setFocusable(false);
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    okButton.setBounds(new Rectangle(287, 382, 83, 26));
    okButton.setText(Res.get("OK"));
    okButton.setFocusable(false);
    okButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // success is set before hiding so it is already true when the modal show returns to the
        // caller.
        success = true;
        setVisible(false);
      }
    });
    enableBox.setText(Res.get("EnableMat"));
    enableBox.setBounds(new Rectangle(10, 6, 330, 20));
    enableBox.setFocusable(false);
    // An ActionListener fires only on user clicks, not on setSelected, so setMatteEnabled alone
    // does not enable or disable the slider and colour buttons.
    enableBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        updateEnabledState();
      }
    });
    new SetDialogDefault(this, okButton);
    mattePropertiesPanel.add(colorLbl, null);
    mattePropertiesPanel.add(enableBox, null);
    mattePropertiesPanel.add(sizeLbl, null);
    mattePropertiesPanel.add(borderSlider, null);
    // setForShapeEdit later removes this panel and puts a shape preview at the same bounds.
    mattePropertiesPanel.add(preview, null);
    mattePropertiesPanel.add(colorBtn, null);
    mattePropertiesPanel.add(colorSwatch, null);
    mattePropertiesPanel.add(topSeparator);
    mattePropertiesPanel.add(applyToAllLabel, null);
    mattePropertiesPanel.add(applyToPageBox, null);
    mattePropertiesPanel.add(applyToProjectBox, null);
    mattePropertiesPanel.add(bottomSeparator);
    mattePropertiesPanel.add(okButton, null);
    mattePropertiesPanel.add(cancelButton, null);
    mattePropertiesPanel.add(removeButton);
    getContentPane().add(mattePropertiesPanel, BorderLayout.CENTER);
  }

  /**
   * Keeps the swatch in step with the stored colour; it does not touch matteEnabled.
   */
  public void setMatteColor(Color color)
  {
    matteColor = color;
    colorSwatch.setBackground(matteColor);
    colorSwatch.setForeground(matteColor);
  }

  public Color getMatteColor()
  {
    return matteColor;
  }

  /**
   * If the slider value changes, its listener runs and also calls setMatteEnabled(true). For
   * example, with the slider at 2, setMatteWidth(8) leaves matteWidth at 8 and the enable box
   * selected, so call setMatteEnabled afterwards to show a disabled matte.
   */
  public void setMatteWidth(int width)
  {
    matteWidth = width;
    borderSlider.setValue(matteWidth);
  }

  public int getMatteWidth()
  {
    return matteWidth;
  }

  /**
   * Only the checkbox is synced here; updateEnabledState is what greys out the width and colour
   * controls.
   */
  public void setMatteEnabled(boolean enabled)
  {
    matteEnabled = enabled;
    enableBox.setSelected(matteEnabled);
  }

  public boolean getMatteEnabled()
  {
    return matteEnabled;
  }

  /**
   * Reads the project-wide box; itemStateChanged keeps it and the page box from both being
   * selected.
   */
  public boolean getApplyToAll()
  {
    return applyToProjectBox.isSelected();
  }
  public boolean getApplyToPage()
  {
    return applyToPageBox.isSelected();
  }

  /**
   * Must be called after construction, since it copies the bounds of the existing preview. It also
   * makes itemStateChanged use the shapes message and the Remove button remove shape mattes.
   */
  public void setForShapeEdit(ShapeObject shape)
  {
    forShapeEdit = true;
    setTitle(Res.get("ShapeOutline"));
    applyToAllLabel.setText(Res.
                            get("MattePropertiesDialog.ApplyToAllShapes"));
    ShapeOutlinePreviewPanel previewPanel = new ShapeOutlinePreviewPanel(shape);
    previewPanel.setBounds(preview.getBounds());
    mattePropertiesPanel.remove(preview);
    mattePropertiesPanel.add(previewPanel, null);
  }

  /**
   * Acts only when the drag ends, not while it is still adjusting, so the width is stored once per
   * drag; any slider move also turns the matte back on.
   */
  public void borderSlider_stateChanged(ChangeEvent e)
  {
    JSlider s = (JSlider) e.getSource();
    if (!s.getValueIsAdjusting())
    {
      setMatteEnabled(true);
      matteWidth = s.getValue();
      repaint();
    }

  }

  /**
   * The wait cursor covers only the construction of the chooser. A null colour from the chooser
   * leaves colour and enabled state unchanged.
   */
  final void chooseMatteColor()
  {
    setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    MMColorChooser colorChooser = new MMColorChooser(this,
        Res.get("MatColorTitle"), matteColor, null);
    setCursor(Cursor.getDefaultCursor());

    colorChooser.setVisible(true);
    Color thisColor = colorChooser.getColor();
    if (thisColor != null)
    {
      setMatteEnabled(true);
      colorSwatch.setBackground(thisColor);
      colorSwatch.setForeground(thisColor);
      matteColor = thisColor;
      repaint();
    }
  }

  /**
   * Copies the enable box into matteEnabled, then greys out or restores the controls that edit
   * width and colour.
   */
  final void updateEnabledState()
  {
    matteEnabled = enableBox.isSelected();
    borderSlider.setEnabled(matteEnabled);
    colorSwatch.setEnabled(matteEnabled);
    colorBtn.setEnabled(matteEnabled);
    repaint();
  }

  /**
   * Preview for photos: paints the sample image centred on a light grey panel, with the matte
   * drawn from the dialog's current fields.
   */
  final class MattePreviewPanel extends JPanel
  {
    private BufferedImage image = null;
    private MatteObject matte = new MatteObject();
    private MattePropertiesDialog dialog = null;

    public MattePreviewPanel()
    {
      super();
      dialog = MattePropertiesDialog.this;
      // The bundled sample is drawn into an RGB buffer so both cases give the panel a
      // BufferedImage.
      if (sampleImage == null)
      {
        Image icon = new ImageIcon(getClass().getResource("/images/dlg/sampleimage.jpg")).getImage();
        image = new BufferedImage(icon.getWidth(null), icon.getHeight(null),
                                  BufferedImage.TYPE_INT_RGB);
        Graphics gl = image.getGraphics();
        gl.drawImage(icon, 0, 0, null);
        gl.dispose();
      }
      else
      {
        image = sampleImage;
      }
      // The matte is sized once to the image; later paints change only its colour and width.
      matte.setObjHeight(image.getHeight());
      matte.setObjWidth(image.getWidth());
    }

    public final void paintComponent(Graphics g)
    {
      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(Color.LIGHT_GRAY);
      g2.fillRect(0, 0, getWidth(), getHeight());
      // Centres the image. For example, a 125x62 image in a 247x178 panel lands at x=61, y=58.
      int x = (getWidth() - image.getWidth()) / 2;
      int y = (getHeight() - image.getHeight()) / 2;
      matte.setMatteColor(dialog.matteColor);
      matte.setMatteWidth(dialog.matteWidth);
      if (dialog.matteEnabled)
      {
        // The matte is drawn first and the image on top at the same origin, so the picture covers
        // the matte's inner area.
        matte.drawMatte(g2, x, y);
      }
      g2.drawImage(image, x, y, null);
    }
  }

  /**
   * Preview for shapes: draws a private copy of the shape with the dialog's width and colour as
   * its outline.
   */
  final class ShapeOutlinePreviewPanel extends JPanel
  {
    private ShapeObject shape = new ShapeObject(null);
    private boolean boundaryFitted = false;
    private MattePropertiesDialog dialog = null;

    public ShapeOutlinePreviewPanel(ShapeObject shape2)
    {
      super();
      dialog = MattePropertiesDialog.this;

      // Works on a copy so the edited shape is never changed. The fileName, hiresFileName and
      // shadow properties are dropped from the copy.
      shape2.copyPropertiesTo(shape);
      shape.removeProperty("fileName");
      shape.removeProperty("hiresFileName");
      shape.removeProperty("shadow");
    }

    public final void paintComponent(Graphics g)
    {
      // The copy is scaled only on the first paint, once the panel has a real size. It fills 75%
      // of the panel, keeps its aspect ratio and is centred. For example, a 200x100 shape in
      // 247x178 gives ratio min(0.926, 1.335) = 0.926, size 185x92 and origin (31, 43).
      if (!boundaryFitted)
      {
        Rectangle origBnds = shape.getBoundary();
        float ratiox = (getWidth() * .75f) / origBnds.width;
        float ratioy = (getHeight() * .75f) / origBnds.height;
        float ratio = Math.min(ratiox, ratioy);
        int x = (getWidth() - (int) (origBnds.width * ratio)) / 2;
        int y = (getHeight() - (int) (origBnds.height * ratio)) / 2;
        Rectangle newSize = new Rectangle(x, y, (int) (ratio * origBnds.width),
                                          (int) (ratio * origBnds.height));
        shape.setBoundary(newSize);
        boundaryFitted = true;
      }

      // A disabled matte is shown as an outline of thickness 0.
      shape.setPropertyValueInt("outlineThickness",
                                dialog.matteEnabled ? dialog.matteWidth : 0);
      shape.setPropertyValueInt("outlineColor", dialog.matteColor.
                                getRGB());

      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(Color.LIGHT_GRAY);
      g2.fillRect(0, 0, getWidth(), getHeight());
      // Draw failures are caught and reported, including Errors, so a bad shape does not escape
      // from paintComponent.
      try
      {
        shape.draw(g2);
      }
      catch (Throwable err)
      {
        ErrorHandler.handleError(err,
            Res.get("MattePropertiesDialog.UnableToDrawShapeOutline"));
      }
    }
  }

  /**
   * Checkboxes had state changes.
   * @param e ItemEvent
   */
  public void itemStateChanged(ItemEvent e)
  {
    // Reacts only when a box becomes selected. Deselect events, including those caused below, pass
    // through without action.
    Object source = e.getSource();
    if (source == applyToPageBox || source == applyToProjectBox)
    {
      if (((JCheckBox) source).isSelected())
      {
        // The confirmation text key ends in "shapes" or "photo" depending on the edit mode.
        String msgKey = "matteNotUndoable.";
        msgKey += forShapeEdit ? "shapes" : "photo";
        String msg = Res.get(msgKey);
        MsgDlgWithCheckBox msgDlg = new MsgDlgWithCheckBox(this, msg, "matteApplyToAllNotUndoable");
        // If the warning is not confirmed, the box is cleared again.
        if (!msgDlg.ok)
        {
          ((JCheckBox) source).setSelected(false);
          return;
        }
        // Selecting one scope clears the other, so at most one of page or project is ever
        // selected.
        if (source == applyToProjectBox)
        {
          applyToPageBox.setSelected(false);
        }
        else
        {
          if (source == applyToPageBox)
          {
            applyToProjectBox.setSelected(false);
          }
        }
      }
    }
  }

}
