/*
 * Builds a modal dialog that edits the position and size of one page object and, for some kinds of
 * object, one extra option such as star points, polygon sides, corner roundness, frame thickness,
 * line thickness or text spacing. Four spinners show x, y, width and height in the unit picked by
 * the radio buttons. The units listener rebuilds their models from the object's boundary, and
 * stateChanged converts the spinner values back to pixels and writes a new rectangle to the
 * object. The fields units, aspectRatio and updating are shared by both paths. Every edit marks
 * the parent component for redraw, renders the main canvas and marks the project dirty, and the
 * option sliders also post an undo edit when the value changes. An Info tab, added unless the
 * object is a shape, text, link or group object, shows the source file name and, where it can be
 * read, the image size and resolution.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.QuickTimeUtils;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance is the ChangeListener for all four size spinners and the FocusListener for their
 * editor text fields, so stateChanged tells the spinners apart with event.getSource().
 */
public class ShapeEditPalette
	 extends JDialog implements FocusListener, ChangeListener {
	 private JPanel sizePanel = new JPanel();
	 private JPanel optionsPanel = new JPanel();
	 private JLabel originalLabel = new JLabel();
	 /**
	  * Starts as an integer pixel model. The units listener replaces it with an Integer or Double
	  * model when a radio button is selected at the end of the constructor.
	  */
	 private JSpinner xSpinner = new JSpinner(new SpinnerNumberModel(0, -10, ProjectDefines.CanvasWidth, 1));
	 /**
	  * Throughout this class, 600 plays the same role for y and height that CanvasWidth plays for
	  * x and width.
	  */
	 private JSpinner ySpinner = new JSpinner(new SpinnerNumberModel(0, -10,
		 600, 1));
	 /**
	  * Width and height have a floor of 1, so a zero-size rectangle cannot be entered in pixel
	  * mode.
	  */
	 private JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
	 private JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
	 private JRadioButton inchesButton;
	 private JRadioButton pixelsButton;
	 private JTabbedPane tabs;
	 private JCheckBox keepProportionsBox = new JCheckBox();
	 /**
	  * Width divided by height of the object's pixel boundary, used to link the two spinners while
	  * keep proportions is on. It is forced to 1.0 whenever either side is zero.
	  */
	 private float aspectRatio = 1.0f;
	 /**
	  * Set to true only while stateChanged writes the linked width or height spinner. The change
	  * event fired by that write then returns at once instead of recomputing and writing the
	  * rectangle again.
	  */
	 private boolean updating = false;
	 /**
	  * Unit code taken from the comments below: 0 inches, 1 pixels, 2 millimetres, 3 centimetres.
	  * It decides whether the spinner values are Double (0, 2, 3) or Integer (pixels).
	  */
	 private int units = 0;
	 private PageObject editedObject; // the embellishment, stamp, background or text object being edited

	 public ShapeEditPalette( Frame parent, PageObject editedObject) {
		 super( parent);
		 try {
			 this.editedObject = editedObject;
			 setDefaultCloseOperation( DISPOSE_ON_CLOSE);
			 // Inside the anonymous listeners below, this refers to the listener itself, so the
			 // dialog is captured here to be added and removed as a focus listener.
			 ShapeEditPalette thisClass = this;
			 setModal( true);
			 setResizable( false);
			 // Used when none of the instanceof tests match. The chain stops at the first match,
			 // so an object that passes several tests gets the earliest title.
			 String title = Res.get("Common.Embellishment");
			 if( editedObject instanceof ImageObject) {
				 title = Res.get("ImageOb");
			 }
			 else
			 if( editedObject instanceof LineObject) {
				 title = "Line";
			 }
			 else
			 if( editedObject instanceof StampObject) {
				 title = Res.get("StampOb");
			 }
			 else
			 if( editedObject instanceof BackgroundObject) {
				 title = Res.get("Mix_Background");
			 }
			 else
			 if( editedObject instanceof ShapeObject) {
				 title = Res.get("ShapeObject.ValidateType");
			 }
			 else
			 if( editedObject instanceof TextObject) {
				 title = Res.get("TextObs");
			 }
			 else
			 if( editedObject instanceof LinkObject) {
				 title = Res.get("Link");
			 }
			 else
			 if( editedObject instanceof GroupObject) {
				 title = Res.get("GroupOb");
			 }
			 this.setTitle( Res.format("ShapeEditPallette.Title", title));
			 Border myBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10);
			 this.tabs = new JTabbedPane();
			 tabs.setBorder( myBorder);
			 JPanel sizeTab = new JPanel();
			 // Must run after editedObject is assigned above, because buildInfoPanel reads the
			 // object's properties and parent component.
			 JPanel infoTab = buildInfoPanel();
			 this.getContentPane().setLayout( new BorderLayout());
			 this.getContentPane().add( tabs, BorderLayout.CENTER);
			 sizeTab.setLayout( new BorderLayout());
			 sizeTab.add( sizePanel, BorderLayout.NORTH);
			 sizeTab.add( keepProportionsBox, BorderLayout.CENTER);
			 sizeTab.add( optionsPanel, BorderLayout.SOUTH);
			 tabs.add( sizeTab, "Size");
			 // Shape, text, link and group objects get only the Size tab.
			 if( !(editedObject instanceof ShapeObject)
					&& !(editedObject instanceof TextObject)
					&& !(editedObject instanceof LinkObject)
					&& !(editedObject instanceof GroupObject)) {
				 tabs.add( infoTab, "Info");
			 }
			 tabs.setFocusable( false);
			 sizePanel.setLayout( new BorderLayout( 10, 10));
			 sizePanel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 10, 10));
			 Font orignialFont = originalLabel.getFont();
			 Font smallFont = new Font( orignialFont.getName(), Font.PLAIN, 11);
			 originalLabel.setText( Res.get("ShapeEditPallette.Original"));
			 originalLabel.setFont( smallFont);
			 originalLabel.setHorizontalAlignment( SwingConstants.CENTER);
			 Box originalBox = Box.createHorizontalBox();
			 originalBox.add( originalLabel);
			 // Fires for both the deselected and the selected button on a switch, so it usually
			 // runs twice. Each run reads pixelsButton, so both runs reach the same result.
			 ItemListener unitsListener = new ItemListener() {
				 @Override
				 public final void itemStateChanged( ItemEvent event) {
					 if( pixelsButton.isSelected()) {
						 units = 1; // pixels
					 }
					 else{
						 // The non-pixel button stands for whichever physical unit the RulerUnits
						 // preference names. A preference of 1 (pixels) is ignored here, so the
						 // button falls back to inches.
						 units = 0; // inches
						 String unitsString = null;
						 if( Prefs.getInstance() != null) {
							 unitsString = Prefs.getInstance().getProperty("RulerUnits");
						 }
						 if( unitsString != null) {
							 int tempUnits = Integer.valueOf( unitsString).intValue();
							 if( tempUnits != 1) // if pixels, use inches
								units = tempUnits;
						 }
					 }

					 ((JSpinner.DefaultEditor) xSpinner.getEditor()).getTextField().removeFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) ySpinner.getEditor()).getTextField().removeFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) widthSpinner.getEditor()).getTextField().removeFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) heightSpinner.getEditor()).getTextField().removeFocusListener( thisClass);

					 // The focus listeners were detached just above because setModel can replace
					 // each spinner's default editor and its text field. They are attached again
					 // to the new fields once all four models are set. The boundary is read
					 // afresh, so the spinners show the object's current size.
					 Rectangle boundary = editedObject.getBoundary();
					 Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
					 if( units == 1) { // pixels
						 // horzPixelScale is the maximum print width divided by 300. For example,
						 // a print width of 2400 gives 8.0, which is also the upper bound of the x
						 // spinner in inch mode.
						 double horzPixelScale = maxPrintSize.getWidth() / 300.0;
						 double vertPixelScale = maxPrintSize.getHeight() / 300.0;
						 // pageWidth is the pixel length of one inch. With horzPixelScale 8.0 it
						 // is CanvasWidth / 8, and with a vertical scale of 10.0, pageHeight is
						 // 600 / 10 = 60. The pixel lower bounds -pageWidth and -pageHeight
						 // therefore match the -1.0 inch bounds used in inch mode.
						 int pageWidth = (int) Math.round((double) ProjectDefines.CanvasWidth / horzPixelScale);
						 int pageHeight = (int) Math.round((double) 600 / vertPixelScale);
						 // Clamps the copy of the boundary, not the object itself, so the value
						 // passed to the model is never below its minimum.
						 boundary.x = Math.max( boundary.x, -pageWidth);
						 boundary.y = Math.max( boundary.y, -pageHeight);
						 // The SpinnerNumberModel constructor throws IllegalArgumentException
						 // unless min <= value <= max, so x and y are raised to the minimum first,
						 // and width and height to 1. The value must also not exceed the maximum.
						 xSpinner.setModel( new SpinnerNumberModel( boundary.x, -pageWidth, ProjectDefines.CanvasWidth, 1));
						 ySpinner.setModel( new SpinnerNumberModel( boundary.y, -pageHeight, 600, 1));
						 // Width and height are floored at 1 here for the same reason, because the
						 // model minimum is 1.
						 widthSpinner.setModel( new SpinnerNumberModel( Math.max( boundary.width, 1), 1, Integer.MAX_VALUE, 1));
						 heightSpinner.setModel( new SpinnerNumberModel( Math.max( boundary.height, 1), 1, Integer.MAX_VALUE, 1));
					 }
					 else
					 if( units == 0) { // inches
						 double horzPixelScale = maxPrintSize.getWidth() / 300.0;
						 double vertPixelScale = maxPrintSize.getHeight() / 300.0;
						 // Converts pixels to inches as a fraction of the canvas times the print
						 // size. With horzPixelScale 8.0, an x of half of CanvasWidth becomes 4.0.
						 // With vertPixelScale 10.0, a y of 300 becomes 300 / 600 * 10 = 5.0.
						 double x = (double) boundary.x / ProjectDefines.CanvasWidth * horzPixelScale;
						 // Positions are limited to one inch off the page to the left or top, and
						 // the maxima are the full print width and height in inches.
						 x = Math.max( x, -1.0);
						 double y = (double) boundary.y / 600 * vertPixelScale;
						 y = Math.max( y, -1.0);
						 double width = (double) boundary.width / ProjectDefines.CanvasWidth * horzPixelScale;
						 double height = (double) boundary.height / 600 * vertPixelScale;
						 // A width or height that converts to less than 0.01 inch is raised to
						 // 0.01 so it stays within the model minimum.
						 width = Math.max( width, 0.01);
						 height = Math.max( height, 0.01);
						 xSpinner.setModel( new SpinnerNumberModel( x, -1.0, horzPixelScale, 0.01));
						 ySpinner.setModel( new SpinnerNumberModel( y, -1.0, vertPixelScale, 0.01));
						 widthSpinner.setModel( new SpinnerNumberModel( width, 0.01, Integer.MAX_VALUE, 0.01));
						 heightSpinner.setModel( new SpinnerNumberModel( height, 0.01, Integer.MAX_VALUE, 0.01));
					 }
					 else
					 if( (units == 2) // millimeters
						|| (units == 3)) { // centimeters
						 // Millimetres are the default. Centimetres switch the factor to 2.54 and
						 // the step to 0.01.
						 double metricFactor = 25.4; // mm
						 double stepFactor = 0.1; // mm

						 if( units == 3) { // centimeters
							metricFactor = 2.54; // cm
							stepFactor = 0.01; // cm
						 }
						 // These are the same inch scales multiplied into the metric unit. A print
						 // width of 2400 gives 8.0 * 25.4 = 203.2 mm, so an x at half the canvas
						 // shows 101.6 mm, or 10.16 cm.
						 double horzPixelScale = maxPrintSize.getWidth() / 300.0 * metricFactor; // in mm or cm
						 double vertPixelScale = maxPrintSize.getHeight() / 300.0 * metricFactor; // in mm or cm
						 double x = (double) boundary.x / ProjectDefines.CanvasWidth * horzPixelScale;
						 // The lower bound stays one inch, expressed as -25.4 mm or -2.54 cm.
						 x = Math.max( x, -1.0 * metricFactor); // -1 inch
						 double y = (double) boundary.y / 600 * vertPixelScale;
						 y = Math.max( y, -1.0 * metricFactor); // -1 inch
						 double width = (double) boundary.width / ProjectDefines.CanvasWidth * horzPixelScale;
						 double height = (double) boundary.height / 600 * vertPixelScale;
						 // The floor of 0.01 is in the chosen metric unit, not in inches.
						 width = Math.max( width, 0.01);
						 height = Math.max( height, 0.01);
						 xSpinner.setModel( new SpinnerNumberModel( x, -1.0 * metricFactor, horzPixelScale, stepFactor));
						 ySpinner.setModel( new SpinnerNumberModel( y, -1.0 * metricFactor, vertPixelScale, stepFactor));
						 widthSpinner.setModel( new SpinnerNumberModel( width, 0.01, Integer.MAX_VALUE, stepFactor));
						 heightSpinner.setModel( new SpinnerNumberModel( height, 0.01, Integer.MAX_VALUE, stepFactor));
					 }
					 ((JSpinner.DefaultEditor) xSpinner.getEditor()).getTextField().addFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) ySpinner.getEditor()).getTextField().addFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) widthSpinner.getEditor()).getTextField().addFocusListener( thisClass);
					 ((JSpinner.DefaultEditor) heightSpinner.getEditor()).getTextField().addFocusListener( thisClass);
					 // Moves focus back to the X spinner after the editors may have been rebuilt.
					 xSpinner.requestFocus();
				 }
			 };
			 // The inches button is relabelled below when the preference is millimetres or
			 // centimetres. Neither button takes focus, so keyboard focus stays in the spinners.
			 inchesButton = new JRadioButton( Res.get("UnitInches"));
			 inchesButton.setFocusable( false);
			 inchesButton.addItemListener( unitsListener);
			 pixelsButton = new JRadioButton( Res.get("UnitPixels"));
			 pixelsButton.setFocusable( false);
			 pixelsButton.addItemListener( unitsListener);
			 ButtonGroup radioGroup = new ButtonGroup();
			 radioGroup.add( inchesButton);
			 radioGroup.add( pixelsButton);
			 Box unitsBox = Box.createHorizontalBox();
			 unitsBox.add( new JLabel("Units:"));
			 unitsBox.add( Box.createHorizontalStrut( 4));
			 unitsBox.add( inchesButton);
			 unitsBox.add( Box.createHorizontalStrut( 4));
			 unitsBox.add( pixelsButton);
			 unitsBox.add( Box.createHorizontalGlue());
			 Box unitStack = Box.createVerticalBox();
			 unitStack.add( originalBox);
			 unitStack.add( Box.createVerticalStrut( 10));
			 unitStack.add( unitsBox);
			 unitStack.add( Box.createVerticalStrut( 10));
			 sizePanel.add( unitStack, BorderLayout.NORTH);
			 Dimension spinnerDim = new Dimension( 80, 30);
			 xSpinner.setPreferredSize( spinnerDim);
			 ySpinner.setPreferredSize( spinnerDim);
			 heightSpinner.setPreferredSize( spinnerDim);
			 widthSpinner.setPreferredSize( spinnerDim);
			 Box xyBox = Box.createHorizontalBox();
			 xyBox.add( new JLabel("X:"));
			 xyBox.add( Box.createHorizontalStrut( 4));
			 xyBox.add( xSpinner);
			 xyBox.add( Box.createHorizontalStrut( 20));
			 xyBox.add( new JLabel("Y:"));
			 xyBox.add( Box.createHorizontalStrut( 4));
			 xyBox.add( ySpinner);
			 sizePanel.add( xyBox, BorderLayout.CENTER);
			 Box whBox = Box.createHorizontalBox();
			 whBox.add( new JLabel("W:"));
			 whBox.add( Box.createHorizontalStrut( 4));
			 whBox.add( widthSpinner);
			 whBox.add( Box.createHorizontalStrut( 20));
			 whBox.add( new JLabel("H:"));
			 whBox.add( Box.createHorizontalStrut( 4));
			 whBox.add( heightSpinner);
			 sizePanel.add( whBox, BorderLayout.SOUTH);
			 // The Original label shows the pixel boundary at the time the dialog opens, whatever
			 // unit is chosen.
			 Rectangle originalBounds = editedObject.getBoundary();
			 originalLabel.setText( Res.format("ShapeEditPallette.OriginalBounds", originalBounds.x, originalBounds.y,
				 originalBounds.width, originalBounds.height));
			 // Integer values suit the initial pixel models. They are set before the change
			 // listeners are added, so filling the spinners does not resize the object.
			 xSpinner.setValue( new Integer( originalBounds.x));
			 ySpinner.setValue( new Integer( originalBounds.y));
			 widthSpinner.setValue( new Integer( originalBounds.width));
			 heightSpinner.setValue( new Integer( originalBounds.height));
			 xSpinner.addChangeListener( this);
			 ySpinner.addChangeListener( this);
			 widthSpinner.addChangeListener( this);
			 heightSpinner.addChangeListener( this);
			 // A non-numeric RulerUnits value makes Integer.valueOf throw NumberFormatException,
			 // which the outer catch passes to ErrorHandler.
			 units = 0; // default to inches
			 String unitsString = null;
			 if( Prefs.getInstance() != null) {
				 unitsString = Prefs.getInstance().getProperty("RulerUnits");
			 }
			 if( unitsString != null) {
				 units = Integer.valueOf( unitsString).intValue();
			 }
			 // Selecting a button here changes its state and so runs unitsListener, which builds
			 // the real models for the chosen unit.
			 if( units == 0) {
				 inchesButton.setSelected( true);
			 }
			 else
			 if( units == 2) { // millimeters
				 inchesButton.setText( Res.get("UnitMillimeters"));
				 inchesButton.setSelected( true);
			 }
			 else
			 if( units == 3) { // centimeters
				 inchesButton.setText( Res.get("UnitCentimeters"));
				 inchesButton.setSelected( true);
			 }
			 else {
				 // Any code other than 0, 2 or 3, including 1, shows the values in pixels.
				 pixelsButton.setSelected( true);
			 }

			 keepProportionsBox.setText( Res.get("ShapeEditPallette.KeepProportions"));
			 // On by default. Because stateChanged only checks isSelected, a stamp whose box is
			 // hidden and an image whose box is disabled still keep proportions.
			 keepProportionsBox.setSelected( true);
			 keepProportionsBox.setFocusable( false);
			 keepProportionsBox.setBorder( BorderFactory.createEmptyBorder( 2, 12, 10, 10));
			 if( editedObject instanceof StampObject) {
				 keepProportionsBox.setVisible( false);
			 }

			 // With this feature flag on, an image object that has a current image cannot turn
			 // proportions off.
			 if( FeatureMap.getInstance().get("MaintainPhotoAspectRatio")
						&& editedObject instanceof ImageObject
						&& ((ImageObject) editedObject).getCurrentImage() != null) {
				 keepProportionsBox.setEnabled( false);
			 }

			 // Re-reads the ratio from the current boundary each time the box is ticked, so the
			 // lock uses the size at that moment rather than the size when the dialog opened.
			 keepProportionsBox.addActionListener( new ActionListener() {
					 @Override
					 public final void actionPerformed( ActionEvent event) {
						 if( keepProportionsBox.isSelected()) {
							 Rectangle boundary = editedObject.getBoundary();
							 // With a zero side, the previous aspectRatio is kept.
							 if( boundary.width != 0
								&& boundary.height != 0) // avoid division by zero
								aspectRatio = (float) boundary.width / (float) boundary.height;
						 }
					 }
			 });
			 optionsPanel.setLayout( new BorderLayout( 10, 10));
			 optionsPanel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 10, 10));
			 // this is a shape or image, set the vertices or sides property
			 if( editedObject.getPropertyValue("type") != null
					&& (editedObject instanceof ShapeObject
					|| editedObject instanceof ImageObject)) {
				 // Type codes as named by the comments below: 2 star, 5 polygon, 7 round
				 // rectangle, 12 picture frame. Any other type adds no option controls.
				 int type = editedObject.getPropertyValueInt("type");
				 if( type == 2) { // star
					 // make star points panel
					 JPanel pointPanel = new JPanel( new BorderLayout());
					 JLabel pointLabel = new JLabel( Res.get("ShapeEditPallette.StarPoints"));
					 // Points range from 4 to 20, and a stored sides value of 0 is shown as 5.
					 final JSlider pointSlider = new JSlider( JSlider.HORIZONTAL, 4, 20, 5); // 4-20
					 pointSlider.setMajorTickSpacing( 2);
					 pointSlider.setMinorTickSpacing( 1);
					 pointSlider.setPaintLabels( true);
					 pointSlider.setPaintTicks( true);
					 pointSlider.setFocusable( false);
					 pointSlider.setOpaque( false);
					 pointSlider.setSnapToTicks( true);
					 int sides = editedObject.getPropertyValueInt("sides");
					 pointSlider.setValue( sides == 0? 5: sides);
					 pointSlider.addChangeListener( new ChangeListener() {
							@Override
							public final void stateChanged( ChangeEvent event) {
								JSlider slider = (JSlider) event.getSource();
								// Changes are committed only when the user releases the slider, so
								// one drag gives one undo entry and one render.
								if( !slider.getValueIsAdjusting()) {
									int value = slider.getValue();
									int sides = editedObject.getPropertyValueInt("sides");
									if( sides != value) {
										// The undo edit records the old value before it is
										// overwritten. When the value is unchanged, no edit is
										// posted, but the property is still written and the canvas
										// redrawn.
										Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.PointsChange"),
											"sides",	sides));
									}
									editedObject.setPropertyValueInt("sides", value);
									if( editedObject instanceof ImageObject) {
										((ImageObject) editedObject).getShape().resetShadow();
									}
									if( editedObject instanceof ShapeObject) {
										((ShapeObject) editedObject).resetShadow();
									}
									// The shadow is reset before the redraw, so it follows the new
									// outline.
									editedObject.getParentComponent().redraw = true;
									Builder.mainDialog.getCanvas().render();
									Builder.mainDialog.setProjectDirty();
								}
							}
					 });
					 // make slider panel
					 JPanel depthPanel = new JPanel( new BorderLayout());
					 JLabel depthLabel = new JLabel( Res.get("ShapeEditPallette.StarDepth"));
					 // Depth ranges from 1 to 17 without labels, and a stored starDepth of 0 is
					 // shown as 9.
					 final JSlider depthSlider = new JSlider( JSlider.HORIZONTAL, 1, 17, 9);
					 depthSlider.setMajorTickSpacing( 1);
					 depthSlider.setPaintLabels( false);
					 depthSlider.setPaintTicks( true);
					 depthSlider.setFocusable( false);
					 depthSlider.setOpaque( false);
					 depthSlider.setSnapToTicks( true);
					 int starDepth = editedObject.getPropertyValueInt("starDepth");
					 depthSlider.setValue( starDepth == 0? 9: starDepth);
					 depthSlider.addChangeListener( new ChangeListener() {
							@Override
							public final void stateChanged( ChangeEvent event) {
								JSlider slider = (JSlider) event.getSource();
								if( !slider.getValueIsAdjusting()) {
									int value = slider.getValue();
									int starDepth = editedObject.getPropertyValueInt("starDepth");
									if( starDepth != value) {
										Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.Depth"),
											"starDepth",	starDepth));
									}
									editedObject.setPropertyValueInt("starDepth", value);
									if( editedObject instanceof ImageObject) {
										((ImageObject) editedObject).getShape().resetShadow();
									}
									else
									if( editedObject instanceof ShapeObject) {
										((ShapeObject) editedObject).resetShadow();
									}
									editedObject.getParentComponent().redraw = true;
									Builder.mainDialog.getCanvas().render();
									Builder.mainDialog.setProjectDirty();
								}
							}
					 });
					 pointPanel.add( pointLabel, BorderLayout.NORTH);
					 pointPanel.add( pointSlider, BorderLayout.CENTER);
					 depthPanel.add( depthLabel, BorderLayout.NORTH);
					 depthPanel.add( depthSlider, BorderLayout.CENTER);
					 optionsPanel.add( pointPanel, BorderLayout.NORTH);
					 optionsPanel.add( depthPanel, BorderLayout.SOUTH);
				 }
				 else
				 if( type == 5) { // polygon
					 JLabel sidesLabel = new JLabel( Res.get("ShapeEditPallette.PolygonSides"));
					 // Polygon sides use the same 4 to 20 range and the same default of 5 as star
					 // points, stored in the same sides property.
					 JSlider sidesSlider = new JSlider( JSlider.HORIZONTAL, 4, 20, 5); // 4-20
					 sidesSlider.setMajorTickSpacing( 2);
					 sidesSlider.setMinorTickSpacing( 1);
					 sidesSlider.setPaintLabels( true);
					 sidesSlider.setPaintTicks( true);
					 sidesSlider.setFocusable( false);
					 sidesSlider.setOpaque( false);
					 sidesSlider.setSnapToTicks( true);
					 int sides = editedObject.getPropertyValueInt("sides");
					 sidesSlider.setValue( sides == 0? 5: sides);
					 sidesSlider.addChangeListener( new ChangeListener() {
							@Override
							public final void stateChanged( ChangeEvent event) {
								JSlider slider = (JSlider) event.getSource();
								if( !slider.getValueIsAdjusting()) {
									int value = slider.getValue();
									int sides = editedObject.getPropertyValueInt("sides");
									if( sides != value) {
										Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.SidesChange"),
											"sides",	sides));
									}
									editedObject.setPropertyValueInt("sides", value);
									if( editedObject instanceof ImageObject) {
										((ImageObject) editedObject).getShape().resetShadow();
									}
									else
									if( editedObject instanceof ShapeObject) {
										((ShapeObject) editedObject).resetShadow();
									}
									editedObject.getParentComponent().redraw = true;
									Builder.mainDialog.getCanvas().render();
									Builder.mainDialog.setProjectDirty();
								}
							}
					 });
					 optionsPanel.add( sidesLabel, BorderLayout.NORTH);
					 optionsPanel.add( sidesSlider, BorderLayout.CENTER);
				 }
				 else
				 if( type == 7) { // round rectangle
					 JLabel label = new JLabel( Res.get("ShapeEditPallette.CornerRoundness"));
					 // Roundness ranges from 20 to 100 and does not snap to ticks. A stored
					 // cornerRounding of 0 is shown as 30.
					 JSlider slider = new JSlider( JSlider.HORIZONTAL, 20, 100, 30);
					 slider.setMinorTickSpacing( 5);
					 slider.setMajorTickSpacing( 10);
					 slider.setPaintLabels( true);
					 slider.setPaintTicks( true);
					 slider.setFocusable( false);
					 slider.setOpaque( false);
					 slider.setSnapToTicks( false);
					 int cornerRounding = editedObject.getPropertyValueInt("cornerRounding");
					 slider.setValue( cornerRounding == 0? 30: cornerRounding);
					 slider.addChangeListener( new ChangeListener() {
							@Override
							public final void stateChanged( ChangeEvent event) {
								JSlider slider = (JSlider) event.getSource();
								if( !slider.getValueIsAdjusting()) {
									int value = slider.getValue();
									int cornerRounding = editedObject.getPropertyValueInt("cornerRounding");
									if( cornerRounding != value) {
										Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.RoundnessChange"),
											"cornerRounding",	cornerRounding));
									}
									editedObject.setPropertyValueInt("cornerRounding", value);
									if( editedObject instanceof ImageObject) {
										((ImageObject) editedObject).getShape().resetShadow();
									}
									else
									if( editedObject instanceof ShapeObject) {
										((ShapeObject) editedObject).resetShadow();
									}
									editedObject.getParentComponent().redraw = true;
									Builder.mainDialog.getCanvas().render();
									Builder.mainDialog.setProjectDirty();
								}
							}
					  });

					 optionsPanel.add( label, BorderLayout.NORTH);
					 optionsPanel.add( slider, BorderLayout.CENTER);
				 }
				 else
				 if( type == 12) { // picture frame
					 JLabel jlabel = new JLabel(Res.get("ShapeEditPallette.FrameThickness"));
					 JSlider frameWidthSlider;
					 // The label positions are 1, 21, 41 and so on up to 101, while their texts
					 // are 1, 20, 40 up to 100. A slider value of 21, for example, sits under the
					 // text 20.
					 Hashtable labelTable = new Hashtable();
					 labelTable = new Hashtable();
					 labelTable.put(new Integer(1), new JLabel("1"));
					 labelTable.put(new Integer(21), new JLabel("20"));
					 labelTable.put(new Integer(41), new JLabel("40"));
					 labelTable.put(new Integer(61), new JLabel("60"));
					 labelTable.put(new Integer(81), new JLabel("80"));
					 labelTable.put(new Integer(101), new JLabel("100"));
					 // The range is 1 to 101, starting
					 // at 31.
					 frameWidthSlider = new JSlider(JSlider.HORIZONTAL, 1, 101, 31);
					 frameWidthSlider.setMajorTickSpacing(20);
					 frameWidthSlider.setMinorTickSpacing(10);
					 frameWidthSlider.setPaintLabels(true);
					 frameWidthSlider.setLabelTable(labelTable);
					 frameWidthSlider.setPaintTicks(true);
					 frameWidthSlider.setFocusable(false);
					 frameWidthSlider.setOpaque(false);
					 frameWidthSlider.setSnapToTicks(false);
					 int frameWidth = editedObject.getPropertyValueInt("frameWidth");
					 // A stored frameWidth of 0 is shown as 31, the slider's own start value.
					 frameWidthSlider.setValue(frameWidth == 0 ? 31 : frameWidth);
					 frameWidthSlider.addChangeListener(new ChangeListener() {
						 @Override
						 public final void stateChanged( ChangeEvent event) {
							 JSlider slider = (JSlider) event.getSource();
							 if( !slider.getValueIsAdjusting()) {
								 int value = slider.getValue();
								 int frameWidth = editedObject.getPropertyValueInt("frameWidth");
								 if( frameWidth != value) {
									 Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.FrameChange"),
										 "frameWidth",	frameWidth));
								 }
								 editedObject.setPropertyValueInt("frameWidth", value);
								 if( editedObject instanceof ImageObject) {
									((ImageObject) editedObject).getShape().resetShadow();
								 }
								 else
								 if( editedObject instanceof ShapeObject) {
									((ShapeObject) editedObject).resetShadow();
								 }
								 editedObject.getParentComponent().redraw = true;
								 Builder.mainDialog.getCanvas().render();
								 Builder.mainDialog.setProjectDirty();
							 }
						 }
					  });

					 optionsPanel.add( jlabel, BorderLayout.NORTH);
					 optionsPanel.add( frameWidthSlider, BorderLayout.CENTER);
				 }
			 }
			 else
			 if( editedObject instanceof LineObject) {
				 JLabel label = new JLabel( Res.get("ShapeEditPallette.LineThickness"));
				 // Thickness ranges from 1 to 20, and a stored outlineThickness of 0 is shown as
				 // 1.
				 JSlider slider = new JSlider( JSlider.HORIZONTAL, 1, 20, 1); // 1-20
				 slider.setMajorTickSpacing( 2);
				 slider.setMinorTickSpacing( 1);
				 slider.setPaintLabels( true);
				 slider.setPaintTicks( true);
				 slider.setFocusable( false);
				 slider.setOpaque( false);
				 slider.setSnapToTicks( true);
				 int lineWidth = editedObject.getPropertyValueInt("outlineThickness");
				 slider.setValue( lineWidth == 0? 1: lineWidth);
				 slider.addChangeListener( new ChangeListener() {
						@Override
 						public final void stateChanged( ChangeEvent event) {
							JSlider slider = (JSlider) event.getSource();
							if( !slider.getValueIsAdjusting()) {
								int value = slider.getValue();
								int outlineThickness = editedObject.getPropertyValueInt("outlineThickness");
								if( outlineThickness != value) {
									Builder.mainDialog.getUndo().postEdit( new Undo_PropertyEdit( editedObject, Res.get("ShapeEditPallette.LineChange"),
										"outlineThickness",	outlineThickness));
								}
								// Unlike the shape sliders, this cast assumes the object is a
								// LineObject, which the enclosing branch guarantees.
								editedObject.setPropertyValueInt("outlineThickness", value);
								((LineObject) editedObject).resetShadow();
								editedObject.getParentComponent().redraw = true;
								Builder.mainDialog.getCanvas().render();
								Builder.mainDialog.setProjectDirty();
							}
						}
				 });
				 boolean hideButton = false;
				 // The Hide Line box is added to the panel only when the object's id property is
				 // above 0. It is built in every case, but otherwise never shown.
				 if( editedObject.getPropertyValueInt("id") > 0) {
					 hideButton = true;
				 }
				 JCheckBox hideCheckBox = new JCheckBox("Hide Line");
				 hideCheckBox.setFocusable( false);
				 hideCheckBox.setSelected( editedObject.getPropertyValueBoolean("hideLine"));
				 hideCheckBox.addActionListener( new ActionListener() {
					 @Override
					 public final void actionPerformed( ActionEvent event) {
						 // Toggling hideLine posts no undo edit.
						 editedObject.setPropertyValueBoolean("hideLine", hideCheckBox.isSelected());
 						editedObject.getParentComponent().redraw = true;
						Builder.mainDialog.getCanvas().render();
						Builder.mainDialog.setProjectDirty();
					 }
				 });
				 Box lineBox = Box.createHorizontalBox();
				 lineBox.add( label);
				 lineBox.add( Box.createHorizontalGlue());
				 if( hideButton) {
					 lineBox.add( hideCheckBox);
				 }
				 lineBox.add( Box.createHorizontalStrut( 10));
				 // Lines start with proportions unlinked, so width and height can be changed on
				 // their own.
				 keepProportionsBox.setSelected( false);
				 optionsPanel.add( lineBox, BorderLayout.NORTH);
				 optionsPanel.add( slider, BorderLayout.CENTER);
			 }
			 else
			 // defined text shape
			 if( editedObject instanceof TextObject
					&& editedObject.getPropertyValue("shape") != null) {
				 JLabel textSpinnerLabel = new JLabel( Res.get("ShapeEditPallette.TextSpacing"));
				 double value = editedObject.getPropertyValueDouble("fontKern");
				 // The stored fontKern must lie between 0.0 and 12.0, otherwise the
				 // SpinnerNumberModel constructor throws and the outer catch reports the error.
				 JSpinner textSpinner = new JSpinner(  new SpinnerNumberModel( value, 0.0, 12.0, 0.1));
				 textSpinner.addChangeListener( new ChangeListener() {
					@Override
					public final void stateChanged( ChangeEvent event) {
						JSpinner spinner = (JSpinner) event.getSource();
						// The model was built from a double, so its values are Double. Each step
						// writes the property at once, without an undo edit.
						Double value = (Double) spinner.getValue();
						editedObject.setPropertyValueDouble("fontKern", value);
						editedObject.getParentComponent().redraw = true;
						Builder.mainDialog.getCanvas().render();
						Builder.mainDialog.setProjectDirty();
					}
				 });
				 Box textSpinnerBox = Box.createHorizontalBox();
				 textSpinnerBox.add( textSpinnerLabel);
				 textSpinnerBox.add( Box.createHorizontalStrut( 10));
				 textSpinnerBox.add( textSpinner);
				 textSpinnerBox.add( Box.createHorizontalGlue());
				 optionsPanel.add( textSpinnerBox, BorderLayout.NORTH);
			}
			 new SetDialogDefault( this);
			 // Packing first gives the dialog its size, so setLocationRelativeTo can centre it on
			 // the parent.
			 this.pack();
			 setLocationRelativeTo( parent);
			 Rectangle boundary = editedObject.getBoundary();
			 // Float division by a zero side gives Infinity or NaN rather than an exception, and
			 // the check below then replaces it with 1.
			 aspectRatio = (float) boundary.width / (float) boundary.height;
			 if( boundary.width == 0
					|| boundary.height == 0) {  // avoid an invalid ratio
				 aspectRatio = 1f;
			 }
		}
		catch( Exception exception) {
				// Any exception while building, including a bad preference or model range, is
				// reported here, and the dialog is left as far as it got.
				ErrorHandler.handleError( exception);
		}
	 }

	 /**
	  * Always returns true.
	  */
	 public boolean isSupported() {
		 return true;
	 }

	 /**
	  * Lays out the Info tab in a GridBagLayout. Row 0 holds the caption, rows 1 and 2 hold the
	  * wrapped file name across two columns, and rows 3 and 4 hold size and resolution when these
	  * can be read.
	  */
	 private JPanel buildInfoPanel() {
		 JPanel infoTab = new JPanel();
		 infoTab.setLayout( new GridBagLayout());
		 // Reads the font from the field originalLabel before the local variable of the same name
		 // hides it on the next lines.
		 Font orignialFont = originalLabel.getFont();
		 Font smallFont = new Font( orignialFont.getName(), Font.PLAIN, 11);
		 JLabel originalLabel = new JLabel();
		 originalLabel.setFont( smallFont);
		 originalLabel.setText("Original:");
		 JTextArea originalText = new JTextArea();
		 originalText.setEditable( false);
		 originalText.setLineWrap( true);
		 originalText.setWrapStyleWord( false);
		 originalText.setFont( smallFont);
		 originalText.setOpaque( false);
		 GridBagConstraints constraint = new GridBagConstraints();
		 constraint.anchor = GridBagConstraints.NORTHWEST;
		 constraint.insets = new Insets(10, 10, 0, 6);
		 infoTab.add( originalLabel, constraint);
		 constraint = new GridBagConstraints();
		 constraint.gridy = 1;
		 constraint.anchor = GridBagConstraints.NORTHWEST;
		 constraint.weightx = 1.0;
		 constraint.weighty = 1.0;
		 constraint.gridheight = 2;
		 constraint.gridwidth = 2;
		 constraint.fill = GridBagConstraints.HORIZONTAL;
		 constraint.insets = new Insets(0, 10, 0, 10);
		 infoTab.add( originalText, constraint);
		 // The project folder is needed to turn the stored file name into a full path for reading
		 // the image.
		 Project project = ProjectUtils.getCurrentProject(editedObject.getParentComponent());
		 String projectFolder = project.projUtils.getProjectObjectFolder();
		 // write out the image detail for image-based objects
		 if( editedObject instanceof ImageObject
				|| editedObject instanceof EmbellishObject
				|| editedObject instanceof StampObject
				|| editedObject instanceof BackgroundObject) {

			 // Only the last part of the original path, as reduced by FileUtils.stripDownPath, is
			 // shown. When there is no originalFile, the text area stays empty.
			 String originalPath = editedObject.getPropertyValue("originalFile");
			 // prefer the hires file for the image
			 String iconFile = editedObject.getPropertyValue("hiresFileName");
			 if( iconFile == null) {
				 iconFile = editedObject.getPropertyValue("fileName"); // lowres
			 }

			 if( originalPath != null) {
				 originalText.setText( FileUtils.stripDownPath(originalPath));
			 }
			 Rectangle size = new Rectangle();
			 Point resolution = new Point();
			 boolean isSVGZ = false;
			 if( iconFile != null) {
				 // Any name ending in svg or svgz is skipped for the size read, including names
				 // that end in those letters without a dot.
				 isSVGZ = iconFile.endsWith("svg") || iconFile.endsWith("svgz");
			 }
			 try {
				 if( iconFile != null
						&& !isSVGZ
						&& Utility.isQuickTimeInstalled()) {
					 // The method fills size and resolution as out parameters, so the Rectangle
					 // and Point created above must not be null.
					 QuickTimeUtils.getImageSizeAndResolution( projectFolder + File.separator + iconFile, size, resolution);
					 // make labels
					 JLabel sizeLabel = new JLabel("Size:");
					 sizeLabel.setFont( smallFont);
					 JLabel resLabel = new JLabel("Resolution:");
					 resLabel.setFont( smallFont);
					 JLabel sizeText = new JLabel( size.width + "x" + size.height);
					 sizeText.setFont( smallFont);
					 JLabel resText = new JLabel( resolution.x + "x" + resolution.y);
					 resText.setFont( smallFont);
					 constraint = new GridBagConstraints();
					 constraint.gridx = 0;
					 constraint.gridy = 3;
					 constraint.anchor = GridBagConstraints.NORTHWEST;
					 constraint.insets = new Insets(10, 10, 0, 6);
					 infoTab.add( sizeLabel, constraint);
					 constraint = new GridBagConstraints();
					 constraint.gridx = 1;
					 constraint.gridy = 3;
					 constraint.anchor = GridBagConstraints.NORTHWEST;
					 constraint.insets = new Insets(10, 0, 0, 0);
					 infoTab.add( sizeText, constraint);
					 constraint = new GridBagConstraints();
					 constraint.gridx = 0;
					 constraint.gridy = 4;
					 constraint.anchor = GridBagConstraints.NORTHWEST;
					 constraint.insets = new Insets(10, 10, 0, 6);
					 // This row takes most of the spare vertical space, so the rows above it stay
					 // packed at the top.
					 constraint.weighty = 3.0;
					 infoTab.add( resLabel, constraint);
					 constraint = new GridBagConstraints();
					 constraint.gridx = 1;
					 constraint.gridy = 4;
					 constraint.anchor = GridBagConstraints.NORTHWEST;
					 constraint.insets = new Insets(10, 0, 0, 0);
					 infoTab.add( resText, constraint);
					}
			 }
			 catch( Exception fnfe) {
				 // A failed read is only logged. The tab is still returned with the file name and
				 // without size rows.
				 ErrorHandler.logError( fnfe);
			 }
		 }
		 return infoTab;
	 }

	 @Override
	 public void stateChanged( ChangeEvent event) {
		 if( !updating) {
			 Object source = event.getSource();
			 int x;
			 int y;
			 int width;
			 int height;
			 // integer for pixels
			 if( units == 0) { // inches
			     Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
				 double horzPixelScale = maxPrintSize.getWidth() / 300.0;
				 double vertPixelScale = maxPrintSize.getHeight() / 300.0;
				 Double dx = ((Double) xSpinner.getValue());
				 // This reverses the conversion done in unitsListener. With horzPixelScale 8.0, an
				 // x of 4.0 inches gives CanvasWidth / 8 * 4, which is half of CanvasWidth.
				 x = (int) Math.round((double) ProjectDefines.CanvasWidth / horzPixelScale * dx.doubleValue());
				 Double dy = ((Double) ySpinner.getValue());
				 y = (int) Math.round((double) 600 / vertPixelScale * dy.doubleValue());
				 Double dw = ((Double) widthSpinner.getValue());
				 width = (int) Math.round((double) ProjectDefines.CanvasWidth / horzPixelScale * dw.doubleValue());
				 Double dh = ((Double) heightSpinner.getValue());
				 height = (int) Math.round((double) 600 / vertPixelScale * dh.doubleValue());
			 }
			 else
			 if( (units == 2) // mm
				|| (units == 3)) { // cm
				 double metricFactor = 25.4; // mm
				 if( units == 3) // cm
					metricFactor = 2.54;
				 Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
				 // A metric value is divided by the scale multiplied by 25.4 or 2.54, so 101.6 mm
				 // with a scale of 203.2 gives half of CanvasWidth, the same as 4.0 inches.
				 double horzPixelScale = maxPrintSize.getWidth() / 300.0 * metricFactor;
				 double vertPixelScale = maxPrintSize.getHeight() / 300.0 * metricFactor;
				 Double dx = ((Double) xSpinner.getValue());
				 x = (int) Math.round((double) ProjectDefines.CanvasWidth / horzPixelScale * dx.doubleValue());
				 Double dy = ((Double) ySpinner.getValue());
				 y = (int) Math.round((double) 600 / vertPixelScale * dy.doubleValue());
				 Double dw = ((Double) widthSpinner.getValue());
				 width = (int) Math.round((double) ProjectDefines.CanvasWidth / horzPixelScale * dw.doubleValue());
				 Double dh = ((Double) heightSpinner.getValue());
				 height = (int) Math.round((double) 600 / vertPixelScale * dh.doubleValue());
			 }
			 else { // pixels
				 // Every unit code other than 0, 2 and 3 is read as an Integer pixel value.
				 Integer ix = ((Integer) xSpinner.getValue());
				 x = ix.intValue();
				 Integer iy = ((Integer) ySpinner.getValue());
				 y = iy.intValue();
				 Integer iw = ((Integer) widthSpinner.getValue());
				 width = iw.intValue();
				 Integer ih = ((Integer) heightSpinner.getValue());
				 height = ih.intValue();
			 }

			 if( this.keepProportionsBox.isSelected()
					&& (source == widthSpinner
					|| source == heightSpinner)) {
				 // Writing the partner spinner fires stateChanged again. The flag makes that
				 // nested call return, so the rectangle is set once below with both sides already
				 // worked out.
				 updating = true;
				 if( source == widthSpinner) {
					 // Worked in pixels: with a boundary of 200 by 100, aspectRatio is 2.0, so a
					 // width of 300 gives a height of 150. A result of 0 or less is raised to 1.
					 height = Math.round( width / aspectRatio);
					 if( height <= 0)
						height = 1;
					 if( units == 1) { // pixels
						heightSpinner.setValue( new Integer( height));
					 }
					 else { // inches or metric
						Double dw = ((Double) widthSpinner.getValue());
						// In inch or metric mode, the partner spinner is given the value in that
						// unit, worked from the unit value, while the rectangle uses the pixel
						// height worked out above.
						heightSpinner.setValue( new Double( dw.doubleValue() / aspectRatio));
					 }
				 }
				 else
				 if( source == heightSpinner) {
					 // With aspectRatio 2.0, a height of 80 gives a width of 160.
					 width = Math.round( height * aspectRatio);
					 if( width <= 0)
						width = 1;
					 if( units == 1) { // pixels
						widthSpinner.setValue( new Integer( width));
					 }
					 else { // inches or metric
						Double dh = ((Double) heightSpinner.getValue());
						widthSpinner.setValue( new Double( dh.doubleValue() * aspectRatio));
					 }
				 }
			 }
			 // update the object size
			 editedObject.setObjectRect( new Rectangle( x, y, width, height));
			 // The rectangle uses the partner value worked out from aspectRatio, not the partner
			 // spinner's old value.
			 editedObject.getParentComponent().redraw = true;
			 Builder.mainDialog.getCanvas().render();
			 Builder.mainDialog.setProjectDirty();
			 // Cleared on every pass, including passes that never set it.
			 updating = false;
		}
	 }

   /** From FocusListener */
   @Override
   public void focusGained(FocusEvent fe) {
		// Selects the whole value when a spinner's text field gains focus, so typed input replaces
		// it rather than being inserted.
		if( fe.getComponent() instanceof JTextField) {
			JTextField field = (JTextField) fe.getComponent();
			field.setText( field.getText());
			field.selectAll();
		}
	 }

   /** From FocusListener */
   @Override
   public void focusLost(FocusEvent fe) {
	 }
}
