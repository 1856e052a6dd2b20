/*
 * Builds the print wizard panel for placement, margins, images per page, spacing between images,
 * output resolution and JPEG quality, and keeps those controls in step with a shared
 * NotificationMap. User edits flow from Swing listeners into the map as puts and as
 * "marginChanged" or "layoutChanged" notifications. Changes announced by the map flow back through
 * one property-change handler, which updates the controls and the imageable area of the shared
 * page format. Four boolean guards break the resulting loops: whichever side is writing sets the
 * matching flag, so the other side ignores the echo. adjustImagesPerPageCombo ties it together by
 * counting how many images fit across and down the page, then capping the combo at that product
 * and at the number of selected pages.
 */
package com.gallarel.dlog.printing;

import com.gallarel.dlog.PageSelectionPanel;
import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.printing.PicWrapper;
import com.gallarel.printing.PrintWorker;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Expects the map to hold "picWrapper" when constructed. It also needs "imageSize" (a float array
 * of width then height) and "pageSelectionPanel" before any recount of images per page runs. All
 * three are read with casts and no null checks.
 */
public class MoreOptionsPanel extends JPanel 
{
	private static Logger logger = Logger.getLogger(MoreOptionsPanel.class);

	// Axis selectors for countImagesAlong
	private static final int USE_HORIZONTAL = 0;
	/**
	 * countImagesAlong treats any axis value other than USE_HORIZONTAL as the vertical axis.
	 */
	private static final int USE_VERTICAL = 1;

	// Margin selectors for getMarginValue
	private static final int TOP = 1;
	private static final int LEFT = 2;
	private static final int BOTTOM = 3;
	private static final int RIGHT = 4;

	/**
	 * Two-way channel to the wizard: this panel writes settings into it and also listens to it.
	 * Any key it both writes and handles therefore needs one of the guard flags below.
	 */
	private NotificationMap<String, Object> propertyMap;
	private PrintWizardDialog wizard;
	private PicWrapper picWrapper; // for performing various calculations

    /**
     * Set while margin spinners are written by code, either by the map handler or by
     * adjustMarginControls. While it is set, the spinner change listeners skip pushing the same
     * value back into the map.
     */
    private boolean updatingMargins = false;
    /**
     * One flag guards both the vertical and the horizontal spacing paths, so while either spinner
     * is being written, events for the other are ignored too.
     */
    private boolean updatingVerticalSpace = false;
    /**
     * Raised while the images-per-page combo is rebuilt or reselected by code. This makes the
     * combo's action listener ignore the events produced by removeAllItems, addItem and
     * setSelectedItem.
     */
    private boolean updatingImagesPerPage = false;
    /**
     * Held only while the quality handler copies a value into the slider and the spinner, so
     * neither control puts "Quality" again.
     */
    private boolean updatingQuality = false;

    /**
     * Three localized choices for the position combo. updateLayoutControls passes the selected one
     * on as the new value of "layoutChanged".
     */
    public static final String[] POSITION_OPTIONS = { 
		Res.get("dialog.print.center.page"),
		Res.get("dialog.print.center.vertical"),
		Res.get("dialog.print.center.horizontal")};

    /**
     * Constructor
     * @param wizard Reference to parent dialog
     * @param pm Property map with which to communicate with this object
     */
    public MoreOptionsPanel(PrintWizardDialog wizard, NotificationMap<String, Object> pm) 
    {
    	this.wizard = wizard;
    	this.propertyMap = pm;

    	// Read once here. countImagesAlong later asks it for the borderless check box, so the map
    	// must already contain a PicWrapper under this key.
    	this.picWrapper = (PicWrapper)this.propertyMap.get("picWrapper");
    	
        // Every control is created before any listener is attached, because the listeners added
        // below refer to controls laid out later in the constructor.
        positionGroup = new ButtonGroup();
        positionLabel = new JLabel();
        positionPanel = new JPanel();
        centerRadio = new JRadioButton();
        customRadio = new JRadioButton();
        positionCombo = new JComboBox<String>(POSITION_OPTIONS);
        marginPanel = new JPanel();
        leftLabel = new JLabel();
        topLabel = new JLabel();
        bottomLabel = new JLabel();
        rightLabel = new JLabel();
        leftMarginSpinner = new JSpinner();
        rightMarginSpinner = new JSpinner();
        topMarginSpinner = new JSpinner();
        bottomMarginSpinner = new JSpinner();
        bottomPanel = new JPanel();
        contactSheetPanel = new JPanel();
        imagesPerPageCombo = new JComboBox<String>();
        // Fixed 100-pixel-wide gap between the images combo and the contact sheet button; it can
        // grow only vertically.
        spacer = new Box.Filler(new Dimension(100, 0), new Dimension(100, 0), new Dimension(100, 32767));
        contactSheetButton = new JButton();
        spaceBetweenLabel = new JLabel();
        spacePanel = new JPanel();
        verticalLabel = new JLabel();
        verticalSpaceSpinner = new JSpinner();
        horizontalSpaceLabel = new JLabel();
        horizontalSpaceSpinner = new JSpinner();
        resolutionLabel = new JLabel();
        resolutionCombo = new JComboBox<String>();
        qualityLabel = new JLabel();
        qualityPanel = new JPanel();
        qualitySlider = new JSlider();
        qualitySpinner = new JSpinner();
        imagesPerPageLabel = new JLabel();

        setLayout(new GridBagLayout());

        positionLabel.setText("Position:");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(15, 5, 0, 5);
        add(positionLabel, gridBagConstraints);

        positionPanel.setLayout(new GridBagLayout());

        // Both radios share one group, so selecting one clears the other; Center starts selected.
        positionGroup.add(centerRadio);
        centerRadio.setSelected(true);
        centerRadio.setText("Center:");
        // Choosing Center locks the margin spinners and hands placement back to the position
        // combo.
        centerRadio.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
            	updateLayoutControls();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        positionPanel.add(centerRadio, gridBagConstraints);

        positionGroup.add(customRadio);
        customRadio.setText("Custom:");
        // Choosing Custom is the reverse of updateLayoutControls: every margin label and spinner
        // becomes editable and the position combo is disabled.
        customRadio.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                topLabel.setEnabled(true);
                topMarginSpinner.setEnabled(true);
                leftLabel.setEnabled(true);
                leftMarginSpinner.setEnabled(true);
                bottomLabel.setEnabled(true);
                bottomMarginSpinner.setEnabled(true);
                rightLabel.setEnabled(true);
                rightMarginSpinner.setEnabled(true);
                positionCombo.setEnabled(false);
                
                // The layout has gone from default to custom
        		propertyMap.firePropertyChange("layoutChanged", null, Res.get("dialog.print.center.custom"));
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        positionPanel.add(customRadio, gridBagConstraints);

        // A new position choice reapplies the centered control state and reports the chosen option
        // through "layoutChanged".
        positionCombo.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
            	updateLayoutControls();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        positionPanel.add(positionCombo, gridBagConstraints);

        marginPanel.setLayout(new GridBagLayout());

        leftLabel.setText("Left");
        leftLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        marginPanel.add(leftLabel, gridBagConstraints);

        topLabel.setText("Top");
        topLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        marginPanel.add(topLabel, gridBagConstraints);

        bottomLabel.setText("Bottom");
        bottomLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        marginPanel.add(bottomLabel, gridBagConstraints);

        rightLabel.setText("Right");
        rightLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        marginPanel.add(rightLabel, gridBagConstraints);

        // Each margin spinner starts at its maximum of 12000, with a floor of 0 and a step of 125.
        // adjustMarginControls later replaces the floor, ceiling and value from the page format.
        leftMarginSpinner.setModel(new SpinnerNumberModel(12000, 0, 12000, 125));
        // The editor is the wizard's inner MarginNumberEditor, created against this wizard
        // instance.
        leftMarginSpinner.setEditor(wizard.new MarginNumberEditor(leftMarginSpinner));
        // Disabled because the panel starts in centered mode; in that state getMarginValue reads
        // the model's minimum instead of the spinner value.
        leftMarginSpinner.setEnabled(false);
        leftMarginSpinner.setMinimumSize(new Dimension(50, 20));
        leftMarginSpinner.setPreferredSize(new Dimension(70, 20));

        // One handler body is repeated for all four margin spinners. It branches on the event
        // source, so only the branch for the spinner that changed runs, and the value is stored as
        // a float under that spinner's own map key.
        leftMarginSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt) 
			{
				// Skipped while code is setting the spinner, which stops a map-driven update from
				// being written straight back into the map.
				if (!updatingMargins)
				{
					Object src = evt.getSource();
	        		if (src == topMarginSpinner)
	        		{
	        			propertyMap.put("marginTop", PrintWorker.convertToFloat((Integer)topMarginSpinner.getValue()));
	        		}
	        		else if (src == leftMarginSpinner)
	        		{
	        			propertyMap.put("marginLeft", 
	        					PrintWorker.convertToFloat((Integer)leftMarginSpinner.getValue()));
	        		}
	        		else if (src == bottomMarginSpinner)
	        		{
	        			propertyMap.put("marginBottom", 
	        					PrintWorker.convertToFloat((Integer)bottomMarginSpinner.getValue()));
	        		}
	        		else if (src == rightMarginSpinner)
	        		{
	        			propertyMap.put("marginRight", 
	        					PrintWorker.convertToFloat((Integer)rightMarginSpinner.getValue()));
	        		}

	        		// A new margin changes the free space on the page, so the fit is recounted
	        		// before listeners hear "marginChanged".
	        		adjustImagesPerPageCombo();
	        		
	        		// The notification carries no old or new value, so receivers have to read the
	        		// margins from the map themselves.
	        		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        marginPanel.add(leftMarginSpinner, gridBagConstraints);

        // Same model, editor and size rules as the left spinner.
        rightMarginSpinner.setModel(new SpinnerNumberModel(12000, 0, 12000, 125));
        rightMarginSpinner.setEditor(wizard.new MarginNumberEditor(rightMarginSpinner));
        rightMarginSpinner.setEnabled(false);
        rightMarginSpinner.setMinimumSize(new Dimension(50, 20));
        rightMarginSpinner.setPreferredSize(new Dimension(70, 20));

        // Identical to the left spinner's handler; here the source test picks the "marginRight"
        // branch.
        rightMarginSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt) 
			{
				if (!updatingMargins)
				{
					Object src = evt.getSource();
	        		if (src == topMarginSpinner)
	        		{
	        			propertyMap.put("marginTop", PrintWorker.convertToFloat((Integer)topMarginSpinner.getValue()));
	        		}
	        		else if (src == leftMarginSpinner)
	        		{
	        			propertyMap.put("marginLeft", 
	        					PrintWorker.convertToFloat((Integer)leftMarginSpinner.getValue()));
	        		}
	        		else if (src == bottomMarginSpinner)
	        		{
	        			propertyMap.put("marginBottom", 
	        					PrintWorker.convertToFloat((Integer)bottomMarginSpinner.getValue()));
	        		}
	        		else if (src == rightMarginSpinner)
	        		{
	        			propertyMap.put("marginRight", 
	        					PrintWorker.convertToFloat((Integer)rightMarginSpinner.getValue()));
	        		}

	        		adjustImagesPerPageCombo();
	        		
	        		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        marginPanel.add(rightMarginSpinner, gridBagConstraints);

        topMarginSpinner.setModel(new SpinnerNumberModel(12000, 0, 12000, 125));
        topMarginSpinner.setEditor(wizard.new MarginNumberEditor(topMarginSpinner));
        topMarginSpinner.setEnabled(false);
        topMarginSpinner.setMinimumSize(new Dimension(50, 20));
        topMarginSpinner.setPreferredSize(new Dimension(70, 20));

        // Same source-dispatching handler; for this spinner the "marginTop" branch runs.
        topMarginSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt) 
			{
				if (!updatingMargins)
				{
					Object src = evt.getSource();
	        		if (src == topMarginSpinner)
	        		{
	        			propertyMap.put("marginTop", PrintWorker.convertToFloat((Integer)topMarginSpinner.getValue()));
	        		}
	        		else if (src == leftMarginSpinner)
	        		{
	        			propertyMap.put("marginLeft", 
	        					PrintWorker.convertToFloat((Integer)leftMarginSpinner.getValue()));
	        		}
	        		else if (src == bottomMarginSpinner)
	        		{
	        			propertyMap.put("marginBottom", 
	        					PrintWorker.convertToFloat((Integer)bottomMarginSpinner.getValue()));
	        		}
	        		else if (src == rightMarginSpinner)
	        		{
	        			propertyMap.put("marginRight", 
	        					PrintWorker.convertToFloat((Integer)rightMarginSpinner.getValue()));
	        		}
	        		
	        		adjustImagesPerPageCombo();
	        		
	        		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        marginPanel.add(topMarginSpinner, gridBagConstraints);

        bottomMarginSpinner.setModel(new SpinnerNumberModel(12000, 0, 12000, 125));
        bottomMarginSpinner.setEditor(wizard.new MarginNumberEditor(bottomMarginSpinner));
        bottomMarginSpinner.setEnabled(false);
        bottomMarginSpinner.setMinimumSize(new Dimension(50, 20));
        bottomMarginSpinner.setPreferredSize(new Dimension(70, 20));

        // Same source-dispatching handler; for this spinner the "marginBottom" branch runs.
        bottomMarginSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt) 
			{
				if (!updatingMargins)
				{
					Object src = evt.getSource();
	        		if (src == topMarginSpinner)
	        		{
	        			propertyMap.put("marginTop", PrintWorker.convertToFloat((Integer)topMarginSpinner.getValue()));
	        		}
	        		else if (src == leftMarginSpinner)
	        		{
	        			propertyMap.put("marginLeft", 
	        					PrintWorker.convertToFloat((Integer)leftMarginSpinner.getValue()));
	        		}
	        		else if (src == bottomMarginSpinner)
	        		{
	        			propertyMap.put("marginBottom", 
	        					PrintWorker.convertToFloat((Integer)bottomMarginSpinner.getValue()));
	        		}
	        		else if (src == rightMarginSpinner)
	        		{
	        			propertyMap.put("marginRight", 
	        					PrintWorker.convertToFloat((Integer)rightMarginSpinner.getValue()));
	        		}
	        		
	        		adjustImagesPerPageCombo();
	        		
	        		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipady = 5;
        marginPanel.add(bottomMarginSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 25, 0, 0);
        // The margin grid sits under the Custom radio, indented 25 pixels. The left and right
        // spinners flank a middle column that holds the top spinner over the bottom one.
        positionPanel.add(marginPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        add(positionPanel, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());

        // Empty panel in the last row. Its weights absorb extra space, so the rows above stay
        // packed toward the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);

        contactSheetPanel.setLayout(new BoxLayout(contactSheetPanel, BoxLayout.LINE_AXIS));

        // Seed choices only. adjustImagesPerPageCombo and the "imagesPerPage" handler replace them
        // with Integer items 1..n.
        imagesPerPageCombo.setModel(new DefaultComboBoxModel<String>(new String[]{ "1", "2", "3", "4" }));
        imagesPerPageCombo.setMinimumSize(new Dimension(45, 20));
        imagesPerPageCombo.setPreferredSize(new Dimension(45, imagesPerPageCombo.getPreferredSize().height));

        // Turns the user's choice of images per page into several values in the map: whether
        // spacing applies, the count itself, images per row and the number of rows.
        imagesPerPageCombo.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) 
            {
            	if (!updatingImagesPerPage)
            	{
            		updatingImagesPerPage = true;
            		// Every fill in this class lists 1..n in order, so the index plus one equals
            		// the chosen count. With nothing selected the index is -1, which makes n 0.
            		int n = imagesPerPageCombo.getSelectedIndex() + 1;
            		// Spacing only matters with more than one image, so a count of one puts false
            		// into both "...Enabled" keys, which the map handler below applies to the
            		// spacing controls.
            		boolean enabled = (n > 1);
            		propertyMap.put("verticalSpaceEnabled", enabled);
            		propertyMap.put("horizontalSpaceEnabled", enabled);
            		propertyMap.put("imagesPerPage", n);
            		
            		// the number of images per page has been adjusted so we need to adjust
            		// these values as well.
            		propertyMap.put("imagesPerRow", Math.max(countImagesAlong(USE_HORIZONTAL), 1));
            	    int hCount = countImagesAlong(USE_HORIZONTAL);
            	    int selCount = imagesPerPageCombo.getSelectedIndex() + 1;
            	    // Rows needed to hold the chosen count: with 5 images and 2 across, ceil(5 /
            	    // 2.0) gives 3 rows. A zero across count yields 0 rows instead of dividing by
            	    // zero.
            	    int rowCount = (hCount > 0) ? (int)Math.ceil((double)selCount / (double)hCount) : 0;
            		propertyMap.put("numRows", rowCount);
            		
            		propertyMap.firePropertyChange("marginChanged", null, null);
            		updatingImagesPerPage = false;
            	}
            }
        });
        contactSheetPanel.add(imagesPerPageCombo);
        contactSheetPanel.add(spacer);

        contactSheetButton.setText("Contact Sheet");
        contactSheetPanel.add(contactSheetButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        // The 200-pixel right inset limits how far the horizontal fill stretches this row.
        gridBagConstraints.insets = new Insets(10, 9, 0, 200);
        add(contactSheetPanel, gridBagConstraints);

        spaceBetweenLabel.setText("Space Between:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        add(spaceBetweenLabel, gridBagConstraints);

        spacePanel.setLayout(new GridBagLayout());

        verticalLabel.setText("Vertical:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        spacePanel.add(verticalLabel, gridBagConstraints);

        // Spacing starts at 0 and disabled. It is switched on only through the
        // "verticalSpaceEnabled" and "horizontalSpaceEnabled" keys, which become true once more
        // than one image per page is chosen.
        verticalSpaceSpinner.setModel(new SpinnerNumberModel(0, 0, 12000, 125));
        verticalSpaceSpinner.setEditor(wizard.new MarginNumberEditor(verticalSpaceSpinner));
        verticalSpaceSpinner.setEnabled(false);
        verticalSpaceSpinner.setMinimumSize(new Dimension(50, 20));
        verticalSpaceSpinner.setPreferredSize(new Dimension(70, 20));
        // Shared body for both spacing spinners. The flag is held only across the put, so the map
        // handler does not write the value back into the spinner. It is released before the
        // recount so that later code is not blocked.
        verticalSpaceSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt)
			{
				if (!updatingVerticalSpace)
				{
					updatingVerticalSpace = true;
					
					Object src = evt.getSource();
	        		if (src == verticalSpaceSpinner)
	        		{
	        			propertyMap.put("verticalSpace", PrintWorker.convertToFloat((Integer)verticalSpaceSpinner.getValue()));
	        		}
	        		else if (src == horizontalSpaceSpinner)
	        		{
	        			propertyMap.put("horizontalSpace", PrintWorker.convertToFloat((Integer)horizontalSpaceSpinner.getValue()));
	        		}
            		
            		updatingVerticalSpace = false;
            		
            		// A wider or narrower gap changes how many images fit across, and Math.max
            		// keeps imagesPerRow at least 1 even when none fit. The combo is then refilled
            		// for the new fit before "marginChanged" goes out.
            		propertyMap.put("imagesPerRow", Math.max(countImagesAlong(USE_HORIZONTAL), 1));
            		adjustImagesPerPageCombo();
            		
            		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
    	});
    	gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        spacePanel.add(verticalSpaceSpinner, gridBagConstraints);

        horizontalSpaceLabel.setText("Horizontal:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 5);
        spacePanel.add(horizontalSpaceLabel, gridBagConstraints);

        horizontalSpaceSpinner.setModel(new SpinnerNumberModel(0, 0, 12000, 125));
        horizontalSpaceSpinner.setEditor(wizard.new MarginNumberEditor(horizontalSpaceSpinner));
        horizontalSpaceSpinner.setEnabled(false);
        horizontalSpaceSpinner.setMinimumSize(new Dimension(50, 20));
        horizontalSpaceSpinner.setPreferredSize(new Dimension(70, 20));
    	// Same body as the vertical spinner's listener; here the source test selects the
    	// "horizontalSpace" key.
    	horizontalSpaceSpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt)
			{
				if (!updatingVerticalSpace)
				{
					updatingVerticalSpace = true;
					
					Object src = evt.getSource();
	        		if (src == verticalSpaceSpinner)
	        		{
	        			propertyMap.put("verticalSpace", PrintWorker.convertToFloat((Integer)verticalSpaceSpinner.getValue()));
	        		}
	        		else if (src == horizontalSpaceSpinner)
	        		{
	        			propertyMap.put("horizontalSpace", PrintWorker.convertToFloat((Integer)horizontalSpaceSpinner.getValue()));
	        		}
            		
            		updatingVerticalSpace = false;
            		
            		propertyMap.put("imagesPerRow", Math.max(countImagesAlong(USE_HORIZONTAL), 1));
            		adjustImagesPerPageCombo();
            		
            		propertyMap.firePropertyChange("marginChanged", null, null);
				}
			}
    	});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        spacePanel.add(horizontalSpaceSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 1, 0, 0);
        add(spacePanel, gridBagConstraints);

        resolutionLabel.setText("Resolution:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        add(resolutionLabel, gridBagConstraints);

        // Index order matters: the listener maps positions 0 to 3 onto 300, 200, 150 and 75.
        resolutionCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Best (300 PPI)", "Better (200 PPI)", "Good (150 PPI)", "Draft (75 PPI)" }));

        resolutionCombo.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
            	// 300 is kept when the index falls outside 0..3, for example -1 when nothing is
            	// selected.
            	int newValue = 300;
            	switch (resolutionCombo.getSelectedIndex())
            	{
            		case 0:
            			newValue = 300;
            			break;
            		case 1:
            			newValue = 200;
            			break;
            		case 2:
            			newValue = 150;
            			break;
            		case 3:
            			newValue = 75;
            			break;
            	}
				// Stored as a plain int pixels-per-inch value, matching the labels.
				propertyMap.put("resolution", newValue);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 8, 0, 0);
        add(resolutionCombo, gridBagConstraints);

        qualityLabel.setText("Quality:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(15, 5, 0, 5);
        add(qualityLabel, gridBagConstraints);

        qualityPanel.setLayout(new GridBagLayout());

        // The slider keeps JSlider's default range of 0 to 100, so its value lines up with the
        // quality spinner's bounds.
        qualitySlider.setMajorTickSpacing(20);
        qualitySlider.setMinorTickSpacing(5);
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setValue(100);
        qualitySlider.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt) 
			{
            	if (!updatingQuality) 
                {
            		JSlider source = (JSlider)evt.getSource();
					// Only the settled value is stored. While the thumb is dragged,
					// getValueIsAdjusting is true and the event is dropped, so the compression
					// lookup runs once on release.
					if (!source.getValueIsAdjusting())
					{
						int newValue = source.getValue();
						propertyMap.put("Quality", newValue);
					}
            	}
			}
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        qualityPanel.add(qualitySlider, gridBagConstraints);

        // Range 0 to 100 in steps of 1, starting at 100 to match the slider.
        qualitySpinner.setModel(new SpinnerNumberModel(100, 0, 100, 1));
        qualitySpinner.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent evt)
			{
            	// Unlike the slider, every spinner change is stored at once. The guard stops the
            	// echo when the handler copies a value in.
            	if (!updatingQuality) 
            	{
            		JSpinner spin = (JSpinner)evt.getSource();
            		int newValue = (Integer)spin.getValue();
            		propertyMap.put("Quality", newValue);
            	}
			}
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        qualityPanel.add(qualitySpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(qualityPanel, gridBagConstraints);

        imagesPerPageLabel.setText("Images per Page:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 5);
        add(imagesPerPageLabel, gridBagConstraints);
        
		// Registered last, after every control it touches exists. It dispatches on property name;
		// keys it does not list, such as "imagesPerRow" or "compression", which this panel only
		// writes, pass through without effect.
		this.propertyMap.addPropertyChangeListener(
			new PropertyChangeListener() 
			{
				@Override
				public final void propertyChange(PropertyChangeEvent evt) 
				{
					String propName = evt.getPropertyName();
					// Enable flags are cast to Boolean and unboxed, so a null or non-Boolean value
					// fails here.
					if (propName.contentEquals("verticalSpaceEnabled"))
					{
						boolean enabled = (Boolean)evt.getNewValue();
						verticalSpaceSpinner.setEnabled(enabled);
						verticalLabel.setEnabled(enabled);
					}
					else if (propName.contentEquals("verticalSpace"))
					{
						// Ignored while a spacing spinner listener is putting this key, which
						// would otherwise reset the spinner the value came from.
						if (!updatingVerticalSpace)
						{
				    		// Prevent reentrancy
				    		updatingVerticalSpace = true;
							Object newValue = evt.getNewValue();
							// Accepts three forms. A String is parsed as a float and converted, a
							// Float is converted into spinner units, and an Integer is taken as
							// already in spinner units. Any other type leaves the spinner
							// unchanged.
							if (newValue instanceof String)
							{
								verticalSpaceSpinner.setValue(PrintWorker.convertToInteger(Float.parseFloat((String)newValue)));
							}
							else if (newValue instanceof Float)
							{
								verticalSpaceSpinner.setValue(PrintWorker.convertToInteger((Float)newValue));
							}
							else if (newValue instanceof Integer)
							{
								verticalSpaceSpinner.setValue((Integer)newValue);
							}
							
		                	// Prevent reentrancy
		                	updatingVerticalSpace = false;
		                	}
					}
					else if (propName.contentEquals("horizontalSpaceEnabled"))
					{
						boolean enabled = (Boolean)evt.getNewValue();
						horizontalSpaceSpinner.setEnabled(enabled);
						horizontalSpaceLabel.setEnabled(enabled);
					}
					else if (propName.contentEquals("horizontalSpace"))
					{
						// Same handling as vertical spacing, under the same shared flag.
						if (!updatingVerticalSpace)
						{
				    		// Prevent reentrancy
				    		updatingVerticalSpace = true;
							Object newValue = evt.getNewValue();
							if (newValue instanceof String)
							{
								horizontalSpaceSpinner.setValue(PrintWorker.convertToInteger(Float.parseFloat((String)newValue)));
							}
							else if (newValue instanceof Float)
							{
								horizontalSpaceSpinner.setValue(PrintWorker.convertToInteger((Float)newValue));
							}
							else if (newValue instanceof Integer)
							{
								horizontalSpaceSpinner.setValue((Integer)newValue);
							}
							
		                	// Prevent reentrancy
		                	updatingVerticalSpace = false;
		                	}
					}
					else if (propName.contentEquals("imagesPerPage"))
					{
						// For a count set by code, the combo is rebuilt with Integer items
						// 1..count and count is selected. This happens under the guard, so the
						// combo listener does not recompute and re-put the derived values.
						if (!updatingImagesPerPage)
						{
				    		// Prevent reentrancy
				    		updatingImagesPerPage = true;
							Object newValue = evt.getNewValue();
							int count;
							if (newValue instanceof String)
							{
								count = Integer.parseInt((String)newValue);
							}
							else
							{
								// A non-String value must be an Integer; any other type fails the
								// cast.
								count = (Integer)evt.getNewValue();
							} 
							imagesPerPageCombo.removeAllItems();
							for (int ii = 1; ii <= count; ++ii)
							{
								imagesPerPageCombo.addItem(new Integer(ii));
							}
							imagesPerPageCombo.setSelectedItem(new Integer(count));
							// Spacing is switched on for counts above one. A count of one or less
							// leaves both spacing controls as they were.
							if (count > 1)
							{
								propertyMap.put("horizontalSpaceEnabled", true);
								propertyMap.put("verticalSpaceEnabled", true);
							}
		                	// Prevent reentrancy
							updatingImagesPerPage = false;
		                	}
					}
					else if (propName.contentEquals("marginLeft"))
					{
						// Margin keys carry a String or a Float. Either is turned into page-format
						// units with convertToPixels before the shared Paper is edited.
						if (!updatingMargins)
						{
		                	// Prevent reentrancy
		                	updatingMargins = true;
							Object newValue = evt.getNewValue();
							float margin;
							if (newValue instanceof String)
							{
								margin = PrintWorker.convertToPixels(Float.parseFloat((String)newValue));
							}
							else
							{
								margin = PrintWorker.convertToPixels((Float)newValue);
							}
							Paper paper = PrintWorker.getPageFormat().getPaper();

		            	    double origX = paper.getImageableX();
		            	    // The current right margin is measured first so it survives the move.
		            	    // On a 612-wide paper with imageable X 36 and width 540 it is 36, and
		            	    // a new left margin of 72 gives a width of 612 - (72 + 36) = 504.
		            	    double origRightMargin = paper.getWidth() - (origX + paper.getImageableWidth());
		            	    // Adjust X and recalculate width
		                	double x = margin;
		            	    double width = paper.getWidth() - (margin + origRightMargin);
		            	    paper.setImageableArea(x, paper.getImageableY(), width, paper.getImageableHeight());
		            	    // printableX holds the converted margin, not the incoming value.
		            	    propertyMap.put("printableX", margin);
		            	    propertyMap.put("printableWidth", (float)width);
		            	    // The edited Paper reaches the shared page format only through this
		            	    // setPaper call.
		            	    PrintWorker.getPageFormat().setPaper(paper);
		            	    // Round-trips the margin through inches into spinner units, so the
		            	    // spinner shows the value as stored. updatingMargins keeps the spinner
		            	    // listener from putting another "marginLeft".
		            	    leftMarginSpinner.setValue(PrintWorker.convertToInteger(PrintWorker.convertToInches(margin)));
		                	// Prevent reentrancy
		                	updatingMargins = false;
		                	}
					}
					else if (propName.contentEquals("marginTop"))
					{
						if (!updatingMargins)
						{
		                	// Prevent reentrancy
		                	updatingMargins = true;
							Object newValue = evt.getNewValue();
							float margin;
							if (newValue instanceof String)
							{
								margin = PrintWorker.convertToPixels(Float.parseFloat((String)newValue));
							}
							else
							{
								margin = PrintWorker.convertToPixels((Float)newValue);
							}
							Paper paper = PrintWorker.getPageFormat().getPaper();

		            	    // Mirrors the left case on the vertical axis: the bottom margin is
		            	    // kept and the top edge moves, so the height shrinks or grows by the
		            	    // difference.
		            	    double origY = paper.getImageableY();
		            	    double origBottomMargin = paper.getHeight() - (origY + paper.getImageableHeight());
		            	    // Adjust Y and recalculate height
		            	    double height = paper.getHeight() - (margin + origBottomMargin);
		            	    paper.setImageableArea(paper.getImageableX(), margin, paper.getImageableWidth(), height);
		            	    propertyMap.put("printableY", margin);
		            	    propertyMap.put("printableHeight", (float)height);
		            	    PrintWorker.getPageFormat().setPaper(paper);
		            	    topMarginSpinner.setValue(PrintWorker.convertToInteger(PrintWorker.convertToInches(margin)));
		                	// Prevent reentrancy
		                	updatingMargins = false;
		                }
					}
					else if (propName.contentEquals("marginBottom"))
					{
						if (!updatingMargins)
						{
		                	// Prevent reentrancy
		                	updatingMargins = true;
							Object newValue = evt.getNewValue();
							float margin;
							if (newValue instanceof String)
							{
								margin = PrintWorker.convertToPixels(Float.parseFloat((String)newValue));
							}
							else
							{
								margin = PrintWorker.convertToPixels((Float)newValue);
							}
							Paper paper = PrintWorker.getPageFormat().getPaper();

		            	    // The bottom margin keeps the imageable Y and only recomputes the
		            	    // height. For example, paper height 792, Y 36 and margin 72 give 792 -
		            	    // (36 + 72) = 684; printableY is not touched.
		            	    double origY = paper.getImageableY();
		                	double y = origY;
		                	double height = paper.getHeight() - (y + margin);
		            	    paper.setImageableArea(paper.getImageableX(), y, paper.getImageableWidth(), height);
		            	    propertyMap.put("printableHeight", (float)height);
		            	    PrintWorker.getPageFormat().setPaper(paper);
		            	    bottomMarginSpinner.setValue(PrintWorker.convertToInteger(PrintWorker.convertToInches(margin)));
		                	// Prevent reentrancy
		                	updatingMargins = false;
		                }
					}
					else if (propName.contentEquals("marginRight"))
					{
						if (!updatingMargins)
						{
		                	// Prevent reentrancy
		                	updatingMargins = true;
							Object newValue = evt.getNewValue();
							float margin;
							if (newValue instanceof String)
							{
								margin = PrintWorker.convertToPixels(Float.parseFloat((String)newValue));
							}
							else
							{
								margin = PrintWorker.convertToPixels((Float)newValue);
							}
							Paper paper = PrintWorker.getPageFormat().getPaper();

		            	    // The right margin keeps the imageable X and only changes the width,
		            	    // so only printableWidth is updated.
		            	    double origX = paper.getImageableX();
		                	double x = origX;
		            	    double width = paper.getWidth() - (x + margin);
		            	    paper.setImageableArea(x, paper.getImageableY(), width, paper.getImageableHeight());
		            	    propertyMap.put("printableWidth", (float)width);
		            	    PrintWorker.getPageFormat().setPaper(paper);
		            	    rightMarginSpinner.setValue(PrintWorker.convertToInteger(PrintWorker.convertToInches(margin)));
		                	// Prevent reentrancy
		                	updatingMargins = false;
		                }
					}
					else if (propName.contentEquals("Quality"))
					{
						// no further prevents since propertyMap shouldn't trigger any further
	                	Integer integer = (Integer)evt.getNewValue();
	            		// Calculate compression percentage for JPEG writer
	                	HashMap qualityMap = new HashMap();
	                    // A quality of 0 is raised to 1 before the compression lookup.
	                    qualityMap.put("Quality", Math.max(integer, 1));
	            		// The JPEG action registered in ActionFactory turns the quality map into a
	            		// compression value, which is stored under "compression".
	            		float compression = ((JpegWizardAction)ActionFactory.getAction(JpegWizardAction.class)).getCompression(qualityMap);
	        			propertyMap.put("compression", compression);

                		// Copies the value into both controls under updatingQuality, so a change
                		// made in either one also moves the other without re-putting "Quality".
                		updatingQuality = true;
	            		qualitySpinner.setValue(integer);
	            		qualitySlider.setValue(integer);
	            		updatingQuality = false;
				    }					
				}
			}
		);
		
        // Hide the contact sheet button
        contactSheetButton.setVisible(false);

    }

    /**
     * Every show or hide recounts how many images fit, since the fit depends on map and
     * page-format state shared with the rest of the wizard.
     */
    @Override public void setVisible(boolean b)
    {
    	super.setVisible(b);
    	try 
        {
    		adjustImagesPerPageCombo();
        }
        catch (IllegalArgumentException iae)
        {
        	// An IllegalArgumentException here means not even one image fits on the page; the
        	// wizard decides how to respond.
        	wizard.handleImageSizeProblem();
        }
    }

    /**
     * Adjust the margin spinners given the selection.
     * @param rightMargin
     * @param bottomMargin
     * @param x
     * @param y
     * @param newPrintableAreaWidth
     * @param newPrintableAreaHeight
     * @param pageFormat
     */
    public void adjustMarginControls(
    		  Integer rightMargin
    		, Integer bottomMargin
    		, Integer x
    		, Integer y
    		, int newPrintableAreaWidth
    		, int newPrintableAreaHeight
    		, PageFormat pageFormat)
    {
		// Prevent reentrancy
		updatingMargins = true;
		
	    // Values and limits arrive in spinner units. updatingMargins is held throughout, so none
	    // of these model changes reach the map.
	    SpinnerNumberModel topSnm = (SpinnerNumberModel)topMarginSpinner.getModel();
	    SpinnerNumberModel leftSnm = (SpinnerNumberModel)leftMarginSpinner.getModel();
	    SpinnerNumberModel bottomSnm = (SpinnerNumberModel)bottomMarginSpinner.getModel();
	    SpinnerNumberModel rightSnm = (SpinnerNumberModel)rightMarginSpinner.getModel();

	    // Each lower bound is the page format's own imageable edge, converted to spinner units, so
	    // a margin cannot be set below that edge.
	    int min  = PrintWorker.convertToInteger(PrintWorker.convertToInches((float)pageFormat.getImageableY())); 
	    topSnm.setMinimum(min);
	    // Top and bottom share the new printable height as their upper bound; left and right share
	    // the new printable width.
	    topSnm.setMaximum(newPrintableAreaHeight);
	    topSnm.setValue(y);

	    min  = PrintWorker.convertToInteger(PrintWorker.convertToInches((float)pageFormat.getImageableX())); 
	    leftSnm.setMinimum(min);
	    leftSnm.setMaximum(newPrintableAreaWidth);
	    leftSnm.setValue(x);

	    // The bottom and right arguments are edge positions, turned into margins by subtracting
	    // the printable size. A bottomMargin of 11000 with a height of 9000 shows 2000.
	    int offset = bottomMargin - newPrintableAreaHeight;
	    // The bottom minimum is the page height minus the imageable bottom edge, the strip below
	    // the imageable area.
	    min = PrintWorker.convertToInteger(PrintWorker.convertToInches((float)(pageFormat.getHeight() 
	    		- (pageFormat.getImageableY() + pageFormat.getImageableHeight()))));
	    bottomSnm.setMinimum(min);
	    bottomSnm.setMaximum(newPrintableAreaHeight);
	    bottomSnm.setValue(new Integer(offset));

	    offset = rightMargin - newPrintableAreaWidth;
	    // The right minimum is the page width minus the imageable right edge, the strip to the
	    // right of the imageable area.
	    min = PrintWorker.convertToInteger(PrintWorker.convertToInches((float)(pageFormat.getWidth() 
	    		- (pageFormat.getImageableX() + pageFormat.getImageableWidth()))));
	    rightSnm.setMinimum(min);
	    rightSnm.setMaximum(newPrintableAreaWidth);
	    rightSnm.setValue(new Integer(offset));
	    
	    // No recount or notification follows once the four models are set.
	    updatingMargins = false;
    }

    /**
     * Reset or initialize the px between images spinners
     */
    public void resetImageSpaceSpinners()
    {
		// Prevent reentrancy
		updatingVerticalSpace = true;

		// Both spinners go back to zero under the guard, so their listeners neither recount images
		// nor fire "marginChanged". The map still gets the zero values through the explicit puts.
		verticalSpaceSpinner.setValue(
				PrintWorker.convertToInteger(PrintWorker.ZERO));
		propertyMap.put("verticalSpace", 
				PrintWorker.convertToFloat((Integer)verticalSpaceSpinner.getValue()));

		horizontalSpaceSpinner.setValue(
				PrintWorker.convertToInteger(PrintWorker.ZERO));
		propertyMap.put("horizontalSpace", 
				PrintWorker.convertToFloat((Integer)horizontalSpaceSpinner.getValue()));

		
		// Cleared last, so the map handler also ignores the two spacing puts above.
		updatingVerticalSpace = false;
    }
    
    /**
	 * Determine how many images will fit in the printable area width after the
	 * top/left margin has been added, i.e., the space left for the images
	 * (along width/height of paper).
	 * 
	 * @param axis Flag on which axis to perform the calculation
	 * @return number of images that fit along the given axis
	 */
	private int countImagesAlong(int axis) 
	{
		// Cloned because the landscape branch may swap width and height, and that swap must not
		// alter the array stored in the map.
		float[] imageSize = ((float[])propertyMap.get("imageSize")).clone();
		MediaSize mediaSize = PrintWorker.getSelectedMediaSize();
		// Paper and printable sizes come from the selected media, and the printable area depends
		// on whether borderless printing is checked.
		MediaPrintableArea printableArea = PrintWorker.getPrintableArea(picWrapper.getBorderlessCheck(null).isSelected());

		// 25400 microns per inch
		float paperWidth = mediaSize.getX(25400);
		float paperHeight = mediaSize.getY(25400);
		float printableWidth = printableArea.getWidth(25400);
		float printableHeight = printableArea.getHeight(25400);
		// In landscape the page axes trade places, so paper and printable width and height are
		// swapped before counting.
		if (PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) 
		{
			paperWidth = mediaSize.getY(25400);
			paperHeight = mediaSize.getX(25400);
			printableWidth = printableArea.getHeight(25400);
			printableHeight = printableArea.getWidth(25400);
			
			// its rotated so lets assume it gets rotated back to vertical
			if (imageSize[0] / imageSize[1] < 1f)
			{
				// vertical which remains as vertical so swap
				float temp = imageSize[0];
				imageSize[0] = imageSize[1];
				imageSize[1] = temp;
			}
		}
		
		// The -1 start is never returned: the axis test sends every call into one of the two
		// branches below, and each of them assigns imageCount.
		int imageCount = -1;
    	
		if (axis == USE_HORIZONTAL)
		{
			float horizontalSpace = 0f;
			// Disabled spacing adds nothing to each image's footprint.
			if (horizontalSpaceSpinner.isEnabled())
			{
				horizontalSpace = PrintWorker.convertToFloat((Integer)horizontalSpaceSpinner.getValue());
			}
    		logger.debug("Horizontal spacing: " + horizontalSpace);

    		// In custom mode the available space is the whole paper width minus the current left
    		// and right margins. In centered mode the media's printable width is used instead.
    		if (customRadio.isSelected())
    		{
    			// If the number of images won't really allow this spacing, remove some spacing
    			float margins = getMarginValue(LEFT) + getMarginValue(RIGHT);
    			// This first estimate ignores spacing. With more than two images, the gap per
    			// image is cut by gap / (count - 1): with 8 available, images 2 wide and a gap of
    			// 0.5, count is 4, the gap becomes 0.5 - 0.5/3 = 0.333, and 8 / 2.333 truncates to
    			// 3 images.
    			int count = (int)((paperWidth - margins) / imageSize[0]);
    			float adjustedSpace = horizontalSpace;
    			if (count > 2)
    			{
    				// The spacing is unaffected when there are just two images
    				adjustedSpace = horizontalSpace - (horizontalSpace / (float)(count - 1));
    			}
    			// The cast to int floors the quotient, so a partial image is dropped. A zero
    			// result makes adjustImagesPerPageCombo throw.
    			imageCount = (int) ((paperWidth - margins) / (imageSize[0] + adjustedSpace));
        		logger.debug("Calculating horizontal images with" +
        				" paper width: " + paperWidth + 
        				" - margin width: " + margins + " / image width: " +
        				imageSize[0] + " + horizontal space: " + horizontalSpace);
    		}
    		else
    		{
    			// Centered mode applies the same spacing rule to the printable width, with no
    			// margin subtraction.
    			int count = (int)(printableWidth / imageSize[0]);
    			float adjustedSpace = horizontalSpace;
    			if (count > 2)
    			{
    				// The spacing is unaffected when there are just two images
    				adjustedSpace = horizontalSpace - (horizontalSpace / (float)(count - 1));
    			}
    			imageCount = (int) (printableWidth / (imageSize[0] + adjustedSpace));
        		logger.debug("Calculating horizontal images with" +
        				" paper width: " + printableWidth + 
        				", image width: " +
        				imageSize[0] + " + horizontal space: " + horizontalSpace);
    		}
    		logger.debug("Horizontal images: " + imageCount);
		}
		else
		{
			// The vertical count follows the horizontal logic, using image height, the top and
			// bottom margins and the printable height.
			float verticalSpace = 0f;
			if (verticalSpaceSpinner.isEnabled())
			{
				verticalSpace = PrintWorker.convertToFloat((Integer)verticalSpaceSpinner.getValue());
			}
    		logger.debug("Vertical spacing: " + verticalSpace);
    		if (customRadio.isSelected())
    		{
    			// If the number of images won't really allow this spacing, remove some spacing
    			float margins = getMarginValue(TOP) + getMarginValue(BOTTOM);
    			// With 10 available, images 3 high and a gap of 1, count is 3, the gap becomes 1 -
    			// 1/2 = 0.5, and 10 / 3.5 gives 2 images down.
    			int count = (int)((paperHeight - margins) / imageSize[1]);
    			float adjustedSpace = verticalSpace;
    			if (count > 2)
    			{
    				// The spacing is unaffected when there are just two images
    				adjustedSpace = verticalSpace - (verticalSpace / (float)(count - 1));
    			}
    			imageCount = (int) ((paperHeight - margins) / (imageSize[1] + adjustedSpace));
        		logger.debug("Calculating vertical images with" +
        				" paper height: " + paperHeight + 
        				" - margin height: " + margins + " / image height: " +
        				imageSize[1] + " + vertical space: " + verticalSpace);
    		}
    		else
    		{
    			int count = (int)(printableHeight / imageSize[1]);
    			float adjustedSpace = verticalSpace;
    			if (count > 2)
    			{
    				// The spacing is unaffected when there are just two images
    				adjustedSpace = verticalSpace - (verticalSpace / (float)(count - 1));
    			}
    			imageCount = (int) (printableHeight / (imageSize[1] + adjustedSpace));
        		logger.debug("Calculating vertical images with" +
        				" paper height: " + printableHeight + 
        				", image height: " +
        				imageSize[1] + " + vertical space: " + verticalSpace);
    		}
    		logger.debug("Vertical images: " + imageCount);
		}

		return imageCount;
	}

	/**
	 * Method which retrieves the margin spinner model by index and returns the margin.
	 * <br/>TOP = 1, LEFT = 2, BOTTOM = 3, RIGHT = 4
	 * 
	 * @param position index of spinner model
	 * @return the margin value of the specified JSpinner
	 */
	private float getMarginValue(int position)
	{
		// Starts at 0, which is returned for any position other than the four constants.
		float margin = 0;
		
		// An enabled spinner (custom layout) reports its own value. A disabled one reports its
		// model's minimum, which adjustMarginControls sets from the page format's imageable edge.
		switch(position)
		{
			case TOP: 
				if (topMarginSpinner.isEnabled()) 
				{
					margin = PrintWorker.convertToFloat((Integer)topMarginSpinner.getValue());
				}
				else
				{
					SpinnerNumberModel snm = (SpinnerNumberModel)topMarginSpinner.getModel();
					margin = PrintWorker.convertToFloat((Integer)snm.getMinimum());
				}
				logger.debug("Top margin " + margin);
				break;

			case LEFT: 
				if (leftMarginSpinner.isEnabled()) 
				{
					margin = PrintWorker.convertToFloat((Integer)leftMarginSpinner.getValue());
				}
				else
				{
					SpinnerNumberModel snm = (SpinnerNumberModel)leftMarginSpinner.getModel();
					margin = PrintWorker.convertToFloat((Integer)snm.getMinimum());
				}
				logger.debug("Left margin " + margin);
				break;

			case BOTTOM: 
				if (bottomMarginSpinner.isEnabled()) 
				{
					margin = PrintWorker.convertToFloat((Integer)bottomMarginSpinner.getValue());
				}
				else
				{
					SpinnerNumberModel snm = (SpinnerNumberModel)bottomMarginSpinner.getModel();
					margin = PrintWorker.convertToFloat((Integer)snm.getMinimum());
				}
				logger.debug("Bottom margin " + margin);
				break;

			case RIGHT: 
				if (rightMarginSpinner.isEnabled()) 
				{
					margin = PrintWorker.convertToFloat((Integer)rightMarginSpinner.getValue());
				}
				else
				{
					SpinnerNumberModel snm = (SpinnerNumberModel)rightMarginSpinner.getModel();
					margin = PrintWorker.convertToFloat((Integer)snm.getMinimum());
				}
				logger.debug("Right margin " + margin);
				break;
		}

		return margin;
	}
	
	/**
	 * Look at the current image size and the current page size and fill the images per page combo.
	 * @return Number of images that can fit on the page
	 * @throws IllegalArgumentException if image size causes no images to fit on a page
	 */
	public int adjustImagesPerPageCombo() throws IllegalArgumentException
    {
        // Remembers the current choice before the combo is emptied. With nothing selected the
        // index is -1, so this is 0.
        int currentNumber = imagesPerPageCombo.getSelectedIndex() + 1;
        if (currentNumber < 0) 
        {
            currentNumber = 1;
        }
		logger.debug("Current # of images: " + currentNumber);

        // The fit is the product of the across and down counts; for example, 2 across by 3 down
        // allows 6.
        int hCount = countImagesAlong(USE_HORIZONTAL);
        int vCount = countImagesAlong(USE_VERTICAL);
        logger.debug("h count " + hCount + ", v count " + vCount);
        int n = hCount * vCount;
        logger.debug("total images " + n);
        // No image fits; the IllegalArgumentException lets setVisible hand the problem to the
        // wizard.
        if (n == 0)
        {
			throw new IllegalArgumentException();        	
        }
	    // The page selection panel stored in the map caps the count: with 6 fitting but only 4
	    // pages chosen, the combo offers 1..4.
	    PageSelectionPanel pageSelector = (PageSelectionPanel)propertyMap.get("pageSelectionPanel");
        int maxSelected = pageSelector.getSelectionCount();
    	if (n > maxSelected)
        {
    		n = maxSelected;
        }
		// Held while items are replaced, so the selection events from the rebuild do not overwrite
		// the map.
		updatingImagesPerPage = true;
        imagesPerPageCombo.removeAllItems();
        for (int ii = 1; ii <= n; ++ii) 
        {
            imagesPerPageCombo.addItem(new Integer(ii));
        }
        // Only when the earlier choice no longer fits is the selection dropped to the new maximum,
        // say from 6 to 4. A choice that still fits, or a choice of 1 or 0, is reselected under
        // the guard, and the map keeps its earlier values.
        if (currentNumber > 1 && n < currentNumber)
        {
            // The clamped choice goes through the combo's listener so the map gets the new count.
            updatingImagesPerPage = false;
            imagesPerPageCombo.setSelectedItem(new Integer(n));
        }
        else
        {
            imagesPerPageCombo.setSelectedItem(currentNumber);
        }
        updatingImagesPerPage = false;
        // Returns the count now selected, or 0 when the combo is empty, as it is when no pages are
        // selected.
        return (imagesPerPageCombo.getSelectedItem() == null) ? 0 : (Integer)imagesPerPageCombo.getSelectedItem(); 
    }

	/**
	 * Switches to centered placement. All margin controls are disabled, so getMarginValue falls
	 * back to the model minimums, and the position combo becomes active again.
	 */
	private void updateLayoutControls()
	{
        topLabel.setEnabled(false);
        topMarginSpinner.setEnabled(false);
        leftLabel.setEnabled(false);
        leftMarginSpinner.setEnabled(false);
        bottomLabel.setEnabled(false);
        bottomMarginSpinner.setEnabled(false);
        rightLabel.setEnabled(false);
        rightMarginSpinner.setEnabled(false);
        positionCombo.setEnabled(true);

        // The layout has gone from custom (or default) to default;
		// pass the new setting so listeners know exactly whether its default or custom
		propertyMap.firePropertyChange("layoutChanged", null, positionCombo.getSelectedItem());
	}
	
    private JLabel bottomLabel;
    private JSpinner bottomMarginSpinner;
    private JRadioButton centerRadio;
    /**
     * Built and laid out, but hidden at the end of the constructor and given no action listener.
     */
    private JButton contactSheetButton;
    private JRadioButton customRadio;
    private Box.Filler spacer;
    private JSpinner horizontalSpaceSpinner;
    private JLabel horizontalSpaceLabel;
    /**
     * Raw type because its items start as Strings and are replaced by Integers;
     * adjustImagesPerPageCombo casts the selected item to Integer.
     */
    private JComboBox imagesPerPageCombo;
    private JLabel imagesPerPageLabel;
    private JPanel bottomPanel;
    private JPanel positionPanel;
    private JPanel contactSheetPanel;
    private JLabel leftLabel;
    private JSpinner leftMarginSpinner;
    private JPanel marginPanel;
    private ButtonGroup positionGroup;
    /**
     * Holds the POSITION_OPTIONS strings and is enabled only while the Center radio is chosen.
     */
    private JComboBox positionCombo;
    private JLabel positionLabel;
    private JLabel qualityLabel;
    private JPanel qualityPanel;
    private JSlider qualitySlider;
    private JSpinner qualitySpinner;
    private JComboBox resolutionCombo;
    private JLabel resolutionLabel;
    private JLabel rightLabel;
    private JSpinner rightMarginSpinner;
    private JLabel spaceBetweenLabel;
    private JPanel spacePanel;
    private JLabel topLabel;
    private JSpinner topMarginSpinner;
    private JSpinner verticalSpaceSpinner;
    private JLabel verticalLabel;
}
