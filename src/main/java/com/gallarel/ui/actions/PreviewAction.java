/*
 * Lets the user pick a kind of preview and opens the matching preview window for the current
 * project. doAction first offers to save a dirty project. It then clears the canvas selection,
 * saves the page button image, discards the undo history, reads the project's type property and
 * asks choosePreviewType for a PreviewType. The switch routes that choice, partly by the maximum
 * print size from ProjectDefines, to a popup panel, to the shared PreviewDialog through
 * showPreviewDialog, or to a high-resolution page dialog. Every path through the switch ends by
 * re-rendering the canvas and calling MemoryUtil.gc.
 */
package com.gallarel.ui.actions;

import com.gallarel.book.BoardBookPreview;
import com.gallarel.book.CalendarPreviewPanel;
import com.gallarel.book.CardPreviewHPanel;
import com.gallarel.book.CardPreviewPanel;
import com.gallarel.book.JournalPreviewPanel;
import com.gallarel.book.PreviewDialog;
import com.gallarel.dlog.ViewHResImageDlg;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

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

public class PreviewAction extends ApplicationAction {

    /**
     * choosePreviewType returns NONE when its dialog is cancelled or closed, and doAction then
     * only re-renders.
     */
    public static enum PreviewType { CUSTOMVIEW,BOOKVIEW,CARDVIEW,CALENDARVIEW,MOVIEVIEW,SLIDESHOWVIEW,HIRESPAGEVIEW,NONE}

    /**
     * Icons are looked up by key in the 'images' resource set when the constructor runs; the three
     * CP_ icons fill the extra-large icon keys.
     */
    @InjectedResource(key="TB_preview") private ImageIcon largeIcon;
    @InjectedResource(key="TB_previewPressed") private ImageIcon pressedIcon;
    @InjectedResource(key="TB_previewRollover") private ImageIcon rolloverIcon;
    @InjectedResource(key="MB_preview") private ImageIcon smallIcon;
    @InjectedResource(key="CP_preview") private ImageIcon extraLargeIcon;
    @InjectedResource(key="CP_previewPressed") private ImageIcon extraLargePressedIcon;
    @InjectedResource(key="CP_previewRollover") private ImageIcon extraLargeRolloverIcon;

    public PreviewAction() {
        this(Res.get("Item_Preview"));
    }

    public PreviewAction(String name) {
        super(name);
        // Injection has to run before the putValue calls below, otherwise every icon key would be
        // set to null.
        ResourceInjector.get("images").inject(true, this);
        putValue("ShortDescription", Res.get("TT_preview"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
        putValue("SmallIcon", smallIcon);

        putValue("ExtraLargeIconKey",extraLargeIcon);
        putValue("ExtraLargeIconKeyPressed",extraLargePressedIcon);
        putValue("ExtraLargeIconKeyRollover",extraLargeRolloverIcon);


    }
    /**
     * Builds a PreviewDialog over the main frame for the current project and always returns 0;
     * movieType is true for the MOVIEVIEW choice and false for SLIDESHOWVIEW.
     */
    public int showPreviewDialog(boolean movieType){
        MainDialog md = Builder.mainDialog;
        AppCommander commander = md.getCommander();
        PreviewDialog preview = new PreviewDialog(md.getFrame(),commander.project,null,movieType);
        //on Mac OS with Java 1.4.1 the dialog is disposed here
        if( Utility.isMacOS() && System.getProperty("java.version").startsWith("1.4.1") )
            preview.dispose();

        //restore the toolbars
        if( md.getCanvas().getSelectedObject() == null ) {
            // Toolbars and command states are reset only when nothing is selected on the canvas;
            // with a selection they are left as they are.
            md.setToolbarsForSelection();
            md.setCommandStates();
        }
        // doAction renders again after this returns, so on the slideshow and movie paths the
        // canvas is rendered twice.
        md.getCanvas().render();

        //clean up resources loaded
        MemoryUtil.gc();

        return 0;
    }
    /**
     * Always returns 0, including when the save prompt is cancelled; the chosen preview is opened
     * from within this call.
     */
    @Override
    public int doAction() {

        MainDialog md = Builder.mainDialog;
        AppCommander commander = md.getCommander();

        //if the project is dirty, prompt to save changes
        int result = JOptionPane.NO_OPTION;
        // Only a dirty project prompts; otherwise result stays NO_OPTION and the preview goes
        // ahead without saving. The prompt title is the project file name without its extension.
        if( commander.projectDirty )
            result =
                    JOptionPane.showConfirmDialog(
                            md.getFrame(),
                            Res.get("SaveBeforePreview"),
                            FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName()),
                            JOptionPane.YES_NO_CANCEL_OPTION);

        // Yes saves through the shared SaveAlbumAction and then continues to the preview; No
        // continues without saving.
        if( result == JOptionPane.YES_OPTION )
            ActionFactory.getAction(SaveAlbumAction.class).doAction();

        // CLOSED_OPTION (-1) comes from closing the prompt window and is handled like Cancel.
        if( result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION )   //don't preview if canceled
        {
            return 0;
        }

        //drop the selection and the undo history before previewing
        md.getCanvas().setSelectedObject(null);
        md.getPageTable().savePageButtonImage();
        // Edits made before the preview can no longer be undone afterwards; refreshUndoRedo then
        // brings the undo and redo controls in line with the empty history.
        md.getUndoManager().discardAllEdits();
        md.refreshUndoRedo();

        // A missing projectType property falls back to CUSTOM; a value that names no ProjectType
        // constant makes valueOf throw IllegalArgumentException before any preview opens.
        String projectType = commander.project.getPropertyValue("projectType");
        ProjectDefines.ProjectType prjType = ProjectDefines.ProjectType.CUSTOM;
        if(projectType!=null){
         prjType = ProjectDefines.ProjectType.valueOf(projectType);

        }
        logger.debug("Found project type = " + prjType +", "  + projectType);
        // The answer depends on the project type, which decides the enabled buttons, and on
        // whether Control is held, which skips the dialog.
        PreviewType choice = choosePreviewType(prjType);

        // The exact width and height tested below pick the book and card panels; the three sizes
        // under BOOKVIEW are the same ones that relabel the photobook button in choosePreviewType.
        java.awt.Dimension dim = ProjectDefines.getMaxPrintSize();


        switch (choice){
           case NONE:

               break;  // the dialog was canceled
           case BOOKVIEW:

               // 1875x2475, the size labelled 'Journal' in the chooser, opens JournalPreviewPanel;
               // its animation starts only if construction did not set canceled.
               if(dim.width==1875 && dim.height==2475){
                    JournalPreviewPanel bpop = new JournalPreviewPanel();
                    if(!bpop.canceled )
                        bpop.showPopupAnimation.start();

                   break;
               }

               if(dim.width==1650 &&
                   dim.height== 975){

                   // 1650x975, labelled 'Swatchbook' in the chooser, opens a CalendarPreviewPanel,
                   // and here no canceled check is made before the animation starts.
                   CalendarPreviewPanel bpop = new CalendarPreviewPanel();
                   bpop.showPopupAnimation.start();


                   break;
               }
               // The else below belongs only to this size test; the two earlier size branches
               // break out of the switch, so the else is reached only when none of the three sizes
               // matched, and BookPreviewAction handles it.
               if(dim.width==4725 &&
                   dim.height== 2400){

                    BoardBookPreview bpop = new BoardBookPreview();
                    if(!bpop.canceled )
                        bpop.showPopupAnimation.start();

                    break;
                }

               else {

                   ActionFactory.getAction(BookPreviewAction.class).doAction();
               }

               break;

           case CARDVIEW:
               // These four sizes always use the horizontal card panel; any other size picks by
               // aspect ratio, e.g. a ratio of 0.75 gives CardPreviewHPanel and 1.0 or more gives
               // CardPreviewPanel.
               if ((dim.width==3600 &&
                       dim.height==2775)|| 
                   (dim.width==4500&&
                           dim.height==2100)||
                   (dim.width==3150 &&
                           dim.height==1462)||
                   (dim.width==4387 &&
                           dim.height==1050)            ){

                   CardPreviewHPanel cpop = new CardPreviewHPanel();
                   if(!cpop.canceled)
                       cpop.showPopupAnimation.start();
               }else{
                   if(ProjectDefines.getAspectRatio()<1){
                       CardPreviewHPanel cpop = new CardPreviewHPanel();
                       if(!cpop.canceled)
                           cpop.showPopupAnimation.start();
                   }else{

                       CardPreviewPanel cpop = new CardPreviewPanel();
                       if(!cpop.canceled)
                           cpop.showPopupAnimation.start();

                   }

               }
               break;
           case CALENDARVIEW:
               // CALENDARVIEW always uses CalendarPreviewPanel, whatever the print size.
               CalendarPreviewPanel bpop = new CalendarPreviewPanel();
               bpop.showPopupAnimation.start();

               break;
           case SLIDESHOWVIEW:
               showPreviewDialog(false);
               break;
           case MOVIEVIEW:
               showPreviewDialog(true);
                break;
           case HIRESPAGEVIEW:
               // Shows the page currently rendered on the canvas; the cast requires that rendering
               // to be a Page. The dialog is cleaned up and disposed right after setVisible
               // returns.
               ProjectComponent pc = md.getCanvas().getCurrentRendering();
               {
                   ViewHResImageDlg vhRes = new ViewHResImageDlg(md.getFrame(),(Page)pc);
                   vhRes.setVisible(true);
                   vhRes.cleanUp();
                   vhRes.dispose();
               }
               break;
           default:
              // Only CUSTOMVIEW reaches this branch, since every other constant has its own case;
              // it gets a slideshow preview.
              showPreviewDialog(false);
        }

        // Runs for every choice, including NONE.
        md.getCanvas().render();

        //clean up resources loaded
        MemoryUtil.gc();

        return 0;
    }

    /**
     * Builds a radio-button panel of preview kinds, enables the buttons by project type and shows
     * it in an OK/Cancel dialog unless Control is held. Returns the selected kind, NONE on cancel
     * or close, and HIRESPAGEVIEW when the dialog is skipped.
     */
    public PreviewType choosePreviewType(ProjectDefines.ProjectType projType){

        PreviewType type =PreviewType.HIRESPAGEVIEW;

        // ask the user which type of preview
        JRadioButton slideshowRadioButton = new JRadioButton(Res.get("preview.type.slideshow"));
        JRadioButton movieRadioButton = new JRadioButton(Res.get("preview.type.movie"));
        JRadioButton photobookRadioButton = new JRadioButton(Res.get("preview.type.photobook"));
        JRadioButton calendarRadioButton = new JRadioButton(Res.get("preview.type.calendar"));
        JRadioButton cardRadioButton = new JRadioButton(Res.get("preview.type.card"));
        // Page is preselected, matching the initial type, so pressing OK without a change gives
        // HIRESPAGEVIEW.
        JRadioButton pageRadioButton = new JRadioButton(Res.get("preview.type.page"),true);

        // The group keeps at most one button selected, so after OK only one branch of the if-chain
        // can match.
        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(slideshowRadioButton);
        btnGroup.add(movieRadioButton);
        btnGroup.add(photobookRadioButton);
        btnGroup.add(calendarRadioButton);
        btnGroup.add(cardRadioButton);
        btnGroup.add(pageRadioButton);

        java.awt.Dimension dim = ProjectDefines.getMaxPrintSize();

        // The photobook button is renamed for the three print sizes that doAction sends to their
        // own book panels; any other size keeps the resource text.
        if(dim.width==1875 && dim.height==2475){
            photobookRadioButton.setText("Journal");
        }
        else     if(dim.width==1650 &&
                 dim.height== 975){
             photobookRadioButton.setText("Swatchbook");
        }        else     if(dim.width==4725 &&
                 dim.height== 2400){
             photobookRadioButton.setText("Board Book");
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        String appName = Res.get("AppKeyName");
        // The card button goes into the panel only when the application name contains the edition
        // string tested here; otherwise it stays in the group but is never shown.
        boolean isDigitalStudio = appName.contains("Digital Studio");

        panel.add(new JLabel(Res.get("preview.type.message")));
        panel.add(Box.createVerticalStrut(10));
        panel.add(pageRadioButton);
        panel.add(slideshowRadioButton);
        panel.add(movieRadioButton);
        panel.add(photobookRadioButton);
        panel.add(calendarRadioButton);
        if (isDigitalStudio) {
            panel.add(cardRadioButton);
        }


        // BOOK disables cards and, in that edition, calendars; CALENDAR disables photobook and
        // card; CARD and POSTCARD disable photobook and calendar. Other types such as CUSTOM leave
        // every button enabled, and page, slideshow and movie are never disabled.
        if (projType==ProjectDefines.ProjectType.BOOK ){
            if (isDigitalStudio) {
                calendarRadioButton.setEnabled(false);
            }  else {
                        calendarRadioButton.setEnabled(true);
             
                }
            cardRadioButton.setEnabled(false);
        } else if(projType==ProjectDefines.ProjectType.CALENDAR){
            photobookRadioButton.setEnabled(false);
            cardRadioButton.setEnabled(false);
        }
        else if (projType==ProjectDefines.ProjectType.CARD || 
                projType==ProjectDefines.ProjectType.POSTCARD){
                photobookRadioButton.setEnabled(false);
                calendarRadioButton.setEnabled(false);

        }        


        // skip the dialog if control is pressed

        if(!Builder.mainDialog.isControlPressed()) {
            // With Control held none of this runs and the preselected HIRESPAGEVIEW is returned;
            // the branding icon is loaded from the classpath on each call.
            ImageIcon menuImage = new javax.swing.ImageIcon(getClass().getResource("/images/branding_icon.png"));

            int rc = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(),
                    panel,
                    null,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    menuImage
            );
            // Any result other than OK_OPTION, including CLOSED_OPTION, gives NONE.
            if( rc == JOptionPane.OK_OPTION ){

                if(slideshowRadioButton.isSelected())
                    type = PreviewType.SLIDESHOWVIEW;
                else if(movieRadioButton.isSelected())
                    type = PreviewType.MOVIEVIEW;
                else if(photobookRadioButton.isSelected())
                    type = PreviewType.BOOKVIEW;
                else if(calendarRadioButton.isSelected())
                    type = PreviewType.CALENDARVIEW;
                else if(cardRadioButton.isSelected())
                    type = PreviewType.CARDVIEW;
                else if(pageRadioButton.isSelected())
                    type = PreviewType.HIRESPAGEVIEW;

            }else{
                type = PreviewType.NONE;
            }
        }
        return type;

    }
}
