/*
 * A side panel with a title bar, a row of toggle-button thumbnails, a body that switches between
 * views and a footer label, all inside a pane that collapses to the right. The constructor injects
 * the resource fields and then calls buildUi, which reads those fields while it assembles the
 * parts. Each addThumbnail call puts a button in the bar and its view in the body. Clicking a
 * thumbnail runs actionPerformed, which finds the button's index in the bar and fires
 * GALLERY_CHANGED_EVENT with the old and new index to the body panel. The "expand" button hides
 * its own box and toggles the collapsible pane.
 */
package com.gallarel.framework.gallery;

import com.gallarel.framework.PainterFactory;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractAreaPainter.Style;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.RectanglePainter;

public class GalleryPanel extends JPanel implements ActionListener {

    private static Logger logger = Logger.getLogger(GalleryPanel.class);

    /**
     * Name of the property that actionPerformed fires with the previous and new thumbnail index;
     * buildUi registers the body panel for it.
     */
    public static String GALLERY_CHANGED_EVENT = "GalleryChanged";

    // created
    protected JXCollapsiblePane collapsePane;
    /**
     * Vertical box holding the expand button; applyHideSetting shows it only while the pane starts
     * collapsed, and the "expand" action hides it.
     */
    protected JComponent toggleArea;
    protected JButton expandButton;
    protected JLabel titleLabel;
    protected JPanel thumbnailHolder;
    protected JXPanel outerPanel;

    // injected
    @InjectedResource(key="ResourcesPanel.titleForeground")
    protected Color titleColor;

    @InjectedResource(key="ResourcesPanel.titleOver")
    protected Color titleOverColor;

    @InjectedResource(key="ResourcesPanel.titleFont")
    protected Font titleFont;

    @InjectedResource(key="ResourcesPanel.gradientFill")
    protected GradientPaint gradientPaint;

    @InjectedResource(key="ResourcesPanel.useFill")
    protected boolean useFill;

    @InjectedResource(key="ResourcesPanel.expandButtonRoundness")
    protected int expandButtonRoundness;

    protected Icon collapseIcon;
    protected Icon expandIcon;
    protected JPanel thumbnailBar;
    protected JComponent contentPanel;
    protected ButtonGroup buttonGroup;
    protected PainterFactory uiFactory;
    protected int galleryStyle;

    private JLabel footerLabel;
    /**
     * Index of the selected thumbnail within thumbnailBar, or -1 before any thumbnail has been
     * chosen.
     */
    private int selectedIndex = -1;

    /**
     * One listener shared by the expand button and the title label.
     */
    protected MouseInputAdapter mouseHandler;

    /**
     * The label becomes the footer's content; style is compared with SwingConstants.LEFT and RIGHT
     * to mirror paddings and icon directions.
     */
    public GalleryPanel(JLabel label, PainterFactory uiFactoryClass,
			int style) {

        super();

		ResourceInjector injector = ResourceInjector.get();
		// Injection has to come before buildUi, because building reads titleFont, titleColor,
		// useFill, gradientPaint and expandButtonRoundness.
		injector.inject(true, this);

        footerLabel = label;
        uiFactory = uiFactoryClass;
        galleryStyle = style;

        // Created before buildUi, which attaches it to the expand button and the title label.
        mouseHandler = new CollapsibleHoverListener(this);

        buildUi();
    }

    /**
     * Order matters here: the expand button must exist before its box is made, thumbnailBar and
     * buttonGroup must exist before any addThumbnail call, and collapsePane and toggleArea must
     * both exist before applyHideSetting runs.
     */
    protected void buildUi() {

        // container for all the panels
        BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(layout);

        // create the expand button and place it in the
        // first panel of the BoxLayout
        expandButton = createExpandButton();
        expandButton.addMouseListener(mouseHandler);
        toggleArea = createExpandButtonBox();
        add(toggleArea);

        // put the title label, the thumbnails, the footer,
        // and any additional labels in here
        outerPanel = createContentPanel();

        JComponent titleBar = createTitleBar();
        outerPanel.add(titleBar, BorderLayout.NORTH);

        JComponent footerBar = createFooterBar();
        outerPanel.add(footerBar, BorderLayout.SOUTH);

        // the "Photos" pane with the "thumbnail bar" on top
        thumbnailHolder = new JPanel(new BorderLayout());
        thumbnailHolder.setOpaque(false);

        thumbnailBar = createThumbnailBar();
        thumbnailHolder.add(thumbnailBar, BorderLayout.NORTH);
        // Groups the toggle buttons so that selecting one deselects the others.
        buttonGroup = new ButtonGroup();

        // the actual changing panel showing the selected item
        contentPanel = createBodyPanel();
        // The body panel is cast to a listener, so whatever createBodyPanel returns must implement
        // PropertyChangeListener.
        addPropertyChangeListener(GALLERY_CHANGED_EVENT,
                (PropertyChangeListener) contentPanel);
        thumbnailHolder.add(contentPanel, BorderLayout.CENTER);

        outerPanel.add(thumbnailHolder, BorderLayout.CENTER);

        // then wrap it all in a collapsible pane
        collapsePane = new JXCollapsiblePane(
                    JXCollapsiblePane.Direction.RIGHT);

        // but put the wrapped pane inside something to get a
        // 1-pixel wide gap on the right edge
        JPanel contentAdapter = new JPanel(new BorderLayout());
        contentAdapter.add(outerPanel, BorderLayout.CENTER);
        contentAdapter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));

        collapsePane.setContentPane(contentAdapter);
        // Runs only after collapsePane has its content and toggleArea exists, since it sets both.
        applyHideSetting();
        // The content pane and the two containers above it inside the collapsible pane are made
        // non-opaque, so they paint no background of their own over what lies behind.
        JComponent content = (JComponent) collapsePane.getContentPane();

        // set everything to opaque false
        content.setOpaque(false);
        ((JComponent) content.getParent()).setOpaque(false);
        ((JComponent) ((JComponent)
                    content.getParent()).getParent()).setOpaque(false);
        // The listener receives each change of the pane's "animationState" property.
        collapsePane.addPropertyChangeListener("animationState",
                new CollapseAnimationListener(this));

        add(collapsePane);
    }

    /**
     * The preference value goes into expanded and then to setCollapsed, so "true" collapses the
     * pane and shows the expand box. A missing value, or any text that parseBoolean reads as
     * false, leaves the pane open and the box hidden.
     */
    protected void applyHideSetting() {

        boolean expanded = false;
        String s = Preferences.instance().get("HidePhotoPanel");

        if (s != null) {
            expanded = Boolean.parseBoolean(s);
        }

        collapsePane.setCollapsed(expanded);
        toggleArea.setVisible(expanded);
    }

    protected JComponent createTitleBar() {

        EndCapPanel titlePanel = new EndCapPanel(null, EndCapPosition.TOP);
        BoxLayout layout = new BoxLayout(titlePanel, BoxLayout.X_AXIS);
        titlePanel.setLayout(layout);

        // Fixes the height at 23 pixels and keeps the width the layout computes.
        titlePanel.setPreferredSize(new Dimension(
            titlePanel.getPreferredSize().width, 23));

        Border border =
                BorderFactory.createEmptyBorder(0, 4, 0, 0);

        // With the RIGHT style the 4-pixel padding moves to the right-hand edge.
        if (galleryStyle == SwingConstants.RIGHT) {
            border = BorderFactory.createEmptyBorder(0, 0, 0, 4);
        }

        border = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(), border);

        titlePanel.setBorder(border);

        // The icon is created only when none is set yet, so a value set earlier is kept.
        if (collapseIcon == null) {
            collapseIcon = new ExpandIcon(galleryStyle);
        }

        titleLabel = new JLabel(Messages.get("ResourcesTitle"),
            collapseIcon, JLabel.LEFT);
        titleLabel.setToolTipText(Messages.get("ResourcesTitleToolTip"));
        titleLabel.addMouseListener(mouseHandler);
        titleLabel.setFont(titleFont);
        titleLabel.setForeground(titleColor);
        titlePanel.add(titleLabel);

        return titlePanel;
    }

    protected JComponent createFooterBar() {

        EndCapPanel footerBar = new EndCapPanel(
            new BorderLayout(), EndCapPosition.BOTTOM);

        // Fixes the footer at 18 pixels high; the padding below is 4 top, 4 left and 3 bottom.
        footerBar.setPreferredSize(new Dimension(
            footerBar.getPreferredSize().width, 18));

        footerBar.setBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(),
            BorderFactory.createEmptyBorder(4, 4, 3, 0)));

        footerBar.add(footerLabel, BorderLayout.CENTER);

        return footerBar;
    }

    /**
     * With useFill, any painter that is not a RectanglePainter is replaced by a filled one.
     * Because RectanglePainter extends AbstractAreaPainter in SwingX, the injected gradient is
     * then set on it, stretched over the whole panel.
     */
    protected final JXPanel createContentPanel() {

        JXPanel contentPanel = new JXPanel(new BorderLayout());
        contentPanel.setOpaque(false);

        AbstractPainter p = uiFactory.createBackgroundPainter();

        if (useFill) {

            if (!(p instanceof RectanglePainter)) {
                p = new RectanglePainter(null, null, 0f, Style.FILLED);
            }

            if (p instanceof AbstractAreaPainter) {

                ((AbstractAreaPainter) p).setFillPaint(gradientPaint);
                ((AbstractAreaPainter) p).setPaintStretched(true);
            }
        }

        contentPanel.setBackgroundPainter(p);

        return contentPanel;
    }

    protected final JComponent createExpandButtonBox() {

        Box expandButtonBox = Box.createVerticalBox();
        expandButtonBox.add(expandButton);
        // The glue keeps the button at the top of the box.
        expandButtonBox.add(Box.createVerticalGlue());

        return expandButtonBox;
    }

    protected JButton createExpandButton() {

        // The factory's button is cast to JXButton, so createButton must return one. The painter
        // is sized from that button's preferred height.
        JXButton expandButton = (JXButton) uiFactory.createButton("");

        AbstractPainter ap = uiFactory.createButtonPainter(
                                expandButton.getPreferredSize().height,
                                expandButtonRoundness);

        expandButton.setBackgroundPainter(ap);
        Insets margin = null;

        // A native Windows look and a non-system look both get a 2,2,2,6 margin. Other system
        // looks keep their default margin and are only made non-opaque.
        if (UiUtils.isSystemLookAndFeel()) {

            if (UiUtils.isWindows()) {
                margin = new Insets(2, 2, 2, 6);
                expandButton.setMargin(margin);
            }

            expandButton.setOpaque(false);
        }
        else {

            margin = new Insets(2, 2, 2, 6);
            expandButton.setMargin(margin);
        }

        // actionPerformed checks for this command before anything else.
        expandButton.setActionCommand("expand");
        expandButton.addActionListener(this);
        expandButton.setFont(expandButton.getFont().deriveFont(Font.BOLD));
        expandButton.setToolTipText(Messages.get("ResourcesExpandToolTip"));

        // Text and arrow point in opposite ways. With style LEFT the label uses LEFT and the arrow
        // uses RIGHT; with any other style the label uses RIGHT and the arrow uses LEFT.
        int dir = SwingConstants.RIGHT;

        if (galleryStyle == SwingConstants.LEFT) {
            dir = SwingConstants.LEFT;
        }

        Icon textIcon = new LabelIcon(expandButton,
                                Messages.get("ResourcesExpand"), dir);

        if (expandIcon == null) {

            int type = SwingConstants.LEFT;

            if (galleryStyle == SwingConstants.LEFT) {
                type = SwingConstants.RIGHT;
            }

            expandIcon = new ExpandIcon(type, expandButton);
        }

        CompoundIcon onIcon = new CompoundIcon(expandIcon, textIcon, 1, 0, 0);
        expandButton.setIcon(onIcon);

        return expandButton;
    }

    /**
     * Thumbnails sit left-aligned with no gaps, inside a 1-pixel padding on each side.
     */
    protected static JPanel createThumbnailBar() {

        JPanel thumbnailBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        thumbnailBar.setOpaque(false);

        thumbnailBar.setBorder(
            BorderFactory.createEmptyBorder(0, 1, 0, 1));

        return thumbnailBar;
    }

    protected final JComponent createBodyPanel() {

        JComponent contentPanel = new BodyPanel(this);
        contentPanel.setOpaque(false);

        contentPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 1, 0, 1));

        return contentPanel;
    }

    /**
     * The action command is both the button's command and the key under which the view is added to
     * the body. With one thumbnail the button and the bar stay hidden. When a second one arrives,
     * the bar and every button in it are shown. For example, the first call leaves the count at 1
     * and hides both, and the second call makes the count 2 and shows both.
     */
    public void addThumbnail(JXPanel view, Icon icon, String actionCommand,
                                                        String toolTipText) {

        // default icon if none passed
        if (icon == null) {
            icon = new EmptyIcon(16, 16);
        }

        // creates a button as basis for the thumbnail "handle"
        JToggleButton thumbnail = new JToggleButton(icon);
        thumbnail.setFocusPainted(false);
        thumbnail.setMargin(new Insets(2, 4, 2, 4));

        // odd size button on Mac
        if (UiUtils.isMacOs()) {
            // The margin is zeroed first so that getInsets returns the border's own insets. The
            // new margin then offsets them: a top inset of 5 gives a margin of -3, so the total
            // top inset comes to 2.
            thumbnail.setMargin(new Insets(0, 0, 0, 0));

            Insets m = new Insets(
                    -thumbnail.getInsets().top + 2,
                    -thumbnail.getInsets().left + 4,
                    -thumbnail.getInsets().bottom + 2,
                    -thumbnail.getInsets().right + 4);

            thumbnail.setMargin(m);
        }

        // don't paint the button, add the thumbnail "handle"
        // to the thumbnailBar JPanel of the button group
        thumbnail.setContentAreaFilled(false);
        thumbnail.setBorderPainted(false);
        thumbnail.addMouseListener(new ThumbnailHoverListener(this));
        thumbnail.setToolTipText(toolTipText);
        thumbnail.setActionCommand(actionCommand);
        thumbnail.addActionListener(this);
        thumbnailBar.add(thumbnail);

        // hide thumbnail bar and buttons if there's only one button
        if (thumbnailBar.getComponentCount() <= 1) {
            thumbnail.setVisible(false);
            thumbnailBar.setVisible(false);
        }
        else {

            thumbnailBar.setVisible(true);

            Component[] buttons = thumbnailBar.getComponents();

            for (Component button : buttons) {
                button.setVisible(true);
            }
        }

        // add button to the buttonGroup, so things can be selected like radio
        // buttons--but without buttons
        buttonGroup.add(thumbnail);

        // the view starts out invisible
        view.setVisible(false);

        // add the body for the title to the contentPanel
        contentPanel.add(view, actionCommand);
    }

    /**
     * Clicks the thumbnail at index, which runs actionPerformed, then gives it the selected look.
     * Throws when the bar has no thumbnail at index.
     */
    public final void selectTab(int index) {

        // The index counts the components of thumbnailBar, which holds the buttons that
        // addThumbnail added, in the order they were added.
        AbstractButton button = (AbstractButton)
            thumbnailBar.getComponent(index);

        button.doClick();
        setButtonState(button, true);
    }

    /**
     * On Windows the selected look is a filled content area on a non-opaque button; everywhere
     * else it is a painted border.
     */
    protected void setButtonState(AbstractButton button, boolean state) {

        if (UiUtils.isWindows()) {

            button.setContentAreaFilled(state);
            button.setOpaque(false);
            return;
        }

        button.setBorderPainted(state);
    }

    @Override
    public boolean isOpaque() {
        // Reporting non-opaque makes Swing paint the ancestors behind this panel first.
        return false;
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        // The check also avoids getLocationOnScreen, which throws when the bar is not showing; a
        // bar with fewer than two thumbnails is hidden and gets no separator.
        if (thumbnailBar.isShowing()) {
            paintSeparator(g);
        }
    }

    protected void paintSeparator(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.GRAY);
        // The bar is nested a few containers deep, so its position is passed through screen
        // coordinates to get it relative to this panel. For example, a bar at y 23 with height 20
        // gives a line at y 41, or 43 on macOS, drawn from x 0 to the width minus 3.
        Point location = thumbnailBar.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(location, this);

        int offset = UiUtils.isMacOs() ? 0 : 2;
        location.translate(0, thumbnailBar.getHeight() - offset);

        Line2D.Float separatorLine = new Line2D.Float();
        separatorLine.setLine(0, location.y, getWidth() - 3, location.y);
        g2.draw(separatorLine);
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // The size goes to outerPanel, so this must not be called before buildUi has created it.
        outerPanel.setPreferredSize(preferredSize);
    }

    public void actionPerformed(ActionEvent e) {

        AbstractAction autoCollapseAction = null;

        // The "expand" command hides the button's box and runs the collapsible pane's "toggle"
        // action.
        if (e.getActionCommand().contentEquals("expand")) {

            toggleArea.setVisible(false);

            autoCollapseAction =
                (AbstractAction) collapsePane.getActionMap().get("toggle");

            autoCollapseAction.actionPerformed(null);
            return;
        }

        if (!(e.getSource() instanceof AbstractButton)) {
            return;
        }

        // The old thumbnail loses its selected look before the new index is looked up.
        if (selectedIndex > -1) {

            setButtonState((AbstractButton)
                thumbnailBar.getComponent(selectedIndex), false);
        }

        AbstractButton button = (AbstractButton) e.getSource();

        // Stays -1 if the source button is not in the bar.
        int newIndex = -1;

        for (int i = 0; i < thumbnailBar.getComponentCount(); i++) {

            AbstractButton b = (AbstractButton) thumbnailBar.getComponent(i);

            if (b.equals(button)) {
                newIndex = i;
                break;
            }
        }

        // Selecting the third button while the first is selected fires 0 to 2. Clicking the button
        // that is already selected fires nothing, because equal int values are not reported.
        firePropertyChange(GALLERY_CHANGED_EVENT, selectedIndex, newIndex);
        selectedIndex = newIndex;
        setButtonState(button, true);
    }
}
