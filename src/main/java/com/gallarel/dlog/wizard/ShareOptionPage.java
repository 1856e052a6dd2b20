/*
 * Builds a wizard page offering two choices: a scrollable HTML description over a faded background
 * image, and two buttons, each paired with an explanatory label. The page itself listens to both
 * buttons and to the description's hyperlinks. A button press queues a menu-item selection on the
 * Swing event queue and then, in the same call, passes the wizard data map to
 * BookAction.cancelled, so the cancellation runs before the queued selection. Activated links in
 * the description are opened through Browser.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.BookAction;
import com.gallarel.slideshow.Browser;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.HorizontalAlignment;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.VerticalAlignment;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.Painter;

@SuppressWarnings("serial")
public final class ShareOptionPage extends StyledWizardPage implements ActionListener, HyperlinkListener
{
	public ShareOptionPage()
	{
		// All of construction sits inside one try block catching Throwable; a failure part-way is
		// passed to ErrorReporter and leaves the page with whatever was added before it, and no
		// exception reaches the caller.
		try
		{
			setPanelColor(Color.WHITE);
			this.setLayout(new GridBagLayout());

			// content pane with a faded background image
			JXPanel contentPane = new JXPanel(new GridBagLayout());
			ImagePainter background = new ImagePainter(UiUtils.loadImage("DLG_bookwelcome"));
			background.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			background.setVerticalAlignment(VerticalAlignment.BOTTOM);
			// The image painter is wrapped in an AlphaPainter at 0.2 opacity, so the picture is
			// drawn faded behind the content, anchored at the bottom-right.
			AlphaPainter bkgPainter = new AlphaPainter();
			bkgPainter.setAlpha(0.2f);
			bkgPainter.setPainters(new Painter[] { background });
			contentPane.setBackground(Color.WHITE);
			contentPane.setBackgroundPainter(bkgPainter);
			contentPane.setPreferredSize(new Dimension(570, 455));
			
			// description area
			JEditorPane description = new JEditorPane(new HTMLEditorKit().getContentType(),
					UiUtils.formatResolved("dialog.share.option.book.description", new String[]{"dialog.share.option.book.url.info"}));
			// Non-opaque and read-only so the faded background shows through and the HTML serves
			// as display text; link clicks go to hyperlinkUpdate.
			description.setOpaque(false);
			description.setEditable(false);
			description.addHyperlinkListener(this);
			description.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10)); // top, l, b, r
			exemptFromTransparency(contentPane);

			JScrollPane descScrollPane = createScrollPane();
			descScrollPane.setViewportView(description);
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.weightx = 1.0;
			contentPane.add(descScrollPane, gridBagConstraints);

			// large option button
			JButton registerButton = new JButton(Messages.getString("dialog.share.option.largeButton"));
			registerButton.setOpaque(false);
			registerButton.addActionListener(this);
			// actionPerformed matches on this command; only the exact string "large" selects the
			// first menu item.
			registerButton.setActionCommand("large");
			JLabel registerLabel = new JLabel(Messages.getString("dialog.share.option.largeButton.message"));
			Font font = Font.decode("Arial-PLAIN-14");
			registerLabel.setFont(font);

			Box registerButtonPane = Box.createHorizontalBox();
			registerButtonPane.add(registerButton);
			registerButtonPane.add(Box.createHorizontalStrut(10));
			registerButtonPane.add(registerLabel);
			registerButtonPane.add(Box.createHorizontalGlue());

			JButton usePresWhizzButton = new JButton(Messages.getString("dialog.share.option.smallButton"));
			usePresWhizzButton.setOpaque(false);
			// Any command other than "large" falls to the else branch of actionPerformed, so this
			// button depends on not being "large" rather than on its own string.
			usePresWhizzButton.setActionCommand("small");
			usePresWhizzButton.addActionListener(this);
			JLabel usePresWhizzLabel = new JLabel(Messages.getString("dialog.share.option.smallButton.message"));
			usePresWhizzLabel.setFont(font);

			Box usePresWhizzButtonPane = Box.createHorizontalBox();
			usePresWhizzButtonPane.add(usePresWhizzButton);
			usePresWhizzButtonPane.add(Box.createHorizontalStrut(10));
			usePresWhizzButtonPane.add(usePresWhizzLabel);
			usePresWhizzButtonPane.add(Box.createHorizontalGlue());
			
			JButton buttons[] = new JButton[] { registerButton, usePresWhizzButton };
			UiUtils.equalizePreferredSize(buttons);
			
			Box buttonPane = Box.createVerticalBox();
			buttonPane.setBorder(BorderFactory.createEmptyBorder(
				0, // top
				20, // left
				25, // bottom
				0)); // right
			buttonPane.add(registerButtonPane);
			buttonPane.add(Box.createVerticalStrut(10));
			buttonPane.add(usePresWhizzButtonPane);

			gridBagConstraints = new GridBagConstraints();
			// Places the buttons below the description; because weighty is left unset here, all
			// extra height goes to the description cell.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			contentPane.add(buttonPane, gridBagConstraints);

			// now add contentPane to the page
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			add(contentPane, gridBagConstraints2);
		} catch (Throwable ex)
		{
			ErrorReporter.report(ex);
		}
	}

	/**
	 * Makes both the scroll pane and its viewport non-opaque and removes the border, so whatever
	 * is painted behind stays visible; vertical scrolling appears only when needed, horizontal
	 * scrolling never.
	 */
	public static JScrollPane createScrollPane()
	{
		JScrollPane sp = new JScrollPane();
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setOpaque(false);
		sp.getViewport().setOpaque(false);
		sp.setBorder(BorderFactory.createEmptyBorder());
		return sp;

	}

	public static String getDescription()
	{
		// A fixed English literal rather than a Messages lookup, unlike the other texts on this
		// page.
		return "Welcome";
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent ev)
	{

		// Only ACTIVATED events open a link; ENTERED and EXITED hover events are ignored.
		if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			Browser.open(ev.getURL().toString());
		}
	}

	public void actionPerformed(ActionEvent ev)
	{

		// Both branches post their work with invokeLater, so the menu selection runs after this
		// handler returns, after the BookAction.cancelled call below has completed.
		if (ev.getActionCommand().contentEquals("large"))
		{
			SwingUtilities.invokeLater(new SelectFirstMenuItem(this));
		}
		else // small
		{
			SwingUtilities.invokeLater(new SelectSecondMenuItem(this));
		}
		((BookAction) ActionFactory.getAction(BookAction.class)).cancelled(getWizardDataMap());
	}
}
