package com.gallarel.ui.actions;

import com.gallarel.dlog.TemplateSelector;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

  public class NewPageAction extends ApplicationAction{

      @InjectedResource(key="TB_addPage")
      private ImageIcon addPageLargeIcon;
      @InjectedResource(key="TB_addPagePressed")
      private ImageIcon addPageLargeIconPressed;
      @InjectedResource(key="TB_addPageRollover")
      private ImageIcon addPageLargeIconRollover;
      @InjectedResource(key="MB_addPage")
      private ImageIcon addPageSmallIcon;
      
    public NewPageAction() 
	{
        super(Res.get("Item_NewPage")); //$NON-NLS-1$
        
        ResourceInjector resInject=ResourceInjector.get("images");
        resInject.inject(this);
        
        putValue (AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false)); 
        putValue (AbstractAction.SHORT_DESCRIPTION, Res.get("TT_newPage")); //$NON-NLS-1$
        putValue ("SwingLargeIconKey", addPageLargeIcon);
        putValue (AbstractAction.SMALL_ICON, addPageSmallIcon);
        putValue ("PressedIconKey", addPageLargeIconPressed);
        putValue ("RolloverIconKey", addPageLargeIconRollover);        
	}

    /**
	 * @see #doAction()
	 * @param repeat If true, a page is added from the selector's current template
	 *               without showing the selector.
	 */
	public int doAction(boolean repeat)
	{
	  AppCommander commander = Builder.mainDialog.getCommander();
	  MainDialog mainDialog = Builder.mainDialog;
	  boolean insertedPage = false;
	  ProjTreeNode node;

	  if (repeatKeyEvent == false)
	  {
		  node = mainDialog.getProjTree().getSelectedNode();
		  mainDialog.getPageTable().renumberPages();
	    
		  if (node != null)
		  {
			  ProjectComponent component = node.getNodeComponent();
			  Page page = null;    
			  int qty = 1;
	    	    	
			  // The selector's second argument is false when the project
			  // has an originalTheme property.
			  if (repeat == false)
			  {
				  boolean forceShow;
				  TemplateSelector dialog; 
	      	      
				  forceShow = (commander.project.getPropertyValue("originalTheme") != null) ? true : false;   //$NON-NLS-1$
				  dialog = new TemplateSelector(mainDialog.getFrame(), !forceShow);
				  dialog.pageNameField.setText(commander.getDefaultPageName(component));
				  dialog.setLocationRelativeTo(mainDialog.getFrame());
				  dialog.setVisible(true);

	    		  if (dialog.success)
	    		  {
	    			  JList pageJList = mainDialog.getPageTable().getJList();
	    			  // The index of the first new page. insertPage puts each page just before the
	    			  // back cover, so the first new page stays here. Example: 10 rows with cover
	    			  // support gives index 9.
	    			  int pageTableSize = pageJList.getModel().getSize();

	    			  // Skip the back cover page; a section of one page has only its front cover.
	    			  if (FeatureMap.getInstance().get("EnableCoverPageSupport") == true && pageTableSize > 1) //$NON-NLS-1$
	    			  {
	    				  --pageTableSize;
	    			  }

	    			  qty = dialog.getQuantity();

	    			  for (int i=0;i<qty;i++)
	    			  {
	    				  page = dialog.getSelectedTemplateAsPage();
	    				  page.setName(dialog.pageNameField.getText());
	    				  insertedPage = true;

	    				  // Put the project's background object on the new page.
	    				  BackgroundObject background = commander.project.getBackgroundObject();

	    				  if (background != null) 
	    				  {
	    					  // Each page gets its own copy of the project background instead of
	    					  // sharing the object.
	    					  BackgroundObject copy = new BackgroundObject(page);
	    					  background.copyPropertiesTo(copy);
	    					  page.addPageObject(copy);
	    				  }

	    				  // Insert the page
	    				  insertPage(component, page);
	    			  } //end for loop

	    			  // Select the new page
	    			  pageJList.setSelectedIndex(pageTableSize);
	    			  pageJList.scrollRectToVisible(pageJList.getCellBounds(pageTableSize, pageTableSize));
	    		  }
	    		
	    		  dialog.dispose();
        	} else
        	{
        		// Repeat path: the selector is built but never shown, and its current template is
        		// used under the default page name.
        		TemplateSelector dialog = new TemplateSelector(mainDialog.getFrame(), true); 
        		page = dialog.getSelectedTemplateAsPage();	    		
        		dialog.dispose();
        		page.setName(commander.getDefaultPageName(component));
        		page.setPageObjectsInitializedFlag(true);
        		insertPage(component, page);
        		insertedPage = true;	    		
        	}
	    	
	    	if (insertedPage)
	    	{
	    		mainDialog.getPageTable().renumberPages();
	    		mainDialog.setProjectDirty();
	    		// Undo history is dropped once pages are inserted, so earlier edits cannot be
	    		// undone past the insert.
	    		mainDialog.getUndoManager().discardAllEdits();
	    		mainDialog.refreshUndoRedo();
	    		
	    		// Do not render the image if multiple pages were inserted.
	    		if (qty == 1)
	    		{
	    			mainDialog.getCanvas().render(component);
	    		}
	    	}
	    	
	    	// Page holds the last inserted page. It is null when the selector was not confirmed.
	    	if (page != null)
	    	{
	    		mainDialog.getAlbumEditPanel().setStateForPage(page);
	    	}
		  }  	
	  }
	  
	  return (insertedPage) ? 0 : -1;
	  
	} //end doAction


	/**
	 * @see ApplicationAction#doAction()
	 */
	@Override
	public int doAction()
	{
		return doAction(false);
	}
	
	/**
	 * Like doAction(false), but always passes true to the selector, copies no background and
	 * ignores repeated key events. The back cover is skipped when choosing the selection
	 * index, as in doAction(false).
	 */
	public int doPageLayoutAction()
	{
	  AppCommander commander = Builder.mainDialog.getCommander();
	  MainDialog mainDialog = Builder.mainDialog;
	  boolean insertedPage = false;
	  ProjTreeNode node;
	    
	  node = mainDialog.getProjTree().getSelectedNode();
	  mainDialog.getPageTable().renumberPages();
	    
	  if (node != null)
	  {
		  ProjectComponent component = node.getNodeComponent();
		  TemplateSelector dialog; 
		  Page page = null;    
		  int qty = 1;
	    	      
		  dialog = new TemplateSelector(mainDialog.getFrame(), true);

		  dialog.pageNameField.setText(commander.getDefaultPageName(component));
		  dialog.setLocationRelativeTo(mainDialog.getFrame());
		  dialog.setVisible(true);

		  if (dialog.success)
		  {
			  JList pageJList = mainDialog.getPageTable().getJList();
			  int pageTableSize = pageJList.getModel().getSize();

			  // Skip the back cover page; a section of one page has only its front cover.
			  if (FeatureMap.getInstance().get("EnableCoverPageSupport") == true && pageTableSize > 1) //$NON-NLS-1$
			  {
				  --pageTableSize;
			  }
	    			
			  qty = dialog.getQuantity();
	    			
			  for (int i=0;i<qty;i++)
			  {
				  page = dialog.getSelectedTemplateAsPage();
				  page.setName(dialog.pageNameField.getText());
				  insertedPage = true;
	    				
				  // Insert the page
				  insertPage(component, page);
			  } //end for loop
	    			
			  // Select the new page
			  pageJList = mainDialog.getPageTable().getJList();
			  pageJList.setSelectedIndex(pageTableSize);
			  pageJList.scrollRectToVisible(pageJList.getCellBounds(pageTableSize, pageTableSize));
		  }
	    	
		  dialog.dispose();
		 
		  if (insertedPage)
		  {
			  mainDialog.getPageTable().renumberPages();
			  mainDialog.setProjectDirty();
			  mainDialog.getUndoManager().discardAllEdits();
			  mainDialog.refreshUndoRedo();
		    		
			  // Do not render the image if multiple pages were inserted.
			  if (qty == 1)
			  {
				  mainDialog.getCanvas().render(component);
			  }
		  }
	    	
		  if (page != null)
		  {
			  mainDialog.getAlbumEditPanel().setStateForPage(page);
		  }
	  }

	  return (insertedPage) ? 0 : -1;
	}

	/**
	 * Inserts a blank page with the default page name.
	 */
	public void addNewPage()
	{
	  AppCommander commander = Builder.mainDialog.getCommander();
	  MainDialog mainDialog = Builder.mainDialog;
	  ProjTreeNode node;

	  node = mainDialog.getProjTree().getSelectedNode();
	  mainDialog.getPageTable().renumberPages();
	    
	  if (node != null)
	  {
		  ProjectComponent component = node.getNodeComponent();
		
		  insertPage(component, new Page(commander.getDefaultPageName(component)));
		  mainDialog.setProjectDirty();
		  mainDialog.getCanvas().render(component);
	  }
	}

	// Inserts the page into the component and the page table, then selects it
	private static void insertPage(ProjectComponent component, Page page)
	{
	  MainDialog mainDialog = Builder.mainDialog;
	  AppCommander commander = mainDialog.getCommander();
	  PageTable pageTable = (PageTable) mainDialog.getPageTable();
	  // Example: 12 rows with cover support gives insert index 11; 1 row gives 1 and none gives 0.
	  int pageTableSize = pageTable.getModel().getSize();

	  // Skip the back cover page; a section of one page has only its front cover.
	  if (FeatureMap.getInstance().get("EnableCoverPageSupport") == true && pageTableSize > 1) //$NON-NLS-1$
	  {
		  --pageTableSize;
	  }

	  // Save the image in the button of the currently selected page
	  pageTable.savePageButtonImage();

	  // Busy cursor
	  mainDialog.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	  page.setEnabled(true);
	  page.redraw = true;

	  // Place the page inside the component
	  component.insertSubComponent(page, pageTableSize);
	  page.setParent(component);
	  
	  // The id is stored on the page and registered with the project in the same step.
	  String newPageId = commander.project.generateUniquePageId();
	  page.setPropertyValue("id", newPageId); //$NON-NLS-1$
	  commander.project.addToPageIdTable(newPageId);

	  // Temporarily remove the listSelectionListener
	  pageTable.removeListSelectionListener(pageTable.getListSelectionListener());
	  // The listener is removed so the insert and selection below do not trigger selection
	  // handling.
	  pageTable.insertPageInTable(page, pageTableSize);

	  // Select the new page in the JList
	  JList pageJList = pageTable.getJList();
	  pageJList.setSelectedIndex(pageTableSize);
	  pageJList.scrollRectToVisible(pageJList.getCellBounds(pageTableSize, pageTableSize));

	  // Restore the listSelectionListener
	  pageTable.addListSelectionListener(pageTable.getListSelectionListener());
	  
	  // Open the page in its own frame unless the canvas is maximized
	  if (!mainDialog.isCanvasMaximized())
	  {
		  JInternalFrame frame = mainDialog.addFramePage(page);
		  // Makes the new page's canvas the active one.
		  mainDialog.activateCanvas(mainDialog.getDesktopPane().getFrameCanvas(frame));
	  }

	  // Not busy any more
	  mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
	}
}
