package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.framework.gallery.EndCapPanel;
import com.gallarel.framework.gallery.EndCapPosition;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * This is the container and controller object for the ResourcesPanel.  A Resources Panel in this application has a
 * structure that consists of a title and collapse/expand control, a set of tabs selectable for each type of Resource or searchable area,
 * a set of contents for those tabs, and possibly a status area at the very bottom.
 *
 */
public class ResourcesPanel extends JPanel implements ActionListener
{
   /**
    * The LogAdaptor for the appplication.
    */
   protected static Logger logger = Logger.getLogger(ResourcesPanel.class);

   /**
    * Property change fired when the gallery is changed (selected).
    */
   public static String GALLERY_CHANGED = "GalleryChanged";

   /** expand panel */
   protected static final String EXPAND_COMMAND = "expand";
   /** collapsible pane holding the resources panel */
   protected JXCollapsiblePane collapsiblePane;
   /** collapse/expand control panel */
   protected JComponent expandBox;
   /** the button or flipbutton that actually toggles the pane collapsed/expanded */
   protected JButton expandButton;
   /** the panel title  */
   protected JLabel titleLabel;
   /** resourcesTabs */
   protected JPanel resourceTabs;
   /** resourcesPanel */
   protected JXPanel resourcesPanel;


   /** title Text color */
   @InjectedResource(key="ResourcesPanel.titleForeground")
   protected Color titleForeground;
   /** hover color */
   @InjectedResource(key="ResourcesPanel.titleOver")
   protected Color titleOver;
   /** titleFont */
   @InjectedResource(key="ResourcesPanel.titleFont")
   protected Font titleFont;
   /** resources tab panel background fill */
   @InjectedResource(key="ResourcesPanel.gradientFill")
   protected GradientPaint gradientFill;
   /** boolean to decided whether to use the fill or simply allow a constant background color or image tile*/
   @InjectedResource(key="ResourcesPanel.useFill")
   protected boolean useFill;
   /** the Resources Panel's main panel expand button roundness */
   @InjectedResource(key="ResourcesPanel.expandButtonRoundness")
   protected int expandButtonRoundness;

   /**
    * Default tabs panel separator color.
    */
   @InjectedResource(key="common.borderColor")
   protected Color tabsSeparatorColor;

   @InjectedResource(key="common.borderColorMac")
   protected Color tabsSeparatorColorMac;

   /** collapse icon for title label */
   protected Icon collapseIcon;
   /** expand icon for expand button */
   protected Icon expandIcon;
   /** container of the tab buttons */
   protected JPanel buttonBox;
   /** container of the contents of the selected tab (gallery) */
   protected JComponent contents;
   /** group for the tabs buttons */
   protected ButtonGroup buttonGroup;
   /** the LookAndFeel object used in this version of the program's look */
   protected LookAndFeelInterface lookAndFeel;
   /** The location this panel is being shown to the left or right of the center display panel */
   protected int location;
   /** The status area shown at the very bottom, if any. */
   protected JLabel statusArea;
   /** The index of the curent selection */
   protected int currentSelection = -1;
   /** handler for expand/collapse of resources panel */
   protected MouseInputAdapter mouseAdapter;
   /**
    * Creates a new instance of ResourcesPanel.
    * @param statusArea
    * @param lookAndFeel
    * @param location
    */
   public ResourcesPanel(JLabel statusArea, LookAndFeelInterface lookAndFeel, int location)
   {
      // Must run first: initComponents reads the injected fonts, colors, useFill and roundness.
      ResourceInjector.get().inject(true, new Object[]{this});

      // save important fields
      this.statusArea = statusArea;
      this.lookAndFeel = lookAndFeel;
      // location is read while building the header and expand button, so it must be set before
      // initComponents.
      this.location = location;

      // Created before initComponents, which attaches it to the expand button and title label; a
      // null listener there would be ignored and title clicks would not collapse.
      this.mouseAdapter = getTitleAreaMouseListener();
      // initialize the components
      this.initComponents();
   }

   /**
    * Creates the basic structure components of the resources panel: collapsible pane, collapse/expand control, header, footer, resoures area panel,
    * tabs button container and contents
    */
   protected void initComponents()
   {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      // create the expand button
      this.expandButton = this.createExpandButton();
      this.expandButton.addMouseListener(this.mouseAdapter);

      // create the expander panel
      this.expandBox = this.createExpandBox();

      // add the expander to this panel
      this.add(this.expandBox);

      // create the resource panel and it's contents
      this.resourcesPanel = this.createResourcesPanel();

      // some project may want a header or footer
      JComponent resourceHeader = this.createHeader();
      if (resourceHeader != null)
      {
         this.resourcesPanel.add(resourceHeader, BorderLayout.NORTH);
      }

      // status area is assumed
      JComponent resourceFooter = this.createFooter();
      if (resourceFooter != null)
      {
         this.resourcesPanel.add(resourceFooter, BorderLayout.SOUTH);
      }

      this.resourceTabs = new JPanel(new BorderLayout());
      this.resourceTabs.setOpaque(false);

      this.buttonBox = this.createTabButtonsPanel();
      this.resourceTabs.add(buttonBox, BorderLayout.NORTH);

      // we want a grouped set of buttons
      this.buttonGroup = new ButtonGroup();

      // create the contents pane
      this.contents = this.createContents();
      // Subclasses overriding createContents must return a component that also implements
      // PropertyChangeListener, or this cast throws.
      this.addPropertyChangeListener(GALLERY_CHANGED, (PropertyChangeListener)contents);
      this.resourceTabs.add(contents, BorderLayout.CENTER);
      // add the contents to the rsources panel
      this.resourcesPanel.add(resourceTabs, BorderLayout.CENTER);

      // a collapsible pane for the resources
      this.collapsiblePane = new JXCollapsiblePane(JXCollapsiblePane.Direction.RIGHT);
      JPanel cncollapsibleChild = new JPanel(new BorderLayout());
      cncollapsibleChild.add(this.resourcesPanel, BorderLayout.CENTER);
      // 1 pixel of empty space on the right of the panel.
      cncollapsibleChild.setBorder(BorderFactory.createEmptyBorder(0,0,0,1));
      this.collapsiblePane.setContentPane(cncollapsibleChild);

      // Needs collapsiblePane and expandBox, so it must follow their creation.
      this.adjustPanelForPrefs();

      JComponent cnp = (JComponent)this.collapsiblePane.getContentPane();
      // The content pane and its two enclosing containers are made non-opaque so the resources
      // panel's painter is not painted over.
      cnp.setOpaque(false);
      ((JComponent)cnp.getParent()).setOpaque(false);
      ((JComponent)((JComponent)cnp.getParent()).getParent()).setOpaque(false);
      // track the animation state to update the tabs, expander and preferences
      this.collapsiblePane.addPropertyChangeListener("animationState", new ResourcePanelPropertyChangeListener());
      this.add(this.collapsiblePane);
   }

   protected void adjustPanelForPrefs()
   {
      // set the display properties from Preferences (defaults are set by def)
      String prefStartClosed;
      boolean closed = false;
      // hide
      if ((prefStartClosed = Prefs.getInstance().getProperty("HidePhotoPanel")) != null)
      {
         closed = Boolean.parseBoolean(prefStartClosed);
      }

      String prefStartVis;
      // show
      if ((prefStartVis = Prefs.getInstance().getProperty("ShowGallery")) != null)
      {
         // Missing ShowGallery leaves visibility unchanged; any value other than "true", ignoring
         // case, hides the pane.
         collapsiblePane.setVisible(Boolean.valueOf(prefStartVis));
      }

      // With no HidePhotoPanel preference, closed stays false and the expand control is hidden.
      expandBox.setVisible(closed);
      boolean animated = collapsiblePane.isAnimated();
      collapsiblePane.setAnimated(false);
      collapsiblePane.setCollapsed(closed);
      collapsiblePane.setAnimated(animated);
   }

   /**
    * @return the mouse listener for the title area and expand button
    */
   protected MouseInputAdapter getTitleAreaMouseListener()
   {

      return new TitleAreaMouseInputAdapter();
   }

   /**
    * Optionally create and return a Header to be placed in the Resources Panel.
    *
    * @return the header holding the title label
    */
   protected JComponent createHeader()
   {
      // create the resources title
      EndCapPanel resourcePanelHeader = new EndCapPanel(null, EndCapPosition.TOP);
      // resources panel header layout is a single horizontal sequence of components
      resourcePanelHeader.setLayout(new BoxLayout(resourcePanelHeader, BoxLayout.X_AXIS));
      // tailor the buttons size to the height of it's content
      Dimension hp = resourcePanelHeader.getPreferredSize();
      // Fixed height of 23; width stays whatever the layout prefers.
      resourcePanelHeader.setPreferredSize(new Dimension(hp.width, 23));

      // pad the title on the left by default, on the right for location SwingConstants.RIGHT
      Border lbr = BorderFactory.createEmptyBorder(0, 4, 0, 0);
      // SwingConstants.RIGHT pads the title on the right, any other value on the left.
      if (this.location == SwingConstants.RIGHT)
      {
         lbr = BorderFactory.createEmptyBorder(0, 0, 0, 4);
      }
      resourcePanelHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), lbr));

      // we'll have a button pointing toward the expanded panel
      String title = Res.get("ResourcesTitle");
      // Keeps an icon already set, creating one only when none exists.
      if (this.collapseIcon == null)
      {
         this.collapseIcon = new ChevronIcon(location);
      }

      this.titleLabel = new JLabel(title, this.collapseIcon, SwingConstants.LEFT);
      this.titleLabel.setToolTipText(Res.get("ResourcesTitleToolTip"));
      this.titleLabel.addMouseListener(this.mouseAdapter);
      this.titleLabel.setFont(this.titleFont);
      this.titleLabel.setForeground(this.titleForeground);
      resourcePanelHeader.add(this.titleLabel);

      return resourcePanelHeader;
   }

   /**
    * Optionally create and return an application Footer to be placed in the Resources Panel when it is open.
    * By default, the Status area is allowed and is right aligned at the bottom of the application.
    *
    * @return the application footer to contain the status area and possibly others
    */
   protected JComponent createFooter()
   {
      JComponent status = null;
      // Without a status area no footer is made and the south slot stays empty.
      if (statusArea != null)
      {
         EndCapPanel resourceFooter = new EndCapPanel(new BorderLayout(), EndCapPosition.BOTTOM);
         Dimension prefSize = resourceFooter.getPreferredSize();
         resourceFooter.setPreferredSize(new Dimension(prefSize.width, 18));

         // Two empty borders combine into 4,4,3,0 padding.
         resourceFooter.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), BorderFactory.createEmptyBorder(4, 4, 3, 0)));
         resourceFooter.add(this.statusArea, BorderLayout.CENTER);
         status = resourceFooter;
      }

      return status;
   }

   /**
    * @return the new resource panel
    */
   protected JXPanel createResourcesPanel()
   {
      JXPanel rp = new JXPanel(new BorderLayout());
      rp.setOpaque(false);
      // Colors to use - the colors will vary with the program's UI scheme
      Painter painter = lookAndFeel.getPanelPainter();
      if (useFill)
      {
         // the fill painter must be of the right type, of course
         if (!(painter instanceof RectanglePainter))
         {
            // A non-rectangle painter is swapped for a filled rectangle with no roundness so the
            // gradient fill can be set. Without useFill the look and feel's painter is used
            // unchanged.
            painter = new RectanglePainter(null, null, 0.0f, RectanglePainter.Style.FILLED);
         }

         // set the fill and make it stretched
         if (painter instanceof AbstractAreaPainter)
         {
            ((AbstractAreaPainter)painter).setFillPaint(this.gradientFill);
            ((AbstractAreaPainter)painter).setPaintStretched(true);
         }
      }

      rp.setBackgroundPainter(painter);
      return rp;
   }

   /**
    * @return expander panel
    */
   protected JComponent createExpandBox()
   {
      Box eb = Box.createVerticalBox();

      eb.add(this.expandButton);
      eb.add(Box.createVerticalGlue());
      return eb;
   }
   /**
    * @return the button that expands the Resources Panel when it is collapsed
    */
   protected JButton createExpandButton()
   {
      JButton expandButton = this.lookAndFeel.createButton(""); //$NON-NLS-1$
      // The painter is sized to the button's preferred height at creation time.
      if (expandButton instanceof JXButton)
         ((JXButton)expandButton).setBackgroundPainter(this.lookAndFeel.getButtonPainter(expandButton.getPreferredSize().height,  this.expandButtonRoundness ));

      // The look and feel has decided to pad the button (loaf) ...so that's what we have to deal with
      if (Utility.isSystemLookAndFeel())
      {
         // we have to deal with windows
         if (Utility.isWindowsOS())
         {
            expandButton.setMargin(new Insets(2, 2, 2, 6));
         }

         expandButton.setOpaque(false);
      }
      // crossplatform
      else
      {
         expandButton.setMargin(new Insets(2, 2, 2, 6));
      }

      expandButton.setActionCommand(EXPAND_COMMAND);
      expandButton.addActionListener(this);
      expandButton.setFont(expandButton.getFont().deriveFont(Font.BOLD));
      expandButton.setToolTipText(Res.get("ResourcesExpandToolTip"));
      // Text orientation is LEFT when location is LEFT, otherwise RIGHT, while the chevron below gets the
      // opposite value.
      VTextIcon ti = new VTextIcon(expandButton, Res.get("ResourcesExpand"), location == SwingConstants.LEFT ? SwingConstants.LEFT : SwingConstants.RIGHT);

      if (this.expandIcon == null)
      {
         this.expandIcon = new ChevronIcon(location == SwingConstants.LEFT ? SwingConstants.RIGHT : SwingConstants.LEFT, expandButton);
      }

      expandButton.setIcon(new CompositeIcon(this.expandIcon, ti, SwingConstants.VERTICAL, 0, SwingConstants.CENTER));

      return expandButton;
   }

   /**
    * @return the container that will hold the tabs button for the application's contents
    */
   protected JPanel createTabButtonsPanel()
   {
      // Zero gaps so the tab buttons sit edge to edge.
      JPanel contentTabs = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      contentTabs.setOpaque(false);
      contentTabs.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
      return contentTabs;
   }

   /**
    * @return the container that will hold the contents for the application's tabs
    */
   protected JComponent createContents()
   {
      TabContentsPane tabContents = new TabContentsPane();
      tabContents.setOpaque(false);
      tabContents.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
      return tabContents;
   }

   /**
    * Adds a tab button and its content panel.
    * @param panel the content panel for the tab
    * @param icon the tab icon
    * @param label the action command and content key
    * @param toolTip the tab tool tip
    * @return the new tab button
    */
   public AbstractButton addResourceTab(JXPanel panel, Icon icon, String label, String toolTip)
   {
      AbstractButton newButton = createTabButton(icon);
      newButton.setToolTipText(toolTip);
      newButton.setActionCommand(label);
      newButton.addActionListener(this);

      this.buttonBox.add(newButton);
      // The tab row appears only once there are two or more tabs; a single tab's button and the
      // row stay hidden.
      if (buttonBox.getComponentCount() > 1)
      {
         buttonBox.setVisible(true);
         Component[] tabComponents = buttonBox.getComponents();
         for (Component component : tabComponents)
         {
            component.setVisible(true);
         }
      }
      else
      {
         newButton.setVisible(false);
         buttonBox.setVisible(false);
      }
      
      this.buttonGroup.add(newButton);

      // Kept hidden until its tab is selected; TabFadeTarget.begin makes it visible.
      panel.setVisible(false);

      // add the content to the second level tabs
      this.contents.add(panel, label);

      return newButton;
   }

   /**
    * Accepting a null icon will add a 16bx16b empty icon
    * @param icon
    */
   public static JToggleButton createTabButton(Icon icon)
   {
      // A null icon becomes a 16 by 16 empty icon, so every tab has the same minimum size.
      if (icon == null)
         icon = new EmptyIcon(16,16);

      JToggleButton newButton = new JToggleButton(icon);
      newButton.setFocusPainted(false);
      newButton.setMargin(new Insets(2,4,2,4));

      // mac is not well behaved
      if (Utility.isMacOS())
      {
         newButton.setMargin(new Insets(0, 0, 0, 0));
         Insets insets = newButton.getInsets();
         // Margin is zeroed, the resulting insets are read, then each is negated and the wanted
         // padding added, so total insets come out 2,4,2,4. For example, top inset 5 gives margin
         // -3 and a total of 2.
         newButton.setMargin(new Insets(-insets.top+2, -insets.left+4, -insets.bottom+2, -insets.right+4));
      }
      newButton.setContentAreaFilled(false);
      // No border by default; highlightThisTab paints it while hovered, except on Windows.
      newButton.setBorderPainted(false);

      newButton.addMouseListener(new MouseAdapter()
         {
            @Override
            public final void mouseEntered(MouseEvent e)
            {
               AbstractButton button = (AbstractButton) e.getSource();
               highlightThisTab(button, true);
            }
            @Override
            public final void mouseExited(MouseEvent e)
            {
               AbstractButton button = (AbstractButton) e.getSource();
               // The selected tab keeps its highlight when the mouse leaves.
               if (button.isSelected())
                  return;
               highlightThisTab(button, false);
            }
       });

      return newButton;
   }

   /**
    * Default loads the tab specified by the input parameter.
    * @param whichTab
    */
   public void setSelectedTab(int whichTab)
   {
      // An index outside the tab count throws; doClick fires actionPerformed and thus
      // GALLERY_CHANGED.
      AbstractButton btn = (AbstractButton)buttonBox.getComponent(whichTab);
      btn.doClick();
      // Highlight after doClick, because actionPerformed unhighlights the previously selected
      // button, which is this same button when it is clicked again.
      highlightTab(btn, true);
   }

   /**
    * Get the index of the selected tab.  There can be only one so stop checking at the first selected one found.
    * If the returned index is -1 there are no tabs selected.
    *
    * @return The index of the selected tab
    */
   public int getSelectedTab()
   {
      int selectedTab = -1;

      // Only one button is selected at a time, so the first match is returned; -1 means none.
      for (int i=0, count = buttonBox.getComponentCount(); i < count; ++i)
      {
         AbstractButton btn = (AbstractButton)buttonBox.getComponent(i);
         if (btn.isSelected())
         {
            selectedTab = i;
            break;
         }
      }
      return selectedTab;
   }

   /**
    * @return the preferred width
    */
   public int getPreferredTabsWidth()
   {
      return this.resourceTabs.getPreferredSize().width;
   }

   /**
    * @param resourcesTab
    * @param highlight
    */
   protected void highlightTab(AbstractButton resourcesTab, boolean highlight)
   {
      highlightThisTab(resourcesTab, highlight);
   }


   /**
    * @param button
    * @param highlight
    */
   public static void highlightThisTab(AbstractButton button, boolean highlight)
   {
      // On Windows only opacity is set, whatever the highlight flag.
      if (Utility.isWindowsOS())
      {
         button.setOpaque(false);
      }
      else
      {
         button.setBorderPainted(highlight);
      }
   }

   /**
    * @return false
    */
   @Override
   public boolean isOpaque()
   {
      // Never opaque, so whatever lies behind shows through around the painted panel.
      return false;
   }

   /**
    * @param g Graphics context
    */
   @Override
   public void paintComponent(Graphics g)
   {
      // make sure the tab buttons are showing before trying to determine their location
      super.paintComponent(g);
      // getLocationOnScreen throws while the component is not showing, so the separator is drawn
      // only then.
      if (this.buttonBox.isShowing())
      {
         // determine it's position
         paintTabsPanelSeparator(g);
      }

   }

   /**
    * @param g Graphics context
    */
   protected void paintTabsPanelSeparator(Graphics g)
   {
      Graphics2D g2 = (Graphics2D)g;

      g2.setColor(Utility.isWindowsOS() ? this.tabsSeparatorColor : this.tabsSeparatorColorMac);

      // Going through screen coordinates handles buttonBox nested several containers below this
      // panel.
      Point p = this.buttonBox.getLocationOnScreen();
      // convert to conform to ancestor
      SwingUtilities.convertPointFromScreen(p, this);

      int lineOffset = Utility.isMacOS() ? 0 : 2;
      // Line sits lineOffset pixels above the bottom of the tab row. For example, y 23 and height
      // 24 give y 45, or 47 on Mac.
      p.translate(0, this.buttonBox.getHeight()-lineOffset);
      Line2D.Float hbs = new Line2D.Float();
      // stop a little short of the right edge
      hbs.setLine(0, p.y, getWidth()-3, p.y);
      g2.draw(hbs);

   }


   /**
    * @param preferredSize
    */
   @Override
   public void setPreferredSize(Dimension preferredSize)
   {
      // Redirected to the inner panel; this panel's own size then comes from its X-axis layout.
      this.resourcesPanel.setPreferredSize(preferredSize);
   }

   /* (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent ae)
   {
      // handle expand button action
      if (ae.getActionCommand().contentEquals(EXPAND_COMMAND))
      {
         // expand (animated)
         this.expandBox.setVisible(false);
         // Hide the vertical expander first, then run the pane's own toggle action with no event
         // to animate it open.
         AbstractAction toggleAction = (AbstractAction)collapsiblePane.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
         toggleAction.actionPerformed(null);
         return;
      }

      // tabs button selected
      if (ae.getSource() instanceof AbstractButton)
      {
         // currentSelection is -1 before any tab was chosen.
         if (currentSelection >= 0)
         {
            AbstractButton btn = (AbstractButton)this.buttonBox.getComponent(currentSelection);
            this.highlightTab(btn, false);
         }

         // send out the property change when a button is pressed
         int index = this.getIndexForButton((AbstractButton)ae.getSource());
         // PropertyChangeSupport drops events whose old and new values are equal, so clicking the
         // already selected tab starts no fade. On the first selection the old value is -1.
         this.firePropertyChange(GALLERY_CHANGED, this.currentSelection, index);

         // Stays -1 if the source button is not in buttonBox.
         this.currentSelection = index;
      }
   }

   /**
    * Toggle the resources panel between collapsed (hidden) and expanded (visible).
    */
   public void togglePane()
   {
      // Changes visibility, not collapsed state, and stores it under ShowGallery for
      // adjustPanelForPrefs.
      boolean visible = ! this.collapsiblePane.isVisible();
      Prefs.getInstance().setProperty("ShowGallery", Boolean.valueOf(visible).toString());
      this.collapsiblePane.setVisible(visible);
   }
   /**
    * @param button
    * @return the index
    */
   protected int getIndexForButton(AbstractButton button)
   {
      int buttonIndex = -1;

      for (int i=0; i < this.buttonBox.getComponentCount(); ++i)
      {
         AbstractButton btn = (AbstractButton)this.buttonBox.getComponent(i);
         if (btn.equals(button))
         {
            buttonIndex = i;
            break;
         }
      }
      return buttonIndex;
   }



   /**
    * TitleAreaMouseInputAdapter handles the mouse move and mouse action that identifies the title for collapse/expand.
    */
   public class TitleAreaMouseInputAdapter extends MouseInputAdapter
   {
      private ResourcesPanel owner = ResourcesPanel.this;

      protected TitleAreaMouseInputAdapter()
      {
         super();
      }


      /**
       *
       * @param e MouseEvent
       */
      @Override
      public void mouseClicked( MouseEvent e)
      {
         // The expand button's click is handled by actionPerformed. Title clicks hide the tabs
         // before collapsing so they are not shown during the animation; they return on
         // "expanded".
         if (e.getSource() != owner.expandButton)
         {
            owner.resourceTabs.setVisible(false);

            // animate
            AbstractAction toggleAction = (AbstractAction)owner.collapsiblePane.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
            toggleAction.actionPerformed(null);
         }
      }

      /**
       *
       * @param e
       */
      @Override
      public void mouseEntered(MouseEvent e)
      {
         // this allows the same listener to be used for both the collapsed (vertical) and expanded (horizontal) buttons
         if (!owner.collapsiblePane.isCollapsed())
         {
            owner.titleLabel.setForeground(owner.titleOver);
            if (owner.collapseIcon instanceof ChevronIcon)
            {
               ((ChevronIcon) owner.collapseIcon).setHover(true);
            }
            owner.titleLabel.repaint();

            owner.titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         }
         else
         {
            if (owner.expandIcon instanceof ChevronIcon)
            {
               ((ChevronIcon) owner.expandIcon).setHover(true);
            }
            owner.expandButton.repaint();

            owner.expandButton.setCursor((Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)));
         }
        }

      /**
       *
       * @param e
       */
      @Override
      public void mouseExited(MouseEvent e)
      {
         if (!owner.collapsiblePane.isCollapsed())
         {
            owner.titleLabel.setForeground(owner.titleForeground);
            if (owner.collapseIcon instanceof ChevronIcon)
            {
               ((ChevronIcon) owner.collapseIcon).setHover(false);
            }
            owner.titleLabel.repaint();
            owner.titleLabel.setCursor(Cursor.getDefaultCursor());
         }
         else
         {
            if (owner.expandIcon instanceof ChevronIcon)
            {
               ((ChevronIcon) owner.expandIcon).setHover(false);
            }
            owner.expandButton.repaint();
            owner.expandButton.setCursor(Cursor.getDefaultCursor());
        }
      }
   }

   /**
    * Listen for collapsible pane property changes
    */
   public class ResourcePanelPropertyChangeListener implements PropertyChangeListener
    {
       private ResourcesPanel owner = ResourcesPanel.this;

       @Override
       public void propertyChange(PropertyChangeEvent evt)
       {
          // Only the end states are handled; intermediate animation states just fall through to
          // the focus request.
          if (evt.getNewValue() == "expanded")
          {
             owner.resourceTabs.setVisible(true);
             // set the hide preference to false
             Prefs.getInstance().setProperty("HidePhotoPanel", Boolean.toString(false));
          }
          if (evt.getNewValue() == "collapsed")
          {
             owner.expandBox.setVisible(true);
             // set the hide preference to true
             Prefs.getInstance().setProperty("HidePhotoPanel", Boolean.toString(true));
          }

          // Focus returns to the main frame after every animation state change when it exists.
          if (Builder.mainDialog != null)
            Builder.mainDialog.getFrame().requestFocus();
       }
   }

    /**
     * Container of all possible content panels (gallery).  Only one is ever made visible.
     */
    final class TabContentsPane extends JLayeredPane implements PropertyChangeListener
    {
       private ResourcesPanel owner = ResourcesPanel.this;
       private Animator animator = new Animator(500, new TabFadeTarget());
       private int fromIndex;
       private int toIndex;

       public TabContentsPane()
       {
          super();
          // The first 20% of the 500 ms speeds up and the last 40% slows down; the two fractions
          // must add to at most 1.
          this.animator.setAcceleration(.2f);
          this.animator.setDeceleration(.4f);
       }

       @Override
       public final void add(Component comp, Object constraints)
       {
           if (constraints instanceof String)
           {
               // each panel goes in the layer matching its tab button's index
               int layerLocation = this.owner.buttonBox.getComponentCount()-1;
               super.add(comp, Integer.valueOf(layerLocation));
           }
           else
               throw new IllegalArgumentException("unknown constraint");
       }

       /**
        *
        * @param evt
        *
        * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
        */
       @Override
       public final void propertyChange(PropertyChangeEvent evt)
       {
          if (evt.getPropertyName().contentEquals(ResourcesPanel.GALLERY_CHANGED))
          {
             this.fromIndex = (Integer)evt.getOldValue();
             this.toIndex = (Integer)evt.getNewValue();

             // A new selection restarts the fade from the start; begin rereads the indexes.
             if(this.animator.isRunning())
                this.animator.stop();
             this.animator.start();
          }
       }

       /**
        *
        * @see java.awt.Container#doLayout()
        */
       @Override
       public final void doLayout()
       {
           synchronized (getTreeLock())
           {
               int width = getWidth();
               int height = getHeight();

               for (Component component : getComponents())
               {
                   // Every layer fills the whole pane; panels stack, and alpha and visibility pick
                   // which shows.
                   component.setBounds(0, 0, width, height);
               }
           }
       }

       /**
        * TabFadeTarget handles the animation for swapping the gallery tabs contents
        */
       final class TabFadeTarget extends TimingTargetAdapter
       {
          private TabContentsPane contentsPane = TabContentsPane.this;
          private JXPanel fadingOutPanel;
          private JXPanel fadingInPanel;
          /**
           *
           * @param fraction
           */
          public final void timingEvent(float fraction)
          {
             // fraction runs from 0 to 1 over the fade.
             this.fadingInPanel.setAlpha(fraction);
             // could be no pane in view yet
             if (this.fadingOutPanel != null)
                this.fadingOutPanel.setAlpha(1.0f-fraction);
          }

          public final void begin()
          {
             // fromIndex is -1 on the first selection, so there is nothing to fade out.
             if (this.contentsPane.fromIndex >= 0)
             {
                // Assumes each layer holds exactly one panel; an empty layer makes index 0 throw.
                this.fadingOutPanel = (JXPanel) this.contentsPane.getComponentsInLayer(this.contentsPane.fromIndex)[0];
                this.fadingOutPanel.setAlpha(1.0f);
             }

             this.fadingInPanel = (JXPanel) this.contentsPane.getComponentsInLayer(this.contentsPane.toIndex)[0];
             this.fadingInPanel.setAlpha(0.0f);
             this.fadingInPanel.setVisible(true);

          }
          public final void end()
          {
             // hide the panel that faded out, if any
             if(this.fadingOutPanel != null)
                this.fadingOutPanel.setVisible(false);
          }
       }
    }

} // end of class
