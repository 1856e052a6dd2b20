/*
 * Builds the album editing sidebar: a scrollable stack of collapsible SwingX task panes, one per
 * tool panel, styled through global UIManager keys that the constructor sets before any pane
 * exists. Each tool panel is also stored in an inherited field so the base class can reach it.
 * When an item is added to the album, onObjectAdded opens the pane matching its model type and
 * then passes the item to the base class. collapseOtherPanes and expandMusicPane let other classes
 * change which panes are open.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.Application;
import com.gallarel.framework.BaseEditPanel;
import com.gallarel.framework.ui.ccControls.CalendarControls;
import com.gallarel.textart.ui.AudioOptionsPanel;
import com.gallarel.textart.ui.BackgroundPanel;
import com.gallarel.textart.ui.CheckAlbumPanel;
import com.gallarel.textart.ui.ImageEditPanel;
import com.gallarel.textart.ui.ImageEditToolbar;
import com.gallarel.textart.ui.ImageOptionsPanel;
import com.gallarel.textart.ui.LinkPanel;
import com.gallarel.textart.ui.PaintToolsPanel;
import com.gallarel.textart.ui.PhotoBoxPanel;
import com.gallarel.textart.ui.SharePanel;
import com.gallarel.textart.ui.ShapeToolsPanel;
import com.gallarel.textart.ui.TextArtEditorPanel;
import com.gallarel.textart.ui.TextPanel;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.slideshow.TextArtSettings;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;
import org.jdesktop.swingx.plaf.macosx.MacOSXLookAndFeelAddons;

/**
 * Panel that displays the collapsible panes for each resource category.
 *
 */
public class AlbumEditPanel extends BaseEditPanel {

	private JXTaskPane photosPane;					// Task panel for photo tools
	private JXTaskPane embellishmentsPane;			// Task panel for embellishments
	private JXTaskPane textPane;					// Task panel with text tools
	private JXTaskPane textArtPane;					// Task panel for text art
	private JXTaskPane shapesPane;					// Task panel for shape tools
	private JXTaskPane stampsPane;					// Task panel for stamps
	private JXTaskPane musicPane;					// Task panel with music tools
	private JXTaskPane linkPane;					// Task panel for links
	
	JXTaskPaneContainer taskPaneContainer;			// The container that holds the task panes
	
    // UI Resources
	@InjectedResource(key = "AlbumEditPanel.containerBackground")
	private Color containerBackground;
	@InjectedResource(key = "AlbumEditPanel.titleForeground")
	private Color titleForeground;
	@InjectedResource(key = "AlbumEditPanel.titleOver")
	private Color titleOver;
	@InjectedResource(key = "AlbumEditPanel.titleBackgroundGradientStart")
	private Color titleBackgroundGradientStart;
	@InjectedResource(key = "AlbumEditPanel.titleBackgroundGradientEnd")
	private Color titleBackgroundGradientEnd;
	@InjectedResource(key = "AlbumEditPanel.panelBackground")
	private Color panelBackground;
	
    private Application app;

    /**
     * Construction order matters: resources are injected, then UIManager keys are set, and only
     * then are panes created, because createTaskPane reads TaskPane.borderColor from UIManager and
     * each new JXTaskPane takes its styling keys when it is built. Any exception stops
     * construction where it happens and goes to ErrorReporter, so panes built after that point
     * stay null.
     */
    public AlbumEditPanel(Application application) {
    	app = application;
    	try {
			// Fills the @InjectedResource color fields; until this runs they are null, and the
			// UIManager puts below would store nulls.
			ResourceInjector.get().inject(this);

    		setLayout(new BorderLayout());
	    	setOpaque(false);
	        
			LookAndFeelAddons.getAddon();
			// The keys put below follow setAddon, so for any key the addon also defines, these
			// values are the ones in place when the panes are created.
			LookAndFeelAddons.setAddon(MacOSXLookAndFeelAddons.class);
			
	        // UIManager entries are global, so these values also style task panes made elsewhere,
	        // such as the folder pane in DirectoryPanel, which reads TaskPane.borderColor.
	        UIManager.put("TaskPaneContainer.background", containerBackground);
			UIManager.put("TaskPaneContainer.useGradient", Boolean.FALSE);
	        UIManager.put("TaskPane.titleForeground", titleForeground);
	        UIManager.put("TaskPane.titleOver", titleOver);
	        UIManager.put("TaskPane.titleBackgroundGradientStart", titleBackgroundGradientStart);
	        UIManager.put("TaskPane.titleBackgroundGradientEnd", titleBackgroundGradientEnd);
	        UIManager.put("TaskPane.background", panelBackground);
			UIManager.put("TaskPane.borderColor", new Color(0x96, 0x81, 0x91));
			// Font.decode parses the name-style-size string into Arial, plain, 12 points; wrapping
			// it in FontUIResource marks it as a look-and-feel default rather than a font set by
			// the application.
			Font font = Font.decode("Arial-PLAIN-12"); 
			UIManager.put("TaskPane.font", new FontUIResource(font));
			
	        taskPaneContainer = new JXTaskPaneContainer();
	        // Transparent so the scroll pane behind shows through; the empty border leaves 2
	        // pixels on the left and right.
	        taskPaneContainer.setOpaque(false);
	        taskPaneContainer.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
	        ((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
	        
	        // Panes appear top to bottom in the order they are added. Each tool panel is also
	        // assigned to an inherited field, and the text panel to two of them, textPanel and
	        // textInterface.
	        BackgroundPanel backgrounds = new BackgroundPanel(); // Background tools
	        backgroundPanel = backgrounds;
	        taskPaneContainer.add(createTaskPane(Messages.getString("EditPanel_BackgroundsTab"), "/images/backgrounds.png", backgrounds));
	        ImageOptionsPanel photoOptions = new ImageOptionsPanel();
	        imageOptionsPanel = photoOptions;
	        taskPaneContainer.add(photosPane = createTaskPane(Messages.getString("EditPanel_PhotosTab"), "/images/editphoto.png", photoOptions));
	        TextPanel text = new TextPanel();
	        textPanel = text;
	        textInterface = text;
	        taskPaneContainer.add(textPane = createTaskPane(Messages.getString("EditPanel_TextTab"), "/images/titlesjournaling.png", text));
	        // The chained assignment stores one editor in both textArtEditorPanel and
	        // textArtControls.
	        textArtEditorPanel = textArtControls = new TextArtEditorPanel(app, new TextArtSettings());
	        taskPaneContainer.add(textArtPane = createTaskPane(Messages.getString("TextArt.controlTitle"), "/images/textArt.png", textArtEditorPanel));
	        ImageEditPanel embellishments = new ImageEditPanel();
	        imageEditPanel = embellishments;
	        taskPaneContainer.add(embellishmentsPane = createTaskPane(Messages.getString("EditPanel_EmbellishmentsTab"), "/images/embellishments.png", embellishments));
	        ShapeToolsPanel shapes = new ShapeToolsPanel();
	        shapeToolsPanel = shapes;
	        taskPaneContainer.add(shapesPane = createTaskPane(Messages.getString("EditPanel_ShapesTab"), "/images/shapes.png", shapes));
	        CalendarControls calendars = new CalendarControls();
	        calendarInterface = calendars;
	        // A null icon path makes createTaskPane skip the icon, as for the calendar and paint
	        // panes.
	        taskPaneContainer.add(createTaskPane(Messages.getString("EditPanel_CalendarTab"), null, calendars));
	        PaintToolsPanel paint = new PaintToolsPanel();
	        paintInterface = paint;
	        taskPaneContainer.add(createTaskPane(Messages.getString("EditPanel_PaintTab"), null, paint));
	        ImageEditToolbar stamps = new ImageEditToolbar();
	        imageEditToolbar = stamps;
	        // The stamps pane is built and kept in stampsPane but not added to the container, so
	        // collapseOtherPanes never reaches it.
	        stampsPane = createTaskPane(Messages.getString("EditPanel_StampsTab"), "/images/embellishments.png", stamps);
	        LinkPanel links = new LinkPanel();
	        linkPanel = links;
	        taskPaneContainer.add(linkPane = createTaskPane(Messages.getString("EditPanel_LinkTab"), "/images/videomultimedia.png", links));
	        AudioOptionsPanel music = new AudioOptionsPanel();
	        audioOptionsPanel = music;
	        taskPaneContainer.add(musicPane = createTaskPane(Messages.getString("EditPanel_MusicTab"), "/images/musicnarration.png", music));
	        // The photo box panel gets no task pane of its own.
	        photoBoxPanel = new PhotoBoxPanel();
	        
	        CheckAlbumPanel checkAlbum = new CheckAlbumPanel();
	        checkAlbumPanel = checkAlbum;
	        taskPaneContainer.add(createTaskPane(Messages.getString("EditPanel_CheckAlbumTab"), "/images/checkalbum.png", checkAlbum));
	        SharePanel share = new SharePanel();
	        sharePanel = share;
	        taskPaneContainer.add(createTaskPane(Messages.getString("EditPanel_ShareAlbumTab"), "/images/sharealbum.png", share));

	        // wrap the task pane container in a scroll pane
	        StyleFactory.getInstance();
	        // The border gives 2 pixels on top, none at the bottom and 1 on each side.
	        JScrollPane scroll = StyleFactory.createScrollPane(taskPaneContainer);
	        scroll.setBorder(BorderFactory.createEmptyBorder(2, 1, 0, 1));
	        add(scroll, BorderLayout.CENTER);
        
    	}
    	catch (Exception ex) {
    		// Failures are reported rather than thrown, so the caller still gets a panel, possibly
    		// with only some panes.
    		ErrorReporter.report(ex);
    	}
    }
    
    /**
     * Recursively shows or hides every JButton under the container. JButton is tested first
     * because a JButton is itself a Container; a matched button is not searched further, while
     * other containers are walked down to any depth.
     */
    final void setChildButtonsVisible(Container container, boolean z)
    {
    	for (Component component : container.getComponents()) {
            if(component instanceof JButton)
	                component.setVisible(z);
            else if(component instanceof Container)
                setChildButtonsVisible((Container)component, z);
    	}
    }

    /**
     * Creates a stylized and configured <code>JXTaskPane</code> instance for the
     * specified parameters.
     * 
     * @return A <code>JXTaskPane</code> instance containing the specified panel.
     * 
     * @param title The title of the pane.
     * @param iconPath The resource path of the icon, or <code>null</code> for none.
     * @param jpanel    The <code>JPanel</code> instance to use as the content pane.
     */
    private JXTaskPane createTaskPane(String title, String iconPath, JPanel jpanel)
    {
        JXTaskPane taskpane = new JXTaskPane();
        taskpane.setOpaque(false);
        // TaskPaneScrollListener is told of each change to the pane's animationState property and
        // gets this panel as its owner.
        taskpane.addPropertyChangeListener("animationState", 
                								new TaskPaneScrollListener(this));
        taskpane.setFocusable(false);
        taskpane.setTitle(title);
        if(iconPath != null) {
            // getResource returns null for a missing path, so iconPath must name an existing classpath
            // resource.
            ImageIcon imageicon = new ImageIcon(getClass().getResource(iconPath));
            taskpane.setIcon(imageicon);
        }
        // Every pane starts collapsed; onObjectAdded, expandMusicPane and collapseOtherPanes
        // change that later.
        taskpane.setCollapsed(true);
        // The content pane gets a BorderLayout with no border, so the wrapper JXPanel alone
        // supplies the painted background and the matte border.
        JComponent jcomponent = (JComponent)taskpane.getContentPane();
        jcomponent.setLayout(new BorderLayout());
        jcomponent.setBorder(BorderFactory.createEmptyBorder());
        // A null panel yields a pane with only its title and icon.
        if(jpanel != null) {
            jpanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            JXPanel jxpanel = new JXPanel(new GridBagLayout());
            jxpanel.setBackgroundPainter(StyleFactory.getInstance().createControlPanelPainter());
            // The matte border draws the left, right and bottom edges only (0 on top), so the
            // pane's title bar forms the top edge; its color is the TaskPane.borderColor set in
            // the constructor.
            jxpanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, 
            		UIManager.getColor("TaskPane.borderColor")));
            GridBagConstraints gridbagconstraints = new GridBagConstraints();
            // The panel fills the full width at its preferred height, and weightx 1.0 gives it all
            // extra width.
            gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints.weightx = 1.0D;
            jxpanel.add(jpanel, gridbagconstraints);
            jcomponent.add(jxpanel, BorderLayout.CENTER);
        }
        return taskpane;
    }

    /**
     * Ensures that the panel is expanded that is associated with the specified
     * media object type.
     * 
     * @param mediaitem The {@link PageObject} instance being added to the album.
     */
    @Override
    public final void onObjectAdded(PageObject mediaitem)
    {
        // Tests run top to bottom and the first match wins, so TextArtObject is checked before
        // TextObject: a text-art item opens the text-art pane even if it is also a TextObject.
        // Each branch expands only a collapsed pane and leaves the others as they are.
        if(mediaitem instanceof TextArtObject) {
            if(textArtPane.isCollapsed())
                textArtPane.setCollapsed(false);
        }else if(mediaitem instanceof TextObject) {
            if(textPane.isCollapsed())
                textPane.setCollapsed(false);
        }else if(mediaitem instanceof ImageObject) {
            if(photosPane.isCollapsed())
                photosPane.setCollapsed(false);
        }else if(mediaitem instanceof EmbellishObject) {
            if(embellishmentsPane.isCollapsed())
                embellishmentsPane.setCollapsed(false);
        }else if(mediaitem instanceof LinkObject) {
            if(linkPane.isCollapsed())
                linkPane.setCollapsed(false);
        }else if(mediaitem instanceof ShapeObject) {
            if(shapesPane.isCollapsed())
                shapesPane.setCollapsed(false);
        }else if(mediaitem instanceof StampObject) {
            if(stampsPane.isCollapsed())
                stampsPane.setCollapsed(false);
        }else
            onUnhandledObject();
        // Runs for every item, matched or not, after any pane is opened.
        super.onObjectAdded(mediaitem);
    }
    
    /**
     * Called from CursorHoverListener when the header is clicked with an album open; does nothing
     * if the pane is already expanded.
     */
    public final void expandMusicPane() 
    {
    	if (musicPane.isCollapsed()) {
    		musicPane.setCollapsed(false);
    	}
    }
    
    /**
     * Collapses every task pane in the container except the specified one.
     */
    final void collapseOtherPanes(JXTaskPane expandedPane)
    {
        // Every child of the container is a JXTaskPane made by createTaskPane, so the cast holds.
        // Passing null collapses all of them; the stamps pane, being outside the container, is
        // left alone.
        for (Component component : taskPaneContainer.getComponents()) {
            if (component != expandedPane) {
                ((JXTaskPane) component).setCollapsed(true);
            }
        }
    }
    
    static {
    	Logger.getLogger(AlbumEditPanel.class);
    }
}
