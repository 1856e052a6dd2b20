/*
 * A Swing action that puts a new calendar object on the page the canvas is rendering. The
 * constructor injects icons from the "images" resources and stores them under the action's icon
 * keys. doAction uses the action command to choose a plain or year calendar, sizes it as a centred
 * square, and hands it to addCalendarObjectToPage. That method adds it to the page, selects it,
 * posts an undo edit, marks the project dirty and re-renders.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CalendarEditor;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AddCalendarAction extends ApplicationAction
{
  /**
   * These fields stay null until the injection in the constructor fills them.
   */
  @InjectedResource(key="TB_addCalendar")
  private ImageIcon toolbarIcon;
  @InjectedResource(key="TB_addCalendarPressed")
  private ImageIcon toolbarPressedIcon;
  @InjectedResource(key="TB_addCalendarRollover")
  private ImageIcon toolbarRolloverIcon;
  @InjectedResource(key="MB_addCalendar")
  private ImageIcon menuIcon;
  @InjectedResource(key="CP_addCalendar")
  private ImageIcon extraLargeIcon;
  @InjectedResource(key="CP_addCalendarPressed")
  private ImageIcon extraLargePressedIcon;
  @InjectedResource(key="CP_addCalendarRollover")
  private ImageIcon extraLargeRolloverIcon;

  public AddCalendarAction()
  {
    super(Res.get("Item_AddCalendar"));

    // Injection has to run before the putValue calls below, or they would store null icons.
    ResourceInjector.get("images").inject(this);

    this.putValue(Action.SHORT_DESCRIPTION, Res.get("TT_newCalendar"));
    this.putValue("SwingLargeIconKey", toolbarIcon);
    this.putValue("PressedIconKey", toolbarPressedIcon);
    this.putValue("RolloverIconKey", toolbarRolloverIcon);
    this.putValue(Action.SMALL_ICON, menuIcon);
    this.putValue("ExtraLargeIconKey", extraLargeIcon);
    this.putValue("ExtraLargeIconKeyPressed", extraLargePressedIcon);
    this.putValue("ExtraLargeIconKeyRollover", extraLargeRolloverIcon);
  }

  @Override
  public int doAction()
  {
    MainDialog mainDialog = Builder.mainDialog;

    // A null command, as when the action runs with no command string, falls back to a plain
    // calendar.
    String actionCmd = event.getActionCommand();
    if(actionCmd == null)
    {
      actionCmd = CalendarEditor.ADDCALENDAR;
    }

    boolean includeAsYearCalendar = actionCmd.equals(CalendarEditor.ADDYEARCAL);

    ProjectComponent curComp;
    // With no page being rendered nothing is added and the command states are left as they are.
    if((curComp = mainDialog.getCanvas().getCurrentRendering()) != null)
    {
      try
      {
        CalendarObject calObject = new CalendarObject(curComp);
        if(includeAsYearCalendar)
        {
          calObject.setYearDefaults();
        }
        // Half the canvas width, capped at 600, sets the side: a canvas 1000 wide gives 300 by
        // 300, one 500 wide gives 250 by 250.
        int dimension = Math.min(ProjectDefines.CanvasWidth, 600);
        int side = dimension / 2;

        //Make the calendar object a good percentage
        //of the current view.
        Dimension size = new Dimension(side, side);
        Rectangle newBounds = mainDialog.getCanvas().getCenteredViewBounds(size);

        addCalendarObjectToPage(mainDialog, calObject, newBounds);
      }
      catch(Exception ex)
      {
        // Any failure while building or adding the calendar is reported against the main frame,
        // and the command states are still refreshed below.
        ErrorHandler.handleError(ex, mainDialog.getFrame());
      }
      mainDialog.setCommandStates();
    }
    // The result is 0 on every path.
    return 0;
  }

  /**
   * Exceptions pass up to doAction. The boundary is set before the object joins its page and is
   * initialized, and the undo edit is posted only after the object is on the page, so undoing it
   * removes an object that exists there.
   */
  private void addCalendarObjectToPage(MainDialog mainDialog, CalendarObject calObject,
    Rectangle newBounds)
    throws Exception
  {
    AppCommander commander = mainDialog.getCommander();
    calObject.setBoundary(newBounds);
    ProjectComponent pageComp = calObject.getParentComponent();
    pageComp.addPageObject(calObject);
    calObject.init(mainDialog.getCanvas());

    mainDialog.getCanvas().setSelectedObject(calObject);
    ArrayList pageObjectList = new ArrayList();
    pageObjectList.add(calObject);
    // The selection is set on both the canvas and the edit panel.
    mainDialog.getAlbumEditPanel().selectPageObjects(pageObjectList);

    Undo_AddEdit nextEdit =
      new Undo_AddEdit(pageComp, calObject);

    //Add this edit to the edit Q
    mainDialog.getUndoSupport().postEdit(nextEdit);

    //Set project dirty
    commander.projectDirty = true;

    //Mark the page for redraw
    pageComp.redraw = true;

    //Render the component...
    mainDialog.getCanvas().render(pageComp);
    // The default cursor is restored once the page has been rendered.
    mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
  }
}
