/*
 * Builds a rounded, themed popup panel with three parts: a header holding the title and
 * description, a content area, and a button row with a "don't show" checkbox, a hidden second
 * button and an OK button. One instance per preference key is cached in a static map, and that
 * same key later decides, through Preferences, whether showing is allowed. Showing starts a 500 ms
 * animator that drives the size target. Hiding starts a 500 ms animator that runs the fade target
 * backward from fraction 1. Colors, fonts and shape come from injected resources, so injection has
 * to finish before the constructor builds any component.
 */
package com.gallarel.framework.gallery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Insets;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.PainterFactory;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;

public class GalleryPopup 
{
	static Logger log = Logger.getLogger(GalleryPopup.class);
	
	protected Animator showAnimator, hideAnimator;
	protected PopupSizeTarget sizeTarget;
	protected PopupFadeTarget fadeTarget;
	protected Point location;
	protected JXPanel panel;
	private String title;
	protected JButton okButton, secondButton;
	private TitleLabel titleLabel;
	private JLabel descriptionLabel;
	protected boolean closed = false;
	protected JPanel contentPanel;
	protected String prefKey;
	protected JCheckBox dontShowCheckBox;
	
	// mapping of prefkeys to popup objects that use them
	protected static HashMap instances = new HashMap();
	/**
	 * Creates the popup for a key on first request and returns the cached one afterwards.
	 * StorePopup.getInstance fills the same map, so for any key whichever getInstance runs first
	 * decides the class of the stored object.
	 */
	public static GalleryPopup getInstance(String prefKey)
	{
		if(instances.containsKey(prefKey) == false ){
			GalleryPopup popup = new GalleryPopup(prefKey);
			instances.put(prefKey, popup);
		}
		return (GalleryPopup)instances.get(prefKey);
	}
	/**
	 * Builds an empty popup with a blank title, default content, zero location and zero final
	 * size, all of which the setters below can replace.
	 */
	protected GalleryPopup(String prefKey){
		this("", //String title
				new DefaultPopupContent(), // JComponent content, typically a set of panels containing info
				new Point(0,0), //Point location
				new Dimension(0,0), // Dimension finalSize -- display size
				prefKey);
	}
	protected GalleryPopup(String title, JComponent content, Point location, Dimension finalSize, String prefKey)
	{
		this.title    = title;
		this.location = location;
		this.prefKey = prefKey;
		
		// The size target keeps finalSize, and setPopupSize later replaces the size it holds.
		sizeTarget = new PopupSizeTarget(this,finalSize);
		
		showAnimator = new Animator(500, sizeTarget);
		showAnimator.setAcceleration(.2f);
		showAnimator.setDeceleration(.4f);
		fadeTarget = new PopupFadeTarget(this);
		
		hideAnimator = new Animator(500, fadeTarget );
		// Because it starts at fraction 1 and runs backward, the hide animator feeds the fade
		// target fractions from 1 down to 0.
		hideAnimator.setStartFraction(1.0f);
		hideAnimator.setStartDirection(Direction.BACKWARD);
		hideAnimator.setAcceleration(.2f);
		hideAnimator.setDeceleration(.3f);
		
		// Fills every @InjectedResource field of this object. Until this call those fields hold
		// Java defaults (0, false, null), so the lines below may read them only after it.
		ResourceInjector.get().inject(true, new Object[]{this});
		
		int roundness = popupRoundness;
		GradientPaint gradient = popupBackground;
		
		// The panel margin is 0 top, 6 left, 20 bottom and 20 right.
		Insets insets = new Insets(0,6,20,20);  // margin
		panel = AppContext.instance.getPainterFactory().createPopupPanel(popupRounded, roundness, gradient, popupBorderColor, popupBorderWidth,
				           insets); // Margin
		
		panel.setLayout(new BorderLayout());
		
		panel.addMouseListener(new PopupMouseListener(this));
		panel.addKeyListener(new PopupKeyListener(this));
		
		titleLabel = new TitleLabel(this.title);
		titleLabel.setTextColor(popupTitleTextColor );
		titleLabel.setHighlightColor(popupTitleTextHighlight);
		titleLabel.setFont( popupTitleFont );
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3,3,3,0));
		
		// description label
		descriptionLabel = new JLabel();
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(1,20,0,10));
		descriptionLabel.setFont(descriptionFont);
		
		JPanel headerPanel = new JPanel();
		headerPanel.setOpaque(false);
		headerPanel.setLayout( new BorderLayout());
		headerPanel.add(titleLabel,BorderLayout.NORTH);
		headerPanel.add(descriptionLabel,BorderLayout.CENTER);
		panel.add(headerPanel,BorderLayout.NORTH);
		
		okButton = createOkButton();
		okButton.addActionListener(new OkButtonListener(this));
		// secondButton is not shown initially, but available to subclasses
		secondButton = createHiddenButton();
		
		dontShowCheckBox = new JCheckBox();
		dontShowCheckBox.setOpaque(false);
		dontShowCheckBox.setText(Messages.get("MsgDontShow"));
		dontShowCheckBox.setFocusable(false);
		dontShowCheckBox.setForeground(popupTextColor);

		// From left to right the row holds the checkbox, glue that pushes the rest to the right,
		// the second button, a 10-pixel gap and the OK button.
		Box buttons = Box.createHorizontalBox();
		buttons.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		buttons.add(dontShowCheckBox);
		buttons.add( Box.createHorizontalGlue());
		buttons.add(secondButton );
		buttons.add( Box.createHorizontalStrut(10));
		buttons.add(okButton);	
		panel.add( buttons, BorderLayout.SOUTH);
		
		this.contentPanel = new JPanel(new BorderLayout());
		this.contentPanel.setOpaque(false);
		this.contentPanel.setBorder( BorderFactory.createEmptyBorder(5,5,0,5));
		// Content goes in NORTH, so it keeps its preferred height instead of filling the panel;
		// StorePopup's setContent uses CENTER instead.
		this.contentPanel.add(content,
				             BorderLayout.NORTH );
		panel.add(contentPanel,BorderLayout.CENTER);
	}
	
	@InjectedResource(key="GalleryPanel.popupRoundness")
    protected int popupRoundness;

	@InjectedResource (key = "GalleryPanel.popupBackground")
	protected GradientPaint popupBackground;
	@InjectedResource (key = "GalleryPanel.popupBorderColor")
    protected Color popupBorderColor;

	@InjectedResource (key = "GalleryPanel.popupRounded")
	protected boolean popupRounded;

	@InjectedResource (key = "GalleryPanel.popupBorderWidth") 
    protected float popupBorderWidth;
	
	@InjectedResource (key = "GalleryPanel.popupTitleTextColor")
	protected Color popupTitleTextColor;
	@InjectedResource(key = "GalleryPanel.popupTitleTextHighlight")
	protected Color popupTitleTextHighlight;
	@InjectedResource(key = "GalleryPanel.popupTitleFont")
	protected Font popupTitleFont;
	@InjectedResource (key = "GalleryPanel.popupTextColor")
	protected Color popupTextColor;
	@InjectedResource(key="HeaderPanel.descriptionFont")
	private Font descriptionFont;
    
	public final void setTitle(String newTitle)
	{
		title = newTitle;
		titleLabel.setText(title);
	}
	
	public final void setDescription(String description)
	{
		descriptionLabel.setText(description);
	}
	
	/**
	 * Only replaces the size held by the current size target; nothing is resized here.
	 */
	public final void setPopupSize(Dimension size)
	{
		sizeTarget.size = size;
	}
	
	/**
	 * Only stores the point; no component in this class is moved by it.
	 */
	public final void setLocation(Point newLocation)
	{
		location = newLocation;
	}
	public void setContent(JComponent content)
	{
		contentPanel.removeAll();
		// Painting right after removeAll clears the old content from the screen before the new one
		// is added, revalidated and repainted.
		panel.paintImmediately(panel.getBounds());
		contentPanel.add(content,BorderLayout.NORTH);
		contentPanel.revalidate();
		contentPanel.repaint();
	}
	/**
	 * Shows plain text as the content, using a line-wrapping label with no foreground painter,
	 * colored with popupTextColor. It goes through setContent, so a subclass override of
	 * setContent decides where the label lands.
	 */
	public final void setMessage(String message)
	{
		JXLabel messageLabel = new JXLabel(message);
		messageLabel.setLineWrap(true);
		messageLabel.setForegroundPainter(null);
		messageLabel.setForeground(popupTextColor);
		setContent(messageLabel);
	}
	/**
	 * Showing is allowed only when the preference under prefKey is missing or exactly "false"
	 * (case-sensitive). Any other stored value, such as "true", suppresses it. Hiding always
	 * starts the fade animator.
	 */
	public void setShown(boolean shown)
	{
		if(shown)
		{
			String pref = Preferences.getInstance().get(prefKey);
			if(pref == null || pref.equals(Boolean.FALSE.toString() ))
			{
			showAnimator.start();
			}
		}
		else
		{
			hideAnimator.start();
		}
	}
	public final boolean isClosed() {
		return closed;
	}
	/**
	 * Factory for the OK button. It is called from the constructor, so an override runs before the
	 * subclass's own field initializers.
	 */
	protected JButton createOkButton()
	{
		PainterFactory painterFactory = 	AppContext.instance.getPainterFactory();
		return painterFactory.createButton(Messages.get("OK"));
	}
	/**
	 * Returns a blank, invisible button; a subclass that needs it sets its text and makes it
	 * visible.
	 */
	protected JButton createHiddenButton()
	{
		PainterFactory painterFactory = 	AppContext.instance.getPainterFactory(); 
		JButton b =  painterFactory.createButton("");
		b.setVisible(false);
		return b;
	}
	/**
	 * Toggles only the panel's direct children (header, content panel and button row), not their
	 * nested components.
	 */
	protected final void setChildrenVisible(boolean visible)
	{
		Component[] components;
		for(int i=0, total = (components = panel.getComponents()).length; i < total; i++)
		{
			components[i].setVisible(visible);
		}
	}
}
