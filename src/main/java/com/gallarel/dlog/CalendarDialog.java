/*
 * Modal Swing dialog that edits how one calendar object looks, across three tabs: the month/year
 * and weekday header, the grid lines, and the date numbers. The constructor calls jbInit, which
 * builds every tab through the three setup methods, and then calls setCalendarObject, which copies
 * stored property values into the controls. actionPerformed handles every button, checkbox and
 * font combo. OK and Apply write the controls back through saveCalendarSettings, and Apply also
 * re-renders the main canvas while the dialog stays open. Chosen colors live in the foreground of
 * small swatch buttons, and the date position lives in two booleans shared by the painted quadrant
 * panel, its mouse listener, and the load and save code.
 */
package com.gallarel.dlog;

import com.jidesoft.swing.SearchableUtils;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CalendarEditor;
import com.gallarel.framework.ui.ccControls.FontsComboBoxHandler;
import com.gallarel.model.CalendarObject;
import com.gallarel.renderer.FontListCellRenderer;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Dictionary;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Show the settings that can be set for a calendar
 */

public class CalendarDialog extends JDialog implements ActionListener
{
	/**
	 * Tabs are added in the order header, grid, dates, so index 0 is the header tab. The static
	 * selectedTabIndex stores a plain index into this order.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane();
	
	// Keep the tab the user last selected
	private static int selectedTabIndex = 0;

	/**
	 * All three bottom buttons report to actionPerformed. Cancel only hides the dialog, OK saves
	 * and hides it, and Apply saves and re-renders while the dialog stays open.
	 */
	private JButton cancelBtn = new JButton();
	private JButton okBtn = new JButton();
	private JButton applyBtn = new JButton();
	
	/**
	 * headerPanel stacks monthYearPanel above weekDaysPanel in a two-row grid. datesPanel and
	 * gridPanel use absolute positioning, and every child is placed with setBounds.
	 */
	private JPanel datesPanel = new JPanel();		// section for setting how the dates appear in the calendar
	private JPanel gridPanel = new JPanel();	    // section for grid lines
	private JPanel headerPanel = new JPanel();      // section for the header - month, year and days	

	// Used in the header to set the month and year
	private JPanel monthYearPanel = new JPanel();
	
	// Used in the Header to set the days of the week
	private JPanel weekDaysPanel = new JPanel();
	
	/**
	 * Month/year section. enableContainer switches all of monthYearPanel's children together,
	 * including these two checkboxes, so the code enables the checkboxes again right after each
	 * switch.
	 */
	private JCheckBox monthCheckBox = new JCheckBox();
	private JCheckBox yearCheckBox = new JCheckBox();
	/**
	 * The three font combos are each built from FontsComboBoxHandler's fonts model. The apply-font
	 * buttons copy the selected index from one combo to the others, which works only while all
	 * three list the same fonts in the same order.
	 */
	protected JComboBox fontCB;
	/**
	 * Items are numeric strings. saveCalendarSettings turns the selected string into an int with
	 * Integer.parseInt.
	 */
	private JComboBox headerSizeCB;
	protected JToggleButton boldBtn = new JToggleButton();
	protected JToggleButton italicBtn = new JToggleButton();
	/**
	 * Color swatch. The chosen color is kept in the foreground, which is what saveCalendarSettings
	 * reads. The background is set to the same color only so the swatch shows it.
	 */
	private JButton headerColorBtn = new JButton();
	private JButton headerChangeColorBtn = new JButton();
	/**
	 * Uses JSlider's default 0..100 range as a percentage. It is saved as value / 100.0, so 35
	 * becomes 0.35.
	 */
	private JSlider headerOpacitySlider = new JSlider();
	private JButton headerApplyFontBtn = new JButton();
	private JButton headerApplyColorBtn = new JButton();	
	
	/**
	 * Weekday-name section. Its controls mirror the month/year ones, and weekDaysCheckBox alone
	 * decides whether the section is enabled.
	 */
	private JCheckBox weekDaysCheckBox = new JCheckBox();
	protected JComboBox fontCB2;
	private JComboBox weekDaysSizeCB;
	protected JToggleButton boldBtn2 = new JToggleButton();
	protected JToggleButton italicBtn2 = new JToggleButton();
	private JButton weekDaysColorBtn = new JButton();
	private JButton weekDaysChangeColorBtn = new JButton();
	private JSlider weekDaysOpacitySlider = new JSlider();
	private JButton weekDaysApplyFontBtn = new JButton();
	private JButton weekDaysApplyColorBtn = new JButton();
		
	/**
	 * Grid-line controls. imageOpacitySlider is saved under "imageopacity", outlineThicknessSlider
	 * under "outlineThickness", and outlineHeaderCheckBox under "headerLines".
	 */
	private JButton outlineColorBtn = new JButton();
	private JButton outlineChangeColorBtn = new JButton();
	private JSlider imageOpacitySlider = new JSlider();
	/**
	 * Set up in setupGridlinesPanel with a range of 1..31. Its numeric labels are replaced by line
	 * images.
	 */
	private JSlider outlineThicknessSlider = new JSlider();
	private JCheckBox outlineHeaderCheckBox = new JCheckBox();
	private JButton outlineApplyColorBtn = new JButton();
	
	/**
	 * Built in setupNumbersPanel as an anonymous panel. It paints a 2x2 grid with the quadrant
	 * chosen by datePositionTop and datePositionLeft, and sets those two fields when clicked.
	 */
	private JPanel positionPanel;
	/**
	 * Date-number controls. They are saved under the "calendar..." property names, and the color
	 * is saved under "fontColor".
	 */
	protected JComboBox fontCB_Days;
	private JComboBox calendarSizeCB;
	protected JToggleButton boldBtn_Days = new JToggleButton();
	protected JToggleButton italicBtn_Days = new JToggleButton();
	private JButton calendarColorBtn = new JButton();
	private JButton calendarChangeColorBtn = new JButton();
	private JSlider calendarOpacitySlider = new JSlider();
	private JButton calendarApplyFontBtn = new JButton();
	private JButton calendarApplyColorBtn = new JButton();		
	
	// whether the calendar dates will be positioned toward the top of the date cell
	private boolean datePositionTop = true;
	
	// whether the calendar dates will be positioned toward the left of the date cell
	private boolean datePositionLeft = true;

	// CalendarObject for which settings are to be shown
	private CalendarObject calendarObject;
	
	// true if the user clicked the OK button
	public boolean okClicked = false;
	
	/**
	 * jbInit must run before setCalendarObject, because the font and size combos are created
	 * inside the setup methods and stay null until then. Any exception goes to ErrorHandler, so
	 * the constructor still returns, possibly with a partly built dialog.
	 */
	public CalendarDialog(Frame frame, CalendarObject object)
	{
		super(frame);
		try 
		{
			jbInit();
			setCalendarObject(object);
			// pack runs last so the window is sized from the finished tabs and their preferred
			// sizes.
			pack();			
		}
		catch(Exception ex) 
		{
			ErrorHandler.handleError ( ex );
		}
	}

	/**
	 * UI settings for the dialog
	 */
	protected void jbInit() throws Exception
	{
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel hides
		// it. The caller can then read okClicked.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle(Res.get("CalendarDialog.Header.Title"));
		
		// Add an inset around the tab
		tabbedPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 5, 10), tabbedPane.getBorder()));
				
		cancelBtn.setText(Res.get("Cancel"));
		cancelBtn.setFocusable(false);
		cancelBtn.addActionListener(this);
		okBtn.setText(Res.get("OK"));
		okBtn.addActionListener(this);
		applyBtn.setText(Res.get("Apply"));
		applyBtn.setFocusable(false);
		applyBtn.addActionListener(this);

		// Each section panel has to be filled before it is added as a tab further down.
		setupHeaderPanel();
		setupGridlinesPanel();
		setupNumbersPanel();
		
		Box box = Box.createHorizontalBox();
		box.add(Box.createGlue());	
		box.add(applyBtn);
		box.add(Box.createHorizontalStrut(8));
		box.add(cancelBtn);
		box.add(Box.createHorizontalStrut(8));
		box.add(okBtn);
		box.add(Box.createHorizontalStrut(8));
		
		Box bottomBox = Box.createVerticalBox();
		bottomBox.add(Box.createVerticalStrut(8));
		bottomBox.add(box);
		bottomBox.add(Box.createVerticalStrut(8));
		
		Utility.equalSizes(new JButton [] {applyBtn, cancelBtn, okBtn});		

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		// The order of these three adds fixes the tab indices that selectedTabIndex refers to.
		// Reordering them would make a different tab open next time.
		tabbedPane.add(Res.get("CalendarDialog.HeaderTitle"), headerPanel);
		tabbedPane.add(Res.get("CalendarDialog.GridTitle"), gridPanel);		
		tabbedPane.add(Res.get("CalendarDialog.DatesTitle"), datesPanel);
			
		// Set the selected tab
		tabbedPane.setSelectedIndex(selectedTabIndex);		

		getContentPane().add(bottomBox, BorderLayout.SOUTH);
		
		tabbedPane.setFocusable(false);
		new SetDialogDefault(this, okBtn);
	}

	/**
	 * Setup the header panel that will contain the Header/Weekday settings
	 */
	protected void setupHeaderPanel()
	{
		// Two rows and one column: the month/year section goes in the top row and the weekday
		// section in the bottom row.
		headerPanel.setLayout(new GridLayout(2,1,0,0));
		
		// One border instance is shared by both header sections.
		CompoundBorder cb = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 2, 0, 2),
				BorderFactory.createEtchedBorder());
		// Both sections use absolute layout, so without an explicit preferred size they would give
		// pack no size to work from. Two 360x200 rows make the header tab about 360x400.
		Dimension size = new Dimension(360, 200);
				
		monthYearPanel.setBorder(cb);
		monthYearPanel.setLayout(null);
		monthYearPanel.setPreferredSize(size);

		weekDaysPanel.setBorder(cb);
		weekDaysPanel.setLayout(null);
		weekDaysPanel.setPreferredSize(size);
		
		// Setup a common combo box with sizes oft-used
		String str = "6,7,8,9,10,11,12,13,14,16,18,20";
		
		// Creates an array of the values in str
		String[] sizeList = Utility.toArray(str);
		
		// Show month and year header
		monthCheckBox.setText(Res.get("CalendarDialog.Month"));
		// Every rectangle here is in pixels relative to monthYearPanel, because that panel has no
		// layout manager.
		monthCheckBox.setBounds(new Rectangle(20, 20, 85, 16));
		// Ticked by default. setCalendarObject overwrites this when an object is supplied.
		monthCheckBox.setSelected(true);
		monthCheckBox.setFocusable(false);
		// Ticking or unticking either checkbox enables or disables the whole month/year section in
		// actionPerformed.
		monthCheckBox.addActionListener(this);
		yearCheckBox.setText(Res.get("CalendarDialog.Year"));
		yearCheckBox.setBounds(new Rectangle(130, 20, 85, 16));		
		yearCheckBox.setSelected(true);	
		yearCheckBox.setFocusable(false);
		yearCheckBox.addActionListener(this);	
		
		JLabel fontLbl = new JLabel();
		fontLbl.setText(Res.get("FontLbl"));
		fontLbl.setBounds(new Rectangle(26, 50, 57, 16));

		// 		Font name combo-box
		fontCB = new JComboBox(FontsComboBoxHandler.getInstance().getFontsModel());
		// Installs JIDE's type-to-search on the combo, so typing jumps to a matching font name.
		SearchableUtils.installSearchable(fontCB);
		fontCB.setBounds(new Rectangle(85, 47, 218, 23));
		fontCB.setRenderer(new FontListCellRenderer());
		FontsComboBoxHandler.getInstance().addComboBox(fontCB);
		// Selection changes fall through to the final JComboBox branch of actionPerformed, which
		// redraws the combo in the selected font.
		fontCB.addActionListener(this);
		
		// The same icon is used by each apply-to-all button, whether it copies a font or a color.
		headerApplyFontBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		headerApplyFontBtn.setBounds(new Rectangle(310, 47, 20, 20));
		headerApplyFontBtn.setFocusable(false);
		headerApplyFontBtn.setBorderPainted(false);
		headerApplyFontBtn.setToolTipText("Use this font in all parts of this calendar");
		headerApplyFontBtn.addActionListener(this);
		
		JLabel sizeLbl = new JLabel();
		sizeLbl.setText(Res.get("Size"));
		sizeLbl.setBounds(new Rectangle(26, 82, 57, 16));
		// No action listener is added to the size combos. Only the font combos can therefore reach
		// the JComboBox branch of actionPerformed.
		headerSizeCB = new JComboBox(sizeList);
		headerSizeCB.setBounds(new Rectangle(85, 79, 80, 23));
		headerSizeCB.setFocusable(false);		
		
		JLabel fontStyleLbl = new JLabel();
		fontStyleLbl.setText(Res.get("StyleLbl"));
		fontStyleLbl.setBounds(new Rectangle(187, 82, 47, 16));
		
		// The toggle states are combined into a Font style bitmask when saving and decoded from
		// that bitmask when loading.
		boldBtn.setBounds(new Rectangle(236, 77, 26, 26));
		boldBtn.setFocusable(false);
		boldBtn.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/bold1.png"))); //$NON-NLS-1$			
		URL imgURL = getClass().getResource("/images/ccControls/bold3.png"); //$NON-NLS-1$
		// The selected-state icon is optional. When the resource is missing, the button keeps only
		// its normal icon.
		if(imgURL != null)
			boldBtn.setSelectedIcon(new ImageIcon(imgURL));
		boldBtn.setBorderPainted(false);
		
		italicBtn.setBounds(new Rectangle(272, 77, 26, 26));
		italicBtn.setFocusable(false);
		italicBtn.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/italic1.png")));//$NON-NLS-1$
		imgURL = getClass().getResource("/images/ccControls/italic3.png"); //$NON-NLS-1$
		if(imgURL != null)
			italicBtn.setSelectedIcon(new ImageIcon(imgURL));		
		italicBtn.setBorderPainted(false);

		// 	setup button for text color
		JLabel colorLbl = new JLabel();
		colorLbl.setText(Res.get("ColorLbl"));
		colorLbl.setBounds(new Rectangle(26, 113, 57, 16));
		// The swatch uses BasicButtonUI, is opaque, and has its content area unfilled. Together
		// these make it paint as a plain block of its background color under any look and feel.
		headerColorBtn.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Stays red until setCalendarObject loads the stored color.
		headerColorBtn.setBackground(java.awt.Color.red);
		headerColorBtn.setForeground(Color.red);		
		headerColorBtn.setUI(new BasicButtonUI());
		headerColorBtn.setContentAreaFilled(false);
		headerColorBtn.setFocusable(false);
		headerColorBtn.setOpaque(true);
		headerColorBtn.setBounds(new Rectangle(90, 111, 25, 25));
		// Clicking the swatch opens the color chooser just as the Change button does.
		headerColorBtn.addActionListener(this);
		
		headerChangeColorBtn.setBounds(new Rectangle(125, 111, 107, 26));
		headerChangeColorBtn.setText(Res.get("CalendarDialog.ChangeBtn"));
		headerChangeColorBtn.setFocusable(false);
		headerChangeColorBtn.addActionListener(this);
		
		headerApplyColorBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		headerApplyColorBtn.setBounds(new Rectangle(239, 114, 20, 20));
		headerApplyColorBtn.setFocusable(false);
		headerApplyColorBtn.setBorderPainted(false);
		headerApplyColorBtn.setToolTipText("Use this color in all parts of this calendar");
		headerApplyColorBtn.addActionListener(this);
		
		JLabel opacityLbl = new JLabel();
		opacityLbl.setText(Res.get("CalendarDialog.OpacityLbl"));
		opacityLbl.setBounds(new Rectangle(26, 145, 57, 16));
		
		// Major ticks every 25 and minor ticks every 5 over 0..100, so labels read 0, 25, 50, 75,
		// 100.
		headerOpacitySlider.setMajorTickSpacing(25);
		headerOpacitySlider.setMinorTickSpacing(5);
		headerOpacitySlider.setPaintLabels(true);
		headerOpacitySlider.setPaintTicks(true);
		// 100 means fully opaque. It matches the 1.0 fallback used when loading.
		headerOpacitySlider.setValue(100);
		headerOpacitySlider.setBounds(new Rectangle(78, 138, 260, 47));
		headerOpacitySlider.setFocusable(false);		
		monthYearPanel.add(monthCheckBox);
		monthYearPanel.add(yearCheckBox);
		monthYearPanel.add(fontLbl);
		monthYearPanel.add(fontCB);	
		monthYearPanel.add(headerApplyFontBtn);
		monthYearPanel.add(sizeLbl);
		monthYearPanel.add(headerSizeCB);
		monthYearPanel.add(fontStyleLbl);
		monthYearPanel.add(boldBtn);
		monthYearPanel.add(italicBtn);
		monthYearPanel.add(colorLbl);
		monthYearPanel.add(headerChangeColorBtn);
		monthYearPanel.add(headerColorBtn);
		monthYearPanel.add(headerApplyColorBtn);
		monthYearPanel.add(headerOpacitySlider);
		monthYearPanel.add(opacityLbl);
		
		//---------------------------
		// 		FOR WEEKDAYS PANEL		
		//---------------------------
		
		// Show week days header
		weekDaysCheckBox.setText(Res.get("CalendarDialog.Days"));
		// This checkbox is wider than the month and year checkboxes because it sits alone on its
		// row.
		weekDaysCheckBox.setBounds(new Rectangle(20, 20, 185, 16));		
		weekDaysCheckBox.setSelected(true);	
		weekDaysCheckBox.setFocusable(false);
		weekDaysCheckBox.addActionListener(this);			
		
		JLabel fontLbl2 = new JLabel();
		fontLbl2.setText(Res.get("FontLbl"));
		fontLbl2.setBounds(new Rectangle(26, 50, 57, 16));

		// 		Font name combo-box
		fontCB2 = new JComboBox(FontsComboBoxHandler.getInstance().getFontsModel());
		SearchableUtils.installSearchable(fontCB2);
		fontCB2.setBounds(new Rectangle(85, 47, 218, 23));
		fontCB2.setRenderer(new FontListCellRenderer());
		FontsComboBoxHandler.getInstance().addComboBox(fontCB2);
		fontCB2.addActionListener(this);
		
		weekDaysApplyFontBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		weekDaysApplyFontBtn.setBounds(new Rectangle(310, 47, 20, 20));
		weekDaysApplyFontBtn.setFocusable(false);
		weekDaysApplyFontBtn.setBorderPainted(false);
		weekDaysApplyFontBtn.setToolTipText("Use this font in all parts of this calendar");
		weekDaysApplyFontBtn.addActionListener(this);
		
		JLabel sizeLbl2 = new JLabel();
		sizeLbl2.setText(Res.get("Size"));
		sizeLbl2.setBounds(new Rectangle(26, 82, 57, 16));
		// Uses the same 6..20 size list as the month/year combo.
		weekDaysSizeCB = new JComboBox(sizeList);
		weekDaysSizeCB.setBounds(new Rectangle(85, 79, 90, 23));
		weekDaysSizeCB.setFocusable(false);
		
		JLabel fontStyleLbl2 = new JLabel();
		fontStyleLbl2.setText(Res.get("StyleLbl"));
		fontStyleLbl2.setBounds(new Rectangle(187, 82, 47, 16));
		
		boldBtn2.setBounds(new Rectangle(236, 77, 26, 26));
		boldBtn2.setFocusable(false);
		boldBtn2.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/bold1.png"))); //$NON-NLS-1$			
		imgURL = getClass().getResource("/images/ccControls/bold3.png"); //$NON-NLS-1$
		if(imgURL != null)
			boldBtn2.setSelectedIcon(new ImageIcon(imgURL));
		boldBtn2.setBorderPainted(false);
		
		italicBtn2.setBounds(new Rectangle(272, 77, 26, 26));
		italicBtn2.setFocusable(false);
		italicBtn2.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/italic1.png")));//$NON-NLS-1$
		imgURL = getClass().getResource("/images/ccControls/italic3.png"); //$NON-NLS-1$
		if(imgURL != null)
			italicBtn2.setSelectedIcon(new ImageIcon(imgURL));		
		italicBtn2.setBorderPainted(false);

		// 	setup button for text color
		JLabel colorLbl2 = new JLabel();
		colorLbl2.setText(Res.get("ColorLbl"));
		colorLbl2.setBounds(new Rectangle(26, 113, 57, 16));
		weekDaysColorBtn.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		weekDaysColorBtn.setBackground(java.awt.Color.red);
		weekDaysColorBtn.setForeground(Color.red);		
		weekDaysColorBtn.setUI(new BasicButtonUI());
		weekDaysColorBtn.setContentAreaFilled(false);
		weekDaysColorBtn.setFocusable(false);
		weekDaysColorBtn.setOpaque(true);
		weekDaysColorBtn.setBounds(new Rectangle(90, 111, 25, 25));
		weekDaysColorBtn.addActionListener(this);
		
		weekDaysChangeColorBtn.setBounds(new Rectangle(125, 111, 107, 26));
		weekDaysChangeColorBtn.setText(Res.get("CalendarDialog.ChangeBtn"));
		weekDaysChangeColorBtn.setFocusable(false);
		weekDaysChangeColorBtn.addActionListener(this);		
		
		weekDaysApplyColorBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		weekDaysApplyColorBtn.setBounds(new Rectangle(239, 114, 20, 20));
		weekDaysApplyColorBtn.setFocusable(false);
		weekDaysApplyColorBtn.setBorderPainted(false);
		weekDaysApplyColorBtn.setToolTipText("Use this color in all parts of this calendar");
		weekDaysApplyColorBtn.addActionListener(this);		
		
		JLabel opacityLbl2 = new JLabel();
		opacityLbl2.setText(Res.get("CalendarDialog.OpacityLbl"));
		opacityLbl2.setBounds(new Rectangle(26, 145, 57, 16));
		
		weekDaysOpacitySlider.setMajorTickSpacing(25);
		weekDaysOpacitySlider.setMinorTickSpacing(5);
		weekDaysOpacitySlider.setPaintLabels(true);
		weekDaysOpacitySlider.setPaintTicks(true);
		// Fully opaque by default, the same as the header slider.
		weekDaysOpacitySlider.setValue(100);
		weekDaysOpacitySlider.setBounds(new Rectangle(78, 138, 260, 47));
		weekDaysOpacitySlider.setFocusable(false);		
		weekDaysPanel.add(weekDaysCheckBox);
		weekDaysPanel.add(fontLbl2);
		weekDaysPanel.add(fontCB2);	
		weekDaysPanel.add(weekDaysApplyFontBtn);
		weekDaysPanel.add(sizeLbl2);
		weekDaysPanel.add(weekDaysSizeCB);
		weekDaysPanel.add(fontStyleLbl2);
		weekDaysPanel.add(boldBtn2);
		weekDaysPanel.add(italicBtn2);
		weekDaysPanel.add(colorLbl2);
		weekDaysPanel.add(weekDaysColorBtn);
		weekDaysPanel.add(weekDaysApplyColorBtn);
		weekDaysPanel.add(weekDaysOpacitySlider);
		weekDaysPanel.add(opacityLbl2);
		weekDaysPanel.add(weekDaysChangeColorBtn);

		// Add order decides the rows: the first add fills the top row of the 2x1 grid.
		headerPanel.add(monthYearPanel);
		headerPanel.add(weekDaysPanel);
	}

	/**
	 * Setup the "Grid Panel". This will contain the grid lines settings
	 */
	protected void setupGridlinesPanel()
	{
		// Absolute layout. All children below are placed with setBounds.
		gridPanel.setLayout(null);
		
		JLabel opacityLbl = new JLabel();
		opacityLbl.setText(Res.get("CalendarDialog.OpacityLbl"));
		opacityLbl.setBounds(new Rectangle(26, 30, 57, 16));
		
		// Stored under "imageopacity" as a fraction of the 0..100 slider value.
		imageOpacitySlider.setMajorTickSpacing(25);
		imageOpacitySlider.setMinorTickSpacing(5);
		imageOpacitySlider.setPaintLabels(true);
		imageOpacitySlider.setPaintTicks(true);
		imageOpacitySlider.setValue(100);
		imageOpacitySlider.setBounds(new Rectangle(98, 20, 245, 47));
		imageOpacitySlider.setFocusable(false);		
		
		JLabel thicknessLbl = new JLabel();
		thicknessLbl.setText(Res.get("CalendarDialog.ThicknessLbl"));
		thicknessLbl.setBounds(new Rectangle(26, 90, 72, 16));
		
		// Ticks every 5 and every 1, with snapToTicks on, so any whole thickness from 1 to 31 can
		// be picked.
		outlineThicknessSlider.setMajorTickSpacing(5);
		outlineThicknessSlider.setMinorTickSpacing(1);
		// The maximum is set before the minimum, and both are set before setPaintLabels. When
		// labels are then switched on, the standard label table therefore starts at 1 and steps by
		// 5.
		outlineThicknessSlider.setMaximum(31);
		outlineThicknessSlider.setMinimum(1);
		outlineThicknessSlider.setPaintLabels(true);
		outlineThicknessSlider.setSnapToTicks(true);
		outlineThicknessSlider.setPaintTicks(true);
		outlineThicknessSlider.setValue(1);
		outlineThicknessSlider.setBounds(new Rectangle(98, 80, 245, 52));
		outlineThicknessSlider.setFocusable(false);
	
		// d is non-null only because setPaintLabels(true) above, with a major spacing already set,
		// built the standard table with keys 1, 6, 11, 16, 21, 26, 31. Moving those calls below
		// this line would leave getLabelTable returning null.
		Dictionary d = outlineThicknessSlider.getLabelTable();
		
		ImageIcon img = new ImageIcon(getClass().getResource("/images/dlg/line1.gif"));
		JLabel compLbl = new JLabel(img);
		
		img = new ImageIcon(getClass().getResource("/images/dlg/line2.gif"));
		JLabel compLbl2 = new JLabel(img);
		
		img = new ImageIcon(getClass().getResource("/images/dlg/line3.gif"));
		JLabel compLbl3 = new JLabel(img);
		
		// Each of the seven standard keys is overwritten. 1, 16 and 31 get line images, and the
		// rest get empty labels, so ticks stay visible but no numbers are drawn.
		d.put(new Integer(1), compLbl);
        d.put(new Integer(6), new JLabel());
        d.put(new Integer(11), new JLabel());
        d.put(new Integer(16), compLbl2);
        d.put(new Integer(21), new JLabel());
        d.put(new Integer(26), new JLabel());
		d.put(new Integer(31), compLbl3);
		
		// Installing the edited table again makes the slider lay out the new label components.
		outlineThicknessSlider.setLabelTable(d);
		
		// setup button for text color
		JLabel colorLbl = new JLabel();
		colorLbl.setText(Res.get("ColorLbl"));
		colorLbl.setBounds(new Rectangle(26, 150, 57, 16));
		
		// A color swatch built the same way as the header swatch. The outline color is read from
		// its foreground.
		outlineColorBtn.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		outlineColorBtn.setBackground(java.awt.Color.red);
		outlineColorBtn.setForeground(Color.red);		
		outlineColorBtn.setUI(new BasicButtonUI());
		outlineColorBtn.setContentAreaFilled(false);
		outlineColorBtn.setFocusable(false);
		outlineColorBtn.setOpaque(true);
		outlineColorBtn.setBounds(new Rectangle(90, 146, 25, 25));
		outlineColorBtn.addActionListener(this);
		
		outlineChangeColorBtn.setBounds(new Rectangle(125, 146, 107, 26));
		outlineChangeColorBtn.setText(Res.get("CalendarDialog.ChangeBtn"));
		outlineChangeColorBtn.setFocusable(false);
		outlineChangeColorBtn.addActionListener(this);
		
		outlineApplyColorBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		outlineApplyColorBtn.setBounds(new Rectangle(239, 149, 20, 20));
		outlineApplyColorBtn.setFocusable(false);
		outlineApplyColorBtn.setBorderPainted(false);
		outlineApplyColorBtn.setToolTipText("Use this color in all parts of this calendar");
		outlineApplyColorBtn.addActionListener(this);		
		
		outlineHeaderCheckBox.setText(Res.get("CalendarDialog.OutlineHeaderLbl"));
		outlineHeaderCheckBox.setBounds(new Rectangle(20, 186, 160, 22));
		// Ticked by default and saved as "headerLines". No listener is needed because only its
		// state is read when saving.
		outlineHeaderCheckBox.setSelected(true);
		outlineHeaderCheckBox.setFocusable(false);
		
		gridPanel.add(imageOpacitySlider);
		gridPanel.add(opacityLbl);
		gridPanel.add(outlineThicknessSlider);
		gridPanel.add(thicknessLbl);
		gridPanel.add(colorLbl);
		gridPanel.add(outlineChangeColorBtn);
		gridPanel.add(outlineColorBtn);
		gridPanel.add(outlineApplyColorBtn);
		gridPanel.add(outlineHeaderCheckBox);
	}

	/**
	 * Setup the panel that contains the numbers settings
	 */
	protected void setupNumbersPanel()
	{
		// Absolute layout, like the grid tab.
		datesPanel.setLayout(null);
		
		JLabel positionLbl = new JLabel();
		positionLbl.setText(Res.get("CalendarDialog.PositionLbl"));
		positionLbl.setBounds(new Rectangle(20, 29, 60, 26));
		
		// Draws a light 2x2 grid and fills the chosen quadrant in gray. In a 70x70 panel the lines
		// fall at 35, a quadrant is 35x35, and for bottom-right the box starts at (35,35) and
		// shrinks to (41,41) with a size of 23x23.
		positionPanel = new JPanel()
				{
					public final void paintComponent(Graphics g) 
					{
						super.paintComponent(g);
						
						// getBounds gives the panel's position inside its parent. x and y are
						// reset below so drawing uses the panel's own coordinates.
						Rectangle bounds = getBounds();
						
						// Draw the lines dividing the panel into quarters
						g.setColor(new Color(210,210,210));
												
						bounds.y = 0;
						bounds.x = 0;						
						
						g.drawLine(bounds.x, bounds.height/2, bounds.width, bounds.height/2);
						g.drawLine(bounds.width/2, bounds.y, bounds.width/2, bounds.height);
																		
						// From here on, bounds describes one quadrant, which is half the panel's
						// width and height.
						bounds.width /= 2;
						bounds.height /= 2;
													
						// Moves the box down by one quadrant height when the dates sit at the
						// bottom.
						if(!datePositionTop)
							bounds.y = bounds.height;

						if(!datePositionLeft)
							bounds.x = bounds.width;
							
						g.setColor(Color.GRAY);
						
						// Shrinks the box by 6 pixels on every side, so 35x35 becomes 23x23. This
						// leaves a gap around the filled square.
						bounds.grow(-6, -6);
						
						g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
					}
				};        
			    
		// Draw a border around the panel itself
		positionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Fixed at 70x70. Both the painting and the click test use half of the panel's current
		// size.
		positionPanel.setBounds(90, 6, 70, 70);	
		positionPanel.addMouseListener(new MouseAdapter()
		{
			// Chooses the quadrant by comparing the click with the panel's midpoint. In a 70x70
			// panel, a click at (50,20) gives left false and top true, which is top-right. Nothing
			// is written to the calendar object until it is saved.
			public final void mouseClicked(MouseEvent e)
			{
				Point p = e.getPoint();
				Dimension size = positionPanel.getSize();
				
				datePositionLeft = (p.x < size.width/2);
				datePositionTop = (p.y < size.height/2);
				
				// Redraw the date position panel
				positionPanel.repaint();
			}
		});
		
		// Add common sizes of fonts
		String str = "6,7,8,9,10,11,12,13,14,16,18,20,22,24,26,28,30,32,36,40,44,48,52,58,64,68,72";
		
		// creates an array of the values in str
		String[] sizeList = Utility.toArray(str);
		
		JLabel fontLbl = new JLabel();
		fontLbl.setText(Res.get("FontLbl"));
		fontLbl.setBounds(new Rectangle(20, 90, 57, 16));
		
		// Font name combo-box
		fontCB_Days = new JComboBox(FontsComboBoxHandler.getInstance().getFontsModel());
		SearchableUtils.installSearchable(fontCB_Days);		
		fontCB_Days.setBounds(new Rectangle(79, 87, 218, 23));
		fontCB_Days.setRenderer(new FontListCellRenderer());
		// The third font combo, for the date numbers. apply-font copies the selected index among
		// all three combos.
		FontsComboBoxHandler.getInstance().addComboBox(fontCB_Days);
		fontCB_Days.addActionListener(this);
		
		calendarApplyFontBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		calendarApplyFontBtn.setBounds(new Rectangle(304, 87, 20, 20));
		calendarApplyFontBtn.setFocusable(false);
		calendarApplyFontBtn.setBorderPainted(false);
		calendarApplyFontBtn.setToolTipText("Use this font in all parts of this calendar");
		calendarApplyFontBtn.addActionListener(this);		
		
		JLabel sizeLbl = new JLabel();
		sizeLbl.setText(Res.get("Size"));
		sizeLbl.setBounds(new Rectangle(20, 122, 57, 16));
		// The size list for dates goes up to 72, while the header lists stop at 20. On a
		// non-editable combo, setSelectedItem ignores a value that is not in the list. A stored
		// size of 15 therefore leaves the current selection, "6" on first load, and saving would
		// then write 6.
		calendarSizeCB = new JComboBox(sizeList);
		calendarSizeCB.setBounds(new Rectangle(79, 119, 80, 23));
		calendarSizeCB.setFocusable(false);
		
		JLabel fontStyleLbl = new JLabel();
		fontStyleLbl.setText(Res.get("StyleLbl"));
		fontStyleLbl.setBounds(new Rectangle(181, 122, 47, 16));
		
		// Bold and italic for the date numbers. They are decoded from and encoded into
		// "calendarFontStyle".
		boldBtn_Days.setBounds(new Rectangle(230, 117, 26, 26));
		boldBtn_Days.setFocusable(false);
		boldBtn_Days.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/bold1.png"))); //$NON-NLS-1$			
		URL imgURL = getClass().getResource("/images/ccControls/bold3.png"); //$NON-NLS-1$
		if(imgURL != null)
			boldBtn_Days.setSelectedIcon(new ImageIcon(imgURL));
		boldBtn_Days.setBorderPainted(false);
		
		italicBtn_Days.setBounds(new Rectangle(266, 117, 26, 26));
		italicBtn_Days.setFocusable(false);
		italicBtn_Days.setIcon(new ImageIcon(getClass().getResource("/images/ccControls/italic1.png")));//$NON-NLS-1$
		imgURL = getClass().getResource("/images/ccControls/italic3.png"); //$NON-NLS-1$
		if(imgURL != null)
			italicBtn_Days.setSelectedIcon(new ImageIcon(imgURL));		
		italicBtn_Days.setBorderPainted(false);

		// 	setup button for text color
		JLabel colorLbl = new JLabel();
		colorLbl.setText(Res.get("ColorLbl"));
		colorLbl.setBounds(new Rectangle(20, 155, 57, 16));
		// Swatch for the date color, saved under "fontColor".
		calendarColorBtn.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		calendarColorBtn.setBackground(java.awt.Color.red);
		calendarColorBtn.setForeground(Color.red);		
		calendarColorBtn.setUI(new BasicButtonUI());
		calendarColorBtn.setContentAreaFilled(false);
		calendarColorBtn.setFocusable(false);
		calendarColorBtn.setOpaque(true);
		calendarColorBtn.setBounds(new Rectangle(84, 151, 25, 25));
		calendarColorBtn.addActionListener(this);
		
		calendarChangeColorBtn.setBounds(new Rectangle(119, 151, 107, 26));
		calendarChangeColorBtn.setText(Res.get("CalendarDialog.ChangeBtn"));
		calendarChangeColorBtn.setFocusable(false);
		calendarChangeColorBtn.addActionListener(this);
		
		calendarApplyColorBtn.setIcon(new ImageIcon(getClass().getResource("/images/dlg/applytoeach.png")));
		calendarApplyColorBtn.setBounds(new Rectangle(233, 154, 20, 20));
		calendarApplyColorBtn.setFocusable(false);
		calendarApplyColorBtn.setBorderPainted(false);
		calendarApplyColorBtn.setToolTipText("Use this color in all parts of this calendar");
		calendarApplyColorBtn.addActionListener(this);
		
		JLabel opacityLbl = new JLabel();
		opacityLbl.setText(Res.get("CalendarDialog.OpacityLbl"));
		opacityLbl.setBounds(new Rectangle(20, 185, 57, 16));
		
		calendarOpacitySlider.setMajorTickSpacing(25);
		calendarOpacitySlider.setMinorTickSpacing(5);
		calendarOpacitySlider.setPaintLabels(true);
		calendarOpacitySlider.setPaintTicks(true);
		// 100 means fully opaque. Saved under "calendarOpacity" as value / 100.0.
		calendarOpacitySlider.setValue(100);
		calendarOpacitySlider.setBounds(new Rectangle(72, 179, 260, 47));
		calendarOpacitySlider.setFocusable(false);		
		
		// The position panel and its label go in the top row, above the font, size, color and
		// opacity rows.
		datesPanel.add(positionPanel);	
		datesPanel.add(positionLbl);
		datesPanel.add(fontLbl);
		datesPanel.add(fontCB_Days);
		datesPanel.add(calendarApplyFontBtn);
		datesPanel.add(sizeLbl);
		datesPanel.add(calendarSizeCB);
		datesPanel.add(fontStyleLbl);
		datesPanel.add(boldBtn_Days);
		datesPanel.add(italicBtn_Days);
		datesPanel.add(colorLbl);
		datesPanel.add(calendarChangeColorBtn);
		datesPanel.add(calendarColorBtn);
		datesPanel.add(calendarApplyColorBtn);
		datesPanel.add(calendarOpacitySlider);
		datesPanel.add(opacityLbl);
	}	
	
	/**
	 * Take care of UI widget actions
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Branches are matched by the identity of the event source and tested in order. The final
		// instanceof JComboBox branch therefore only catches combos not matched earlier, which are
		// the three font combos.
		Object source = ae.getSource();
		
		if(source == cancelBtn)
		{
			// Hides the dialog without writing anything. okClicked keeps any true value set by an
			// earlier Apply.
			setVisible(false);
		}
		else if(source == okBtn)
		{
			// saveCalendarSettings returns true on every path, so OK always closes the dialog
			// after saving.
			if(saveCalendarSettings())
			{
				okClicked = true;
				setVisible(false);				
			}
		}
		else if(source == applyBtn)
		{
			if(saveCalendarSettings())
			{
				okClicked = true;
				// Clears the object's init flag and sets redraw on its parent component, then asks
				// the main canvas to render. The change shows while the dialog stays open.
				calendarObject.setInitFlag(false);
				calendarObject.getParentComponent().redraw = true;
				Builder.mainDialog.getCanvas().render();
			}
		}
		else if(source == headerColorBtn || source == headerChangeColorBtn)
		{
			// The swatch's current foreground is passed to the chooser as its starting color. A
			// null result leaves the swatch unchanged.
			Color newColor = colorBtn_action(headerColorBtn.getForeground());
						
			if (newColor != null)
			{
				headerColorBtn.setBackground(newColor);
				headerColorBtn.setForeground(newColor);
			}
		}
		else if(source == weekDaysColorBtn || source == weekDaysChangeColorBtn)
		{
			Color newColor = colorBtn_action(weekDaysColorBtn.getForeground());

			if (newColor != null)
			{
				weekDaysColorBtn.setBackground(newColor);
				weekDaysColorBtn.setForeground(newColor);
			}
		}
		else if(source == outlineColorBtn || source == outlineChangeColorBtn)
		{
			Color newColor = colorBtn_action(outlineColorBtn.getForeground());

			if (newColor != null)
			{
				outlineColorBtn.setBackground(newColor);
				outlineColorBtn.setForeground(newColor);
			}
		}
		else if(source == calendarColorBtn || source == calendarChangeColorBtn)
		{
			Color newColor = colorBtn_action(calendarColorBtn.getForeground());

			if (newColor != null)
			{
				calendarColorBtn.setBackground(newColor);
				calendarColorBtn.setForeground(newColor);
			}
		}
		else if(source == headerApplyColorBtn || source == weekDaysApplyColorBtn || 
					source == outlineApplyColorBtn || source == calendarApplyColorBtn)
		{
			// Apply the color specified for the corresponding panel to all other panels
			
			Color applyToAll = null;
			
			// Takes the color of the swatch next to the clicked button and copies it to all four
			// swatches, including the one it came from.
			if(source == headerApplyColorBtn)
				applyToAll = headerColorBtn.getForeground();
			else if(source == weekDaysApplyColorBtn)
				applyToAll = weekDaysColorBtn.getForeground();
			else if(source == outlineApplyColorBtn)
				applyToAll = outlineColorBtn.getForeground();
			else if(source == calendarApplyColorBtn)
				applyToAll = calendarColorBtn.getForeground();
			
			if(applyToAll != null)
			{
				headerColorBtn.setBackground(applyToAll);
				headerColorBtn.setForeground(applyToAll);
				weekDaysColorBtn.setBackground(applyToAll);
				weekDaysColorBtn.setForeground(applyToAll);
				outlineColorBtn.setBackground(applyToAll);
				outlineColorBtn.setForeground(applyToAll);
				calendarColorBtn.setBackground(applyToAll);
				calendarColorBtn.setForeground(applyToAll);
			}
		}
		else if(source == monthCheckBox || source == yearCheckBox)
		{
			// The section stays enabled while either box is ticked. With month off and year on,
			// the font, size, color and opacity controls remain usable.
			boolean enable = (monthCheckBox.isSelected() || yearCheckBox.isSelected());
			// enableContainer also disabled both checkboxes, because they are children of
			// monthYearPanel. Re-enabling them lets the user turn the section back on.
			enableContainer(monthYearPanel, enable);
			
			// Enable the checkbox
			monthCheckBox.setEnabled(true);
			yearCheckBox.setEnabled(true);				
		}
		else if(source == weekDaysCheckBox)
		{
			// The same pattern as the month/year section: disable or enable the whole panel, then
			// make the checkbox clickable again.
			enableContainer(weekDaysPanel, weekDaysCheckBox.isSelected());			
			
			// Enable the checkbox
			weekDaysCheckBox.setEnabled(true);
		}
		else if(source == headerApplyFontBtn)
		{
			// Apply the font of the first panel to all other panels
			int selectedIndex = fontCB.getSelectedIndex();

			// setSelectedIndex fires each target combo's action event, so the JComboBox branch
			// redraws those combos in the copied font too. An index of -1 clears their selection.
			fontCB2.setSelectedIndex(selectedIndex);
			fontCB_Days.setSelectedIndex(selectedIndex);
		}
		else if(source == weekDaysApplyFontBtn)
		{
			// Apply the font of the second panel to all other panels
			int selectedIndex = fontCB2.getSelectedIndex();

			fontCB.setSelectedIndex(selectedIndex);
			fontCB_Days.setSelectedIndex(selectedIndex);
		}
		else if(source == calendarApplyFontBtn)
		{
			// Apply the font of the third panel to all other panels
			int selectedIndex = fontCB_Days.getSelectedIndex();

			fontCB.setSelectedIndex(selectedIndex);
			fontCB2.setSelectedIndex(selectedIndex);
		}
		else if(source instanceof JComboBox)
		{
			// Show the selected font name in its own font if it can be displayed
			JComboBox fontCB = (JComboBox)source;
			
			// Only the font combos have this dialog as a listener, so the selected item is a font
			// name string.
			String fontName = (String)fontCB.getSelectedItem();
		
			if(fontName != null)
			{
				// Font.decode reads "name-style-size", so "Serif" becomes Serif, plain, 14 point.
				Font font = Font.decode(fontName + "-PLAIN-14");
									
				// canDisplayUpTo returns -1 when the font can draw the whole string. Otherwise the
				// combo falls back to the List.font default so that its name stays readable.
				if(font.canDisplayUpTo(fontName) == -1) 
					fontCB.setFont(font);
				else
					fontCB.setFont(UIManager.getFont("List.font")); 
			}
		}
	}
	
	/**
	 * Show values for a particular CalendarObject
	 */
	protected void setCalendarObject(CalendarObject co)
	{
		// A null object leaves every control at its default and calendarObject unchanged. A later
		// save then writes nothing.
		Color color;
		
		// Check to make sure valid parameter was passed
		if(co != null)
		{
			calendarObject = co;
					
			// The following block of code is for the panel setting the month and year header
			boolean add = co.getPropertyValueBoolean("showMonth");
			monthCheckBox.setSelected(add);
			add = co.getPropertyValueBoolean("showYear");
			yearCheckBox.setSelected(add);
				
			// Enable the appropriate sections
			enableContainer(monthYearPanel, (monthCheckBox.isSelected() || yearCheckBox.isSelected()));
			
			// Enable the checkbox
			monthCheckBox.setEnabled(true);
			yearCheckBox.setEnabled(true);		
				
			String fontName = co.getPropertyValue("headerFontName");
			// setSelectedItem fires the combo's action event, so the loaded font name is also
			// drawn in its own face.
			fontCB.setSelectedItem(fontName);
			
			int size = co.getPropertyValueInt("headerFontSize");
			// The stored int is turned into a string because the size combos hold strings. For
			// example, 12 selects "12".
			headerSizeCB.setSelectedItem(String.valueOf(size));
				
			int style = co.getPropertyValueInt("headerFontStyle"); 
			// Font.BOLD is 1 and Font.ITALIC is 2, so a stored style of 3 turns on both toggles
			// and 0 turns on neither.
			boldBtn.setSelected((style & Font.BOLD) != 0);
			italicBtn.setSelected((style & Font.ITALIC) != 0);
			
			int rgb = co.getPropertyValueInt("headerFontColor");
			// new Color(int) ignores the top 8 bits and gives an opaque color. Saving writes
			// getRGB, which includes alpha 255.
			color = new Color(rgb);
			headerColorBtn.setBackground(color);
			headerColorBtn.setForeground(color);

			// A missing property is detected from the raw value and replaced by 1.0. For example,
			// 0.35 sets the slider to 35 and a missing value sets it to 100.
			float opacity = (float)co.getPropertyValueDouble("headerOpacity");
			if(co.getPropertyValue("headerOpacity") == null)
				opacity = 1.0f;
			headerOpacitySlider.setValue(Math.round(opacity * 100));				
				
			// The following block of code is for the panel setting the week days
			add = co.getPropertyValueBoolean("showWeekDays");
			weekDaysCheckBox.setSelected(add);
			// The weekday section is enabled or disabled from the loaded flag, and then its
			// checkbox is enabled again.
			enableContainer(weekDaysPanel, add);
			
			// Enable the checkbox
			weekDaysCheckBox.setEnabled(true);			
			fontName = co.getPropertyValue("headerDaysFontName");
			fontCB2.setSelectedItem(fontName);
			
			size = co.getPropertyValueInt("headerDaysFontSize");
			weekDaysSizeCB.setSelectedItem(String.valueOf(size));
			
			style = co.getPropertyValueInt("headerDaysFontStyle");
			boldBtn2.setSelected((style & Font.BOLD) != 0);
			italicBtn2.setSelected((style & Font.ITALIC) != 0);
			
			rgb = co.getPropertyValueInt("headerDaysFontColor");
			color = new Color(rgb);
			weekDaysColorBtn.setBackground(color);
			weekDaysColorBtn.setForeground(color);

			opacity = (float)co.getPropertyValueDouble("headerDaysOpacity");
			if(co.getPropertyValue("headerDaysOpacity") == null)
				opacity = 1.0f;				
			weekDaysOpacitySlider.setValue(Math.round(opacity * 100));				
			
			// The folowing block of code is for the panel setting the grid lines
			opacity = (float)co.getPropertyValueDouble("imageopacity");
			if(co.getPropertyValue("imageopacity") == null)
				opacity = 1.0f;	
			imageOpacitySlider.setValue(Math.round(opacity * 100));				
							
			// The slider's model clamps values to 1..31, so a stored 0 shows as 1 and 40 shows as
			// 31. A later save writes the clamped value.
			size = co.getPropertyValueInt("outlineThickness");
			outlineThicknessSlider.setValue(size);			
				
			rgb = co.getPropertyValueInt("outlineColor");
			color = new Color(rgb);
			outlineColorBtn.setBackground(color);
			outlineColorBtn.setForeground( color);
								
			add = co.getPropertyValueBoolean("headerLines");
			outlineHeaderCheckBox.setSelected(add);
			
			// The following block of code is for the panel setting the numbers in the calendar
			int x = co.getPropertyValueInt("xOffsetForDate");
				
			// x is set to 10 if datePositionLeft is true 
			datePositionLeft = (x < 50);
			// Both offsets are compared with 50, midway between the 10 and 90 that
			// saveCalendarSettings writes. For example, 90 reads back as right or bottom, and any
			// value under 50 reads back as left or top.
			int y = co.getPropertyValueInt("yOffsetForDate");
				
			// y is set to 10 if datePositionTop is true 
			datePositionTop = (y < 50);
				
			fontName = co.getPropertyValue("calendarFontName");
			fontCB_Days.setSelectedItem(fontName);
			
			size = co.getPropertyValueInt("calendarFontSize");
			calendarSizeCB.setSelectedItem(String.valueOf(size));
				
			style = co.getPropertyValueInt("calendarFontStyle");
			boldBtn_Days.setSelected((style & Font.BOLD) != 0);
			italicBtn_Days.setSelected((style & Font.ITALIC) != 0);
			
			// The date color is stored under "fontColor", unlike the header keys that end in
			// "FontColor".
			rgb = co.getPropertyValueInt("fontColor");
			color = new Color(rgb);
			calendarColorBtn.setBackground(color);
			calendarColorBtn.setForeground( color);

			opacity = (float)co.getPropertyValueDouble("calendarOpacity");
			if(co.getPropertyValue("calendarOpacity") == null)
				opacity = 1.0f;					
			calendarOpacitySlider.setValue(Math.round(opacity * 100));
		}
	}
	
	/**
	 * Save the UI settings into the currently selected CalendarObject
	 */
	protected boolean saveCalendarSettings()
	{
		// Saves into the object given to the constructor, or does nothing when that object was
		// null.
		return saveCalendarSettings(calendarObject);
	}	
	
	/*
	 ** Save calendar settings into the passed CalendarObject
	 */
	public boolean saveCalendarSettings(CalendarObject co)
	{		
		// Check to make sure valid parameter was passed
		if(co != null)
		{						
			// The following block of code is for the panel setting the month and year header
			co.setPropertyValueBoolean("showMonth", monthCheckBox.isSelected());
			co.setPropertyValueBoolean("showYear", yearCheckBox.isSelected());
			
			co.setPropertyValue("headerFontName", (String)fontCB.getSelectedItem());

			String str = (String)headerSizeCB.getSelectedItem();
			// Items come from the fixed numeric size lists, so parseInt receives strings such as
			// "12".
			co.setPropertyValueInt("headerFontSize", Integer.parseInt(str));			
				
			// Bold replaces PLAIN (0) with BOLD (1), and italic ORs in 2. Both give 3 and neither
			// gives 0, matching how setCalendarObject decodes the value.
			int style = Font.PLAIN;
			if(boldBtn.isSelected())
				style = Font.BOLD;
			if(italicBtn.isSelected())
				style |= Font.ITALIC;
			co.setPropertyValueInt("headerFontStyle", style);
			
			// getRGB returns the packed ARGB int that setCalendarObject passes to new Color(int).
			int rgb = headerColorBtn.getForeground().getRGB();
			co.setPropertyValueInt("headerFontColor", rgb);

			// Turns the 0..100 slider value into a 0.0..1.0 fraction. For example, 35 becomes
			// 0.35.
			double opacity = headerOpacitySlider.getValue() / 100.0;
			co.setPropertyValueDouble("headerOpacity", opacity);				
				
			// The following block of code is for the panel setting the week days
			co.setPropertyValueBoolean("showWeekDays", weekDaysCheckBox.isSelected());
		
			co.setPropertyValue("headerDaysFontName", (String)fontCB2.getSelectedItem());
			str = (String)weekDaysSizeCB.getSelectedItem();
			co.setPropertyValueInt("headerDaysFontSize", Integer.parseInt(str));
				
			style = Font.PLAIN;
			if(boldBtn2.isSelected())
				style = Font.BOLD;
			if(italicBtn2.isSelected())
				style |= Font.ITALIC;
			co.setPropertyValueInt("headerDaysFontStyle", style);
				
			rgb = weekDaysColorBtn.getForeground().getRGB();
			co.setPropertyValueInt("headerDaysFontColor", rgb);
			
			opacity = weekDaysOpacitySlider.getValue() / 100.0;
			co.setPropertyValueDouble("headerDaysOpacity", opacity);
				
			// The folowing block of code is for the panel setting the grid lines
			opacity = imageOpacitySlider.getValue() / 100.0;
			co.setPropertyValueDouble("imageopacity", opacity);				
			
			int thickness = outlineThicknessSlider.getValue();
			co.setPropertyValueInt("outlineThickness", thickness);				
				
			rgb = outlineColorBtn.getForeground().getRGB();
			co.setPropertyValueInt("outlineColor", rgb);					
								
			co.setPropertyValueBoolean("headerLines", outlineHeaderCheckBox.isSelected());
								
			// The following block of code is for the panel setting the numbers in the calendar
			int val = 10;
			
			// Offsets are always written as 10 or 90, depending on the quadrant. A top-left choice
			// gives 10 and 10, and bottom-right gives 90 and 90.
			if(!datePositionLeft)
				val = 90;
			
			co.setPropertyValueInt("xOffsetForDate", val);
			val = 10;
			if(!datePositionTop)
				val = 90;
			
			co.setPropertyValueInt("yOffsetForDate", val);
			co.setPropertyValue("calendarFontName", (String)fontCB_Days.getSelectedItem());
			
			str = (String)calendarSizeCB.getSelectedItem();
			co.setPropertyValueInt("calendarFontSize", Integer.parseInt(str));
		
			style = Font.PLAIN;
			if(boldBtn_Days.isSelected())
				style = Font.BOLD;
			if(italicBtn_Days.isSelected())
				style |= Font.ITALIC;
			co.setPropertyValueInt("calendarFontStyle", style);
					
			rgb = calendarColorBtn.getForeground().getRGB();
			co.setPropertyValueInt("fontColor", rgb);					
						
			opacity = calendarOpacitySlider.getValue() / 100.0;
			co.setPropertyValueDouble("calendarOpacity", opacity);
			
			// Marks the project as modified. This happens only when an object was actually
			// written.
			Builder.mainDialog.setProjectDirty();
		}	
	
		// Set the selected tab
		selectedTabIndex = tabbedPane.getSelectedIndex();
		
		// Return true
		return true;
	}
	
	/**
	 * Selects the grid or dates tab by name. A null name or any other name leaves the tab chosen
	 * from selectedTabIndex.
	 */
	public void showCalendarPanel(String panelName)
	{
		if(panelName != null)
		{
			if(panelName.equals(CalendarEditor.GRIDSETTINGS))
				tabbedPane.setSelectedComponent(gridPanel);
			else
			if(panelName.equals(CalendarEditor.DATESSETTINGS))
				tabbedPane.setSelectedComponent(datesPanel);
		}
	}
	
	/**
	 * Enable the widgets that are contained in this container
	 */
	public void enableContainer(Container container, boolean enable)
	{
		// Enables or disables only the direct children of the container. Each section panel here
		// holds its controls directly, so one level covers them all.
		Component [] components = container.getComponents();
		
		for(Component component : components)
			component.setEnabled(enable);
	}	
	
	/**
	 * This routine is used to show the color dialog
	 */
	protected Color colorBtn_action(Color color)
	{
		// Change cursor
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR); 
		// The wait cursor is shown only while the chooser is being built. It is restored before
		// the chooser is shown.
		this.setCursor(cursor);	 
		
		// Create the dialog
		MMColorChooser colorDlg = new MMColorChooser(this, Res.get("CalendarDialog.ColorDlgTitle"), 
									color, null);
		
		// Change cursor back again
		this.setCursor(Cursor.getDefaultCursor());

		// Show dialog to select new color	     										  
		colorDlg.setVisible(true);

		// actionPerformed treats a null color as no choice and leaves the swatch as it was.
		return colorDlg.getColor();
	}
}
