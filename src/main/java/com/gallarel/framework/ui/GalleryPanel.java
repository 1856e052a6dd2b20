/*
 * Shows a panel with a header above a replaceable contents panel; the header holds an optional
 * title and, when enabled, a button that animates a popover out of it. Clicking the button defers
 * to the event thread, checks that the commander has an open project, and then starts the show
 * animation, or shows a message instead. The show target places the popup under the button inside
 * a new FadePanel, grows it with its children hidden, and then reveals the children and focuses
 * Cancel. Cancel and Open start the hide animation, which shrinks the popup back and finally
 * removes it from the FadePanels in the palette layer. Subclasses hook in through
 * popupVisibleAction and openAction.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;

public class GalleryPanel extends JXPanel implements ActionListener {
	
	/**
	 * Used as a container that can show its contents and animate a
	 * popover panel that opens from the gallery button. The popup panel
	 * is placed in a fade panel; when hidden, it is removed from the fade
	 * panels in the palette layer of the layered pane above the button.
	 */
	
	protected static Logger logger = Logger.getLogger(GalleryPanel.class);


	protected MainDialog app;
	/**
	 * Both animators are created only when enablePopup is true.
	 */
	protected Animator showPopupAnimation, hidePopupAnimation;
	/**
	 * Built by createHeader only when enablePopup is true. Its bounds are driven frame by frame by
	 * the two animation targets.
	 */
	protected JXPanel popupPanel;
	protected JButton cancelButton, openButton;
	protected JLabel titleLabel;
	protected String title;
	protected boolean enablePopup;
	/**
	 * Always created and wired to this panel's actionPerformed, but added to the header only when
	 * enablePopup is true.
	 */
	protected JButton popupButton;
	protected String popupTitle,
					popupButtonToolTip;
	protected JPanel contents;
	/**
	 * If set, it is run by handleOpenAction after the hide animation has started. If null, Open
	 * just closes the popup.
	 */
	protected Action openAction;
	
	/**
	 * The injected fields are filled by ResourceInjector at the start of initComponents, before
	 * any component reads them.
	 */
	@InjectedResource(key="GalleryPanel.popupRoundness")
	protected int popupRoundness;
	
	@InjectedResource(key="GalleryPanel.popupBackground")
	protected GradientPaint popupBackground;
	
	@InjectedResource(key="GalleryPanel.popupBorderColor")
	protected Color popupBorderColor;
	
	@InjectedResource(key="GalleryPanel.popupRounded")
	protected boolean popupRounded;
	
	@InjectedResource(key="GalleryPanel.popupBorderWidth")
	protected float popupBorderWidth;
	
	@InjectedResource(key="GalleryPanel.titleColor")
	protected Color titleColor;
	
	@InjectedResource(key="GalleryPanel.popupTitleTextColor")
	protected Color popupTitleTextColor; 
	
	@InjectedResource(key="GalleryPanel.popupTitleTextHighlight")
	protected Color popupTitleTextHighlight;
	
	@InjectedResource(key="GalleryPanel.popupTitleFont")
	protected Font popupTitleFont;
	
	/**
	 * When true, the popup grows leftward: its right edge stays under the button's right edge
	 * while the x position shifts.
	 */
	@InjectedResource(key="GalleryPanel.popupToLeft")
	protected boolean popupToLeft;
	
	@InjectedResource(key="GalleryPanel.headerSeparator")
	protected Color headerSeparator;
	
	
	public GalleryPanel(MainDialog md, String title, boolean enablePopup,
			String popupTitle, Dimension targetSize, String popupButtonToolTip) {
		// These assignments must come before initComponents, because building the header reads
		// title, enablePopup, popupTitle and popupButtonToolTip.
		this.app = md;
		this.title = title;
		this.enablePopup = enablePopup;
		this.popupTitle = popupTitle;
		this.popupButtonToolTip = popupButtonToolTip;
		initComponents();
		if (enablePopup) {
			// Each animation lasts 500 ms. The show animation speeds up over its first 20% and
			// slows down over its last 40%.
			showPopupAnimation = new Animator(500, new PopupShowAnimationTarget(targetSize));
			showPopupAnimation.setAcceleration(0.2f);
			showPopupAnimation.setDeceleration(0.4f);
			hidePopupAnimation = new Animator(500, new PopupHideAnimationTarget());
			// Running backward from fraction 1 makes the hide target receive fractions falling
			// from 1 to 0, so the popup shrinks from its current size to nothing.
			hidePopupAnimation.setStartFraction(1f);
			hidePopupAnimation.setStartDirection(Animator.Direction.BACKWARD);
			hidePopupAnimation.setAcceleration(0.2f);
			hidePopupAnimation.setDeceleration(0.3f);
		}
	}

	
	/**
	 * Called from the show target's end, once the popup's children are visible and Cancel has
	 * asked for focus.
	 */
	protected void popupVisibleAction() {
		// empty method, override to do something useful
	}
	
	protected void handleOpenAction(ActionEvent e) {
		// start returns at once, so openAction runs while the popup is still shrinking.
		hidePopupAnimation.start();
		if (openAction != null) {
			openAction.actionPerformed(e);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				// popup the gallery frame
				AppCommander commander = app.getCommander();
				// With no project loaded, the popup never opens; an information dialog is shown
				// instead.
				if (commander.project != null) {
				    showPopupAnimation.start();
				} else {
					JOptionPane.showMessageDialog(
							app.getFrame(),
							Res.get("GalleryPopupNoAlbum"),
							Res.get("GalleryPopupNoAlbumTitle"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
	}
	
	public JPanel getContents() {
		return contents;
	}
	
	public void setContents(JPanel pane) {
		contents = pane;
		// The new pane becomes the CENTER component for the BorderLayout.
		add(contents, BorderLayout.CENTER);
	}
	
	protected void initComponents() {
		// Must come first, since titleColor, headerSeparator and the popup styling fields are read
		// by the steps below.
		ResourceInjector.get().inject(true, this);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		setOpaque(false);
		contents = new JPanel(new BorderLayout());
		contents.setOpaque(false);
		add(contents, BorderLayout.CENTER);
		titleLabel = new JLabel(title);
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setForeground(titleColor);
		popupButton = createPopupButton();
		popupButton.addActionListener(this);
		// The header is built last because it places titleLabel and popupButton, which are created
		// just above.
		add(createHeader(), BorderLayout.NORTH);
	}
	
	protected JComponent createHeader() {
		Box b = Box.createVerticalBox();
		// A null or empty title adds no title row.
		if (title != null && ! title.contentEquals("")) {
			b.add(createTitleArea());
		}
		if (enablePopup) {
			// With the popup enabled, the header gets a 1-pixel bottom line in headerSeparator, a
			// 4-pixel gap and the centered button row. Creating popupPanel here is what ties its
			// existence to enablePopup.
			b.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, headerSeparator));
			b.add(Box.createVerticalStrut(4));
			b.add(createButtonArea());
			popupPanel = createPopupPanel();
		}
		b.add(Box.createVerticalStrut(4));
		return b;
	}
	
	protected JComponent createTitleArea() {
		Box titleBox = Box.createHorizontalBox();
		titleBox.add(Box.createHorizontalGlue());
		titleBox.add(titleLabel);
		titleBox.add(Box.createHorizontalGlue());
		return titleBox;
	}
	
	protected JComponent createButtonArea() {
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(popupButton);
		buttonBox.add(Box.createHorizontalGlue());
		return buttonBox;
	}

	protected JButton createPopupButton() {
		LookAndFeelInterface uif = app.getLookAndFeel();
		JButton popupButton = uif.createButton(Res.get("GalleryPanel.popup.button.label"));
		// Only on Windows does the button get an icon, left alignment and the title color. If
		// loading the icon fails, the error goes to ErrorHandler and the button keeps its text
		// label.
		if (Utility.isWindowsOS()) {
			String iconName = "RG_popup";
			try {
				popupButton.setIcon(Utility.injectIcon(iconName));
				popupButton.setHorizontalAlignment(SwingConstants.LEFT);
			} catch (Exception e) {
				ErrorHandler.handleError(e, 
						Utility.formatRes("GalleryPanel.error.prefix", iconName));
			}
			popupButton.setForeground(titleColor);
		}
		popupButton.setOpaque(false);
		popupButton.setToolTipText(popupButtonToolTip);
		return popupButton;
	}
	
	protected JXPanel createPopupPanel() {
		LookAndFeelInterface uif = app.getLookAndFeel();
		// The popup's shape, fill and border come from the injected resource values.
		JXPanel popup = uif.createPopupPanel(popupRounded, popupRoundness, popupBackground, 
				popupBorderColor, popupBorderWidth);
		popup.setLayout(new BorderLayout());

		PopupTitleLabel title = new PopupTitleLabel(popupTitle);
		title.setTextColor(popupTitleTextColor);
		title.setTextHighlight(popupTitleTextHighlight);
		title.setFont(popupTitleFont);
		title.setBorder(BorderFactory.createEmptyBorder(3, 20, 3, 0));
		popup.add(title, BorderLayout.NORTH);
		cancelButton = uif.createButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				hidePopupAnimation.start();
			}
		});
		openButton = uif.createButton(Res.get("Open"));
		openButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				handleOpenAction(e);
			}
		});
		Utility.equalSizes(new JButton[] {cancelButton, openButton});
		Box b = Box.createHorizontalBox();
		// The Cancel/Open row is pushed right by the glue, with a 5-pixel gap between the buttons
		// and insets of 10 pixels at the bottom and 25 on the right.
		b.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 25));
		b.add(Box.createHorizontalGlue());
		b.add(cancelButton);
		b.add(Box.createHorizontalStrut(5));
		b.add(openButton);
		popup.add(b, BorderLayout.SOUTH);
		return popup;
	}

	final class PopupShowAnimationTarget extends TimingTargetAdapter {
		
		/**
		 * This is the Dimension passed to the GalleryPanel constructor, not a copy, so begin's
		 * change to its height is visible to whoever supplied it.
		 */
		private Dimension targetSize;
		/**
		 * Keeps the requested height so that a height capped on one showing can grow back on a
		 * later one.
		 */
		private int originalHeight;
		private GalleryPanel owner;
		
		public PopupShowAnimationTarget(Dimension targetSize) {
			super();
			owner = GalleryPanel.this;
			this.targetSize = targetSize;
			this.originalHeight = targetSize.height;
		}
		
		/**
		 * Scales the target size by the fraction. For example, a 400x300 target at fraction 0.5
		 * gives 200x150. When popupToLeft is set, x drops by the width gained since the last
		 * frame, keeping the right edge fixed.
		 */
		public final void timingEvent(float fraction) {
			Dimension newSize = new Dimension();
			newSize.width = Math.round(targetSize.width * fraction);
			newSize.height = Math.round(targetSize.height * fraction);
			if (owner.popupToLeft) {
				Rectangle b = owner.popupPanel.getBounds();
				owner.popupPanel.setLocation(b.x - (newSize.width - b.width), b.y);
			}
			owner.popupPanel.setSize(newSize);
			owner.popupPanel.repaint();
		}
		
		public final void begin() {
			int offset = Utility.isMacOS() ? 180 : 230;
			Dimension mdSize = Builder.mainDialog.getFrame().getSize();
			// Caps the height at the frame height minus the offset. For example, an original
			// height of 600 in a 700-pixel frame on Windows gives 470. If the frame later grows to
			// 1000, max(470, 600) and then min(600, 770) restore 600.
			targetSize.height = Math.min(
					Math.max(this.targetSize.height, originalHeight),
					mdSize.height - offset
			);
			// hide the popup contents while the panel grows
			Component[] comps = owner.popupPanel.getComponents();
			int length = comps.length;
			Component comp = null;
			for (int i = 0; i < length; i++) {
				comp = comps[i];
				comp.setVisible(false);
			}
			Point p = owner.popupButton.getLocationOnScreen();
			JFrame jf = owner.app.getFrame();
			// Converts the button's screen position into content-pane coordinates.
			SwingUtilities.convertPointFromScreen(p, jf.getContentPane());
			// the following compensates for a difference in the position
			// of the content frame and screen size on Windows
			int offsetHeight = Utility.isWindowsOS() ? 15 : 0;
			int diff = Math.max(jf.getJMenuBar().getHeight(), offsetHeight);
			// Adds the menu bar height, or 15 on Windows if that is larger, plus the button
			// height, so the popup's top lands under the button.
			p.y += diff + owner.popupButton.getHeight();  // diff to compensate for menu bar
			if (owner.popupToLeft) {
				p.x += owner.popupButton.getWidth();
			}
			// The popup starts at zero size; timingEvent grows it from here.
			owner.popupPanel.setBounds(p.x, p.y, 0, 0);
			// Each showing makes a new FadePanel, gives it the hide animator and adds the popup to
			// it.
			FadePanel fp = new FadePanel();
			fp.setVisible(true);
			fp.setAnimator(owner.hidePopupAnimation);
			fp.add(owner.popupPanel);
		}
		
		public final void end() {
			Component[] comps = owner.popupPanel.getComponents();
			int length = comps.length;
			for (int i = 0; i < length; i++) {
				Component comp = comps[i];
				comp.setVisible(true);	
			} 
			// Lays the children out at the popup's final size before focus moves to Cancel and the
			// subclass hook runs.
			owner.popupPanel.validate();
			owner.cancelButton.requestFocusInWindow();
			owner.popupVisibleAction();
		}
		
	}

	final class PopupHideAnimationTarget extends TimingTargetAdapter {
		
		private Dimension startSize;
		private GalleryPanel owner;

		private PopupHideAnimationTarget() {
			super();
			owner = GalleryPanel.this;
		}
		
		/**
		 * startSize scaled by a fraction falling to 0. For example, 400x300 at fraction 0.25 gives
		 * 100x75. With popupToLeft, x moves right by the width lost, keeping the right edge fixed.
		 */
		public final void timingEvent(float fraction) {
			Dimension size = new Dimension();
			size.width = Math.round(startSize.width * fraction);
			size.height = Math.round(startSize.height * fraction);
			if (owner.popupToLeft) {
				Rectangle b = owner.popupPanel.getBounds();
				owner.popupPanel.setLocation(b.x + (b.width - size.width), b.y);
			}
			owner.popupPanel.setSize(size);
			owner.popupPanel.repaint();
		}
		
		public final void begin() {
			// Records the size the shrink starts from. timingEvent needs this, so begin must run
			// before the first frame.
			startSize = owner.popupPanel.getSize();
			Component[] comps = owner.popupPanel.getComponents();
			int length = comps.length;
			for (int i = 0; i < length; i++) {
				Component comp = comps[i];
				// hide the popup contents while the panel shrinks
				comp.setVisible(false);
			}
		}
		
		public final void end() {
			JLayeredPane lp = JLayeredPane.getLayeredPaneAbove(owner.popupButton);
			// Every component in the palette layer is cast to FadePanel, so anything else placed
			// in that layer would make this throw ClassCastException.
			Component[] fieldPanels = lp.getComponentsInLayer(JLayeredPane.PALETTE_LAYER);
			for (Component component : fieldPanels) {
				((FadePanel) component).remove(owner.popupPanel);
			}
		} 
		
	}

	
}
