/*
 * Runs a find-and-replace over the text of every text object in the project. doAction shows the
 * find/replace dialog and, unless it was cancelled, walks the project tree from the root
 * component. It then re-renders the canvas and reports completion. doTextObjsFindReplace parses
 * each text object's XML file and lets the dialog process its elements. It writes any changed
 * document to a new file in the temp folder, then recurses into subcomponents until the dialog
 * reports a cancel.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.FindReplaceDlog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class FindReplaceAction 
		extends ApplicationAction
{
	public FindReplaceAction()
	{
		super(Res.get("Item_FindReplace"));
		this.putValue(Action.SHORT_DESCRIPTION, Res.get("TT_findReplace"));
	}

	@Override
	public int doAction()
	{
		MainDialog dlog = Builder.mainDialog;
		FindReplaceDlog fdlg = dlog.getDialogManager().getFindReplaceDialog(dlog.getFrame());
		
		fdlg.setLocationRelativeTo(dlog.getFrame());
		fdlg.setVisible(true);	
		if(!fdlg.canceled)
		{
			ProjTreeNode pnode = (ProjTreeNode) dlog.getProjTree().getRoot().getUserObject();
			
			// The result is true when the walk finished without a cancel, and only then is the
			// completion message shown.
			boolean itemFound = this.doTextObjsFindReplace(fdlg, pnode.getNodeComponent());

			dlog.getCanvas().render();
			if (itemFound)
			{
				JOptionPane.showMessageDialog(dlog.getFrame(), 
											  Res.get("FindReplaceDoneMsg"), 
											  Res.get("FindReplaceTitle"), 
											  JOptionPane.INFORMATION_MESSAGE); 
			}
		}
		
		return 0;
	}	
	
	/**
	 * Returns false once the dialog is cancelled during processing. That false value stops both
	 * this component's loop and every caller's subcomponent loop. Locked components skip their own
	 * objects but are still descended into.
	 */
	public boolean doTextObjsFindReplace(FindReplaceDlog dlgNewRegX, 
			ProjectComponent comp)
	{			
		boolean removeMe = true;
		Iterator it = null;
		PageObject pob = null;
		ProjectUtils pu = ProjectUtils.getCurrentProject(comp).projUtils;
		MainDialog dlg = Builder.mainDialog;

		String fileName = null;
		
		if(!comp.isLocked())
		{
			for(it = comp.pageObjects.iterator();it.hasNext() && removeMe;)
			{
				pob = (PageObject) it.next();
				if( pob instanceof TextObject)
				{
					fileName = pob.getPropertyValue("fileName");
					if( fileName == null) continue; //New objects
					
					try
					{
						File file = null;
						// Modified objects are read from the project temp folder, and unmodified
						// ones from the object folder.
						if(pob.modified)
						{
							file = new File(pu.getProjectTempFolder(), fileName);
						}
						else
						{
							file = new File(pu.getProjectObjectFolder(), fileName);
						}
						SAXBuilder builder = new SAXBuilder();
						//Do not resolve external entities or DTDs
						builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
						builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						Document doc = builder.build(file);
		
						dlgNewRegX.setTitle("Searching: " + comp.getName());
						int status = dlgNewRegX.processTextElements(comp, doc.getRootElement());
						if (dlgNewRegX.canceled)
						{
							removeMe = false;
						}
						//A status of 1 means the text was modified
						if (status == dlgNewRegX.CHANGED)
						{
	           				pob.prepareObjectFileForEdit();
							// The changed document goes to a newly generated .srw file in the temp
							// folder, and the object's fileName points to it. Marking the object
							// modified means later reads come from the temp folder.
							file = new File( FileUtils.generateFilename(pu.getProjectTempFolder(),
															".srw"));
							pob.setPropertyValue("fileName", file.getName());
		                    XMLOutputter outputter = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));
		                    FileOutputStream stream = new FileOutputStream(file);
		                    try
		                    {
		                    	outputter.output( doc, stream);
		                    }
		                    finally
		                    {
		                    	stream.close();
		                    }
			   				pob.modified = true;
			   				pob.setInitFlag(false);
			   				dlg.setProjectDirty();
			   				comp.redraw = true;
						}
					} 
					catch (IOException ex)
					{
						ErrorHandler.handleError(ex,
						Res.get("StyleReadError") + comp.getName(), dlg.getFrame());
					} 
					catch (JDOMException ex)
					{
						ErrorHandler.handleError(ex,
						Res.get("StyleReadError") + comp.getName(), dlg.getFrame());
					}
				}
			}
		}
		//Iterate through any subcomponents:
		for(it = comp.subComponents.iterator();it.hasNext() && removeMe;)
		{
			ProjectComponent pc = (ProjectComponent) it.next();
			removeMe = doTextObjsFindReplace(dlgNewRegX,pc);
		}
		
		return removeMe;
	}	
}
