/*
 * Builds a wizard welcome page that shows HTML in a read-only, scrollable editor pane over an
 * optional background image, drawn faded in the bottom-right corner. The constructor sets a white
 * page background and then builds the component tree once through initComponents. Clicked links in
 * the HTML are passed as URL strings to WebApp.launchWebPage.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.renderer.WebApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.Painter;

public class WizardWelcome extends SRWizardPage
                           implements HyperlinkListener
{
	/**
	 * Constructs the Welcome page showing the given HTML over a faded
	 * background image.
	 */
	public WizardWelcome(BufferedImage img, String html)
	{
        setWizardPageBackgroundColor(Color.WHITE);
        
        //install UI Components
        initComponents(img, html);
    }

	protected void initComponents(BufferedImage img, String html)
    {
		setLayout(new GridBagLayout());
		
		JXPanel p = new JXPanel(new GridBagLayout());
		// With a null image no background painter is installed, so the panel shows only its plain
		// white background.
		if (img != null)
		{
			ImagePainter imagePainter = new ImagePainter(img);
            imagePainter
                .setHorizontalAlignment(
                    AbstractLayoutPainter.HorizontalAlignment.RIGHT);
            imagePainter
                .setVerticalAlignment(
                    AbstractLayoutPainter.VerticalAlignment.BOTTOM);
            
            // Wrapping the image painter in an AlphaPainter at alpha 0.2 draws the image at 20%
            // opacity beneath the text.
            AlphaPainter alphaPainter = new AlphaPainter();
            alphaPainter.setAlpha(.2f);
            alphaPainter.setPainters(new Painter[] { imagePainter });
            p.setBackgroundPainter(alphaPainter);
		}
                
        
        p.setBackground(Color.WHITE);

        p.setBorder(UIManager.getBorder("ScrollPane.border"));
        // The panel asks for 570 by 455 pixels.
        p.setPreferredSize(new Dimension(570, 455));
        
		keepOpaque(p);
		
        JEditorPane ed = new JEditorPane("text/html",html);
		// A non-opaque editor paints no background of its own, so the faded image behind it is not
		// covered.
		ed.setOpaque(false);
        ed.setEditable(false);
        // Registers this page to receive link events from the editor.
        ed.addHyperlinkListener(this);
		ed.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		
		JScrollPane sp = BookWelcome.createScrollPane();
		sp.setViewportView(ed);
		
		GridBagConstraints c = new GridBagConstraints();
		// The scroll pane inside the panel and the panel inside the page both get weight 1 and
		// BOTH fill, so each takes up all the spare space in its container.
		c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        p.add(sp,c);
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        add(p,c);
	}

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
    	// Only ACTIVATED (clicked) events open a page; ENTERED and EXITED hover events return
    	// early.
    	if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
    		return;
    	WebApp.launchWebPage(e.getURL().toString());
    }
 
    public static String getDescription()
    {
        return "Welcome";
    }
}
