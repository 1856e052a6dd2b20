/*
 * Builds HTML supply lists of the non-text objects placed on pages and shows them in a printable
 * HTML dialog. Both public entry points start from the node selected in the project tree and do
 * nothing when no node is selected. The project-wide one lists each page under the selected
 * component, while the page one lists a single page. Both rely on doGetPageInfoList(page), which
 * groups a page's objects into five fixed types and returns an empty string when none of them
 * occur.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Display a list of objects, other than text, that were used in the project.
 *
 */
public class SupplyListAction extends ApplicationAction
{
    public SupplyListAction()
    {
        super(Res.get("Item_SupplyList"));        
        putValue(SHORT_DESCRIPTION, Res.get("TT_supplyList"));        
    }

    @Override
    public int doAction()
    {
        doGetProjectInfoList();
        return 0;
    }
    
    /**
     * Gather the objects used on the project's pages and display them in a popup panel.
     */
    public void doGetProjectInfoList()
    {
        MainDialog mainDialog = Builder.mainDialog;
        Project project = mainDialog.getCommander().getProject();
        ProjTreeNode node = mainDialog.getProjTree().getSelectedNode();
        if(node != null)
        {
            ProjectComponent component = node.getNodeComponent();
            // A selected page is replaced by its parent so that all its sibling pages are listed;
            // any other selection lists its own subcomponents.
            if(component instanceof Page)
                component = component.getParent();
            StringBuilder sb = new StringBuilder(""); 
            String projTitle = project.getPropertyValue("title");
            sb.append("<html><title>").append("Project: ").append(projTitle).append("</title>");
            sb.append("<body>");
            List pages = component.getSubComponents();
            for (Iterator it = pages.iterator(); it.hasNext();)
            {
                ProjectComponent page = (ProjectComponent)it.next();
                String supplyListInfo = doGetPageInfoList(page);
                // Pages with no listed objects get no heading at all, so empty pages drop out of
                // the report.
                if(supplyListInfo.length() > 0)
                {
                	sb.append(Utility.buildString(Res.get("dialog.supplylist.pagename"), page.getName()));
                    sb.append(supplyListInfo);
                }
            }
            sb.append("</body></html>");
            PrintHtmlDialog pd = new PrintHtmlDialog(mainDialog.getFrame());
            pd.setHtmlText(sb.toString());
            pd.setTitle(Res.get("dialog.supplylist.project.title"));
            pd.setLocationRelativeTo(mainDialog.getFrame());
            pd.setVisible(true);
        }
    }


    
    /**
     * Gather the objects used on the page and display them in a popup panel.
     */
    public void doGetPageInfoList()
    {
        MainDialog mainDialog = Builder.mainDialog;
        Project project = mainDialog.getCommander().getProject();
        ProjTreeNode node = mainDialog.getProjTree().getSelectedNode();
        if(node != null)
        {
            ProjectComponent component = node.getNodeComponent();
            // Use the slide show page if a category is selected in the tree
            if(component instanceof Category)
                component = mainDialog.getCanvas().getSlideShowPage((Category)component);
            StringBuilder sb = new StringBuilder(""); 
            String projTitle = project.getPropertyValue("title");
            sb.append("<html><title>").append(Res.get("Common.Project")).append(": ").append(projTitle);
            sb.append(" Page: ").append(component.getName()).append("</title>");
            sb.append("<body>");
            // Unlike the project list, the page body is added even when empty, which gives a
            // dialog with only the title.
            String supplyListInfo = doGetPageInfoList(component);
            sb.append(supplyListInfo);
            sb.append("</body></html>");
            PrintHtmlDialog pd = new PrintHtmlDialog(mainDialog.getFrame());
            pd.setHtmlText(sb.toString());
            pd.setTitle(Res.get("dialog.supplylist.page.title"));
            pd.setLocationRelativeTo(mainDialog.getFrame());
            pd.setVisible(true);
        }
    }

    /**
     * Shows information for objects found on a single page.
     * @param page page to list
     * @return HTML listing of the objects on the page
     */
    public String doGetPageInfoList(ProjectComponent page)
    {
        StringBuilder sb = new StringBuilder(""); 
        // Object types and their headings are matched by array position.
        Class[] objs = {BackgroundObject.class,
                        EmbellishObject.class,
                        StampObject.class,
                        ShapeObject.class,
                        ImageObject.class,
                        };
        // Must stay the same length and order as objs, since the loop below indexes both arrays
        // with the same counter and takes its bound from this one.
        String[] objNames = {                      
                            "Background", 
                            Res.get("EmbellishObs"), // Embellishments 
                            Res.get("StampObs"), // Stamps
                            Res.get("ShapeObs"), // Shapes
                            Res.get("ImageObs"), // Images
                            };

        String desc;
        // One list is reused for every type: it is cleared after each type that produced entries,
        // and an empty list needs no clearing.
        ArrayList objList = new ArrayList();
        for(int i=0, mx = objNames.length; i < mx; i++)
        {
            page.getObjectsOfType(objs[i], objList);
            if(!objList.isEmpty())
            {
                // For example, a page with two stamps, one of which has an empty toString, yields
                // the bold stamps heading, one indented line and a closing blank line; the heading
                // stays even if every description is empty.
                sb.append("<b>");
                sb.append(objNames[i]);
                sb.append("</b><br>");
                for (Iterator it = objList.iterator(); it.hasNext();)
                {
                    PageObject obj = (PageObject) it.next();
                    desc = obj.toString();
                    // Objects with an empty description are left out, but they still count toward
                    // showing the heading.
                    if(desc.length() > 0)
                    {
                        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                        sb.append(desc);
                        sb.append("<br>");
                    }
                }
                // A blank line separates each type's block from the next.
                sb.append("<br>");
                objList.clear();
            }
        }
        // Empty when none of the five types occur on the page, which the project list uses to skip
        // that page.
        return sb.toString();
    }
}
