package com.gallarel.event;

import java.util.EventObject;

import javax.swing.filechooser.FileFilter;

/**
 * Tells the project listeners what happened to the project: opened, closed, an item added, the
 * canvas zoomed, and so on. Some events carry a path (the folder an item came from) and a file
 * filter; both are null otherwise.
 */
public class ProjectEvent extends EventObject
{
    public static enum EVENT
    {
        NEW,
        OPENED,
        CLOSED,
        CANVAS_ZOOM,
        RULER_TOGGLE,
        POPUP_TOGGLE,
        IMAGE_ADDED,
        SHAPE_ADDED,
        STAMP_ADDED,
        EMBELLISHMENT_ADDED,
        BACKGROUND_CHANGED
    }

    private EVENT event;
    private String path;
    private FileFilter filter;

    public ProjectEvent(Object source, EVENT evt, String path, FileFilter filter)
    {
        super(source);
        this.event = evt;
        this.path = path;
        this.filter = filter;
    }

    public EVENT getEvent()
    {
        return event;
    }

    public String getPath()
    {
        return path;
    }

    public FileFilter getFilter()
    {
        return filter;
    }
}
