package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.SpannerObject;
import com.gallarel.util.ErrorHandler;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

/**
 * Objects can span two pages when used to bridge the gap between two pages.
 * This is done by creating a SpannerObject on the second page that 
 * links to the object on the first page.
 * 
 */
public class SetObjectToSpan extends ApplicationAction
{
    /**
     * Constructor.
     */
    public SetObjectToSpan()
    {
        // The name is used as-is; it is not looked up through Res like the other actions' names.
        super("Span Pages");
    }

    @Override
    public int doAction()
    {
        // The event source must be a JCheckBoxMenuItem; its checked state decides whether spanning
        // is turned on or off.
        JCheckBoxMenuItem cb = (JCheckBoxMenuItem)event.getSource();
        PageObject o = Builder.mainDialog.getCanvas().getSelectedObject();
        doSpanning(o, cb.isSelected());
        return 0;
    }
    
    /**
     * Turn on/off the property that sets the object to span two pages spreads.
     * @param o - object to work on.
     * @param bSetSpan - true to set the spanning on.
     */
    public void doSpanning(PageObject o, boolean bSetSpan)
    {
        // A selected spanner stands in for its original, so the spanning property is always read
        // and changed on the object on the first page.
        if(o instanceof SpannerObject)
        {
            SpannerObject so = (SpannerObject)o;
            o = so.getLinkedObject();
        }
        Project project = Builder.mainDialog.getCommander().project;
        ProjectComponent[] s = Builder.mainDialog.getCanvas().getPageSpread();
        ProjectComponent thisPage = o.getParentComponent();
        // The other page is whichever slot of the spread does not hold this object's page; it is
        // null when the spread shows only one page.
        ProjectComponent otherPage = s[0] == thisPage ? s[1] : s[0];
        // A spannerId of 0 means the object is not spanning; any other value is the id shared by
        // the original and its spanner.
        int spannerId = o.getPropertyValueInt("spannerId");
        if(bSetSpan)
        {   
            // Cancel if already spanning or no other page to span to
            if(otherPage == null || spannerId != 0)
                return;
            // Create a clone and set to span to the other page
            String thisPageId = project.generateUniquePageId();
            // A generated id of "0" would be read as "not spanning", so one more id is drawn in
            // that case.
            if("0".equals(thisPageId))
                thisPageId = project.generateUniquePageId();
            // Page ids must be numeric strings, or parsing throws NumberFormatException.
            int thisPageIdInt = Integer.parseInt(thisPageId);
            SpannerObject sp = new SpannerObject(otherPage, o);
            otherPage.addPageObject(sp);
            // The spanner and the original get the same id; the removal branch finds the spanner
            // on the other page by matching this value.
            sp.setPropertyValueInt("spannerId", thisPageIdInt);
            o.setPropertyValueInt("spannerId", thisPageIdInt);
            try
            {
                // If init fails, the error is reported, but the spanner stays on the other page
                // and is still selected.
                sp.init(Builder.mainDialog.getCanvas());
            }
            catch(Throwable e)
            {
                ErrorHandler.handleError(e, "Error linking to spanning page.");
            }
            sp.setSelected(true);           
        }
        else
        {
            // If spanner clone exists, then remove it
            if(otherPage != null)
            {
                List pageObjects = otherPage.getPageObjects();
                // The loop breaks right after removePageObject, so the index shift caused by the
                // removal is never reached.
                for(int i = 0; i < pageObjects.size(); i++)
                {
                    PageObject po = (PageObject) pageObjects.get(i);
                    if(po.getPropertyValueInt("spannerId") == spannerId)
                    {
                        // The spanner's listeners are detached before it leaves the page, so it no
                        // longer reacts to changes.
                        PropertyChangeListener[] listeners = po.getPropertyChangeListeners();
                        for(PropertyChangeListener pl: listeners)
                        {
                            po.removePropertyChangeListener(pl);
                        }
                        po.setSelected(false);
                        otherPage.removePageObject(i);
                        break;
                    }
                }
            }
            // Remove the spanner property and the listeners from the current object
            o.removeProperty("spannerId");
            // Every listener on the original is removed, not only the ones the spanner added.
            PropertyChangeListener[] listeners = o.getPropertyChangeListeners();
            for(PropertyChangeListener pl: listeners)
            {
                o.removePropertyChangeListener(pl);
            }
        }
        // With no other page, only the current canvas is re-rendered and the project is still
        // marked dirty.
        if(otherPage != null)
            otherPage.redraw = true;
        Builder.mainDialog.setProjectDirty();
        Builder.mainDialog.getCanvas().render();
    }
 }
