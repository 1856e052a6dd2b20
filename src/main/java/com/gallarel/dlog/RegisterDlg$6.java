/*
 * Runs the registration helper for RegisterDlg in two steps. doNonUILogic reads the name, zip and
 * key from the dialog's package-visible fields and launches the helper. On Windows it goes through
 * the application launcher; otherwise it runs an AppleScript with osascript. Any failure is caught
 * into launchError. doUIUpdateLogic then reports success or that error and disposes the dialog, so
 * the dialog must not be disposed before then.
 */
package com.gallarel.dlog;

import com.install4j.api.launcher.ApplicationLauncher;
import com.gallarel.framework.Builder;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

final class RegisterDlg$6 extends SwingWorkerVariant {

    /**
     * Null means the launch succeeded; any exception caught in doNonUILogic is kept here for
     * doUIUpdateLogic to report.
     */
    private Exception launchError = null;
    private RegisterDlg dialog;

    RegisterDlg$6(RegisterDlg dlg, Component parent) {
        super(parent);
        dialog = dlg;
    }

    @Override
    protected void doNonUILogic() throws RuntimeException {
        try {
            String firstName = dialog.firstNameField.getText();
            String lastName = dialog.lastNameField.getText();
            String zip = dialog.zipField.getText();
            String key = dialog.getProductKey();
            // Helper arguments go in a fixed order (last name, first name, zip, key), each as a -V
            // name=value option.
            ArrayList<String> params = new ArrayList<String>(4);
            params.add("-Vlast_name=" + lastName);
            params.add("-Vfirst_name=" + firstName);
            params.add("-Vzip=" + zip);
            params.add("-Vkey=" + key);
            if (Utility.isWindowsOS()) {
                ApplicationLauncher.launchApplication(
                        Res.get("RegisterDlg.reghelperId"),
                        params.toArray(new String[params.size()]), true,
                        null);
            } else { // assume we are on macos
                int code;
                // The app bundle path comes from Utility, or falls back to the AppKeyName resource
                // plus ".app"; the script is looked up inside that bundle.
                String appName = Utility.getMacAppName();
                if (appName == null) {
                    appName = Res.get("AppKeyName") + ".app";
                }
                File scriptFile = new File(appName + "/Contents/Resources/launchreghelper.scpt");
                if (scriptFile.exists()) {
                    // Six slots hold osascript, the script path, and then the four helper
                    // arguments, copied in order to indexes 2 to 5.
                    String[] cmd = new String[6];
                    cmd[0] = "osascript";
                    cmd[1] = scriptFile.getAbsolutePath();
                    for (int idx = 0; idx < params.size(); idx++) {
                        cmd[idx + 2] = params.get(idx);
                    }
                    Process theProcess = Runtime.getRuntime().exec(cmd);
                    // A non-zero exit such as 1 becomes "launchreghelper.scpt returned with 1",
                    // which the catch below stores in launchError.
                    if ((code = theProcess.waitFor()) != 0) {
                        throw new RuntimeException("launchreghelper.scpt returned with " + code);
                    }
                }
            }
        } catch (Exception ex) {
            launchError = ex;
        }
    }

    @Override
    protected void doUIUpdateLogic() throws RuntimeException {
        if (launchError == null) {
            // On success the run type is updated from the product key before the user is told.
            Builder.setRunTypeFromProductKey(false);
            if (!Utility.isAtLeastLion()) {
                Builder.mainDialog.getCommander().doLaunchRegistrationPage();
            } else {
                final Component panel = Utility.getWrappedLabel("Your product key has been successfully validated. All features are now enabled.", 350);
                JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(), panel,
                        "Product Key Valid", JOptionPane.PLAIN_MESSAGE);
            }
        } else {
            ErrorHandler.handleError(launchError, Res.get("RegisterDlg.reghelperMsg.error"));
        }
        // This runs on both the success and error paths, releasing the dialog that the Register
        // button only hid.
        dialog.dispose();
    }
}
