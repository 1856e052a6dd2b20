package com.gallarel.dlog.wizard;

import com.gallarel.renderer.WebApp;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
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

/**
 * The welcome page of the book export wizard: the book description over a faded background
 * image. Subclasses build other content by overriding initComponents, which the constructor
 * calls, and handle their buttons in actionPerformed.
 */
@SuppressWarnings("serial")
public class BookWelcome extends SRWizardPage implements ActionListener, HyperlinkListener
{
	public BookWelcome()
	{
		setWizardPageBackgroundColor(Color.WHITE);
		initComponents();
	}

	protected void initComponents()
	{
		setLayout(new GridBagLayout());

		JXPanel contentPane = new JXPanel(new GridBagLayout());
		BufferedImage image = null;
		// A missing image leaves the plain white background.
		try
		{
			image = Utility.injectImage("DLG_bookwelcome");
		}
		catch (Exception e)
		{
			logger.debug(e);
		}
		if (image != null)
		{
			ImagePainter background = new ImagePainter(image);
			background.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			background.setVerticalAlignment(VerticalAlignment.BOTTOM);
			AlphaPainter bkgPainter = new AlphaPainter();
			bkgPainter.setAlpha(0.2f);
			bkgPainter.setPainters(new Painter[] { background });
			contentPane.setBackgroundPainter(bkgPainter);
		}
		contentPane.setBackground(Color.WHITE);
		contentPane.setPreferredSize(new Dimension(570, 455));
		keepOpaque(contentPane);

		String text = MessageFormat.format(Res.get("dialog.share.option.book.description"),
				Res.get("dialog.share.option.book.url.info"));
		JEditorPane description = new JEditorPane("text/html", text);
		description.setOpaque(false);
		description.setEditable(false);
		description.addHyperlinkListener(this);
		description.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

		JScrollPane scrollPane = createScrollPane();
		scrollPane.setViewportView(description);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		contentPane.add(scrollPane, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		add(contentPane, c);
	}

	/**
	 * Scroll pane that never scrolls sideways, without border and background (see
	 * ShareOptionPage.createScrollPane).
	 */
	public static JScrollPane createScrollPane()
	{
		return ShareOptionPage.createScrollPane();
	}

	public static String getDescription()
	{
		return "Welcome";
	}

	/**
	 * The welcome page has no buttons of its own.
	 */
	public void actionPerformed(ActionEvent evt)
	{
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only clicks open a page; hover events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			WebApp.launchWebPage(e.getURL().toString());
	}
}
