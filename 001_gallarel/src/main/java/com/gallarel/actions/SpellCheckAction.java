package com.gallarel.actions;

import com.gallarel.dlog.ProgressDialog;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.Selection;
import com.gallarel.model.FileBackedItem;
import com.gallarel.model.ModelLeaf;
import com.gallarel.model.MediaItem;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;

import java.io.File;
import java.io.FileInputStream;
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
 * Spell checker implementation.  This class checks the documents
 * of the file-backed items of a page and of all its sub-pages.
 */
public class SpellCheckAction extends AbstractAppAction
{
	@InjectedResource(key = "TB_spell")
	private ImageIcon largeIcon;	

	@InjectedResource(key = "MB_spell")
	private ImageIcon smallIcon;
	
	private ProgressDialog progressWindow;

 	private int MODE_NONE		= 0;
	private int MODE_PAGE			= 1;
	private int MODE_PROJECT		= 2;

	public SpellCheckAction()
	{
		super(Messages.get("Item_Speller"));
		ResourceInjector.get("images").inject(this);
		
		putValue(SHORT_DESCRIPTION, Messages.get("TT_speller"));
		putValue(LARGE_ICON_KEY, largeIcon);	
		putValue(SMALL_ICON, smallIcon);
	}
	

	/**
	 * Actually perform the spell check.  Displays a dialog with
	 * progress information as the spell check proceeds.
	 *
	**/
	
	@Override
	public final int execute()
	{
		Application frame = AppContext.instance;
		Page page = null;
		
		JRadioButton projectButton = new JRadioButton(
			Messages.get("SpellCheckProjectMsg"), true);
		JRadioButton modeButton = new JRadioButton(
			Messages.get("SpellCheckPageMsg"));

		ButtonGroup bg = new ButtonGroup();
		bg.add(projectButton);
		bg.add(modeButton);
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(new JLabel(Messages.get("SpellCheckOptionTitle")));
		p.add(Box.createVerticalStrut(10));
		p.add(projectButton);
		p.add(modeButton);

		// With automation on, no dialog is shown and the mode stays MODE_PAGE.
		int mode = MODE_PAGE;
		
		if (!AppContext.instance.isAutomated())
		{
			int result = JOptionPane.showConfirmDialog(
				AppContext.instance.getFrame(), p, null,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Cancelling or closing the dialog gives MODE_NONE, so no page is checked. The method
			// still returns YES_OPTION.
			if (result == JOptionPane.OK_OPTION)
			{
				if (projectButton.isSelected())
					mode = MODE_PAGE;
				else if (modeButton.isSelected())
					mode = MODE_PROJECT;
			}
			else
				mode = MODE_NONE;
		}

		// This needs a selected tree node whose user object is a Selection.
		if (mode == MODE_PAGE)
		{
			Selection selection = (Selection)
				frame.getTreeView().getSelectedNode().getUserObject();
			
			page = selection.getPage();
		}
		else if (mode == MODE_PROJECT)
			page = frame.getPageSelection().getCurrent();

		// When no page was found, nothing is checked and no dialog appears.
		if (page != null)
		{
			Application frame2 = AppContext.instance;
			progressWindow = new ProgressDialog(frame2.getFrame());
			progressWindow.show();

			boolean success = spellCheck(page);
			
			frame2.getPageSelection().refresh();

			progressWindow.finalize();
			progressWindow = null;
			
			if (success)
			{
				String s = Messages.get("SpellCheckDoneMsg");
				if (page instanceof ModelLeaf)
					s = Messages.get("SpellCheckPageDoneMsg");
				
				JOptionPane.showMessageDialog(
					frame2.getFrame(), s,
					Messages.get("SpellCheckDoneTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			}
		}

		return JOptionPane.YES_OPTION;
	}


	/**
	 * Checks page, then its sub-pages in order. Returns false once the user stops the check, and
	 * that false travels up to every caller. A skipped page's own items are not checked, but its
	 * children still are.
	 */
	private boolean spellCheck(Page page)
	{
		ProjectContext pc = AppContext.instance.getProjectContext();

		boolean cont = true;
		
		if (!page.isSkipped())
		{
			Project project = pc.project;
			Iterator itr = page.items.iterator();

			while (itr.hasNext() && cont)
			{
				MediaItem item = (MediaItem) itr.next();

				// File-backed items only
				
				if (item instanceof FileBackedItem)
				{
					// The flag is cleared on every file-backed item visited, including items that
					// have no fileName.
					if (((FileBackedItem) item).isFlagged())
						((FileBackedItem) item).setFlagged(false);
				
					String fileName = item.getProperty("fileName");
					if (fileName != null)
					{
						try
						{
							File file;

							// Text art is looked up in the library folder first, then in the
							// project folder. Other items use the linked flag to pick one folder.
							if (item instanceof TextArtObject)
							{
								file = new File(project.files.getLibraryDir(),
									fileName);

								if (!file.exists())
								{
									file = new File(project.files.getProjectDir(),
										fileName);
								}
							}
							else
							{
								if (item.linked)
								{
									file = new File(project.files.getLibraryDir(),
										fileName);
								}
								else
								{
									file = new File(project.files.getProjectDir(),
										fileName);
								}
							}
							
							SAXBuilder builder = new SAXBuilder();
							// Do not resolve external entities.
							builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
							builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

							Document jdomDoc = builder.build(new FileInputStream(file));
							progressWindow.log("Found on: " + page.getDisplayName());
							
							// A result of 2 stops the check; 1 means the document
							// was changed and has to be written out.
							int result = progressWindow.check(jdomDoc.getRootElement());
							// A stop takes effect after the current item, and the remaining items
							// and sub-pages are not visited.
							if (result == 2)
								cont = false;
							
							if (result == 1)
							{
								item.clearCache();
								
								// Write the changed document to a new file in the
								// library folder and link the item to it.
								
								File outFile = new File(FileNames.appendExtension(
									project.files.getLibraryDir(), ".srw"));
						
								item.setProperty("fileName", outFile.getName());

								XMLOutputter serializer = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));
								FileOutputStream os = new FileOutputStream(outFile);
								serializer.output(jdomDoc, os);
								os.close();
					
								item.linked = true;
								item.setModified(false);

								AppContext.instance.markDirty();
								page.modified = true;
							}
						}

						catch(IOException e)
						{
							// A read or parse error is reported for this item only, and the check
							// goes on with the next one.
							ErrorReporter.report(e, Messages.get("StyleReadError") +
								page.getDisplayName(), AppContext.instance.getFrame());
						}

						catch(JDOMException e)
						{
							ErrorReporter.report(e, Messages.get("StyleReadError") +
								page.getDisplayName(), AppContext.instance.getFrame());
						}
					}
				}
			}
		}

		// Children are visited even when this page was skipped.
		Iterator itr = page.children.iterator();
		while (itr.hasNext() && cont)
		{
			Page next = (Page) itr.next();

			cont = spellCheck(next);
		}

		return cont;
	}

}
