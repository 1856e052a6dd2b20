/*
 * Spell checks the text of text objects across the whole project or the current page. doAction
 * asks for the scope through whichOption and maps it to the tree's root component or the canvas's
 * current rendering. doAction(parent) then opens a spell-check dialog, walks the component tree
 * recursively through checkComponent, re-renders the canvas and releases the dialog. Each text
 * object's content is parsed from its XML file; when the dialog reports changes, the revised
 * document is written to a new temp file that the object then points to. Cancelling in the dialog
 * stops the walk and suppresses the completion message.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.JSpellCheckDlg;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Spell check the text on the project.
 * 
 */
public class SpellCheckAction extends ApplicationAction
{
    @InjectedResource(key = "TB_spell")
    private ImageIcon largeIcon;
    @InjectedResource(key = "TB_spellPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key = "TB_spellRollover")
    private ImageIcon rolloverIcon;
    @InjectedResource(key = "MB_spell")
    private ImageIcon smallIcon;
    @InjectedResource(key = "CP_spellCheck")
    private ImageIcon extraLargeIcon;
    @InjectedResource(key = "CP_spellCheckPressed")
    private ImageIcon extraLargeIconPressed;
    @InjectedResource(key = "CP_spellCheckRollover")
    private ImageIcon extraLargeIconRollover;

    /**
     * Set only while doAction(parent) runs; checkComponent relies on it being initialized, and it
     * is cleared afterwards.
     */
    private JSpellCheckDlg spellChecker;

    public SpellCheckAction()
    {
        super(Res.get("Item_Speller"));
        ResourceInjector.get("images").inject(true, new Object[]{this});
        putValue(SHORT_DESCRIPTION, Res.get("TT_speller"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
        putValue(SMALL_ICON, smallIcon);
        putValue("ExtraLargeIconKey", extraLargeIcon);
        putValue("ExtraLargeIconKeyPressed", extraLargeIconPressed);
        putValue("ExtraLargeIconKeyRollover", extraLargeIconRollover);        
    }

    @Override
    public int doAction()
    {
        MainDialog mainDialog = Builder.mainDialog;
        ProjectComponent parent = null;
        // Option 1 is the whole project, 2 the current page and 0 a cancelled prompt; with 0,
        // parent stays null and doAction(parent) does nothing.
        int option = whichOption();
        if(option == 1)
        {
            // The project tree's root node carries the top component, so the check starts there
            // and reaches every page through subcomponents.
            ProjectComponent rootComponent = ((ProjTreeNode)mainDialog.getProjTree().getRoot().getUserObject()).getNodeComponent();
            parent = rootComponent;
        }
        else if(option == 2)
        {
            parent = mainDialog.getCanvas().getCurrentRendering();
        }
        return doAction(parent);
    }
    
    /**
     * 
     * @param parent Parent project component (eg. Project or Page)
     * @return 0 if successful
     */
    public int doAction(ProjectComponent parent)
    {
        if(parent != null)
        {
            MainDialog mainDialog = Builder.mainDialog;
            // A new dialog is created for each run and stored in the field so that the recursive
            // checkComponent calls share it.
            spellChecker = new JSpellCheckDlg(mainDialog.getFrame());
            spellChecker.initSpeller();
            boolean bComplete = checkComponent(parent);                
            // The canvas is rendered whether or not the walk finished, since text may have changed
            // before a cancel.
            mainDialog.getCanvas().render();
            spellChecker.finalize();
            spellChecker = null;                
            if(bComplete)
            {
                String task = Res.get("SpellCheckDoneMsg");
                // A Page scope gets the page-specific done message; any other component gets the
                // general one.
                if(parent instanceof Page)
                    task = Res.get("SpellCheckPageDoneMsg");
                JOptionPane.showMessageDialog(mainDialog.getFrame(), task, 
                        Res.get("SpellCheckDoneTitle"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return 0;
    }

    
    /**
     * Text may be found on:
     *      1. TextObjects
     *      2. TextArtObjects
     * 
     * @param parent Parent project component (eg. Project or Page).
     * @return true if check completed, false if canceled by user
     */
    private boolean checkComponent(ProjectComponent parent)
    {
        // Also guards both loops below, so once the user cancels, no further objects or
        // subcomponents are visited, and false propagates up through every recursive level.
        boolean bComplete = true;
        AppCommander cm = Builder.mainDialog.getCommander();
        // A locked component's own objects are skipped, but its subcomponents are still checked by
        // the loop further down.
        if(!parent.isLocked())
        {
            Project project = cm.project;
            for (Iterator it = parent.pageObjects.iterator(); it.hasNext() && bComplete;)
            {
                PageObject obj = (PageObject)it.next();
                if(obj instanceof TextObject)
                {
                    // Make sure we're not in edit mode
                    TextObject to = (TextObject)obj;
                    // Canvas editing is ended before the object's file is looked up and read.
                    if(to.isEditing())
                        to.editOnCanvas(false);
                    String filename = obj.getPropertyValue("fileName");
                    if(filename != null)
                    {
                        try
                        {
                            File f = null;
                            // Text art objects read the temp folder copy if it exists and fall
                            // back to the object folder; plain text objects use the temp folder
                            // only when marked modified. For example, once a change below sets
                            // modified, the next check of that object reads the new temp file.
                            if(obj instanceof TextArtObject)
                            {
                                f = new File(project.projUtils.getProjectTempFolder(), filename);
                                if(!f.exists())
                                    f = new File(project.projUtils.getProjectObjectFolder(), filename);
                            }
                            else
                            {
                                if(obj.modified)
                                    f = new File(project.projUtils.getProjectTempFolder(), filename);
                                else
                                    f = new File(project.projUtils.getProjectObjectFolder(), filename);
                            }
                            SAXBuilder builder = new SAXBuilder();
                            // Do not resolve external entities from the text file
                            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            Document doc = builder.build(f);
                            // The location shown is the name of the component whose objects are
                            // being walked.
                            spellChecker.setFoundOnText("Found on: " + parent.getName());
                            // Only CANCELED and CHANGED are acted on; any other result leaves the
                            // object as it is and the walk continues.
                            int rc = spellChecker.processTextElements(doc.getRootElement());
                            // Check canceled
                            if(rc == JSpellCheckDlg.CANCELED)
                                bComplete = false;
                            // Text was changed
                            if(rc == JSpellCheckDlg.CHANGED)
                            {
                                // Prepare components for modifying
                                to.prepareObjectFileForEdit(); 
                                // Create new file to contain revised text
                                File temp = new File(FileUtils.generateFilename(project.projUtils.getProjectTempFolder(), ".srw"));
                                // A fresh name with the .srw extension is generated in the temp
                                // folder, so the earlier file is left unchanged and the object's
                                // fileName switches to the new one.
                                obj.setPropertyValue("fileName",  temp.getName());
                               
                                // Save file
                                XMLOutputter xmlout = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));
                                // The stream is closed in the finally block even when writing
                                // fails; a write failure then surfaces as an IOException handled
                                // below.
                                FileOutputStream writer = new FileOutputStream(temp);
                                try
                                {
                                    xmlout.output(doc, writer);
                                }
                                finally
                                {
                                    writer.close();
                                }
                                // Marking the object modified makes later reads of a plain text
                                // object use the temp folder, where the new file lives; the
                                // project is also flagged dirty and the component set to redraw.
                                obj.modified = true;
                                obj.setInitFlag(false);
                                Builder.mainDialog.setProjectDirty();
                                parent.redraw = true;
                            }
                        }
                        catch(IOException e)
                        {
                            // Read or parse failures are reported for this object only; bComplete
                            // is untouched, so the walk goes on with the next object.
                            ErrorHandler.handleError(e, Res.get("StyleReadError")+parent.getName(), 
                                    Builder.mainDialog.getFrame());    
                        }
                        catch(JDOMException e)
                        {
                            ErrorHandler.handleError(e, Res.get("StyleReadError")+parent.getName(), 
                                    Builder.mainDialog.getFrame());    
                        }
                    }
                }
                
            }
        }
        // The recursion covers pages and nested components at any depth, each with its own lock
        // check.
        for (Iterator it = parent.subComponents.iterator(); it.hasNext()  && bComplete;)
        {
            ProjectComponent subComp = (ProjectComponent)it.next();
            bComplete = checkComponent(subComp);
        }
        return bComplete;
    }
    
    /**
     * Prompt the user to select what part of the project they want included.
     */
    public int whichOption()
    {
        // Defaults to the whole project, which is also the result when the prompt is skipped.
        int option = 1;
        JRadioButton projectButton = new JRadioButton(Res.get("SpellCheckProjectMsg"), true);
        JRadioButton pageButton = new JRadioButton(Res.get("SpellCheckPageMsg"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(projectButton);
        bg.add(pageButton);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(Res.get("SpellCheckOptionTitle")));
        panel.add(Box.createVerticalStrut(10));
        panel.add(projectButton);
        panel.add(pageButton);
        // Holding Control skips the prompt entirely and checks the whole project.
        if(!Builder.mainDialog.isControlPressed())
        {
            int rc = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), panel, null,  
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than OK, including closing the dialog window, leads to 0, and
            // doAction then runs no check.
            if(rc == JOptionPane.OK_OPTION)
            {
                if(projectButton.isSelected())
                    option = 1;
                else if(pageButton.isSelected())
                    option = 2;     
            }
            else
                option = 0; // Canceled
        }
            return option;
    }
}
