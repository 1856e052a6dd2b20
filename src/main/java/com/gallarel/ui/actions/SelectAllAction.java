package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.model.TextObject;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Selects every canvas object of objectClass. While a text object is being edited, it selects all
 * of that object's text instead.
 */
public class SelectAllAction extends ApplicationAction
{
	private Class<?> objectClass;
	public SelectAllAction(Class<?> objectClass,String label, KeyStroke accelKey)
	{
		super(label);
		this.objectClass = objectClass;
      	  putValue(ACCELERATOR_KEY, accelKey);
	}
	
	@Override
	public int doAction()
	{
		MainDialog mainDialog = Builder.mainDialog;
		PageObject pageObj = mainDialog.getCanvas().getSelectedObject();
		// This is handled differently if a text object is in edit mode, since then
		// we're not in selection mode, we're in text editing mode.
		if (pageObj != null && pageObj instanceof TextObject &&
				((TextObject)pageObj).isEditing() == true)
		{
			TextObject textObj = (TextObject)pageObj;
			textObj.getTextEditor().selectAll();
			// Return focus to the text editor afterwards.
		    SwingUtilities.invokeLater(new Runnable()
		    {
		    	@Override
		    	public void run()
		    	{
		    		PageObject pageObj = Builder.mainDialog.getCanvas().getSelectedObject();
		    		TextObject textObj = (TextObject)pageObj;
		        	textObj.getTextEditor().requestFocus();
		        }
		      });
			// This return skips setCommandStates.
			return 0;
		}
		else
		{
			mainDialog.getCanvas().selectAllObjectsOfType(objectClass);
			mainDialog.setToolbarsForSelection();
			mainDialog.getCanvas().render();
		}
		mainDialog.setCommandStates();
		return 0;
	}
}
