package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.framework.StyleEditor;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.GroupObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.SRFontListRenderer;
import com.gallarel.ui.undo.Undo_ObjectsProperty;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Prefs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * <p>
 * Title: TextControls
 * </p>
 * <p>
 * Description: Base class for the text control panel.
 * </p>
 * 
 */

public abstract class TextControls extends JPanel implements TextControlsInterface,
		ActionListener, FocusListener {
			
	protected JButton addTextBtn = new JButton();
	protected JButton editTextBtn = new JButton();
	protected JButton textCaseBtn = new JButton();
	protected JButton shadowBtn = new JButton();
	protected JButton setAllTextBtn = new JButton();

	protected JComboBox fontList = null;
	protected JComboBox sizeCombo = null;
	protected JSpinner lineSpaceSpin = null;
	protected JSpinner trackingSpin = null;
	protected JSpinner columnsSpin = null;
	
	protected JToggleButton boldBtn = new JToggleButton();
	protected JToggleButton italicBtn = new JToggleButton();
	protected JToggleButton underlineBtn = new JToggleButton();
	protected JToggleButton bulletBtn = new JToggleButton();
	protected JToggleButton leftBtn = new JToggleButton();
	protected JToggleButton centerBtn = new JToggleButton();
	protected JToggleButton rightBtn = new JToggleButton();
	protected JToggleButton justifyBtn = new JToggleButton();
	protected ButtonGroup alignmentGroup;

	protected JFormattedTextField rotationFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JSlider rotationSlider = new JSlider();
	protected JFormattedTextField opacityFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JSlider opacitySlider = new JSlider();

	protected JButton blackObjBtn = new JButton();
	protected JButton whiteObjBtn = new JButton();
	protected JButton fillColorBtn = new JButton();
	protected JButton matchColorBtn = new JButton();
	protected JButton rotateLeftBtn = new JButton();
	protected JButton rotateRightBtn = new JButton();
	protected JButton flipHorizBtn = new JButton();
	protected JButton flipVertBtn = new JButton();
	protected JButton photoTextBtn = new JButton();
	protected JButton textToShapeBtn = new JButton();
	protected JButton removeTextBtn = new JButton();
	protected AbstractButton defaultsBtn;

	protected JToggleButton topBtn = new JToggleButton();
	protected JToggleButton middleBtn = new JToggleButton();
	protected JToggleButton bottomBtn = new JToggleButton();
	protected ButtonGroup verticalGroup;
	
	protected List<PageObject> currObjs;

	@InjectedResource(key = "CCTextEdit.panelTextColor")
	protected Color panelTextColor;

	@InjectedResource(key = "CCTextEdit.labelFont")
	protected Font labelFont;

	@InjectedResource(key = "controlPanel.fieldColor")
	protected Color panelFieldColor;

	@InjectedResource(key = "controlPanel.fieldBorder")
	protected Color panelFieldBorder;

	protected Color textColor;

	protected boolean bEditTextOnCanvas = false;

	private static Logger logger = Logger.getLogger(TextControls.class);

	protected abstract void jbInit() throws Exception;
	
	/**
	 * constructor
	 */
	public TextControls() {
		// Injection runs before jbInit, so the injected colors and font are already set when the
		// layout is built.
		ResourceInjector.get().inject(true, this);
		// This flag decides whether lineSpaceSpin holds Integer or Float values; getLineSpacing
		// and the loaders must agree with it.
		bEditTextOnCanvas = FeatureMap.getInstance().get("EditTextOnCanvas");
		try {
			// A failure is reported and construction goes on, so the key bindings below are still
			// installed.
			jbInit();
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		// add key bindings so that while the window has focus the user can
		// apply changes to selected objects
		KeyHandlerAction myAction = new KeyHandlerAction();
		myAction.setEnabled(true);

		int accelMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		// WHEN_IN_FOCUSED_WINDOW fires the shortcut wherever focus sits in the window. The mask is
		// the platform menu key (Command or Ctrl). All six buttons share one action that clicks
		// the source button.
		boldBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_B, accelMask),
				boldBtn.getActionCommand());
		boldBtn.getActionMap().put(boldBtn.getActionCommand(), myAction);

		italicBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_I, accelMask),
				italicBtn.getActionCommand());
		italicBtn.getActionMap().put(italicBtn.getActionCommand(), myAction);

		underlineBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_U, accelMask),
				underlineBtn.getActionCommand());
		underlineBtn.getActionMap().put(underlineBtn.getActionCommand(),
				myAction);

		leftBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_L, accelMask),
				leftBtn.getActionCommand());
		leftBtn.getActionMap().put(leftBtn.getActionCommand(), myAction);

		centerBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_E, accelMask),
				centerBtn.getActionCommand());
		centerBtn.getActionMap().put(centerBtn.getActionCommand(), myAction);

		rightBtn.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_R, accelMask),
				rightBtn.getActionCommand());
		rightBtn.getActionMap().put(rightBtn.getActionCommand(), myAction);
	}

	/**
	 * Sets the rotation slider in the control panel to reflect changes made in
	 * the rotation field.
	 */
	private void updateRotationSlider() {
		Number num = (Number) rotationFld.getValue();
		if (rotationSlider.getValue() != num.intValue())
			rotationSlider.setValue(num.intValue());
	}

	/**
	 * Sets the opacity slider in the control panel to reflect changes made in
	 * the opacity field.
	 */
	private void updateOpacitySlider() {
		Number num = (Number) opacityFld.getValue();
		if (opacitySlider.getValue() != num.intValue())
			opacitySlider.setValue(num.intValue());
	}

	/**
	 * Sets the text object as the currently selected object
	 * 
	 * @param selObj
	 *            The TextObject that is currently selected
	 */
	public boolean setSelectedObject(PageObject selObj) {
		// A null selObj becomes a one-element list that matches no type, so every control is
		// disabled and currObjs becomes null.
		List<PageObject> objList = new ArrayList<PageObject>();
		objList.add(selObj);
		return setSelectedObjects(objList);
	}

	/**
	 * Sets the text object as the currently selected objects
	 * 
	 * @param selObjs
	 *            The TextObjects that are currently selected
	 */
	public boolean setSelectedObjects(List<PageObject> selObjs) {
		// With no current rendering everything counts as locked, so even add-text is disabled.
		boolean isLocked = true;
		boolean groupSel = false;
		if(Builder.mainDialog.getCanvas().getCurrentRendering() != null)
			isLocked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
		List<PageObject> textObjs = new ArrayList<PageObject>();
		Iterator<PageObject> it = selObjs.iterator();
		while (it.hasNext()) {
			PageObject object = it.next();
			// Text art objects are left out here. A group adds all of its nested text objects
			// instead of itself.
			if (object instanceof TextObject && !(object instanceof TextArtObject)) {
				textObjs.add(object);
			} else if (object instanceof GroupObject) {
				ArrayList<PageObject> grpTextObjs = new ArrayList<PageObject>();
				((GroupObject) object).getObjectsOfType(TextObject.class,
						grpTextObjs);
				textObjs.addAll(grpTextObjs);
				// Set for any group, even one that holds no text objects.
				groupSel = true;
				grpTextObjs.clear();
			}
		}

		boolean enabled = !textObjs.isEmpty() && !isLocked;
		// currObjs is null, never empty, when no text object is selected; the handlers below test
		// for null.
		currObjs = textObjs.isEmpty() ? null : textObjs;

		// Several loose text objects count as a group selection. On-canvas editing is switched off
		// for each of them, and single-object controls are disabled.
		if (!groupSel && textObjs.size() > 1) {
			groupSel = true;
			it = textObjs.iterator();
			while (it.hasNext()) {
				TextObject o = (TextObject) it.next();
				o.editOnCanvas(false);
			}
		}

		boolean shapeObj = false;
		boolean convertedText = false;
		if (enabled) {
			// The shape and converted-image flags come from the first text object only.
			TextObject textObj = (TextObject) textObjs.get(0);
			Object objShape = textObj.getPropertyValue("shape");
			// A shaped object that is being edited is treated as plain text.
			if (objShape != null && !textObj.isEditing())
				shapeObj = true;
			Object textImgFile = textObj.getPropertyValue("textImageFile");
			if (textImgFile != null)
				convertedText = true;
		}

		// Add-text and set-all depend only on the lock, not on the selection.
		addTextBtn.setEnabled(!isLocked);
		editTextBtn.setEnabled(enabled && !groupSel);
		shadowBtn.setEnabled(enabled && !shapeObj);
		textCaseBtn.setEnabled(enabled);
		setAllTextBtn.setEnabled(!isLocked);

		// set style options
		fontList.setEnabled(enabled);
		sizeCombo.setEnabled(enabled);
		lineSpaceSpin.setEnabled(enabled && !shapeObj);
		trackingSpin.setEnabled(enabled && !shapeObj && TextObject.getTrackingAttr() != null);
		columnsSpin.setEnabled(enabled && !shapeObj);
		boldBtn.setEnabled(enabled);
		underlineBtn.setEnabled(enabled && !shapeObj);
		italicBtn.setEnabled(enabled);
		bulletBtn.setEnabled(enabled);
		leftBtn.setEnabled(enabled && !shapeObj);
		centerBtn.setEnabled(enabled && !shapeObj);
		rightBtn.setEnabled(enabled && !shapeObj);
		justifyBtn.setEnabled(enabled && !shapeObj);
		rotationFld.setEnabled(enabled && !groupSel);
		rotationSlider.setEnabled(enabled && !groupSel);

		opacityFld.setEnabled(enabled);
		opacitySlider.setEnabled(enabled);
		blackObjBtn.setEnabled(enabled && !convertedText);
		whiteObjBtn.setEnabled(enabled && !convertedText);
		fillColorBtn.setEnabled(enabled && !convertedText);
		matchColorBtn.setEnabled(enabled && !convertedText);
		flipHorizBtn.setEnabled(enabled);
		flipVertBtn.setEnabled(enabled);
		rotateLeftBtn.setEnabled(enabled && !groupSel);
		rotateRightBtn.setEnabled(enabled && !groupSel);

		photoTextBtn.setEnabled(enabled && !shapeObj && !groupSel);
		textToShapeBtn.setEnabled(enabled && !convertedText && !groupSel);
		removeTextBtn.setEnabled(enabled && !groupSel);
		
		if(defaultsBtn != null) {
			defaultsBtn.setEnabled(enabled && !shapeObj && !groupSel);
		}

		topBtn.setEnabled(enabled);
		middleBtn.setEnabled(enabled);
		bottomBtn.setEnabled(enabled);

		return enabled;
	}

	/**
	 * Updates the controls for the passed in text object, unless the object
	 * is already being edited.
	 * 
	 * @param toe
	 *            Object to be edited
	 */
	public void setTextEditObject(PageObject toe) {
		boolean editing = ((TextObject) toe).isEditing();
		if (!editing) {
			ArrayList<PageObject> textEditList = new ArrayList<PageObject>();
			textEditList.add(toe);
			setTextEditObjects(textEditList);
		}
	}

	/**
	 * Selects the passed in list of text objects, hands them to the style
	 * editor and updates the controls from the first object.
	 * 
	 * @param toes
	 *            Objects to be edited
	 */
	public void setTextEditObjects(List<PageObject> toes) {
		// Returns when nothing editable is selected (no text objects, or locked).
		if (!setSelectedObjects(toes))
			return;
		TextObject toe = (TextObject) currObjs.get(0);
		StyleEditor se = StyleEditor.INSTANCE;
		// The processing flag stays raised while the controls are loaded from the object, and both
		// return paths lower it again.
		se.setProcessingEvent(true);

		int rot = toe.getPropertyValueInt("rotation");
		rotationSlider.setValue(rot);
		rotationFld.setValue(new Integer(rot));

		// A missing opacity property means fully opaque, and a negative value also shows as 100.
		// Otherwise the fraction is scaled to percent, e.g. 0.5 gives 50.
		float alpha = (float) toe.getPropertyValueDouble("imageopacity");
		if (toe.getPropertyValue("imageopacity") == null)
			alpha = 1.0f;
		if (alpha >= 0.0)
			opacitySlider.setValue((int) (100 * alpha));
		else
			opacitySlider.setValue(100);
		opacityFld.setValue(new Integer(opacitySlider.getValue()));

		// A null document means the object has no stored text yet, so the controls are filled from
		// saved preferences or built-in defaults.
		DefaultStyledDocument doc = toe.readDocument();
		if (doc == null) {
			/*
			 * General defaults for new text object.
			 */
			Font f = TextObject.DEFAULT_FONT;
			textColor = TextObject.DEFAULT_FONTCOLOR;
			boolean bUnderline = false;
			int alignment = TextObject.DEFAULT_FONTALIGNMENT;
			String name = Prefs.getInstance().getProperty("fontName");
			if (name != null) {
				float defSize = Float.valueOf(Prefs.getInstance().getProperty("fontSize"));
				int defStyle = Integer.valueOf(Prefs.getInstance().getProperty("fontStyle"));
				String defColor = Prefs.getInstance().getProperty("fontColor");
				// saveAsDefault stores getRGB, alpha included, but Color(int) ignores the alpha
				// byte, so the default color always comes back opaque.
				textColor = new Color(Integer.valueOf(defColor));
				alignment = Integer.valueOf(Prefs.getInstance().getProperty("fontAlignment"));
				// bit 4 of the saved style marks underline
				if ((defStyle & 4) > 0) {
					// The underline bit has to be cleared because Font takes only BOLD (1) and
					// ITALIC (2). Example: a saved 7 gives Font style 3 (bold italic) with
					// underline on.
					defStyle = defStyle & ~4;
					bUnderline = true;
				}
				f = new Font(name, defStyle, 1).deriveFont(defSize);
			}
			fontList.setSelectedItem(f.getName());
			// A saved font name missing from the list falls back to the default family.
			if (fontList.getSelectedIndex() < 0) {
				fontList.setSelectedItem(TextObject.DEFAULT_FONT.getFamily());
				fontList.setFont(Font.decode(TextObject.DEFAULT_FONT.getFamily()));
			} else {
				// dynamically create large font for selection bar.
				Font bigFont = f.deriveFont(17f);
				fontList.setFont(bigFont);
			}

			sizeCombo.setSelectedItem(new DecimalFormat("#0.##").format(f.getSize2D()));
			boldBtn.setSelected(f.isBold());
			italicBtn.setSelected(f.isItalic());
			underlineBtn.setSelected(bUnderline);
			bulletBtn.setSelected(false);

			// Preferences store SwingConstants values; justify is never saved, so it falls to
			// left.
			if (alignment == SwingConstants.CENTER)
				centerBtn.setSelected(true);
			else if (alignment == SwingConstants.RIGHT)
				rightBtn.setSelected(true);
			else
				leftBtn.setSelected(true);

			topBtn.setSelected(true);

			// default leading!
			String leadingStr = Prefs.getInstance().getProperty("leading");

			if (leadingStr != null) {
				// Leading is saved as a float string. Example: "12.0" becomes 12 for the integer
				// spinner and 12.0 for the float spinner.
				if (!bEditTextOnCanvas)
					lineSpaceSpin.setValue(new Integer(new Float(leadingStr).intValue()));
				else
					lineSpaceSpin.setValue(new Float(leadingStr));
			}
			trackingSpin.setValue(new Float(0));
			columnsSpin.setValue(new Integer(1));

			se.setEdit(currObjs, null);

			se.setProcessingEvent(false);

			return;
		}

		DefaultStyledDocument docTemp;
		ArrayList<DefaultStyledDocument> docMap = new ArrayList<DefaultStyledDocument>();

		docTemp = doc;
		// One document is collected per selected object, in currObjs order, with a null entry
		// where an object has none, and the style editor gets this parallel list. doc ends as the
		// last non-null document, so the controls below show the last text object that has a
		// document, not the first.
		for (int ix = 0; ix < currObjs.size(); ix++) {
			TextObject to;
			to = (TextObject) currObjs.get(ix);
			if (to != toe) {
				docTemp = to.readDocument();
			}
			docMap.add(docTemp);
			if (docTemp != null) {
				doc = docTemp;
			}
		}

		se.setEdit(currObjs, docMap);

		// get the attributes from the first location in the document (i.e.
		// 0)
		AttributeSet charAttribs = doc.getCharacterElement(0).getAttributes();
		// A labeled block, so a missing family or a different renderer skips only the font
		// selection; the size, style and alignment below are still read.
		selection_changed: {
			// get the font from the attributes
			final Object fontFamilyValue = charAttribs.getAttribute(StyleConstants.FontFamily);
			if (fontFamilyValue == null)
				break selection_changed;

			// the font list item is selected later on the UI thread
			if (!(fontList.getRenderer() instanceof SRFontListRenderer))
				break selection_changed;

			// The selection runs after this method has lowered the processing flag. That is why
			// the flag is raised and lowered around it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					StyleEditor.INSTANCE.setProcessingEvent(true);
					fontList.setSelectedItem(fontFamilyValue.toString());
					StyleEditor.INSTANCE.setProcessingEvent(false);
				}
			});
		}

		Object fontSizeValue = charAttribs.getAttribute(StyleConstants.FontSize);
		if (fontSizeValue != null) {
			// TextAttribute.SIZE keeps fractional sizes that FontSize cannot hold. "#0.##" turns
			// 10.5f into "10.5" and 12.0f into "12", matching the size list strings.
			Float size = (Float) charAttribs.getAttribute(TextAttribute.SIZE);
			if (size != null) {
				DecimalFormat form = new DecimalFormat("#0.##");
				form.setDecimalSeparatorAlwaysShown(false);
				sizeCombo.setSelectedItem(form.format(size));
			} else {
				sizeCombo.setSelectedItem(fontSizeValue.toString());
			}
		}
		Boolean boldAttrib = (Boolean) charAttribs.getAttribute(StyleConstants.Bold);
		boldBtn.setSelected((boldAttrib != null && boldAttrib.booleanValue()));
		Boolean italicAttrib = (Boolean) charAttribs.getAttribute(StyleConstants.Italic);
		italicBtn.setSelected((italicAttrib != null && italicAttrib.booleanValue()));
		Boolean underlineAttrib = (Boolean) charAttribs.getAttribute(StyleConstants.Underline);
		underlineBtn.setSelected((underlineAttrib != null && underlineAttrib.booleanValue()));
		Boolean bulletAttrib = (Boolean) charAttribs.getAttribute("bullet");
		bulletBtn.setSelected((bulletAttrib != null && bulletAttrib.booleanValue()));

		// Alignment is read from the first character; if it is absent, the buttons keep their
		// state.
		Integer alignAttrib = (Integer) charAttribs.getAttribute(StyleConstants.Alignment);
		if (alignAttrib != null) {
			if (alignAttrib.intValue() == StyleConstants.ALIGN_CENTER)
				centerBtn.setSelected(true);
			else if (alignAttrib.intValue() == StyleConstants.ALIGN_RIGHT)
				rightBtn.setSelected(true);
			else if (alignAttrib.intValue() == StyleConstants.ALIGN_JUSTIFIED)
				justifyBtn.setSelected(true);
			else
				leftBtn.setSelected(true);
		}

		int vAlign = toe.getPropertyValueInt("verticalAlignment");
		// 0 (unset) and 1 both mean top; other values leave the buttons as they are.
		if (vAlign == 1 || vAlign == 0)
			topBtn.setSelected(true);
		else if (vAlign == 2)
			middleBtn.setSelected(true);
		else if (vAlign == 3)
			bottomBtn.setSelected(true);

		Float trackingAttrib = null;
		// The tracking attribute can be null, and then the spinner shows 0 (it is also disabled in
		// setSelectedObjects).
		TextAttribute trackingAttr = TextObject.getTrackingAttr();
		if (trackingAttr != null) {
			Object trackingObj = charAttribs.getAttribute(trackingAttr);
			if (trackingObj != null)
				trackingAttrib = (Float) trackingObj;
		}

		if (trackingAttrib != null) {
			trackingSpin.setValue(trackingAttrib);
		} else {
			trackingSpin.setValue(0.0f);
		}

		int columns = toe.getPropertyValueInt("textColumns");
		// An unset column count reads as 0 and is shown as 1.
		if (columns == 0)
			columns = 1;
		columnsSpin.setValue(new Integer(columns));

		// get text color
		textColor = StyleConstants.getForeground(charAttribs);

		// set line spacing
		if (!bEditTextOnCanvas) {
			int spacing = toe.getPropertyValueInt("leading");
			lineSpaceSpin.setValue(new Integer(spacing));
		} else {
			Float spacing = TextObject.DEFAULT_FONTLEADING;
			// The stored leading is ten times the spinner value, e.g. 15 shows as 1.5. Without it,
			// paragraph line spacing is used; if that is absent too, the spinner keeps its value.
			if (toe.getPropertyValue("leading") != null) {
				// the leading value of the text object is 10 times the
				// spacing float used in the line space spinner
				spacing = toe.getPropertyValueInt("leading") / 10.0f;
			} else {
				Element anchor = doc.getParagraphElement(0);
				AttributeSet paraAttribs = anchor.getAttributes();
				spacing = (Float) paraAttribs.getAttribute(StyleConstants.LineSpacing);
			}
			if (spacing != null)
				lineSpaceSpin.setValue(spacing);
		}

		se.setProcessingEvent(false);
	}

	/**
	 * Interface method that is called when one of the components loses focus.
	 * Only the fields for rotation and opacity call this method
	 * 
	 * @param e
	 *            Event
	 */
	public void focusLost(FocusEvent e) {
		JFormattedTextField field = (JFormattedTextField) e.getSource();
		try {
			// Unparseable text throws ParseException, leaving the field value and slider
			// unchanged.
			field.commitEdit();
			if (field == rotationFld)
				updateRotationSlider();
			else
				updateOpacitySlider();
		} catch (ParseException ex) { // do nothing
		}
		// Leaving for a non-field component hands focus to the main frame. Moving between the two
		// fields keeps focus, and a null opposite (another window) leaves focus alone.
		Component opposite = e.getOppositeComponent();
		if (opposite != null && !(opposite instanceof JFormattedTextField)) {
			Builder.mainDialog.getFrame().requestFocus();
		}
	}

	/**
	 * Interface method that is called when one of the components gain focus.
	 * 
	 * @param e
	 *            Event
	 */
	public void focusGained(final FocusEvent e) {
		// Deferred until the field has finished its own focus handling, which can reset the text
		// and caret and would drop a selection made right away.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFormattedTextField field = (JFormattedTextField) e.getSource();
				field.selectAll();
			}
		});
	}

	/**
	 * Interface method that is called when one of the components has an action.
	 * 
	 * @param e
	 *            Event
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == rotationFld) {
			updateRotationSlider();
			return;
		}
		if (source == opacityFld) {
			updateOpacitySlider();
			return;
		}
		if (source == fontList) {
			String font = (String) fontList.getSelectedItem();
			// decode parses "Name-PLAIN-17". canDisplayUpTo returns -1 only if the font can draw
			// its own name; otherwise the list falls back to the look-and-feel font so the name
			// stays readable.
			Font testFont = Font.decode(font + "-PLAIN-" + 17);
			if (testFont.canDisplayUpTo(font) != -1) {
				fontList.setFont(UIManager.getFont("List.font"));
			} else {
				fontList.setFont(testFont);
			}
		} else {
			TextObject currentObj = null;
			// currentObj is null when nothing is selected; the rotate branches dereference it.
			if (currObjs != null && currObjs.size() > 0)
				currentObj = (TextObject) currObjs.get(0);
			if (source == rotateLeftBtn) {
				int rotation = rotationSlider.getValue();
				// The undo records the rotation before the change.
				Builder.mainDialog.getUndo().postEdit(new Undo_Rotation(currentObj, rotation));
				// Keeps rotation within -180..180. Example: -120 minus 90 is -210, which wraps to
				// 150; on the right, 150 plus 90 is 240, which wraps to -120.
				rotation = rotation - 90;
				if (rotation < -180)
					rotation = rotation + 360;
				currentObj.adjustRotation(rotation);
				// Refreshes the controls, unless the object is being edited.
				setTextEditObject(currentObj);
			} else if (source == rotateRightBtn) {
				int rotation = rotationSlider.getValue();
				Builder.mainDialog.getUndo().postEdit(new Undo_Rotation(currentObj, rotation));
				rotation = rotation + 90;
				if (rotation > 180)
					rotation = rotation - 360;
				currentObj.adjustRotation(rotation);
				setTextEditObject(currentObj);
			} else if (source == blackObjBtn) {
				textColor = Color.BLACK;
				StyleEditor.INSTANCE.setTextColor(textColor);
			} else if (source == whiteObjBtn) {
				textColor = Color.WHITE;
				StyleEditor.INSTANCE.setTextColor(textColor);
			} else if (source == flipHorizBtn) {
				Undo_ObjectsProperty undo = null;
				Iterator<PageObject> it = currObjs.iterator();
				while (it.hasNext()) {
					PageObject toe = it.next();
					currentObj = (TextObject) toe;
					// One undo entry covers all objects: the first creates it and the rest are
					// added. Each stores its value before the toggle.
					if (undo == null)
						undo = new Undo_ObjectsProperty(currentObj, "Horizontal Flip",
								"mirror", currentObj.getPropertyValueBoolean("mirror"));
					else
						undo.addElement(currentObj, currentObj.getPropertyValueBoolean("mirror"));
					currentObj.setPropertyValueBoolean("mirror", !currentObj
							.getPropertyValueBoolean("mirror"));
				}
				if (undo != null)
					Builder.mainDialog.getUndo().postEdit(undo);
			} else if (source == flipVertBtn) {
				Undo_ObjectsProperty undo = null;
				Iterator<PageObject> it = currObjs.iterator();
				while (it.hasNext()) {
					PageObject toe = it.next();
					currentObj = (TextObject) toe;
					if (undo == null)
						undo = new Undo_ObjectsProperty(currentObj, "Vertical Flip", "flip",
								currentObj.getPropertyValueBoolean("flip"));
					else
						undo.addElement(currentObj, currentObj.getPropertyValueBoolean("flip"));
					currentObj.setPropertyValueBoolean("flip", !currentObj
							.getPropertyValueBoolean("flip"));
				}
				if (undo != null)
					Builder.mainDialog.getUndo().postEdit(undo);
			}
			// Every source other than the fields and the font list marks the project dirty and
			// re-renders, even one not matched above.
			Builder.mainDialog.setProjectDirty();
			if (currentObj != null)
				currentObj.getParentComponent().redraw = true;
			Builder.mainDialog.getCanvas().render();
		}
	}

	/**
	 * Sets the current page of the control panel. Clears the selected text
	 * objects.
	 * 
	 * @param pc
	 */
	public void setCurrentPage(ProjectComponent pc) {
		// Selecting null disables all controls and clears currObjs.
		setSelectedObject(null);
	}

	/**
	 * Gets the type of alignment as defined in StyleConstants
	 */
	public int getAlignment() {
		int alignment = StyleConstants.ALIGN_LEFT;
		// Action commands "Center", "Right" and "Justify" map to StyleConstants; any other command
		// means left.
		String action = alignmentGroup.getSelection().getActionCommand();

		if (action.compareTo("Center") == 0)
			alignment = StyleConstants.ALIGN_CENTER;
		else if (action.compareTo("Right") == 0)
			alignment = StyleConstants.ALIGN_RIGHT;
		else if (action.compareTo("Justify") == 0)
			alignment = StyleConstants.ALIGN_JUSTIFIED;
		return alignment;
	}

	/**
	 * Sets the alignment of the text
	 */
	public void setAlignment(int alignment) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);

		switch (alignment) {

		case StyleConstants.ALIGN_LEFT:
			leftBtn.setSelected(true);
			break;
		case StyleConstants.ALIGN_CENTER:
			centerBtn.setSelected(true);
			break;
		case StyleConstants.ALIGN_RIGHT:
			rightBtn.setSelected(true);
			break;
		case StyleConstants.ALIGN_JUSTIFIED:
			justifyBtn.setSelected(true);
			break;
		}
		se.setProcessingEvent(false);
	}

	/**
	 * Gets the line spacing for a text object
	 * 
	 * @return the value of the line space spinner
	 */
	public float getLineSpacing() {
		// The cast must match the spinner type chosen by bEditTextOnCanvas in the constructor.
		if (!bEditTextOnCanvas)
			return ((Integer) lineSpaceSpin.getValue()).floatValue();
		else
			return ((Float) lineSpaceSpin.getValue()).floatValue();
	}

	/**
	 * Interface method to determine if a text object is bold
	 * 
	 * @return is bold?
	 */
	public boolean isBold() {
		return boldBtn.isSelected();
	}

	/**
	 * Interface method to set the text bold
	 * 
	 * @param bold
	 *            is bold?
	 */
	public void setBold(boolean bold) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		boldBtn.setSelected(bold);
		se.setProcessingEvent(false);
	}

	/**
	 * Interface method to determine if a text object is underlined
	 * 
	 * @return is underlined?
	 */
	public boolean isUnderlined() {
		return underlineBtn.isSelected();
	}

	/**
	 * Interface method to set the text underlined
	 * 
	 * @param underlined
	 *            is underlined?
	 */
	public void setUnderlined(boolean underlined) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		underlineBtn.setSelected(underlined);
		se.setProcessingEvent(false);
	}

	/**
	 * Interface method to determine if a text object is italic
	 * 
	 * @return is italic?
	 */
	public boolean isItalic() {
		return italicBtn.isSelected();
	}

	/**
	 * Interface method to set the text italic
	 * 
	 * @param italic
	 *            is italic?
	 */
	public void setItalic(boolean italic) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		italicBtn.setSelected(italic);
		se.setProcessingEvent(false);
	}

	/**
	 * Interface method to determine if a text object is bulleted
	 * 
	 * @return is bulleted?
	 */
	public boolean isBulleted() {
		return bulletBtn.isSelected();
	}

	/**
	 * Interface method to set the text bulleted
	 * 
	 * @param bulleted
	 *            is bulleted?
	 */
	public void setBulleted(boolean bulleted) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		bulletBtn.setSelected(bulleted);
		se.setProcessingEvent(false);
	}

	/**
	 * Interface method to retrieve the font name of the selected Text object
	 * 
	 * @return name of the font
	 */
	public String getFontFamily() {
		return (String) fontList.getSelectedItem();
	}

	/**
	 * Interface method to set the font name of the text object
	 * 
	 * @param family
	 *            font name
	 */
	public void setFontFamily(String family) {
		logger.debug("Setting font name to " + family);
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		fontList.setSelectedItem(family);
		se.setProcessingEvent(false);
	}

	/**
	 * Gets the font size of the text object
	 * 
	 * @return font size
	 */
	public String getFontSize() {
		String size = (String) sizeCombo.getSelectedItem();
		if (size != null)
			return size;
		// Falls back from the list selection to the saved preference, then to the built-in default
		// size.
		size = Prefs.getInstance().getProperty("fontSize");
		if (size != null)
			return size;
		return String.valueOf(TextObject.DEFAULT_FONT.getSize());
	}

	/**
	 * Sets the font size of the text object
	 * 
	 * @param size
	 *            of the font
	 */
	public void setFontSize(String size) {
		StyleEditor se = StyleEditor.INSTANCE;
		se.setProcessingEvent(true);
		sizeCombo.setSelectedItem(size);
		se.setProcessingEvent(false);
	}

	/**
	 * Getter of tracking
	 * 
	 * @return
	 */
	public float getTracking() {
		// The spinner must hold Float values, as every setter here supplies.
		return (Float) trackingSpin.getValue();
	}

	/**
	 * Setter of tracking
	 * 
	 * @param tracking
	 */
	public void setTracking(Float tracking) {
		trackingSpin.setValue(tracking);
	}

	/**
	 * Getter of number of columns
	 * 
	 * @return
	 */
	public int getColumns() {
		return (Integer) columnsSpin.getValue();
	}

	/**
	 * Setter of number of columns
	 * 
	 * @param columns
	 */
	public void setColumns(Integer columns) {
		columnsSpin.setValue(columns);
	}

	/**
	 * Interface method to return the color of the text object
	 * 
	 * @return color of the text
	 */
	public Color getFontColor() {
		return textColor;
	}

	/**
	 * Interface method to set the color of the text object
	 * 
	 * @param color
	 *            of the text
	 */
	public void setFontColor(Color color) {
		textColor = color;
		return;
	}

	/**
	 * Saves current font style settings and color as default settings.
	 */
	public void saveAsDefault() {
		// Style bits match the constructor's decoding: bold 1, italic 2, underline 4; e.g. all
		// three give 7.
		int style = 0;
		if (isBold())
			style = Font.BOLD;
		if (isItalic())
			style |= Font.ITALIC;
		if (isUnderlined())
			style |= 4;

		// Justified has no SwingConstants value and is saved as LEFT.
		int csAlignment = SwingConstants.LEFT;
		if (getAlignment() == StyleConstants.ALIGN_CENTER)
			csAlignment = SwingConstants.CENTER;
		else if (getAlignment() == StyleConstants.ALIGN_RIGHT)
			csAlignment = SwingConstants.RIGHT;

		Prefs prefs = Prefs.getInstance();
		prefs.setProperty("fontName", String.valueOf(this.getFontFamily()));
		prefs.setProperty("fontSize", String.valueOf(this.getFontSize()));
		prefs.setProperty("fontStyle", String.valueOf(style));
		// getRGB includes alpha, which is dropped when the preference is read back.
		prefs.setProperty("fontColor", String.valueOf(this.getFontColor().getRGB()));
		prefs.setProperty("fontAlignment", String.valueOf(csAlignment));
		// Saved as a float string, e.g. 12.0 becomes "12.0".
		prefs.setProperty("leading", String.valueOf(this.getLineSpacing()));
	}

	/**
	 * keyPressed will intercept the tab key when it is pressed to indicate that
	 * the focus will shift off the current control
	 */
	public class TabKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_TAB) {
				Builder.mainDialog.getFrame().requestFocus();
			}
		}
	}

	/**
	 * KeyHandlerAction clicks the source button when its shortcut is pressed
	 * (for example: command b for bold, i for italic, u for underline) and a
	 * text object is selected. This action applies to boldBtn, italicBtn,
	 * underlineBtn, leftBtn, centerBtn and rightBtn.
	 */
	public class KeyHandlerAction extends AbstractAction {
		public KeyHandlerAction() {
			super();
		}

		public void actionPerformed(ActionEvent e) {
			// The shortcut does nothing unless the first selected text object is still selected on
			// the canvas.
			if (currObjs == null || currObjs.isEmpty() || !(currObjs.get(0).isSelected()))
				return;

			AbstractButton button = (AbstractButton) e.getSource();
			// doClick runs the button's own listeners, so a shortcut behaves like a mouse click.
			button.doClick();

			Builder.mainDialog.getCanvas().render();
		}

	}
}
