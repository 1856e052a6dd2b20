/*
 * Handles page numbering in two ways: one path opens a numbering dialog, the other switches
 * numbering on or off for the category selected in the project tree. Both paths finish with the
 * same refresh: mark the project dirty, flag the current rendering for redraw, render the canvas
 * and repaint every slide in the page table.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.PageNumberingDlog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.PageNumber;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class PageNumberAction extends ApplicationAction {
	public PageNumberAction(){
		super("Page Numbering...");
		this.putValue(AbstractAction.ACCELERATOR_KEY, 
		KeyStroke.getKeyStroke(
			    KeyEvent.VK_SEMICOLON, 
			    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
	}
	
	@Override
	public int doAction() {
		MainDialog dlg = Builder.mainDialog;
		PageNumberingDlog pnd = new PageNumberingDlog(dlg.getFrame());
		pnd.setLocationRelativeTo(dlg.getFrame());
		// success is read as soon as setVisible returns, so the dialog has to block until it is
		// closed. A dialog closed without success changes nothing.
		pnd.setVisible(true);
		if(pnd.success){
			dlg.setProjectDirty();
			dlg.getCanvas().getCurrentRendering().redraw = true;
			dlg.getCanvas().render();
			dlg.getPageTable().repaintAllSlides();
		}
		return 0;
	}
	
	public void setPageNumberSetting(boolean setup){
		//find the page number object on the current category (creating one if missing) and set its flag
		MainDialog dlg 					= Builder.mainDialog;
		PageNumber pno					= null;
		ProjTreeNode selectedNode 		= dlg.getProjTree().getSelectedNode();
		// Only a Category selection is acted on. No selection, a node without a component, or any
		// other component type leaves the project untouched.
		if(  selectedNode != null){
			ProjectComponent component = selectedNode.getNodeComponent();
			if(component != null){
				if( component instanceof Category ){
					List<PageObject> pageObjects = component.getPageObjects();
					if(pageObjects != null) {
						PageObject po;
						Iterator i = pageObjects.iterator();
						// The loop does not stop at the first match, so if a category holds
						// several PageNumber objects, the last one in list order is the one
						// updated.
						while( i.hasNext() ) {
							po = (PageObject) i.next();
							if( po instanceof PageNumber ){
								pno = (PageNumber) po;
							}
						}
					}
					// A missing PageNumber is created with defaults before it is added to the
					// category: 12-point Serif in black, location LOWER_OUTSIDE, and
					// numberOnFirstPage set to 0.
					if(pno == null){
						pno = new PageNumber(component);
						pno.setPropertyValue("fontName", "Serif");
						pno.setPropertyValue("fontSize", "12");
						pno.setPropertyValueInt("fontColor", Color.BLACK.getRGB());
						pno.setPropertyValue("location", PageNumber.PageNumberLocation.LOWER_OUTSIDE.toString());
						pno.setPropertyValueInt("numberOnFirstPage", 0);
						component.addPageObject(pno);
					}
					pno.setPropertyValueBoolean("pageNumbers", setup);
					dlg.setProjectDirty();
					dlg.getCanvas().getCurrentRendering().redraw = true;
					dlg.getCanvas().render();
					dlg.getPageTable().repaintAllSlides();
				}
			}
		}
	}

}
