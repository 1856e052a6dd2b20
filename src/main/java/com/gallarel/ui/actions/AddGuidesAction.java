/*
 * Loads and saves page-guide templates: XML files holding comma-separated guide positions for the
 * two rulers, plus a JPEG thumbnail. doAction reads a chosen template, converts each stored value
 * to canvas pixels with factors taken from the maximum print size, replaces the guides on both
 * rulers and stores the rounded pixel lists as properties on the project or the current rendering.
 * doSavePageGuides does the reverse: it reads the ruler guides, converts pixels back to template
 * values rounded to hundredths, draws a thumbnail and writes both files under the components
 * folder.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.GuidePreviewSelector;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
import com.gallarel.util.ValidCharsDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The menu label names loading only; saving is reached solely through doSavePageGuides, which
 * doAction never calls.
 */
public class AddGuidesAction extends ApplicationAction {

  public AddGuidesAction() {

    super("Set Page Guide Template...");
  }

  /**
   * Returns 0 whether the template was applied, cancelled or failed; failures are reported through
   * ErrorHandler rather than through the return value.
   */
  public int doAction() {

    MainDialog mainDialog = Builder.mainDialog;

    // Run the dialog asking for which guide file to use.
    GuidePreviewSelector dlog = new GuidePreviewSelector(mainDialog.getFrame(), Res.get("AppName"), "PageGuides");

    dlog.setLocationRelativeTo(mainDialog.getFrame());
    dlog.setVisible(true);

    // success is read only after setVisible returns; when it is false nothing is parsed or
    // changed.
    if (dlog.success) {

      File selectedFile = dlog.getSelectedFile();

      try {
        // Open the page guide file and add the guides/gutters to the project, but scaled to
        // the print size of the image.
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setEntityResolver(new EntityResolver() {

          // Every external entity resolves to an empty stream, so a DOCTYPE or entity reference in
          // a template is never fetched from disk or the network.
          public InputSource resolveEntity(String publicId, String systemId) {

            return new InputSource(new StringReader(""));
          }
        });
        // A missing or malformed file throws here, before any guide is touched.
        Document doc = builder.build(selectedFile);
        Element root = doc.getRootElement();

        // Determine the scale factor to shrink the guides down to the print size
        Dimension printSize = ProjectDefines.getMaxPrintSize();
        // Both factors divide the print size by 300; for example, a print width of 3000 pixels
        // gives factorH 10.
        float factorV = printSize.height / 300.0f;
        float factorH = printSize.width / 300.0f;

        // Every guide value is read before anything changes, so a bad value leaves the guides as
        // they were.
        for (Iterator iter = root.getChildren().iterator(); iter.hasNext(); ) {
          Element element = (Element) iter.next();
          if (element.getName().equalsIgnoreCase("projectGuidesH") || element.getName().equalsIgnoreCase("projectGuidesV")) {
            for (String p : Utility.toArray(element.getText())) {
              // The parsed value is discarded; only a NumberFormatException matters, and it jumps
              // to the catch below.
              Float.valueOf(p);
            }
          }
        }

        // Process the XML guide file.
        ProjectComponent comp = mainDialog.getCommander().project;
        // When the dialog's check option is set, the property strings go to the current rendering
        // instead of the project; the rulers are updated either way.
        boolean useCurrentRendering = dlog.getCheckOption();
        if (useCurrentRendering) {
          comp = mainDialog.getCanvas().getCurrentRendering();
        }

        // Children are applied in document order, so a repeated projectGuidesH or projectGuidesV
        // element clears and replaces what an earlier one set, and a missing one leaves that ruler
        // and its property untouched.
        for (Iterator iter = root.getChildren().iterator(); iter.hasNext(); ) {
          Element element = (Element) iter.next();

          // Set the project-wide horizontal (left/right) guides
          if (element.getName().equalsIgnoreCase("projectGuidesH")) {

            String guidesH = element.getText();
            Ruler ruler = mainDialog.getRuler(0);
            // The ruler is cleared before the values are placed. A template whose values all fall
            // off the canvas therefore leaves no guides and stores an empty string.
            ruler.clearGuides();
            String[] guides = Utility.toArray(guidesH);
            StringBuilder pageGuides = new StringBuilder();
            for (String p : guides) {
              // Scale the guide to what it should be on the screen
              float pos = (Float.valueOf(p) * ProjectDefines.CanvasWidth) / factorH;
              if (pos < ProjectDefines.CanvasWidth) {
                ruler.addPageGuide(Math.round(pos));
                // Commas go only between entries, so guides at 120 and 340 are stored as
                // "120,340".
                if (pageGuides.length() > 0) {
                  pageGuides.append(',');
                }
                pageGuides.append(Math.round(pos));
              }
            }

            comp.setPropertyValue("projectGuidesH", pageGuides.toString());
          }
          // Set the project-wide vertical guides
          else if (element.getName().equalsIgnoreCase("projectGuidesV")) {

            String guidesV = element.getText();
            Ruler ruler = mainDialog.getRuler(1);
            ruler.clearGuides();
            String[] guides = Utility.toArray(guidesV);
            // Scale the guide to what it should be on the screen
            StringBuilder pageGuides = new StringBuilder();
            for (String p : guides) {
              // Vertical positions use a fixed 600-pixel canvas height: with a print height of
              // 2400, factorV is 8 and a stored 4.0 lands at 4 * 600 / 8 = 300.
              float pos = (Float.valueOf(p) * 600.0f) / factorV;
              if (pos < 600.0f) {
                ruler.addPageGuide(Math.round(pos));
                if (pageGuides.length() > 0) {
                  pageGuides.append(',');
                }
                pageGuides.append(Math.round(pos));
              }
            }

            comp.setPropertyValue("projectGuidesV", pageGuides.toString());
          }
        }

        // Reached only when both rulers were processed without an exception; a failure skips the
        // dirty flag and the repaint.
        mainDialog.setProjectDirty();
        mainDialog.getCanvas().repaint();
      }
      catch (Exception e) {
        // Failures are reported to the user.
        ErrorHandler.handleError(e, "Cannot load the guide template.");
      }
    }

    return 0;
  }

  /**
   * Writes the current ruler guides as a named template. Returns without saving on cancel, a blank
   * name, an unusable folder or a name already taken, and never overwrites an existing template.
   */
  public void doSavePageGuides() {

    MainDialog mainDialog = Builder.mainDialog;

    // Prompt for a name for the guides template
    JPanel panel = new JPanel(new BorderLayout());
    JTextField textField = new JTextField(20);
    // Once the text field is added to the dialog it asks for focus, so typing goes to it without a
    // click.
    AncestorListener listener = new AncestorListener() {

      public final void ancestorRemoved(AncestorEvent event) {

      }

      public final void ancestorMoved(AncestorEvent event) {

      }

      public final void ancestorAdded(AncestorEvent event) {

        // Force the window to get active
        JComponent component = event.getComponent();
        component.requestFocusInWindow();
      }
    };
    textField.addAncestorListener(listener);

    // The firstFocus flag makes this reclaim focus only on the first loss; every later loss, such
    // as tabbing to the buttons, is left alone.
    class MyFocusListener implements FocusListener {

      private boolean firstFocus = true;

      public final void focusGained(FocusEvent event) {
      }

      public final void focusLost(FocusEvent event) {

        // Take the focus back once, the first time it is lost
        if (firstFocus) {
          JComponent component = (JComponent) event.getComponent();

          component.requestFocusInWindow();
          firstFocus = false;
        }

      }

    }

    MyFocusListener l = new MyFocusListener();
    textField.addFocusListener(l);
    textField.setDocument(new ValidCharsDocument());

    panel.add(new JLabel("Enter a name for the guide template:"), BorderLayout.NORTH);
    panel.add(textField, BorderLayout.CENTER);
    textField.requestFocus();
    int ret = JOptionPane.showConfirmDialog(mainDialog.getCanvas(), panel, "Save Guide",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);

    String name = textField.getText();

    // The text is read whichever button closed the dialog, but it is used only on OK.
    if ((ret == JOptionPane.OK_OPTION) && name != null) {
      // A name made only of spaces is ignored; the untrimmed name is used for both file names.
      if (name.trim().length() > 0) {

        String dir = Utility.getComponentsDir() + File.separator + "PageGuides" + File.separator;

        File guideFile = new File(dir, name + ".xml");
        if (!guideFile.getParentFile().exists()) {
          guideFile.getParentFile().mkdirs();
        }
        // If mkdirs failed or the folder cannot be written, the method returns without any
        // message.
        if (!guideFile.getParentFile().exists() || !guideFile.getParentFile().canWrite()) {
          return;
        }

        if (!guideFile.exists()) {
          try {
            // Save thumbnail of the guides
            float factor = ProjectDefines.CanvasWidth / 200.0f;    // Thumbnail is 200px wide
            Rectangle thumbBounds =
                new Rectangle(Math.round(ProjectDefines.CanvasWidth / factor), Math.round(600.0f / factor));
            BufferedImage image =
                new BufferedImage(thumbBounds.width, thumbBounds.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, thumbBounds.width, thumbBounds.height);
            g.setColor(Ruler.guideColor);
            Dimension printSize = ProjectDefines.getMaxPrintSize();
            float factorH = printSize.width / 300.0f;

            Ruler ruler = Builder.mainDialog.getRuler(0);
            int[] guidesH = ruler.getPageGuides();
            StringBuilder pageGuidesH = new StringBuilder();
            if (guidesH != null) {
              for (int g1 : guidesH) {
                // Ruler 0 guides are x positions, drawn as full-height vertical lines on the
                // thumbnail.
                g.drawLine(Math.round(g1 / factor), 0, Math.round(g1 / factor), thumbBounds.height);
                // Converts pixels back to template units, rounded to hundredths: with CanvasWidth
                // 800 and factorH 10, a guide at 400 stores 400 / 800 * 10 = 5.0.
                float val = (((float) g1) / ProjectDefines.CanvasWidth) * factorH;
                val = Math.round(val * 100.0f) / 100.0f;
                if (pageGuidesH.length() > 0) {
                  pageGuidesH.append(',');
                }
                pageGuidesH.append(val);
              }
            }

            float factorV = printSize.height / 300.0f;
            StringBuilder pageGuidesV = new StringBuilder();
            ruler = Builder.mainDialog.getRuler(1);
            int[] guidesV = ruler.getPageGuides();
            if (guidesV != null) {
              for (int g1 : guidesV) {
                // Ruler 1 guides are y positions, drawn as full-width horizontal lines and
                // converted against the 600-pixel height.
                g.drawLine(0, Math.round(g1 / factor), thumbBounds.width, Math.round(g1 / factor));
                float val = (((float) g1) / 600.0f) * factorV;
                val = Math.round(val * 100.0f) / 100.0f;
                if (pageGuidesV.length() > 0) {
                  pageGuidesV.append(',');
                }
                pageGuidesV.append(val);
              }
            }

            // The thumbnail is written first, so if writing it throws, no XML file is created.
            ImageToolKit
                .saveJPEGImage(image, new File(dir, name + ".jpg").getPath());

            Element rootElement = new Element("PageGuides");
            Element guideElement = new Element("projectGuidesH");
            guideElement.setText(pageGuidesH.toString());
            rootElement.addContent(guideElement);
            guideElement = new Element("projectGuidesV");
            guideElement.setText(pageGuidesV.toString());
            rootElement.addContent(guideElement);

            Document document = new org.jdom.Document(rootElement);

            // Raw format leaves the comma lists untrimmed, and setIndent adds two-space indenting
            // between elements.
            XMLOutputter outputter = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent("  "));
            FileOutputStream fos = new FileOutputStream(guideFile);
            try {
              outputter.output(document, fos);
            }
            finally {
              // Closing in finally releases the file even when output throws; the exception still
              // reaches the catch below.
              fos.close();
            }
          }
          catch (Exception e) {
            ErrorHandler.handleError(e, "Cannot save the guide template.");
          }
        }
        else {
          JOptionPane.showMessageDialog(mainDialog.getCanvas(), "The name \"" + name + "\" has already been used. Please try a different name.");
        }
      }
    }
  }

}
