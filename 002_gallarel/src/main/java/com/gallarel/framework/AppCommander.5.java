package com.gallarel.framework;

import com.gallarel.dlog.RegisterDlg;
import com.gallarel.dlog.SectionSelector;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.renderer.WebApp;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.prefs.Preferences;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;

/**
 * Base for the application's menu commands, acting on the open project and its main dialog;
 * implements RunProcess.
 */
public abstract class AppCommander implements RunProcess
{
    public static Logger logger = Logger.getLogger( AppCommander.class );
    public boolean projectDirty;
    public Project project;
    protected MainDialog app;
    private File projectFile;


    //////////////////////////////////////////////////////////////////////////////////////////
    // doRandomizePageIDs
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doRandomizePageIDs( ProjectComponent component )
    {
        // A null component does nothing; Category children are walked recursively, and every other
        // subcomponent gets a new page id.
        if ( component != null )
        {
            for ( ProjectComponent comp : component.getSubComponents() )
            {
                if ( comp instanceof Category )
                {
                    doRandomizePageIDs( comp );
                }
                else
                {
                    String pageID = project.generateUniquePageId();

                    String oldID = comp.getPropertyValue( "id" );

                    logger.info( "Changing page id for: " + comp.getName() + " from: " + oldID + " to: " + pageID );

                    // Links are rewritten across the whole project before the id changes, while
                    // the old id still identifies the target page.
                    replaceLinksInComponent( project, oldID, pageID );
                    comp.setPropertyValue( "id", pageID );
                    // The table swap keeps the page id table matching the ids actually set, so the
                    // old id no longer counts as in use.
                    project.getPageIdTable().remove( oldID );
                    project.addToPageIdTable( pageID );
                    app.setProjectDirty();
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doPageMirror
    //
    // Mirrors all objects on the page horizontally
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doPageMirror( Page page )
    {
        // The first object creates the edit and later ones join it, so a single undo step covers
        // the whole page.
        Undo_ObjectsEdit undo = null;
        List objects = page.getPageObjects();

        //
        // Mirror all the objects on this page
        //
        if ( objects != null )
        {
            for ( PageObject po : (List<PageObject>) objects )
            {
                if ( undo == null )
                {
                    undo = new Undo_ObjectsEdit( po, "Mirror" );
                }
                else
                {
                    undo.addElement( po );
                }
                mirrorObject( po, undo );
            }
        }

        // An empty or null object list posts no edit but still marks the project dirty and
        // re-renders.
        if ( undo != null )
        {
            app.getUndo().postEdit( undo );
        }

        app.setProjectDirty();
        page.redraw = true;
        app.getCanvas().render( page );
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // mirrorObject
    //
    // Mirrors a single object (and the members of a group) horizontally
    //////////////////////////////////////////////////////////////////////////////////////////
    private void mirrorObject( PageObject po, Undo_ObjectsEdit undo )
    {
        //
        // Mirror object position
        //
        Rectangle r = po.getBoundary();
        // Reflects the box about the canvas width; if the canvas were 1000 wide, x=100 and
        // width=50 would become x=850, so the right edge lands where the left one was.
        r.x = ProjectDefines.CanvasWidth - ( r.x + r.width );
        po.setBoundary( r );

        //
        // Flip the rotation
        //
        po.setRotation( -po.getPropertyValueInt( "rotation" ) );

        //
        // Flip the object
        //
        if ( po instanceof TextObject || ( po instanceof ImageObject && po.getPropertyValue( "fileName" ) == null ) ) {}
        else
        {
            po.setPropertyValueBoolean( "mirror", !po.getPropertyValueBoolean( "mirror" ) );
        }

        //
        // If it's a group - recurse through the members
        //
        if ( po instanceof GroupObject )
        {
            for ( PageObject p : ( (GroupObject) po ).getGroupObjects() )
            {
                // Members join the undo before they are changed, so their prior state can be
                // restored.
                undo.addElement( p );

                // Each member's own mirror flag is saved and restored around the recursion, so
                // members move and rotate with the group without their flag toggling.
                boolean mirror = p.getPropertyValueBoolean( "mirror" );
                mirrorObject( p, undo );
                p.setPropertyValueBoolean( "mirror", mirror );
            }
        }
    }


    /**
     * Converts the selected image to an embellishment or back, copying its properties and dropping
     * those the new type does not use. Posts no undo and always returns true.
     */
    public boolean doChange()
    {
        ProjectComponent page = app.getCanvas().getCurrentRendering();
        PageObject po = app.getCanvas().getSelectedObject();

        if ( po != null )
        {
            // Deselected and cleaned before its properties are copied, so the copy does not start
            // out selected.
            po.setSelected( false );
            po.clean();

            PageObject copyPage = null;

            //
            // Convert to embellish
            //
            if ( po instanceof ImageObject )
            {
                copyPage = new EmbellishObject( page );
                po.copyPropertiesTo( copyPage );

                copyPage.removeProperty( "dropShadow" );
                copyPage.removeProperty( "shadow" );
                copyPage.removeProperty( "shadowred" );
                copyPage.removeProperty( "shadowgreen" );
                copyPage.removeProperty( "shadowblue" );
                copyPage.removeProperty( "offsetx" );
                copyPage.removeProperty( "offsety" );
                copyPage.removeProperty( "shadowopacity" );
                copyPage.removeProperty( "blur" );
                copyPage.removeProperty( "matte" );
                copyPage.removeProperty( "mattered" );
                copyPage.removeProperty( "mattegreen" );
                copyPage.removeProperty( "matteblue" );
                copyPage.removeProperty( "mattewidth" );
                copyPage.removeProperty( "SubImage" );
                copyPage.removeProperty( "sX" );
                copyPage.removeProperty( "sY" );
                copyPage.removeProperty( "sW" );
                copyPage.removeProperty( "sH" );
            }
            //
            // Convert from embellish
            //
            else if ( po instanceof EmbellishObject )
            {
                copyPage = new ImageObject( page );
                po.copyPropertiesTo( copyPage );

                copyPage.removeProperty( "flip" );
                copyPage.removeProperty( "mirror" );
            }

            //
            // Swap new for old
            //
            if ( copyPage != null )
            {
                List objects = page.getPageObjects();
                // Putting the copy at the same index keeps the object's stacking order on the
                // page.
                int index = objects.indexOf( po );
                objects.remove( index );
                objects.add( index, copyPage );
            }
        }

        app.getCanvas().render();
        app.setToolbarsForSelection();

        return true;
    }


    /**
     * Turns the selected image into the page background as one compound undo step. Non-image
     * selections only re-render.
     */
    public void setImageAsBackground()
    {
        ProjectComponent page = app.getCanvas().getCurrentRendering();
        PageObject po = app.getCanvas().getSelectedObject();
        BackgroundObject bgRef = null;

        if ( po != null )
        {
            //
            // Make sure we are selecting an image
            //
            po.setSelected( false );
            po.clean();

            if ( po instanceof ImageObject )
            {
                CompoundEdit bg = new CompoundEdit();
                boolean newBG = false;

                //
                // Get current background or create it
                //
                bgRef = page.getBackgroundObject();
                // A page without a background gets one, and its addition is recorded so undo
                // removes it again.
                if ( bgRef == null )
                {
                    bgRef = new BackgroundObject( page );
                    newBG = true;
                    page.addPageObject( bgRef );
                    bg.addEdit( new Undo_AddEdit( page, bgRef ) );
                }

                //
                // Remove the object for the array of page objects
                //
                int index = page.getPageObjects().indexOf( po );
                page.removePageObject( index );

                // The index is kept so undo puts the image back at its old stacking position.
                bg.addEdit( new Undo_RemoveEdit( page, po, index ) );

                //
                // If this was not a new bg setting
                // then add this to the stack for an undo
                //
                if ( !newBG )
                {
                    // Old background values are captured here, before the changes below overwrite
                    // them: type 1 (a color) records type and fillColor, any other type records
                    // fileName and hiresFileName.
                    int type = bgRef.getPropertyValueInt( "type" );

                    //
                    // The background was a color
                    //
                    if ( type == 1 )
                    {
                        Undo_PropertyEdit undo = new Undo_PropertyEdit( bgRef, "Background Setting", "type", type );
                        undo.addElement( "fillColor", bgRef.getPropertyValueInt( "fillColor" ) );
                        bg.addEdit( undo );
                    }
                    //
                    // The background was a texture
                    //
                    else
                    {
                        String texturePath = bgRef.getPropertyValue( "fileName" );

                        Undo_PropertyEdit undo = new Undo_PropertyEdit( bgRef, "Background Setting", "fileName", texturePath );
                        undo.addElement( "hiresFileName", bgRef.getPropertyValue( "hiresFileName" ) );
                        bg.addEdit( undo );
                    }
                }

                // Closed before the properties change; the edits above already hold the prior
                // values.
                bg.end();

                //
                // Initialize this new BG
                //
                bgRef.removeProperty( "fillColor" );
                bgRef.removeProperty( "GradientDefinition" );
                bgRef.removeProperty( "imageopacity" );
                bgRef.removeProperty( "tileBackground" );
                // Type 2 marks an image background; color, gradient, opacity and tiling settings
                // are cleared first.
                bgRef.setPropertyValueInt( "type", 2 );

                // Each path is copied only when the image has one; a missing value leaves the
                // background's existing entry in place.
                String path = po.getPropertyValue( "fileName" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "fileName", path );
                }

                path = po.getPropertyValue( "originalFile" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "originalFile", path );
                }

                path = po.getPropertyValue( "hiresFileName" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "hiresFileName", path );
                }

                app.getUndo().postEdit( bg );

                //
                // Must be last
                //
                bgRef.setInitFlag( false );

                app.setProjectDirty();
                ( (Page) page ).redraw = true;
            }
        }

        app.getCanvas().render();
        app.setToolbarsForSelection();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doClear
    ////////////////////////////////////////////////////////////////////////////////////
    public void doClear()
    {
        deleteSelectedObject();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doSelectAll
    ////////////////////////////////////////////////////////////////////////////////////
    public void doSelectAll()
    {
        final PageObject po = app.getCanvas().getSelectedObject();
        // While a text object is being edited, select-all applies to its text instead of the page
        // objects.
        if ( po != null && po instanceof TextObject && ( (TextObject) po ).isEditing() )
        {
            ( (TextObject) po ).getTextEditor().selectAll();

            // Focus is requested after the current event finishes, and the selection is looked up
            // again at that point.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    ( (TextObject) app.getCanvas().getSelectedObject() ).getTextEditor().requestFocus();
                }
            } );

            return;
        }

        app.getCanvas().selectAllObjects();
        app.setToolbarsForSelection();
        app.getCanvas().render();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doFinalizeHelp
    ////////////////////////////////////////////////////////////////////////////////////
    public void doFinalizeHelp()
    {
        String path = Res.get( "ComponentsDir" ) + File.separator + Res.get( "HelpSystem" ) + File.separator + Res.get( "FinalizeProject" );
        File file = new File( path );

        // No fallback here: a missing help file does nothing.
        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doCheckForUpdates
    ////////////////////////////////////////////////////////////////////////////////////
    public void doCheckForUpdates()
    {
        try
        {
            // The first three bytes of the version resource are read as a decimal number and
            // compared with CurrentVersion; for example, "105" against "104" reports an update.
            URL url = new URL( Res.get( "VersionURL" ) );

            InputStream is = url.openStream();
            byte[] ba = new byte[3];
            // Bytes become a String in the platform default charset.
            is.read( ba );

            String lastVersion = new String( ba );

            String thisVersion = Res.get( "CurrentVersion" );

            if ( Integer.parseInt( lastVersion ) > Integer.parseInt( thisVersion ) )
            {
                Object[] options = { Res.get( "Continue" ) };

                JOptionPane.showOptionDialog( app.getFrame(), MessageFormat.format( Res.get( "UpdateAvailable" ), Res.get( "AppName" ) ), Res.get( "AppName" ), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[ 0 ] );

                // The downloads page opens once the dialog closes, since Continue is the only
                // option.
                WebApp.launchWebPage( Res.get( "MemoryMixerDownloads" ) );
            }
            else
            {
                JOptionPane.showMessageDialog( app.getFrame(), MessageFormat.format( Res.get( "UpToDate" ), Res.get( "AppName" ) ), Res.get( "AppName" ), JOptionPane.INFORMATION_MESSAGE );
            }
        }
        catch ( Exception ex )
        {
            ErrorHandler.logError( ex );
            JOptionPane.showMessageDialog( app.getFrame(), Res.get( "NoUpdateFound" ), Res.get( "AppName" ), JOptionPane.WARNING_MESSAGE );
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doUsersGuide
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doUsersGuide()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "UserGuideFile" );
        File file = new File( path );

        // The local document is used when present; otherwise the online copy opens.
        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "UsersGuide.online.url" ) );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doTutorial
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doTutorial()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "TutorialFile" );
        File file = new File( path );

        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "Tutorials.online.url" ) );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doSupport
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doSupport()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "SupportFile" );
        File file = new File( path );

        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "Support.online.url" ) );
    }


    public void doRegister()
    {
        RegisterDlg dlg = new RegisterDlg( app.getFrame(), true );
        dlg.setVisible( true );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doLaunchRegistrationPage
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doLaunchRegistrationPage()
    {
        try
        {
            //
            // Get the root preferences node
            //
            Preferences root = Preferences.systemRoot();

            if ( root.nodeExists( "com/gallarel/" + Res.get( "PreferencesNode" ) ) )
            {
                Preferences node = root.node( "com/gallarel/" + Res.get( "PreferencesNode" ) );

                String user = node.get( "User", "first last" );
                // User must contain a space: token 0 is the first name and token 1 the last name.
                // A single word throws, is logged below, and no page opens.
                String[] token = user.split( " " );

                // Each default applies only when its key is absent.
                String zipCode = node.get( "Zip", "00000" );
                String key = node.get( "Key", "000000000000000000000000" );

                // Every value is URL-encoded as UTF-8 before being added to the query string.
                String args = "?last_name=" + URLEncoder.encode( token[ 1 ], "UTF-8" );
                args += "&first_name=" + URLEncoder.encode( token[ 0 ], "UTF-8" );
                args += "&zip=" + URLEncoder.encode( zipCode, "UTF-8" );
                args += "&key=" + URLEncoder.encode( key, "UTF-8" );

                WebApp.launchWebPage( Res.get( "MemoryMixerDotcom" ) + Res.get( "MMixerRegister" ) + args );
            }
        }
        catch ( Exception ex )
        {
            ErrorHandler.logError( ex );
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doGoToMemoryMixerDotcom
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doGoToMemoryMixerDotcom()
    {
        WebApp.launchWebPage( Res.get( "MemoryMixerDotcom" ) );
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doMoveTo()
    //
    // Moves the selected component(s) to another category
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doMoveTo()
    {
        TreePath[] path = app.getProjTree().getJTree().getSelectionPaths();

        //
        // Make sure there are selected items
        //
        if ( path != null && path.length > 0 )
        {
            SectionSelector selector = new SectionSelector( app.getFrame(), project );
            selector.setLocationRelativeTo( app.getFrame() );
            selector.setVisible( true );

            //
            // User selected an Item
            //
            if ( selector.success )
            {
                ProjectComponent newParent = selector.getSelectedComponent();
                DefaultMutableTreeNode newMommy = app.getProjTree().getTreeNode( newParent );

                //
                // Skip any node that has an ancestor
                // which is also in the selection list
                //
                for ( int loop = path.length - 1; loop >= 0; loop-- )
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[ loop ].getLastPathComponent();
                    ProjectComponent parentComponent = ( (ProjTreeNode) node.getUserObject() ).getNodeComponent();

                    // Locked components are never moved.
                    if ( !parentComponent.isLocked() )
                    {
                        if ( isAncestorInList( path, node ) ) {}
                        else
                        {
                            //
                            // Move it to this parent
                            //
                            app.getProjTree().insertProjectTreeNode( newMommy, node, true, 1 );
                        }
                    }
                }

                // Marked dirty whenever the user confirms a target, even if every selected node
                // was skipped.
                projectDirty = true;
            }

            // Disposed whether or not a target was chosen.
            selector.dispose();
        }
    }


    /**
     * True when some other selected node is an ancestor of child; moving that ancestor already
     * carries child with it.
     */
    public boolean isAncestorInList( TreePath[] path, DefaultMutableTreeNode child )
    {
        TreePath[] newPath = path;

        for ( TreePath treePath : newPath )
        {
            TreeNode parent = (TreeNode) treePath.getLastPathComponent();

            // isNodeAncestor counts a node as its own ancestor, so the child's own path is
            // excluded first.
            if ( child != parent )
            {
                if ( child.isNodeAncestor( parent ) )
                {
                    return true;
                }
            }
        }

        return false;
    }
}
