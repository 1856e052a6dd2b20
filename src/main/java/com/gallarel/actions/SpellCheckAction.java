package com.gallarel.actions;

import com.gallarel.dlog.JSpellCheckDlg;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;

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
 * Spell checker implementation.  This class checks the documents
 * of the text items of a page and of all its sub-pages.
 */
public class SpellCheckAction extends AbstractAppAction
{
	@InjectedResource(key = "TB_spell")
	private ImageIcon largeIcon;	

	@InjectedResource(key = "MB_spell")
	private ImageIcon smallIcon;
	
	private JSpellCheckDlg progressWindow;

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
		ProjectComponent page = null;
		
		JRadioButton projectButton = new JRadioButton(
			Messages.get("SpellCheckProjectMsg"), true);
		JRadioButton pageButton = new JRadioButton(
			Messages.get("SpellCheckPageMsg"));

		ButtonGroup bg = new ButtonGroup();
		bg.add(projectButton);
		bg.add(pageButton);
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(new JLabel(Messages.get("SpellCheckOptionTitle")));
		p.add(Box.createVerticalStrut(10));
		p.add(projectButton);
		p.add(pageButton);

		// With automation on, no dialog is shown and the mode stays MODE_PAGE.
		int mode = MODE_PAGE;
		
		if (AppContext.instance.isInteractive())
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
				else if (pageButton.isSelected())
					mode = MODE_PROJECT;
			}
			else
				mode = MODE_NONE;
		}

		// This needs a selected tree node.
		if (mode == MODE_PAGE)
		{
			ProjTreeNode selection =
				((MainDialog) frame).getProjTree().getSelectedNode();
			
			if (selection != null)
				page = selection.getNodeComponent();
		}
		else if (mode == MODE_PROJECT)
			page = frame.getCanvas().getCurrentRendering();

		// When no page was found, nothing is checked and no dialog appears.
		if (page != null)
		{
			Application app = AppContext.instance;
			progressWindow = new JSpellCheckDlg(app.getFrame());
			progressWindow.initSpeller();

			boolean success = spellCheck(page);
			
			app.getCanvas().render();

			progressWindow.finalize();
			progressWindow = null;
			
			if (success)
			{
				String s = Messages.get("SpellCheckDoneMsg");
				if (page instanceof Page)
					s = Messages.get("SpellCheckPageDoneMsg");
				
				JOptionPane.showMessageDialog(
					app.getFrame(), s,
					Messages.get("SpellCheckDoneTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			}
		}

		return JOptionPane.YES_OPTION;
	}


	/**
	 * Checks page, then its sub-pages in order. Returns false once the user stops the check, and
	 * that false travels up to every caller. A locked page's own items are not checked, but its
	 * children still are.
	 */
	private boolean spellCheck(ProjectComponent page)
	{
		ProjectContext pc = AppContext.instance.getProjectContext();

		boolean cont = true;
		
		if (!page.isLocked())
		{
			Project project = pc.project;
			Iterator itr = page.pageObjects.iterator();

			while (itr.hasNext() && cont)
			{
				PageObject item = (PageObject) itr.next();

				// Text items only
				
				if (item instanceof TextObject)
				{
					// Editing on the canvas is ended on every text item visited, including items
					// that have no fileName.
					if (((TextObject) item).isEditing())
						((TextObject) item).editOnCanvas(false);
				
					String fileName = item.getPropertyValue("fileName");
					if (fileName != null)
					{
						try
						{
							File file;

							// Text art is looked up in the temp folder first, then in the
							// object folder. Other items use the modified flag to pick one folder.
							if (item instanceof TextArtObject)
							{
								file = new File(project.projUtils.getProjectTempFolder(),
									fileName);

								if (!file.exists())
								{
									file = new File(project.projUtils.getProjectObjectFolder(),
										fileName);
								}
							}
							else
							{
								if (item.modified)
								{
									file = new File(project.projUtils.getProjectTempFolder(),
										fileName);
								}
								else
								{
									file = new File(project.projUtils.getProjectObjectFolder(),
										fileName);
								}
							}
							
							SAXBuilder builder = new SAXBuilder();
							// Do not resolve external entities.
							builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
							builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

							Document jdomDoc = builder.build(file);
							progressWindow.setFoundOnText("Found on: " + page.getName());
							
							// A result of 2 stops the check; 1 means the document
							// was changed and has to be written out.
							int result = progressWindow.processTextElements(jdomDoc.getRootElement());
							// A stop takes effect after the current item, and the remaining items
							// and sub-pages are not visited.
							if (result == JSpellCheckDlg.CANCELED)
								cont = false;
							
							if (result == JSpellCheckDlg.CHANGED)
							{
								item.prepareObjectFileForEdit();
								
								// Write the changed document to a new file in the
								// temp folder and point the item at it.
								
								File outFile = new File(FileNames.appendExtension(
									project.projUtils.getProjectTempFolder(), ".srw"));
						
								item.setPropertyValue("fileName", outFile.getName());

								XMLOutputter serializer = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));
								FileOutputStream os = new FileOutputStream(outFile);
								try
								{
									serializer.output(jdomDoc, os);
								}
								finally
								{
									os.close();
								}
					
								item.modified = true;
								item.setInitFlag(false);

								AppContext.instance.setProjectDirty();
								page.redraw = true;
							}
						}

						catch(IOException e)
						{
							// A read or parse error is reported for this item only, and the check
							// goes on with the next one.
							ErrorReporter.report(e, Messages.get("StyleReadError") +
								page.getName(), AppContext.instance.getFrame());
						}

						catch(JDOMException e)
						{
							ErrorReporter.report(e, Messages.get("StyleReadError") +
								page.getName(), AppContext.instance.getFrame());
						}
					}
				}
			}
		}

		// Children are visited even when this page was skipped.
		Iterator itr = page.subComponents.iterator();
		while (itr.hasNext() && cont)
		{
			ProjectComponent next = (ProjectComponent) itr.next();

			cont = spellCheck(next);
		}

		return cont;
	}

}
