/*
 * Print command. After a licence check, it warns about missing fonts, offers to save a dirty
 * project, then opens the print wizard dialog from the dialog manager and runs its processing when
 * the dialog reports option 0. A trial run with the LimitedTrial feature opens registration
 * instead of printing. When the inherited repeatKeyEvent flag is set the whole sequence is
 * skipped. doAction returns 0 except when the missing-fonts prompt is not answered Yes.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class PrintAction extends ApplicationAction {
    /**
     * Icons are injected from the 'images' resource set in the constructor; the three
     * CP_sharePrint icons fill the extra-large keys.
     */
    @InjectedResource(key="TB_print") private ImageIcon largeIcon;
    @InjectedResource(key="TB_printPressed") private ImageIcon pressedIcon;
    @InjectedResource(key="TB_printRollover") private ImageIcon rolloverIcon;
    @InjectedResource(key="MB_print")   private ImageIcon smallIcon;

    @InjectedResource(key="CP_sharePrint") private ImageIcon extraLargeIcon;
    @InjectedResource(key="CP_sharePrintPressed") private ImageIcon extraLargePressedIcon;
    @InjectedResource(key="CP_sharePrintRollover") private ImageIcon extraLargeRolloverIcon;



    public PrintAction() {
        this(Res.get("Item_Print"));

    }

  


    public PrintAction(String name) {
        super(name);
        ResourceInjector.get( "images" ).inject(true, this);
        // The accelerator is P with the platform menu shortcut modifier, e.g. Ctrl+P or Cmd+P.
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false) );
        putValue("ShortDescription", Res.get("TT_print"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
        putValue("SmallIcon", smallIcon);

        putValue("ExtraLargeIconKey",extraLargeIcon);
        putValue("ExtraLargeIconKeyPressed",extraLargePressedIcon);
        putValue("ExtraLargeIconKeyRollover",extraLargeRolloverIcon);

    }

    @Override
    public int doAction() {

        ProductKey.APP_TYPES licenseType = Builder.getRunMode();
        boolean run = true;
        // Printing is blocked only when both hold, TRIAL run mode and the LimitedTrial feature
        // switched on; the registration flow runs and run stays false.
        if( licenseType == ProductKey.APP_TYPES.TRIAL )
            if(FeatureMap.getInstance().get("LimitedTrial"))
            {
                AppCommander appCommander = Builder.mainDialog.getCommander();
                appCommander.doRegister();
                run = false;
            }

        if( run ) {
            MainDialog md = Builder.mainDialog;
            if( !repeatKeyEvent ) {
                AppCommander commander = md.getCommander();

                //Does the album use any missing fonts?
                {
                    List<String> missingFonts = commander.getListOfMissingFonts (commander.project, null);
                    // A null list means no missing fonts; a non-null list, even an empty one,
                    // brings up the prompt.
                    if( missingFonts != null )  //there are some missing fonts
                    {
                        StringBuilder missingFontList = new StringBuilder();
                        // Joins the names with ', ', e.g. [A, B] becomes 'A, B'.
                        for( int i = 0; i < missingFonts.size(); i++) {
                            if( missingFontList.length() > 0 )
                                missingFontList.append(", ");
                            missingFontList.append(missingFonts.get(i));
                        }

                        int result = JOptionPane.showConfirmDialog(md.getFrame(),
                                                                   Utility.buildString(Res.get("Print_MissingFontsMsg"),missingFontList.toString()),
                                                                   "",
                                                                   JOptionPane.YES_NO_OPTION);
                        // No, or closing the prompt, returns that value (NO_OPTION 1 or
                        // CLOSED_OPTION -1) instead of 0, and nothing is printed.
                        if( result != JOptionPane.YES_OPTION )
                            return result;
                    }
                }

                //Save first?
                {
                    int result = JOptionPane.NO_OPTION;

                    if(commander.projectDirty) {
                        // Strips one extension, and if what is left still ends with the bundle
                        // extension resource, strips once more, so the bare title becomes the
                        // prompt title.
                        String albumName = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());
                        if( albumName.endsWith(Res.get("supported.bundle_ext")))
                            albumName = FileUtils.getFileNameExtensionRemoved(albumName);
                        result =
                            JOptionPane.showConfirmDialog(
                                    md.getFrame(),
                                    Res.get("SaveBeforePrint"),
                                    albumName,
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                    }

                    // Yes saves through SaveAlbumAction and continues; No prints without saving;
                    // Cancel or closing stops with 0.
                    if( result == JOptionPane.YES_OPTION )
                        ActionFactory.getAction(SaveAlbumAction.class).doAction();
                    else if( result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION )   //don't print if canceled or closed
                        return 0;
                }

                //Print
                PrintWizardDialog printDialog = null;
                // Any Throwable while getting the dialog goes to ErrorHandler and leaves
                // printDialog null, so nothing is shown.
                try {
                    printDialog = md.getDialogManager().getPrintWizardDialog(md.getFrame());
                } catch (Throwable t) { ErrorHandler.handleError(t); }
                if( printDialog != null )
                {
                    // The large and default-to-crop flags are set before the dialog is shown.
                    if( ProjectDefines.isLargeProjectType() )
                        printDialog.setProjectAsLarge();

                    if( ProjectDefines.isDefaultToCropProjectType() )
                        printDialog.setProjectAsDefaultToCrop();

                    printDialog.setVisible(true);

                    // OPTION is read after setVisible returns; 0 runs process(false), and any
                    // other value ends without printing.
                    if( printDialog.OPTION == 0 )
                    {
                        printDialog.process(false);
                    }
                }

            }
        }

        return 0;
    }

}
