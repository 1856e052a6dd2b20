package com.gallarel.framework;

import com.gallarel.framework.common.embellish.EditorPanel;
import com.gallarel.framework.embellish.ProjectListener;
import com.gallarel.framework.common.embellish.SidebarPanel;
import com.gallarel.framework.embellish.TextArtControls;
import com.gallarel.framework.common.embellish.ToolbarPanel;
import com.gallarel.model.PageObject;
import com.gallarel.model.Page;

import javax.swing.JPanel;

/**
 * Implemented by the top-level view that exposes the main panel, toolbar, sidebar, editor, project
 * tree and status bar.
 */
public interface MainView
{
    /**
     * Return the main view panel.
     * @return Primary display panel
     */
    public abstract JPanel getPanel();

    public abstract void showPage(PageObject page);

    /**
     * Return the toolbar.
     * @return Toolbar
     */
    public abstract ToolbarPanel getToolbar();

    /**
     * Return the sidebar.
     * @return Sidebar
     */
    public abstract SidebarPanel getSidebar();

    /**
     * Return the editor view.
     * @return Editor
     */
    public abstract EditorPanel getEditor();

    /**
     * Return the project tree view.
     * @return Project tree
     */
    public abstract ProjectListener getTree();

    /**
     * Return the status bar control.
     * @return Status bar
     */
    public abstract TextArtControls getStatusBar();


    /**
     * Launch or reload a page section.
     * @param section Model containing the pages to edit
     */
    public abstract void setSection(Page section);

    /**
     * Activate the given media item in the page view.
     * @param item Media to activate
     */
    public abstract void setPageView(PageObject item);


}
