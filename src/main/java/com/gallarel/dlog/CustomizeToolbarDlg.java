/*
 * A modal dialog for choosing which buttons appear on the main toolbar. The constructor reads the
 * saved button-name list from Settings, or a resource list when none is saved, and then
 * setupButtonsList fills a list with one checkbox per button, checking those whose name is saved.
 * Clicking a row toggles its box; Select All and Clear All set every box. OK saves the checked
 * names, or removes the setting when none are checked, shows or hides the toolbar to match, and
 * rebuilds it.
 */
package com.gallarel.dlog;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Settings;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class CustomizeToolbarDlg extends FadeDialog implements ActionListener {
	/**
	 * The model holds the JCheckBox objects themselves; the renderer below draws each one
	 * directly.
	 */
	private JList itemList = new JList(new DefaultListModel());
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton selectAllButton = new JButton();
	private JButton clearAllButton = new JButton();
	/**
	 * Names loaded from settings; addToolbarItem reads it, so it must be filled before
	 * setupButtonsList runs.
	 */
	private ArrayList selectedNames;
	
	public boolean success = false;

	public CustomizeToolbarDlg(Frame frame) {
		super(frame, "Customize Toolbar", true);
		
		// With no saved list, the default list comes from the ToolBarTags resource.
		String buttonList[] = Settings.getInstance().getPropertyArray("CustomToolbarButtons");
		if (buttonList == null)
			buttonList = Utility.toArray(Res.get("ToolBarTags"));
		
		selectedNames = new ArrayList();
		// Guards the case where neither source yields a list, leaving every box unchecked.
		if (buttonList != null)
			selectedNames.addAll(Arrays.asList(buttonList));
		
		
		try {
			
			final CustomizeToolbarDlg dialog = this;
			
			JScrollPane scrollingList = new JScrollPane();
			
			GridBagLayout gridBagLayout1 = new GridBagLayout();
			
			setModal(true);
			setSize( new Dimension( 400, 460));
			DialogHeaderPanel headerPanel = new DialogHeaderPanel("Customize Toolbar",
					"Check the options to include on your toolbar.", null);
			this.getContentPane().add(headerPanel, BorderLayout.NORTH);

			JPanel bodyPanel = new JPanel();
			bodyPanel.setLayout(gridBagLayout1);
			
			scrollingList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollingList.getViewport().add(itemList);
					
			JPanel itemPanel = new JPanel(new BorderLayout());
			itemPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),"Toolbar Items",TitledBorder.LEFT, TitledBorder.TOP));
			itemPanel.add(scrollingList, BorderLayout.CENTER);

			// Returns the stored box unchanged and ignores isSelected, so the checkbox state, not
			// list selection highlighting, is what the user sees.
			itemList.setCellRenderer(new ListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					return (JCheckBox)value;
				}
			});
			
			// Toggles on mouse press instead of reacting to selection changes, so clicking the
			// same row again toggles it again. locationToIndex maps a click below the last row to
			// the nearest row, and returns -1 only when the list is empty.
			itemList.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int newSelection = dialog.itemList.locationToIndex(e.getPoint());
					if (newSelection != -1) {
						JCheckBox check = (JCheckBox)dialog.itemList.getModel().getElementAt(newSelection);
						check.setSelected(!check.isSelected());
						dialog.repaint();
					}
				}
			});
			itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			// Must run after selectedNames is filled, since each added box checks its name against
			// it.
			setupButtonsList();
			
			selectAllButton.setText("Select All");
			selectAllButton.setFocusable(false);
			selectAllButton.addActionListener(this);
			clearAllButton.setText("Clear All");
			clearAllButton.setFocusable(false);
			clearAllButton.addActionListener(this);
			okButton.setText(Res.get("OK"));
			okButton.addActionListener(this);
			cancelButton.setText(Res.get("Cancel"));
			cancelButton.setFocusable(false);
			cancelButton.addActionListener(this);
			@SuppressWarnings("unused")
			SetDialogDefault sdd = new SetDialogDefault(this, okButton);

			// Makes each pair of buttons share a common size.
			Utility.equalSizes(new JButton[]{ selectAllButton, clearAllButton});
			Utility.equalSizes(new JButton[]{ cancelButton, okButton});

			
			Box buttonBox = Box.createHorizontalBox();
			buttonBox.add(selectAllButton);
			buttonBox.add(Box.createHorizontalStrut(2));
			buttonBox.add(clearAllButton);
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(cancelButton);
			buttonBox.add(Box.createHorizontalStrut(6));
			buttonBox.add(okButton);
			buttonBox.add(Box.createHorizontalStrut(10));
			
			this.getContentPane().add(bodyPanel, null);
			
			bodyPanel.add(itemPanel, new GridBagConstraints(0, 0, 2, 2, 1.0, 2.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 155, 55));
			bodyPanel.add(buttonBox, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0 ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * One handler serves all four buttons, telling them apart by the event source.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == okButton) {
			// Collects each checked box's name, the TB_ key rather than the display text, in list
			// order.
			java.util.ArrayList buttons = new java.util.ArrayList();
			CustomizeToolbarDlg dialog = this;
			int listCount = dialog.itemList.getModel().getSize();
			for (int i = 0; i < listCount; i++)  {
				JCheckBox check = (JCheckBox)dialog.itemList.getModel().getElementAt(i);
				if (check.isSelected())
					buttons.add(check.getName());
			}
			// With nothing checked the setting is removed and the toolbar hidden. On the next open
			// the constructor therefore falls back to the resource default list.
			if (buttons.size() > 0) {				
				Settings.getInstance().setPropertyArray("CustomToolbarButtons", (String[])buttons.toArray(new String[buttons.size()]));
				((AppFrame)Builder.mainDialog).toggleToolbar(true);
			}
			else {
				Settings.getInstance().removeProperty("CustomToolbarButtons");
				((AppFrame)Builder.mainDialog).toggleToolbar(false);
			}
			
			this.success = true;
			// The toolbar is rebuilt after the settings change, so it picks up the new button
			// list.
			Builder.mainDialog.createToolBar();
			setVisible(false);
		}
		else if (source == cancelButton) {
			setVisible(false);
		}		
		else if (source == selectAllButton || source == clearAllButton) {
			boolean select = false;
			if (source == selectAllButton)
				select = true;
			int listCount = itemList.getModel().getSize();
			for (int i = 0; i < listCount; i++)  {
				JCheckBox check = (JCheckBox)itemList.getModel().getElementAt(i);
				check.setSelected(select);
			}
			itemList.repaint();						
		}
	}

    /**
     * The call order here fixes the row order, and so the order in which checked names are saved.
     */
    protected void setupButtonsList() {
    	addToolbarItem("New Project", "TB_NewProjectKey", Res.get("TT_newProject"));
    	addToolbarItem("Open Project", "TB_OpenProjectKey", Res.get("TT_openProject"));
    	addToolbarItem("Save Project", "TB_SaveProjectKey", Res.get("TT_saveProject"));
    	addToolbarItem("Import Theme Page", "TB_ImportThemeKey", Res.get("TT_ImportTheme"));
    	addToolbarItem("Import Project Page", "TB_ImportPageKey", Res.get("TT_ImportPage"));
    	addToolbarItem("Add Page", "TB_AddPageKey", Res.get("TT_newPage"));
    	addToolbarItem("Layer", "TB_LayerKey", Res.get("TT_Layer"));
    	addToolbarItem("Show/Hide Rulers", "TB_RulersKey", Res.get("TT_rulerShow"));
    	addToolbarItem("Show/Hide Guides", "TB_GuidesKey", Res.get("TT_gridShow"));
    	addToolbarItem("Align", "TB_AlignKey", Res.get("TT_Align"));
    	addToolbarItem(Res.get("Item_Cut"), "TB_CutKey", Res.get("TT_cut"));
    	addToolbarItem(Res.get("Item_Copy"), "TB_CopyKey", Res.get("TT_copy"));
    	addToolbarItem(Res.get("Item_Paste"), "TB_PasteKey", Res.get("TT_paste"));
    	addToolbarItem(Res.get("Item_SuperPaste"), "TB_PasteInPlaceKey", Res.get("TT_pasteInPlace"));
    	addToolbarItem(Res.get("Item_Undo"), "TB_UndoActionKey", Res.get("TT_undo"));
    	addToolbarItem(Res.get("Item_Redo"), "TB_RedoActionKey", Res.get("TT_redo"));
    	addToolbarItem("Add Background", "TB_AddBackgroundKey", Res.get("TT_backgrounds"));
    	addToolbarItem("Add Embellishment", "TB_AddEmbellishmentKey", Res.get("TT_addEmbellishment"));
    	addToolbarItem("Add Photo", "TB_AddPhotoKey", Res.get("TT_newPicture"));	
    	addToolbarItem("Add Text", "TB_AddTextKey", Res.get("TT_newText"));
    	addToolbarItem("Add Shape", "TB_AddShapeKey", Res.get("TT_newShape"));
    	addToolbarItem("Add Imprint", "TB_AddStampKey", Res.get("TT_newStamp"));
    	addToolbarItem("Add Calendar", "TB_AddCalendarKey", Res.get("TT_newCalendar"));
    	addToolbarItem("Add Word Art", "TB_AddTextArtKey", Res.get("TT_addTextArt"));
    	addToolbarItem("Add Paint", "TB_AddPaintKey", Res.get("TT_newPaint"));
    	addToolbarItem("Check Spelling", "TB_CheckSpellingKey", Res.get("TT_speller"));
    	addToolbarItem("View Project", "TB_ViewProjectKey", Res.get("TT_preview"));
    	addToolbarItem("Export Project", "TB_ExportProjectKey", Res.get("TT_export"));
    	addToolbarItem("Print", "TB_PrintProjectKey", Res.get("TT_print"));
    	addToolbarItem("Online Store", "TB_ShopKey", Res.get("TT_StorePopup"));
    	addToolbarItem("Help", "TB_HelpKey", MessageFormat.format(Res.get("TT_help"),
				     Res.get("AppName")));
    	addToolbarItem("Content Search", "TB_SearchKey",
    					 "Search for content");
    }	
    
    /**
     * The checkbox name holds the button key used both to match the saved list and to save the
     * selection. The background matches the list so rows blend in.
     */
    private void addToolbarItem(String displayName, String buttonName, String toolTip) {
		JCheckBox checkbox = new JCheckBox(displayName);
    	checkbox.setBackground(itemList.getBackground());
    	checkbox.setName(buttonName);
    	checkbox.setToolTipText(toolTip); 
    	if (selectedNames.contains(buttonName))
    		checkbox.setSelected(true);
    	((DefaultListModel)itemList.getModel()).addElement(checkbox);		
    }
}
