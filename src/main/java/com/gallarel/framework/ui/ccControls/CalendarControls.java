/*
 * Builds the calendar tool panel and keeps its controls in step with what is selected on the
 * canvas. The panel has two add buttons, month and year pickers, three display toggles, and edit,
 * remove and to-all buttons. Every control except to-all sends its action command to
 * CalendarEditor.INSTANCE; to-all is handled here by copying one calendar's settings onto the
 * others. setCurrentPage, setSelectedObject and setEditObjects all pass through
 * setSelectedObjects, which hands the calendars to the editor and enables controls from lock state
 * and selection size. setEditObjects then loads the first edited calendar's properties back into
 * the pickers and toggles.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.framework.CalendarEditor;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The control fields are created in getContentsPanel and are read later by setSelectedObjects and
 * setEditObjects, so those methods assume construction has finished.
 */
public class CalendarControls extends JPanel implements CalendarEditInterface {
	protected static Logger logger = Logger.getLogger(CalendarControls.class);
	
  protected JButton addCalendarBtn, addYearBtn;
  protected JComboBox monthCombo, yearCombo;
  protected JCheckBox headerCB, gridCB, datesCB;
  protected AbstractButton toAllBtn;
  protected JButton settingsBtn, removeBtn;
  
//Resources
  @InjectedResource(key = "TextArtControls.labelColor")
  protected Color labelColor;
  @InjectedResource(key = "TextArtControls.labelFont")
  protected Font labelFont;

  /**
   * Injection runs before initComponents so that labelFont and labelColor are already set when the
   * buttons, labels and combos copy them; any exception while building the panel goes to
   * ErrorHandler instead of escaping the constructor.
   */
  public CalendarControls()
  {
  	ResourceInjector.get().inject(true, this);
  	try
    {
      initComponents();
    } catch (Exception ex)
    {
      ErrorHandler.handleError(ex);
    }
  }

  // Initialize component
  protected void initComponents() throws Exception
  {
    setLayout(new BorderLayout());
    setOpaque(false);

    add(getContentsPanel(), BorderLayout.CENTER);
  }
  
  /**
   * Lays the controls out on a grid two columns wide. Rows 0–1 hold the two add buttons side by
   * side, row 2 holds the month and year pickers, row 3 holds the three toggles across both
   * columns, and row 4 holds the edit panel across both columns.
   */
  protected JPanel getContentsPanel()	throws Exception
	{
    GridBagConstraints gridBagConstraints;
    
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	
    // Add Calendar button
    addCalendarBtn = new JButton("<html><center>Add Month<br>Calendar</center></html>");
    // On Windows only the content area is left unfilled; on other platforms the button is made
    // non-opaque and its border is hidden, so the icon and text alone show.
    if(Utility.isWindowsOS())	addCalendarBtn.setContentAreaFilled(false);
    else {addCalendarBtn.setOpaque(false);   addCalendarBtn.setBorderPainted(false); }
    addCalendarBtn.setIcon(Utility.injectIcon("CP_addCalendar"));
    addCalendarBtn.setRolloverIcon(Utility.injectIcon("CP_addCalendarOver"));
    addCalendarBtn.setPressedIcon(Utility.injectIcon("CP_addCalendarPressed"));
    addCalendarBtn.setIconTextGap(2);
    addCalendarBtn.setFont(labelFont);
    addCalendarBtn.setForeground(labelColor);
    addCalendarBtn.setVerticalTextPosition(SwingConstants.TOP);
    addCalendarBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    addCalendarBtn.setFocusPainted(false);
    addCalendarBtn.setActionCommand(CalendarEditor.ADDCALENDAR);
    addCalendarBtn.addActionListener(CalendarEditor.INSTANCE);
    // gridheight 2 makes the button span rows 0 and 1; gridx and gridy stay RELATIVE, so the next
    // component added with these constraints lands to its right.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    panel.add(addCalendarBtn, gridBagConstraints);
    
    // Add Year button
    addYearBtn = new JButton("<html><center>Add Year<br>Calendar</center></html>");
    if(Utility.isWindowsOS())		addYearBtn.setContentAreaFilled(false);
    else {addYearBtn.setOpaque(false) ;   addYearBtn.setBorderPainted(false);}
    addYearBtn.setIcon(Utility.injectIcon("CP_addYear"));
    addYearBtn.setRolloverIcon(Utility.injectIcon("CP_addYearOver"));
    addYearBtn.setPressedIcon(Utility.injectIcon("CP_addYearPressed"));
    addYearBtn.setIconTextGap(2);
    addYearBtn.setFont(labelFont);
    addYearBtn.setForeground(labelColor);
    addYearBtn.setVerticalTextPosition(SwingConstants.TOP);
    addYearBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    addYearBtn.setFocusPainted(false);
    addYearBtn.setActionCommand(CalendarEditor.ADDYEARCAL);
    addYearBtn.addActionListener(CalendarEditor.INSTANCE);
    // These are the same constraints object as the add-calendar button's, so this button takes the
    // next column with the same two-row height and bottom inset.
    panel.add(addYearBtn, gridBagConstraints);
    
    // Month combo
    JLabel monthLabel = new JLabel("Month");
    monthLabel.setFont(labelFont);
    monthLabel.setForeground(labelColor);
    Box box = Box.createHorizontalBox();
    box.add(monthLabel);
    // getMonths can return a thirteenth, empty entry, so the loop below adds only indexes 0–11.
    // Combo index i therefore matches a 0-based month value, which setEditObjects relies on.
    String[] months = new DateFormatSymbols().getMonths();
    monthCombo = new JComboBox();
    for(int i=0 ; i < 12 ; ++i) 
    	monthCombo.addItem(months[i]);
    monthCombo.setOpaque(false);
    monthCombo.setFocusable(false);
    monthCombo.setActionCommand(CalendarEditor.CHANGEMONTH);
    monthCombo.addActionListener(CalendarEditor.INSTANCE);
    monthCombo.setFont(labelFont);
    monthCombo.setForeground(labelColor);
    Box monthPanel = Box.createVerticalBox();
    monthPanel.add(box);
    monthPanel.add(Box.createVerticalStrut(2));
    monthPanel.add(monthCombo);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.insets = new Insets(0, 0, 13, 0);
    panel.add(monthPanel, gridBagConstraints);
    
    // Year combo
    JLabel yearLabel = new JLabel("Year");
    yearLabel.setFont(labelFont);
    yearLabel.setForeground(labelColor);
    box = Box.createHorizontalBox();
    box.add(yearLabel);
    // The year list starts one year before the current one and holds twelve entries: if the
    // current year is N, the items are the strings N-1 through N+10.
    int year = new GregorianCalendar().get(GregorianCalendar.YEAR) - 1;
    yearCombo = new JComboBox();
    for(int i=0 ; i < 12 ; ++i) 
    	yearCombo.addItem(String.valueOf(year+i));
    yearCombo.setOpaque(false);
    yearCombo.setFocusable(false);
    yearCombo.setActionCommand(CalendarEditor.CHANGEYEAR);
    yearCombo.addActionListener(CalendarEditor.INSTANCE);
    yearCombo.setFont(labelFont);
    yearCombo.setForeground(labelColor);
    Box yearPanel = Box.createVerticalBox();
    yearPanel.add(box);
    yearPanel.add(Box.createVerticalStrut(2));
    yearPanel.add(yearCombo);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = new Insets(0, 0, 13, 0);
    panel.add(yearPanel, gridBagConstraints);

    // Header Checkbox
    headerCB = new JCheckBox("Header");
    headerCB.setFocusable(false);
    headerCB.setFont(labelFont);
    headerCB.setForeground(labelColor);
    headerCB.setOpaque(false);
    // All three toggles start selected and are overwritten from the edited calendar in
    // setEditObjects.
    headerCB.setSelected(true);
    headerCB.setActionCommand(CalendarEditor.HEADERTOGGLE);
		headerCB.addActionListener(CalendarEditor.INSTANCE);
    
    // Grid Checkbox
    gridCB = new JCheckBox("Lines");
    gridCB.setFocusable(false);
    gridCB.setFont(labelFont);
    gridCB.setForeground(labelColor);
    gridCB.setOpaque(false);
    gridCB.setSelected(true);
    gridCB.setActionCommand(CalendarEditor.GRIDTOGGLE);
		gridCB.addActionListener(CalendarEditor.INSTANCE);
    
    // Dates Checkbox
    datesCB = new JCheckBox("Numbers");
    datesCB.setFocusable(false);
    datesCB.setFont(labelFont);
    datesCB.setForeground(labelColor);
    datesCB.setOpaque(false);
    datesCB.setSelected(true);
    datesCB.setActionCommand(CalendarEditor.DATESTOGGLE);
		datesCB.addActionListener(CalendarEditor.INSTANCE);
		
		
    box = Box.createHorizontalBox();
    box.add(headerCB);
    box.add(Box.createHorizontalStrut(8));
    box.add(gridCB);
    box.add(Box.createHorizontalStrut(8));
    box.add(datesCB);
    // WEST anchors the row of toggles to the left edge of its two-column cell instead of centring
    // it.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(0, 0, 13, 0);
    panel.add(box, gridBagConstraints);
    
    // Edit button
    JLabel editLabel = new JLabel("Edit");
    editLabel.setHorizontalAlignment(SwingConstants.CENTER);
    editLabel.setVerticalAlignment(SwingConstants.BOTTOM);
    editLabel.setFont(labelFont);
    editLabel.setForeground(labelColor);
    settingsBtn = new JButton();
    settingsBtn.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/edit1.png")));
    settingsBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/images/ccControls/edit2.png")));
    settingsBtn.setPressedIcon(new ImageIcon(getClass().getResource("/images/ccControls/edit3.png")));
    settingsBtn.setPreferredSize(new Dimension(48, 40));
    settingsBtn.setOpaque(false);
    settingsBtn.setFocusable(false);
    settingsBtn.setBorderPainted(false);
    settingsBtn.setActionCommand(CalendarEditor.HEADERSETTINGS);
		settingsBtn.addActionListener(CalendarEditor.INSTANCE);
    settingsBtn.setContentAreaFilled(false);
    
    // Remove button
    JLabel removeLabel = new JLabel("Remove");
    removeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    removeLabel.setVerticalAlignment(SwingConstants.BOTTOM);
    removeLabel.setFont(labelFont);
    removeLabel.setForeground(labelColor);
    removeBtn = new JButton();
    removeBtn.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/remove1.png")));
    removeBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/images/ccControls/remove2.png")));
    removeBtn.setPressedIcon(new ImageIcon(getClass().getResource("/images/ccControls/remove3.png")));
    removeBtn.setPreferredSize(new Dimension(48, 40));
    removeBtn.setOpaque(false);
    removeBtn.setFocusable(false);
    removeBtn.setBorderPainted(false);
    removeBtn.addActionListener(CalendarEditor.INSTANCE);
    removeBtn.setActionCommand(CalendarEditor.REMOVE);
    removeBtn.setContentAreaFilled(false);
    
    // To All button
    toAllBtn = new JButton("To All");
    toAllBtn.setFont(labelFont);
    toAllBtn.setForeground(labelColor);
    toAllBtn.setFocusable(false);
    // To All is the one control not sent to CalendarEditor.INSTANCE; its click runs
    // toAllBtn_actionPerformed in this class.
    toAllBtn.addActionListener(e -> toAllBtn_actionPerformed(e));
    
    JPanel editPanel = new JPanel(new GridBagLayout());
    editPanel.setOpaque(false);
    // The labels use default constraints and so share row 0. Settings, Remove and To All go on row
    // 1 below them, and To All has no label above it.
    editPanel.add(editLabel);
    editPanel.add(removeLabel);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    editPanel.add(settingsBtn, gridBagConstraints);
    editPanel.add(removeBtn, gridBagConstraints);
    editPanel.add(toAllBtn, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    panel.add(editPanel, gridBagConstraints);

    
    
	return panel;
	}



  // Copy the selected calendar's settings to all other calendars of the same kind,
  // keeping their own boundary, year and month.
  public void toAllBtn_actionPerformed(ActionEvent e)
  {
    // Nothing is changed unless the user confirms; No or closing the dialog returns at once.
    int dialogResult = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), Res.get("CalendarToAll"), Res.get("CalendarToAllTitle"), JOptionPane.YES_NO_OPTION);
    if(dialogResult != JOptionPane.YES_OPTION)
      return;
    
    // The selected object is used as the source calendar. setSelectedObjects enables this button
    // only when exactly one calendar outside a group is selected and the rendering is unlocked.
    PageObject calendar = Builder.mainDialog.getCanvas().getSelectedObject();
    boolean yearCal = calendar.getPropertyValueBoolean("yearCalendar");
    // The walk covers every sibling of the source calendar's own component under the same parent,
    // including the source's own component.
    ProjectComponent project = calendar.getParentComponent();
    ProjectComponent parent = project.getParent();
    
    // Declared outside the loops and written only for month calendars; for year calendars it stays
    // 0 and is never applied.
    int month = 0;
    Iterator iter = parent.getSubComponents().iterator();
    while(iter.hasNext())
    {
    	ProjectComponent projectCheck = (ProjectComponent) iter.next();
      // Locked components are skipped as a whole, and below that locked calendars, the source
      // itself and calendars of the other kind are skipped too. For example, a year calendar never
      // receives a month calendar's settings.
      if(projectCheck.isLocked())				continue;
      List objectList = projectCheck.getPageObjects();
      Iterator objectIter = objectList.iterator();
      while(objectIter.hasNext())
      {
      	PageObject calendarCheck = (PageObject) objectIter.next();
      	if(!(calendarCheck instanceof CalendarObject))			continue;
        
      	if(calendarCheck == calendar || calendarCheck.isLocked())				continue;  
        if(calendarCheck.getPropertyValueBoolean("yearCalendar") != yearCal)				continue;
          
        // Boundary, year and, for month calendars, month are read before clearProperties, because
        // clearing would erase them before they could be restored.
        Rectangle boundary = calendarCheck.getBoundary();
        int year = calendarCheck.getPropertyValueInt("calendarYear");
        if(!yearCal)
          month = calendarCheck.getPropertyValueInt("calendarMonth");
        
        calendarCheck.clearProperties();
        calendar.copyPropertiesTo(calendarCheck);
        
        // Restores the target's own values after the copy. A month calendar showing month index 2
        // keeps index 2 and its own position and size, but takes every other setting from the
        // source.
        calendarCheck.setBoundary(boundary);
        calendarCheck.setPropertyValueInt("calendarYear", year);
        if(!yearCal)
          calendarCheck.setPropertyValueInt("calendarMonth", month);
        // Marks the component so that redrawAllChangedPageImages below refreshes its page image.
        projectCheck.redraw = true;
      }
    }
    // Only after every target is updated are the page images under the parent redrawn, the frames
    // repainted and the project marked dirty.
    Builder.mainDialog.getPageTable().redrawAllChangedPageImages(parent);
    Builder.mainDialog.getDesktopPane().repaintAllFrames();
    Builder.mainDialog.setProjectDirty();
  }
  
  @Override
  public void setCurrentPage(ProjectComponent currentPage)
  {
    // A page change drops the calendar selection, so the editor gets null and the edit controls
    // are disabled.
    setSelectedObject(null);
  }

  @Override
  public boolean setSelectedObject(PageObject pageObject)
  {
    // A non-calendar object, including a group, becomes a null list here, so calendars inside a
    // group are only found when they come in through setSelectedObjects.
    ArrayList objectList = null;
    if(pageObject != null && pageObject instanceof CalendarObject)
    {
      objectList = new ArrayList();
      objectList.add(pageObject);
    }
    return setSelectedObjects(objectList);
  }

  
  @Override
  public boolean setSelectedObjects(List<PageObject> selectedObjects)
  {
    // locked starts true, so with no current rendering every control, the add buttons included, is
    // disabled.
    boolean locked = true, restrict = false;
    if(Builder.mainDialog.getCanvas().getCurrentRendering() != null)
      locked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
    List calendarList = new ArrayList();
    if(selectedObjects != null)
    {
      Iterator iter = selectedObjects.iterator();
      while(iter.hasNext())
      {
        PageObject pageObject = (PageObject) iter.next();
        if(pageObject instanceof CalendarObject)
        {
          CalendarObject calendar = (CalendarObject) pageObject;
          calendarList.add(calendar);
        }
        else if(pageObject instanceof GroupObject)
        {
					// Calendars found inside a group are added to the list, and restrict is set
					// even if the group holds just one.
					ArrayList groupCalendars = new ArrayList();
					((GroupObject) pageObject).getObjectsOfType(CalendarObject.class, groupCalendars);
          calendarList.addAll(groupCalendars);
          restrict = true;
          groupCalendars.clear();
        }
      }
    }
    // The editor gets null rather than an empty list when no calendar was found.
    CalendarEditor.INSTANCE.setEdit(calendarList.isEmpty() ? null : calendarList);
    // Editing needs at least one calendar and an unlocked rendering; the add buttons depend only
    // on the lock.
    boolean editMode = !calendarList.isEmpty() && !locked;
    // With more than one calendar, or any calendar from a group, Remove and To All stay disabled
    // while the other edit controls can stay enabled.
    if(!restrict && calendarList.size() > 1)
      restrict = true;
    
    addCalendarBtn.setEnabled(!locked);
    addYearBtn.setEnabled(!locked);
    monthCombo.setEnabled(editMode);
    yearCombo.setEnabled(editMode);
    headerCB.setEnabled(editMode);
    gridCB.setEnabled(editMode);
    datesCB.setEnabled(editMode);
    toAllBtn.setEnabled(editMode && !restrict);
    settingsBtn.setEnabled(editMode);
    removeBtn.setEnabled(editMode && !restrict);
    return editMode;
  }
  

  @Override
  public void setEditObject(PageObject pageObject)
  {
    // A null object is added too; setSelectedObjects skips it, leaving an empty calendar list and
    // disabled edit controls.
    ArrayList objectList = new ArrayList();
    objectList.add(pageObject);
    setEditObjects(objectList);
  }
  
  @Override
  public void setEditObjects(List<PageObject> objectList)
  {
    // Controls are loaded only when setSelectedObjects reports edit mode, that is, an unlocked
    // rendering with at least one calendar.
    if(!setSelectedObjects(objectList))
      return;
    // setSelectedIndex and setSelectedItem on the combos fire action events to
    // CalendarEditor.INSTANCE. The editor's processing flag is set to true around these
    // programmatic updates and cleared at the end.
    CalendarEditor.INSTANCE.setProcessingEvent(true);
    List calendarList = CalendarEditor.INSTANCE.getEdit();
    if(calendarList != null && !calendarList.isEmpty())
    {
      // With several calendars selected, the controls show the first one's values only.
      PageObject pageObject = (PageObject)calendarList.get(0);
      int month = pageObject.getPropertyValueInt("calendarMonth");
      // calendarMonth is used directly as the combo index, so 0 selects the first month name.
      monthCombo.setSelectedIndex(month);
      String year = pageObject.getPropertyValue("calendarYear");
      // The year is selected as a string. If it is not among the twelve listed years, the
      // non-editable combo keeps its previous selection.
      yearCombo.setSelectedItem(year);
      // Year calendars have no single month, so the month picker is disabled for them even in edit
      // mode.
      monthCombo.setEnabled(!pageObject.getPropertyValueBoolean("yearCalendar"));
      // The Header box reflects a positive headerSize, and the Numbers box is the inverse of
      // hideDates.
      headerCB.setSelected(pageObject.getPropertyValueInt("headerSize") > 0 ? true : false);
      gridCB.setSelected(pageObject.getPropertyValueBoolean("showGridLines"));
      datesCB.setSelected(!pageObject.getPropertyValueBoolean("hideDates"));
    }
    CalendarEditor.INSTANCE.setProcessingEvent(false);
  }
        
}
