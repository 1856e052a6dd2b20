package com.gallarel.actions;

import com.gallarel.dlog.FindReplaceDialog;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Runs find and replace over the text objects of the selected page and its
 * sub-pages.
 */
public class FindReplaceAction extends AbstractAppAction {

	public FindReplaceAction() {
		super(Messages.getString("Item_FindReplace"));
		putValue(SHORT_DESCRIPTION, Messages.getString("TT_findReplace"));
	}

	@Override
	public final int execute() {
		Application app = AppContext.instance;
		FindReplaceDialog dialog = new FindReplaceDialog(
				app.getFrame());
		dialog.setLocationRelativeTo(app.getFrame());
		dialog.setVisible(true);
		// Nothing is searched if the dialog was cancelled. A tree node is expected to be
		// selected.
		if (!dialog.cancelled) {
			ProjTreeNode selection = ((MainDialog) app).getProjTree()
					.getSelectedNode();
			boolean hit = replaceInTree(dialog, selection.getNodeComponent());
			app.getCanvas().render();
			// replaceInTree returns false only after a cancel during the search, so this message
			// marks a run that finished.
			if (hit) {
				JOptionPane.showMessageDialog(app.getFrame(), Messages
						.getString("FindReplaceDoneMsg"), Messages
						.getString("FindReplaceTitle"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return 0;
	}

	/**
	 * Visits the page's text items first and then its sub-pages, depth first. Once the dialog is
	 * cancelled it returns false, which stops every remaining page. Read or parse errors are
	 * reported per item and the walk goes on.
	 */
	private boolean replaceInTree(final FindReplaceDialog dialog, ProjectComponent page) {
		boolean keepGoing = true;
		ProjectUtils modelUtil = ProjectUtils.getCurrentProject(page).projUtils;
		Application app = AppContext.instance;
		if (!page.pageObjects.isEmpty()) {
			Iterator j = page.pageObjects.iterator();
			while (j.hasNext() && keepGoing) {
				PageObject item = (PageObject) j.next();
				if (item instanceof TextObject) {
					String fileName = item.getPropertyValue("fileName");
					if (fileName != null) {
						try {
							File hiresFile;
							// The flag chooses which folder holds the file. A rewritten file
							// always goes to the temp folder.
							if (item.modified) {
								hiresFile = new File(modelUtil.getProjectTempFolder(),
										fileName);
							} else {
								hiresFile = new File(modelUtil
										.getProjectObjectFolder(), fileName);
							}
							SAXBuilder builder = new SAXBuilder();
							// Do not resolve external entities from the file
							builder.setFeature(
									"http://xml.org/sax/features/external-general-entities",
									false);
							builder.setFeature(
									"http://xml.org/sax/features/external-parameter-entities",
									false);
							FileInputStream fis = new FileInputStream(hiresFile);
							Document doc;
							try {
								doc = builder.build(fis);
							} finally {
								fis.close();
							}
							dialog.setTitle("Searching: " + page.getName());
							int matchCode = dialog.matchInDocument(page, doc
									.getRootElement());
							// Cancel is checked after matching, so a change to the current
							// document is still written.
							if (dialog.cancelled) {
								keepGoing = false;
							}
							// 1: the document was changed and is written to a new file
							if (matchCode == dialog.CHANGED) {
								// The item's file is readied for editing and the item is pointed at
								// a new file before the document is written out.
								item.prepareObjectFileForEdit();
								File targetFile = new File(FileNames.appendExtension(
										modelUtil.getProjectTempFolder(), ".srw"));
								item
										.setPropertyValue("fileName", targetFile
												.getName());
								XMLOutputter outputter = new XMLOutputter(
										org.jdom.output.Format.getRawFormat().setIndent(" "));
								FileOutputStream fos = new FileOutputStream(
										targetFile);
								try {
									outputter.output(doc, fos);
								} finally {
									fos.close();
								}
								item.modified = true;
								item.setInitFlag(false);
								app.refreshPages();
								page.redraw = true;
							}
						} catch (IOException e) {
							ErrorReporter.report(e, Messages
									.getString("StyleReadError")
									+ page.getName(), app.getFrame());
						} catch (JDOMException e) {
							ErrorReporter.report(e, Messages
									.getString("StyleReadError")
									+ page.getName(), app.getFrame());
						}
					}
				}
			}
		}
		Iterator it = page.subComponents.iterator();
		while (it.hasNext() && keepGoing) {
			keepGoing = replaceInTree(dialog, (ProjectComponent) it.next());
		}
		return keepGoing;
	}
}
