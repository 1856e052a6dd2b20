/*
 * Builds the welcome step of the export wizard: the supplied HTML text in a read-only editor pane,
 * inside a scroll pane, on a white panel that can carry a faded background image. Both nested
 * GridBag layouts stretch their single child in both directions, so the text fills the 570 by 455
 * area. Activated links in the text open through Browser.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.slideshow.Browser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.HorizontalAlignment;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.VerticalAlignment;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.Painter;

/*******************************************************************************
 * A panel displayed at the start of the export wizard. Displays a welcome
 * message.
 */
public final class WelcomePanel extends StyledWizardPage
  implements HyperlinkListener
{

  //--------------------------------------------------------------------------
  /***************************************************************************
   * A panel displaying a welcome message in the export wizard.
   *
   * @param backgroundImage the page background.
   * @param backgroundText the message to display.
   */
   public WelcomePanel(final BufferedImage backgroundImage, final String backgroundText)
   {
     setPanelColor(Color.WHITE);

     final String htmlBackgroundText = backgroundText;
     final BufferedImage panelImage = backgroundImage;
     GridBagLayout layout;
     layout = new GridBagLayout();
     setLayout(layout);

     GridBagLayout layout1;
     layout1 = new GridBagLayout();
     JXPanel replacementBackgroundPanel;
     replacementBackgroundPanel = new JXPanel(layout1);

     // The background image is optional; with null only the white background shows. Otherwise it
     // is anchored to the bottom-right corner and painted through an AlphaPainter at 20 percent
     // opacity.
     if (panelImage != null)
     {
       ImagePainter imagePainter;
       imagePainter = new ImagePainter(panelImage);
       imagePainter.setHorizontalAlignment(HorizontalAlignment.RIGHT);
       imagePainter.setVerticalAlignment(VerticalAlignment.BOTTOM);

       final AlphaPainter alphaPainter;
       alphaPainter = new AlphaPainter();
       alphaPainter.setAlpha(0.2f);

       alphaPainter.setPainters(new Painter[]
             {
               imagePainter
             });

       replacementBackgroundPanel.setBackgroundPainter(alphaPainter);
     }

     replacementBackgroundPanel.setBackground(Color.WHITE);
     replacementBackgroundPanel.setPreferredSize(new Dimension(570, 455));
     StyledWizardPage.exemptFromTransparency(replacementBackgroundPanel);
     JEditorPane content;
     // The pane renders backgroundText as HTML. Making it non-opaque lets the painted background
     // show through, and leaving it non-editable is what lets JEditorPane fire hyperlink events.
     content = new JEditorPane("text/html", htmlBackgroundText);
     content.setOpaque(false);
     content.setEditable(false);

     content.addHyperlinkListener(this);
     JScrollPane scrollPane;
     scrollPane = ShareOptionPage.createScrollPane();
     scrollPane.setViewportView(content);
     GridBagConstraints gbc12;
     gbc12 = new GridBagConstraints();
     gbc12.anchor = GridBagConstraints.NORTHWEST;
     // Fill BOTH with weights of 1.0 gives the scroll pane all the space of the background panel;
     // the outer constraints below do the same for that panel within this page.
     gbc12.fill = GridBagConstraints.BOTH;
     gbc12.weighty = 1.0;
     gbc12.weightx = 1.0;

     replacementBackgroundPanel.add(scrollPane, gbc12);

     GridBagConstraints gbc;
     gbc = new GridBagConstraints();
     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.fill = GridBagConstraints.BOTH;
     gbc.weightx = 1.0;
     gbc.weighty = 1.0;

     add(replacementBackgroundPanel, gbc);
   }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Handle hyperlink events.
   *
   * @param event The hyperlink event.
   */
  public final void hyperlinkUpdate(final HyperlinkEvent event)
  {
    // Only ACTIVATED events, that is clicks, open the link; ENTERED and EXITED hover events are
    // ignored.
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      Browser.open(event.getURL().toString());
    }
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Returns a short (single-word) description for the page. Used in the wizard
   * panel tree display.
   *
   * @return Page name.
   */
  public static String getDescription()
  {
    return "Welcome";
  }
}
