/*
 * Handles the calendar controls for a list of page objects, each cast to CalendarObject, through
 * one shared instance. setEdit chooses the targets, and setProcessingEvent(true) makes
 * actionPerformed skip every command except adding calendars. For each event, every object whose
 * value changes is gathered into one Undo_ObjectsEdit, which is posted once at the end. After that
 * the project is marked dirty and the canvas is rendered again.
 */
package com.gallarel.framework;

import com.gallarel.dlog.CalendarDialog;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.PageObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddCalendarAction;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;

public class CalendarEditor implements ActionListener {
  /**
   * Eagerly created single instance; the constructor is private.
   */
  public final static CalendarEditor INSTANCE = new CalendarEditor();

  private boolean processingEvent = false;

  /**
   * Points at the object being changed; recordUndo reads it, so it must be set before each call.
   */
  private CalendarObject currentObject; // This is the base calendar object we're editing
  private List<PageObject> editedPages;  // This is the list of PageObjects that we're editing
 
  /**
   * Built up by recordUndo during one actionPerformed, then posted and cleared at its end.
   */
  private Undo_ObjectsEdit undoEdit;
 
  
  public static String ADDCALENDAR = "addCalendar";
  public static String ADDYEARCAL = "addYearCalendar";
  public static String CHANGEYEAR = "changeYear";
  public static String CHANGEMONTH = "changeMonth";
  public static String CHANGETYPE = "changeType";
  public static String HEADERTOGGLE = "headerToggle";
  public static String HEADERSETTINGS = "headerSettings";
  public static String GRIDTOGGLE = "gridToggle";
  public static String GRIDSETTINGS = "gridSettings";
  public static String DATESTOGGLE = "datesToggle";
  public static String DATESSETTINGS = "datesSettings";
  public static String REMOVE = "Remove";

  private CalendarEditor() {
  }


  /**
   * The earlier list is cleared in place before it is replaced, so a caller that still holds it
   * sees it emptied; null turns editing off.
   */
  public void setEdit(List<PageObject> pageObjects) {
    currentObject = null;
    if (editedPages != null) {
      editedPages.clear();
    }
    
    editedPages = null;
    editedPages = pageObjects;
  }


  public List getEdit() {
    return editedPages;
  }


  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // Adding calendars is delegated to AddCalendarAction
    if (cmd.equals(ADDCALENDAR) || cmd.equals(ADDYEARCAL)) {
      AddCalendarAction act;

      act = (AddCalendarAction)ActionFactory.getAction(AddCalendarAction.class);
      act.actionPerformed(e);
    }

    // Ignore events while processing or when nothing is being edited
    if (processingEvent || editedPages == null) {
      return;
    } else {
      // The first element is the reference object for the settings dialog; an empty list or an
      // element that is not a CalendarObject throws here.
      currentObject = (CalendarObject)editedPages.get(0);
    }

    boolean needsUpdate = false;
    String strVal = null;
    int intVal = 0;

    JComboBox box;
    // For sources other than a combo box, strVal stays null and intVal 0.
    if (e.getSource() instanceof JComboBox) {
      box = (JComboBox)e.getSource();
      strVal = (String)box.getSelectedItem();
      intVal = box.getSelectedIndex();
    }

    // The month is stored as the selected index, so the third entry stores 2.
    if (cmd.equals(CHANGEMONTH)) {
      if ((strVal != null) && (intVal >= 0)) {
        for (PageObject element : editedPages) {
          currentObject = (CalendarObject)element;
          int mVal = currentObject.getPropertyValueInt("calendarMonth");
          if (intVal != mVal) { 
            recordUndo();
            currentObject.setPropertyValueInt("calendarMonth", intVal);
            needsUpdate = true;
          }
        }
      }
    } else if (cmd.equals(CHANGEYEAR)) {
      // The selected text is parsed as the year; text that is not a number throws
      // NumberFormatException.
      if ((strVal != null) && (intVal >= 0)) {
        for (PageObject element : editedPages) {
          currentObject = (CalendarObject)element;
          recordUndo();
          int yVal = currentObject.getPropertyValueInt("calendarYear");
          int yVal2 = Integer.parseInt(strVal);
          if (yVal2 != yVal) {
            currentObject.setPropertyValueInt("calendarYear", yVal2);
            needsUpdate = true;
          }
        }
      }
    } else if (cmd.equals(CHANGETYPE)) {
    	// currently no type-based editing available
    } else if (cmd.equals(HEADERTOGGLE)) {
      // A checked box sets a header size of 40 and an unchecked one sets 0; only objects whose
      // size differs are recorded and changed.
      int headerVal = 40;
      boolean b = (((JCheckBox)e.getSource()).isSelected());
      if (b == false) {
        headerVal = 0;
      }
      for (PageObject element : editedPages) {
        currentObject = (CalendarObject)element;
        intVal = currentObject.getPropertyValueInt("headerSize");
        if (intVal != headerVal) {
          recordUndo();
          currentObject.setPropertyValueInt("headerSize", headerVal);
          needsUpdate = true;
        }
      }
    } else if (cmd.equals(GRIDTOGGLE)) {
      boolean b;
      b = (((JCheckBox)e.getSource()).isSelected());
      for (PageObject element : editedPages) {
        currentObject = (CalendarObject)element;
        boolean showGridB = currentObject.getPropertyValueBoolean("showGridLines");
        if (showGridB != b) {
          recordUndo();
          currentObject.setPropertyValueBoolean("showGridLines", b);
          needsUpdate = true;
        }
      }
    } else if (cmd.equals(DATESTOGGLE)) {
      boolean hideDates;
      // The box is inverted: checked means the dates are shown, so hideDates becomes false.
      hideDates = !(((JCheckBox)e.getSource()).isSelected());
      for (PageObject element : editedPages) {
        currentObject = (CalendarObject)element;
        boolean datesHiddenB = currentObject.getPropertyValueBoolean("hideDates");
        if (datesHiddenB != hideDates) {
          recordUndo();
          currentObject.setPropertyValueBoolean("hideDates", hideDates);
          needsUpdate = true;
        }
      }
    } else if (cmd.equals(HEADERSETTINGS) || cmd.equals(GRIDSETTINGS)  || cmd.equals(DATESSETTINGS)) {
      // The settings dialog edits only the first object, which is recorded for undo before the
      // dialog opens.
      recordUndo();
      JFrame refFrame = Builder.mainDialog.getFrame();
      CalendarDialog calDlg = Builder.mainDialog.getDialogManager().getCalendarDialog(refFrame, currentObject);
      calDlg.showCalendarPanel(cmd);

      // Manually position the calendar dialog so that it appears near the object in canvas
      Rectangle r;
      int dx, dy;
      ProjectCanvas pc = Builder.mainDialog.getCanvas();
      GraphicsConfiguration gc = refFrame.getGraphicsConfiguration();
      Rectangle screenBounds = gc.getBounds();
      Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

      int dialogWidth = calDlg.getPreferredSize().width;
      int dialogHeight = calDlg.getPreferredSize().height;

      // On a right-hand page the boundary moves right by the canvas offset plus CanvasWidth before
      // it is scaled to screen space.
      Rectangle boundary = currentObject.getBoundary();
      if (pc.isRightHandPage()) {
      	boundary.x += pc.getOffsetX();
      	boundary.x += ProjectDefines.CanvasWidth;
      }
      r = pc.scaleScreenRect(boundary);

      dx = pc.getLocationOnScreen().x;
      dy = pc.getLocationOnScreen().y;
      
      int xCant = dx + r.x;
      int yCant = dy + r.y;
      
      // The dialog is placed 15 pixels to the right of the object, with their tops level. Only the
      // right and bottom edges are clamped: for a screen 1920 wide, a dialog 400 wide and xDialog
      // 1700, 2100 > 1920, so xDialog becomes 1520 minus insets.right.
      int xDialog = xCant+ r.width+ 15;
      int yDialog = yCant;
      
      if ((xDialog + dialogWidth) > screenBounds.width) {
      	xDialog =  screenBounds.width - dialogWidth - insets.right;
      }

      if ((yDialog + dialogHeight) > screenBounds.height) {
      	yDialog =  screenBounds.height - dialogHeight - insets.bottom;
      }

      calDlg.setLocation(xDialog, yDialog);

      calDlg.setVisible(true);

      // On OK, the settings are copied to every other edited object, each recorded for undo; on
      // cancel, the undo built so far, including the first object's entry, is dropped.
      if (calDlg.okClicked) {
        for (PageObject pageObj : editedPages) {
      	  if (pageObj != currentObject) {
      		currentObject = (CalendarObject)pageObj;
			recordUndo();
			calDlg.saveCalendarSettings((CalendarObject)pageObj);
		  }
        }
        needsUpdate = true;
      } else {
        undoEdit = null;
      }

    } else if (cmd.equals(REMOVE)) {
      
      // Remove deletes the canvas selection through the commander, not the edited list, and leaves
      // needsUpdate false.
      AppCommander app = Builder.mainDialog.getCommander();
      app.deleteSelectedObject();
      
    	Builder.mainDialog.setProjectDirty();
    	
    }
    
    if (undoEdit != null) {
    	Builder.mainDialog.getUndo().postEdit(undoEdit);
    	undoEdit = null;
    }

    // Clearing the init flag on each edited object, flagging the parent of the last processed
    // object for redraw and rendering makes the change show on the canvas.
    if (needsUpdate) {
    	Builder.mainDialog.setProjectDirty();
    	for (PageObject pageObj : editedPages) {
    		pageObj.setInitFlag(false);
    	}
    	currentObject.getParentComponent().redraw = true;
    	Builder.mainDialog.getCanvas().render();
    }
  }


  public void setProcessingEvent(boolean b) {
    processingEvent = b;
  }


  /**
   * The first call of an event creates the edit, and later calls add objects to it.
   */
  private void recordUndo() {
    if (undoEdit == null) {
      undoEdit = new Undo_ObjectsEdit (currentObject, Res.get("CalendarEditor.UndoEdit"));
    }
    else {
      undoEdit.addElement(currentObject);
    }
  }
}
