/*
 * Stand-in for the NetBeans wizard library (org.netbeans.spi.wizard), not served by Maven
 * Central. The panel that WizardDisplayer.installInContainer puts in the caller's dialog: a side
 * bar with the step names, the current page under a header (its step name and any problem), and
 * Back, Next, Finish and Cancel. It keeps the settings the pages write, follows a
 * WizardBranchController, and hands the result to the WizardResultReceiver.
 */
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.wizard.WizardResultReceiver;

public final class WizardNavigator extends JPanel {
	private final Wizard wizard;
	private final Map settings = new HashMap();
	private final WizardResultReceiver receiver;

	/** The wizard whose pages follow the base pages, once the branch controller picked one. */
	private Wizard branch;
	private int index = -1;
	private WizardPage current;
	private String problem;
	private boolean busy;
	private final Set<WizardPage> shown = new HashSet<WizardPage>();

	/** Room for the largest base page, so the window need not grow for them. */
	private final Dimension pageRoom = new Dimension();

	/** The page's parent: the header in NORTH, the page in CENTER. */
	private final JPanel holder = new JPanel(new BorderLayout()) {
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			if (current != null) {
				Dimension p = current.getPreferredSize();
				d.width += Math.max(0, pageRoom.width - p.width);
				d.height += Math.max(0, pageRoom.height - p.height);
			}
			return d;
		}
	};
	private final JLabel titleLabel = new JLabel();
	private final JLabel problemLabel = new JLabel(" ");
	private final SideBar sideBar = new SideBar();
	private final JButton backButton = new JButton("< Back");
	private final JButton nextButton = new JButton("Next >");
	private final JButton finishButton = new JButton("Finish");
	private final JButton cancelButton = new JButton("Cancel");

	/**
	 * Used by WizardDisplayer.installInContainer.
	 */
	public WizardNavigator(Wizard wizard, Map initialProperties, WizardResultReceiver receiver) {
		super(new BorderLayout());
		this.wizard = wizard;
		this.receiver = receiver;
		if (initialProperties != null) {
			settings.putAll(initialProperties);
		}
		wizard.navigator = this;
		for (WizardPage page : wizard.pages) {
			page.attach(this, settings);
		}

		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(8, 10, 6, 10));
		titleLabel.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD, 14f));
		header.add(titleLabel, BorderLayout.NORTH);
		Color errorColor = UIManager.getColor("nb.errorColor");
		problemLabel.setForeground(errorColor != null ? errorColor : Color.RED);
		header.add(problemLabel, BorderLayout.SOUTH);
		holder.add(header, BorderLayout.NORTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cancelButton.setName("cancel");
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(new JSeparator(), BorderLayout.NORTH);
		south.add(buttons, BorderLayout.CENTER);

		add(sideBar, BorderLayout.WEST);
		add(holder, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);

		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizard.cancel(null);
			}
		});
	}

	/**
	 * The first page is shown once the panel sits in its window, so that the page finds its root
	 * pane when it renders.
	 */
	public void addNotify() {
		if (index < 0) {
			for (WizardPage page : wizard.pages) {
				Dimension d = page.getPreferredSize();
				pageRoom.width = Math.max(pageRoom.width, d.width);
				pageRoom.height = Math.max(pageRoom.height, d.height);
			}
			show(0);
		}
		super.addNotify();
	}

	boolean isBusy() {
		return busy;
	}

	/**
	 * The pages in order: the base pages, then those of the chosen branch.
	 */
	private List<WizardPage> path() {
		List<WizardPage> pages = new ArrayList<WizardPage>(Arrays.asList(wizard.pages));
		if (branch != null) {
			pages.addAll(Arrays.asList(branch.pages));
		}
		return pages;
	}

	/**
	 * Asks the branch controller again while the last base page is shown.
	 */
	private void updateBranch() {
		if (wizard.controller != null && index == wizard.pages.length - 1) {
			WizardPage last = wizard.pages[wizard.pages.length - 1];
			branch = wizard.controller.getWizardForStep(last.stepId(), settings);
			if (branch != null) {
				for (WizardPage page : branch.pages) {
					page.attach(this, settings);
				}
			}
		}
	}

	private void show(int newIndex) {
		List<WizardPage> pages = path();
		if (current != null) {
			holder.remove(current);
		}
		index = newIndex;
		current = pages.get(newIndex);
		holder.add(current, BorderLayout.CENTER);
		titleLabel.setText(current.stepDescription());
		if (shown.contains(current)) {
			current.recycle();
		}
		shown.add(current);
		current.renderingPage();
		current.storeNamedValues();
		checkPage(null, null);
		holder.revalidate();
		holder.repaint();

		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null && window.isDisplayable()) {
			Dimension pref = window.getPreferredSize();
			if (pref.width > window.getWidth() || pref.height > window.getHeight()) {
				window.setSize(Math.max(pref.width, window.getWidth()), Math.max(pref.height, window.getHeight()));
			}
		}
	}

	/**
	 * Called by a page when one of its named components changed.
	 */
	void userInputReceived(WizardPage page, java.awt.Component component, Object event) {
		if (page == current) {
			checkPage(component, event);
		}
	}

	private void checkPage(java.awt.Component component, Object event) {
		updateBranch();
		problem = current.validateContents(component, event);
		problemLabel.setText(problem == null ? " " : problem);
		int last = path().size() - 1;
		backButton.setEnabled(index > 0);
		nextButton.setEnabled(problem == null && index < last);
		finishButton.setEnabled(problem == null && index == last);
		sideBar.repaint();
	}

	private void next() {
		if (problem != null || busy) {
			return;
		}
		busy = true;
		WizardPanelNavResult result;
		try {
			result = current.allowNext(current.stepId(), settings, wizard);
		} finally {
			busy = false;
		}
		if (result == WizardPanelNavResult.PROCEED && index < path().size() - 1) {
			show(index + 1);
		} else {
			checkPage(null, null);
		}
	}

	private void back() {
		if (busy || index == 0) {
			return;
		}
		busy = true;
		WizardPanelNavResult result;
		try {
			result = current.allowBack(current.stepId(), settings, wizard);
		} finally {
			busy = false;
		}
		if (result == WizardPanelNavResult.PROCEED) {
			show(index - 1);
		}
	}

	private void finish() {
		if (problem != null || busy) {
			return;
		}
		busy = true;
		Map result;
		try {
			if (current.allowFinish(current.stepId(), settings, wizard) != WizardPanelNavResult.PROCEED) {
				checkPage(null, null);
				return;
			}
			result = new HashMap(settings);
		} finally {
			busy = false;
		}
		if (receiver != null) {
			receiver.finished(result);
		} else {
			close();
		}
	}

	void cancel() {
		if (receiver != null) {
			receiver.cancelled(settings);
		} else {
			close();
		}
	}

	private void close() {
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.dispose();
		}
	}

	/**
	 * Paints the image under UIManager "wizard.sidebar.image" (when there is one) with the step
	 * names over it, the current one in bold.
	 */
	private final class SideBar extends JComponent {
		/** At least as wide as the longest step name, as paintComponent draws it. */
		public Dimension getPreferredSize() {
			FontMetrics fm = getFontMetrics(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
			int width = 1;
			List<WizardPage> pages = path();
			for (int i = 0; i < pages.size(); i++) {
				width = Math.max(width, 24 + fm.stringWidth((i + 1) + ". " + pages.get(i).stepDescription()));
			}
			Object image = UIManager.get("wizard.sidebar.image");
			if (image instanceof Image) {
				Image img = (Image) image;
				return new Dimension(Math.max(img.getWidth(null), width), Math.max(img.getHeight(null), 1));
			}
			return new Dimension(Math.max(180, width), 1);
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			Object image = UIManager.get("wizard.sidebar.image");
			if (image instanceof Image) {
				g2.drawImage((Image) image, 0, 0, getWidth(), getHeight(), null);
			} else {
				g2.setColor(UIManager.getColor("Panel.background").darker());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Font plain = UIManager.getFont("Label.font");
			Font bold = plain.deriveFont(Font.BOLD);
			FontMetrics fm = g2.getFontMetrics(bold);
			int y = 20 + fm.getAscent();
			List<WizardPage> pages = path();
			for (int i = 0; i < pages.size(); i++) {
				g2.setFont(i == index ? bold : plain);
				g2.setColor(Color.BLACK);
				g2.drawString((i + 1) + ". " + pages.get(i).stepDescription(), 12, y);
				y += fm.getHeight() + 4;
			}
			if (branch == null && wizard.controller != null) {
				g2.setFont(plain);
				g2.drawString("...", 12, y);
			}
			g2.dispose();
		}
	}
}
