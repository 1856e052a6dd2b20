/*
 * Carries a rendering notification as an EventObject that pairs its source with one EVENT kind.
 * Depending on the constructor used, it also carries either a single File or a list of thumbnail
 * files.
 */
package com.gallarel.event;

import java.io.File;
import java.util.EventObject;
import java.util.List;

public class RenderEvent extends EventObject
{
    public static enum EVENT
    {
        PAGE_STARTED,
        PAGE_FINISHED,
        THUMBNAILS_READY,
        PROJECT_STARTED,
        PROJECT_FINISHED,
        CANCELLED
    }

    /**
     * No constructor sets both file and thumbnails; the one left unset stays null, and the
     * two-argument constructor leaves both null.
     */
    private EVENT event;
    
    private List<File> thumbnails;    
    private File file;
    
	public RenderEvent(Object source, EVENT evt)
	{
		super(source);
        event = evt;
	}

    public RenderEvent(Object source, EVENT evt, File f)
    {
        super(source);
        event = evt;
        file = f;
    }
    
    public RenderEvent(Object source, EVENT evt, List<File> thms)
    {
        super(source);
        event = evt;
        thumbnails = thms;
    }
    
    public EVENT getEvent()
    {
        return event;
    }

    public List<File> getThumbnails()
    {
        return thumbnails;
    }
    
    public File getFile()
    {
        return file;
    }
}
