/*
 * Prints the open project after two checks. execute first warns about fonts the project uses that
 * are missing, then offers to save a dirty project, and only then opens the print wizard dialog.
 * Printing starts when the dialog closes with result 0; a dialog that fails to build is reported
 * instead.
 */
package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.Project;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Opens the Print Dialog
 *
 */
public class PrintAction extends AbstractAppAction {
	/**
	 * Both icons are filled by ResourceInjector in the constructor, before they are put into the
	 * action values.
	 */
	@InjectedResource(key = "TB_print")
	private ImageIcon largeIcon;
	@InjectedResource(key = "MB_print")
	private ImageIcon smallIcon;

	public PrintAction() {
		this(Messages.getString("Item_Print"));
	}

	private PrintAction(final String name) {
		super(name);
		ResourceInjector.get("images").inject(this);
		// Bound to P with the platform's menu shortcut modifier, firing on key release.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true));
		putValue(SHORT_DESCRIPTION, Messages.getString("TT_print"));
		putValue(LARGE_ICON_KEY, largeIcon);
		putValue(SMALL_ICON, smallIcon);
	}

	@Override
	public final int execute() {
		Application app = AppContext.instance;
		ProjectContext context = app.getProjectContext();
		Project doc = context.project;
		// A null list skips the warning; fonts "A" and "B" are shown as "A, B".
		List missingFonts = context.findMissingFonts(doc, null);
		if (missingFonts != null) {
			StringBuffer fontList = new StringBuffer();
			for (int i = 0; i < missingFonts.size(); i++) {
				if (fontList.length() > 0) {
					fontList.append(", ");
				}
				fontList.append((String) missingFonts.get(i));
			}
			int code = JOptionPane.showConfirmDialog(app.getFrame(),
					UiUtils.formatOne(Messages
							.getString("Print_MissingFontsMsg"), fontList
							.toString()), "",
					JOptionPane.YES_NO_OPTION);
			// Unless the user accepts the missing-fonts warning, printing ends and the dialog's code
			// is returned.
			if (code != JOptionPane.YES_OPTION) {
				return code;
			}
		}
		// Defaults to NO so that a clean project skips both the prompt and the save and goes
		// straight to printing.
		int code = JOptionPane.NO_OPTION;
		if (context.projectDirty) {
			code = JOptionPane.showConfirmDialog(app.getFrame(), Messages
					.getString("SaveBeforePrint"), context.projectFile
					.getName(), JOptionPane.YES_NO_CANCEL_OPTION);
		}
		if (code == JOptionPane.YES_OPTION)
			ActionFactory.get(SaveAction.class).execute();
		// YES saves and then prints, NO prints without saving, and CANCEL or closing the prompt stops.
		if ((code != JOptionPane.CANCEL_OPTION)
				&& (code != JOptionPane.CLOSED_OPTION)) {
			PrintWizardDialog dialog;
			// A dialog that cannot be built is reported, and nothing is printed.
			try {
				dialog = new PrintWizardDialog(app.getFrame());
			} catch (Throwable t) {
				ErrorReporter.report(t, app.getFrame());
				return 0;
			}
			// Display settings preset the dialog for spanning and cropping before it is shown.
			if (DisplayUtil.isSpanningEnabled()) {
				dialog.setProjectAsLarge();
			}
			if (DisplayUtil.isCroppingEnabled()) {
				dialog.selectCrop();
			}
			dialog.setVisible(true);
			if (dialog.result == 0) {
				dialog.startPrint(false);
			}
		}
		return 0;
	}
}
