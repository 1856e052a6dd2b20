/*
 * Turns Swing action commands from text toolbars, combo boxes, menus and dialogs into changes on
 * the selected text objects, held as one shared instance. setEdit stores parallel lists of page
 * objects and their styled documents, and the first object becomes the current object that most
 * decisions test. When the current object is not being edited on the canvas, a setter restyles
 * every document over its full length, writes it back through writeDocument, and posts the
 * resulting undo edit. When it is being edited, the setter instead hands the change to that
 * object's text editor component. While the processing-event flag is set, actionPerformed ignores
 * most commands; setTextFont, setTextSize, the face setters, setAlignment, setVertical and
 * setTextColor never render, so the render at the end of actionPerformed shows their result.
 */
package com.gallarel.framework;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.dlog.ShadowPropertiesDialog;
import com.gallarel.dlog.TextImageDialog;
import com.gallarel.dlog.ThumbnailChooser;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextEditComponent;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddTextAction;
import com.gallarel.ui.actions.AddTextArtAction;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_ObjectsProperty;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CompoundEdit;

/**
 * StyleEditor is a singleton class that applies text styles to text objects on
 * a Page using information provided by individual components of a graphical
 * (Swing) user interface.
 */

public class StyleEditor implements ActionListener {
	
	/**
	 * First entry of pageObjects, refreshed by setEdit and at the start of each actionPerformed;
	 * its editing state picks between the document path and the text editor path for the whole
	 * selection.
	 */
	private TextObject currentObject;
	
	/**
	 * Parallel to documents: index i of one list belongs with index i of the other, so documents
	 * must be at least as long as pageObjects.
	 */
	private List<PageObject> pageObjects;
	private List<DefaultStyledDocument> documents;
	
	/** Undo fields */
	private Undo_ObjectsEdit objectsEdit;
	
	/** StyleContext fields. */
	private StyleContext styleContext;
	/**
	 * Parent of every style built here, so each derived style changes only the one attribute it
	 * sets.
	 */
	private Style defaultStyle;
	private Style boldStyle;
	/**
	 * The "not" styles are needed because styles are merged with replace set to false; merging a
	 * style whose bold is false overwrites an existing true, which merging the default alone would
	 * not.
	 */
	private Style notBoldStyle;
	private Style underlineStyle;
	private Style notUnderlineStyle;
	private Style italicStyle;
	private Style notItalicStyle;
	private Style leftStyle;
	private Style centerStyle;
	private Style rightStyle;
	private Style fullStyle;
	
	/** Flags. */
	private boolean processingEvent = false;
	/**
	 * Fair semaphore with a single permit; setProcessingEvent(true) takes it and
	 * setProcessingEvent(false) gives it back.
	 */
	private Semaphore eventLock;
	
	/** Singleton instance and constants */
	public static final StyleEditor INSTANCE = new StyleEditor();
	
	/**
	 * The names below are also the names under which the constructor registers styles in the
	 * shared default StyleContext, and getStyle matches on them.
	 */
	public static String ADDTEXTART = "addTextArt";
	public static String BOLDSTYLE = "bold";
	public static String NOTBOLDSTYLE = "notbold";
	public static String UNDERLINESTYLE = "underline";
	public static String NOTUNDERLINESTYLE = "notunderline";
	public static String ITALICSTYLE = "italics";
	public static String NOTITALICSTYLE = "notitalics";
	public static String LEFTSTYLE = "left";
	public static String CENTERSTYLE = "center";
	public static String RIGHTSTYLE = "right";
	public static String FULLSTYLE = "full";

	/**
	 * Builds the fixed styles once, when INSTANCE is created during class initialization.
	 */
	private StyleEditor() {
		eventLock = new Semaphore(1, true);
		
		/** The default style context. */
		styleContext = StyleContext.getDefaultStyleContext();
		// The default StyleContext is shared across the application, so styles added here can be
		// looked up by name elsewhere through that context.
		defaultStyle = styleContext.getStyle(StyleContext.DEFAULT_STYLE);
		
		// Add the styles.
		boldStyle = styleContext.addStyle(BOLDSTYLE, defaultStyle);
		// Each style sets exactly one attribute on top of the default, so applying it changes
		// bold, underline, italic or alignment and leaves every other attribute alone.
		StyleConstants.setBold(boldStyle, true);
		
		notBoldStyle = styleContext.addStyle(NOTBOLDSTYLE, defaultStyle);
		StyleConstants.setBold(notBoldStyle, false);
		
		underlineStyle = styleContext.addStyle(UNDERLINESTYLE, defaultStyle);
		StyleConstants.setUnderline(underlineStyle, true);
		
		notUnderlineStyle = styleContext.addStyle(NOTUNDERLINESTYLE, defaultStyle);
		StyleConstants.setUnderline(notUnderlineStyle, false);
		
		italicStyle = styleContext.addStyle(ITALICSTYLE, defaultStyle);
		StyleConstants.setItalic(italicStyle, true);
		
		notItalicStyle = styleContext.addStyle(NOTITALICSTYLE, defaultStyle);
		StyleConstants.setItalic(notItalicStyle, false);
		
		// The alignment styles are applied as paragraph attributes by setAlignment, while the face
		// styles are applied as character attributes.
		leftStyle = styleContext.addStyle(LEFTSTYLE, defaultStyle);
		StyleConstants.setAlignment(leftStyle, StyleConstants.ALIGN_LEFT);
		
		centerStyle = styleContext.addStyle(CENTERSTYLE, defaultStyle);
		StyleConstants.setAlignment(centerStyle, StyleConstants.ALIGN_CENTER);
		
		rightStyle = styleContext.addStyle(RIGHTSTYLE, defaultStyle);
		StyleConstants.setAlignment(rightStyle, StyleConstants.ALIGN_RIGHT);

		fullStyle = styleContext.addStyle(FULLSTYLE, defaultStyle);
		StyleConstants.setAlignment(fullStyle, StyleConstants.ALIGN_JUSTIFIED);
	}
	
	/**
	 * Retrieves a text Style from the StyleEditor. Used to centralize Style
	 * creation and editing.
	 * 
	 * @param style the style name
	 * @return the matching style, or null if the name is unknown
	 */
	
	public Style getStyle(String style) {
		// A null name throws NullPointerException at the first contentEquals call; an unmatched
		// name falls through every test and leaves null.
		Style textStyle = null;
		
		// Set return value.
		if (style.contentEquals(BOLDSTYLE)) textStyle = boldStyle;
		else if (style.contentEquals(NOTBOLDSTYLE)) textStyle = notBoldStyle;
		else if (style.contentEquals(ITALICSTYLE)) textStyle = italicStyle;
		else if (style.contentEquals(NOTITALICSTYLE)) textStyle = notItalicStyle;
		else if (style.contentEquals(UNDERLINESTYLE)) textStyle = underlineStyle;
		else if (style.contentEquals(NOTUNDERLINESTYLE)) textStyle = notUnderlineStyle;
		else if (style.contentEquals(LEFTSTYLE)) textStyle = leftStyle;
		else if (style.contentEquals(CENTERSTYLE)) textStyle = centerStyle;
		else if (style.contentEquals(RIGHTSTYLE)) textStyle = rightStyle;
		else if (style.contentEquals(FULLSTYLE)) textStyle = fullStyle;
		
		return textStyle;
	}
	
	/**
	 * Read by callers that must not start a styling change while another one is in progress.
	 */
	public boolean isProcessingEvent() {
		return processingEvent;
	}

	/**
	 * Calls must come in pairs: true blocks until the permit is free, and each true must be
	 * followed by exactly one false, because every false call releases a permit.
	 */
	public void setProcessingEvent(boolean processingEvent) {
		if (processingEvent) {
			try {
				eventLock.acquire();
			} catch (InterruptedException ie) { }
		}
		
		// The flag is written after the permit is taken, so a second caller waiting on the
		// semaphore cannot clear it early.
		this.processingEvent = processingEvent;
		
		if (!processingEvent) {
			eventLock.release();
		}
	}
	
	/**
	 * Wraps one object and its document into single-element lists, so the document and
	 * multi-object paths share one implementation.
	 */
	public void setEdit(TextObject pageObject, DefaultStyledDocument document) {
		List<PageObject> pageObjects = new ArrayList<PageObject>();
		pageObjects.add(pageObject);
		
		List<DefaultStyledDocument> documents = new ArrayList<DefaultStyledDocument>();
		documents.add(document);
		
		setEdit(pageObjects, documents);
	}
	
	/**
	 * A non-null pageObjects must hold at least one entry and must contain TextObject instances,
	 * because its first element is cast and kept as currentObject.
	 */
	public void setEdit(List<PageObject> pageObjects, List<DefaultStyledDocument> documents) {
		
		// Reset the currentObject reference to null.
		currentObject = null;
		
		// The list held from the previous call is emptied in place before the reference is
		// replaced, so any other holder of that list sees it empty.
		if (this.pageObjects != null) {
			this.pageObjects.clear();
		}
		
		this.pageObjects = null;
		this.pageObjects = pageObjects;
		
		this.documents = documents;
		
		// Passing null lists leaves currentObject null, which makes actionPerformed return early
		// for every styling command.
		if (this.pageObjects != null) {
			currentObject = (TextObject)this.pageObjects.get(0);
		}
	}
	
	/**
	 * Dispatches on the action command; the three creation and project-font commands run first and
	 * never return early, then most styling commands are skipped unless a selection and documents
	 * are set.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Apply the styling action events to the pageObjects.
		String action = ae.getActionCommand();
		
		// These first three branches are not joined to the styling chain below, so control
		// continues to the guard and ends with the canvas render.
		if (action.equals("New Text")) {
			ActionFactory.getAction(AddTextAction.class).doAction();
		}
		
		// Add text special effect.
		else if (action.contentEquals(StyleEditor.ADDTEXTART)) {
			ActionFactory.getAction(AddTextArtAction.class).doAction();
		}
		
		else if (action.equals("SetAllProjectFonts")) {
			AppCommander appCommand = Builder.mainDialog.getCommander();
			
			appCommand.chooseProjectFont();
		}
		
		// The first object is read again because the lists may have changed since setEdit; it can
		// differ from the object the shadow loop last left here.
		if (pageObjects != null) {
			currentObject = (TextObject)pageObjects.get(0);
		}
		
		// "Text Edit" and "Remove" get through even with no selection or while an event is in
		// progress; every other command stops here in those cases, before anything is rendered.
		if ((processingEvent || currentObject == null || documents == null) && !action.equals("Text Edit") && !action.equals("Remove")) return;
		
		String text = null;
		JComboBox combo = null;
		
		// Only combo box events are checked for a selection; a null selection ends handling, and
		// any non-null choice marks the project dirty before it is applied.
		if (ae.getSource() instanceof JComboBox) {
			combo = (JComboBox) ae.getSource();
			text = (String)combo.getSelectedItem();
			if (text == null) return;
			
			Builder.mainDialog.setProjectDirty();
		}
		
		if (action.equals("Text Edit")) {
			AppCommander appCommand = Builder.mainDialog.getCommander();
			appCommand.doEditTextObject(currentObject);
		}
		
		// Update the styling of the selected TextObject.
		else if (action.equals("Font Style")) {
			setTextFont(text);
		}
		
		else if (action.equals("Font Size")) {
			// The size is parsed again from the combo box, so this branch needs a combo box source
			// and a null text has already returned above.
			float newSize;
			try {
				newSize = Float.parseFloat((String)combo.getSelectedItem());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(  
						Builder.mainDialog.getFrame(), "The Text Size box will only accept numeric values.");
				ErrorHandler.logError(nfe);
				// NaN makes the range test below fail, so a refused entry takes the same path as
				// an out-of-range number.
				newSize = Float.NaN;
			}
			// Sizes from 4 to 600 inclusive are applied. Anything else, including NaN because
			// the test is negated (a refused entry), puts the combo back to the font size of the
			// first character of the first document.
			if (!(newSize >= 4 && newSize <= 600)) {
				// Example: entering 2 fails the 4 to 600 range, and the combo box is reset from
				// document 0; entering 12 calls setTextSize(12.0).
				DefaultStyledDocument doc = documents.get(0);
				AttributeSet as = doc.getCharacterElement(0).getAttributes();
				Object obj = as.getAttribute(StyleConstants.FontSize);
				
				if (obj != null) {
					combo.setSelectedItem(obj.toString());
				}
			} else {
				setTextSize(newSize);
			}
		}
		
		else if (action.equals("Bold")) {
			// The toggle's selected state after the click decides between setting and clearing
			// bold; the same holds for italic and underline.
			setTextBold(((JToggleButton)ae.getSource()).isSelected());
		}
		
		else if (action.equals("Italic")) {
			setTextItalic(((JToggleButton)ae.getSource()).isSelected());
		}
		
		else if (action.equals("Underline")) {
			setTextUnderline(((JToggleButton)ae.getSource()).isSelected());
		}
		
		else if (action.equals("Left")) {
			// Only left, center and right come from these buttons; setAlignment also accepts
			// ALIGN_JUSTIFIED.
			setAlignment(StyleConstants.ALIGN_LEFT);
		}
		
		else if (action.equals("Center")) {
			setAlignment(StyleConstants.ALIGN_CENTER);
		}
		
		else if (action.equals("Right")) {
			setAlignment(StyleConstants.ALIGN_RIGHT);
		}
		
		else if (action.equals("Top")) {
			// Top, Middle and Bottom map to 1, 2 and 3, the values setVertical stores as
			// verticalAlignment.
			setVertical(1);
		}
		
		else if (action.equals("Middle")) {
			setVertical(2);
		}
		
		else if (action.equals("Bottom")) {
			setVertical(3);
		}
		
		// Set text fill with an image.
		else if (action.equals("PICTURE")) {
			// Currently assigned text fill image.
			String textImageFill = currentObject.getPropertyValue("textImageFile");
			
			//If there is already one assigned, open the text dialog so value changes
			//can be made.
			if (textImageFill != null) {
				// The stored property is a file name relative to the project object folder,
				// resolved here against the current project.
				Project project = ProjectUtils.getCurrentProject(currentObject.getParentComponent());
				String projectObjectFolder = project.projUtils.getProjectObjectFolder();
				File imageFile = new File(projectObjectFolder, textImageFill);
				
				if (imageFile.exists()) {
					// The dialog edits the current object only; its settings are saved and the
					// parent redrawn only when success is set.
					TextImageDialog layoutDialog = new TextImageDialog(Builder.mainDialog.getFrame(), currentObject);
					layoutDialog.setLocationRelativeTo(Builder.mainDialog.getCanvas());
					layoutDialog.setVisible(true);
					
					// Click the OK button to save the text image changes made in
					// the dialog.
					if (layoutDialog.success) {
						layoutDialog.saveImageSettings();
						currentObject.getParentComponent().redraw = true;
						
						Builder.mainDialog.setProjectDirty();
					}
					
					// Reselect the text object on the canvas.
					Builder.mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
					
					layoutDialog.dispose();
				}
								
				// If the assigned image file is missing, open a file
				// selection dialog.
				else {
					// A fill name whose file no longer exists is handled as if no fill were set,
					// so the user picks a new image.
					chooseTextImage();
				}
				
			} else {
				chooseTextImage();
			}
		}
		
		// Set text color from popup menu.
		else if (action.equals("NewColor") || action.equals("MatchColor")) {
			// The chooser starts from the color currently shown in the text controls, not from a
			// color read out of the documents.
			int oldColor = Builder.mainDialog.getAlbumEditPanel().getTextControlsInterface().getFontColor().getRGB();
			Color bxColor;
			
			boolean matchColor = action.equals("MatchColor");
			
			// Selection, caret and selection range are saved before canvas editing is turned off,
			// so they can be restored once the chooser returns.
			boolean selected = currentObject.isSelected();
			int caretPos = 0;
			int selPos1 = 0;
			int selPos2 = 0;
			boolean editStatus = currentObject.isEditing();
			TextEditComponent curTec = null;
			
			// Leave canvas editing while the chooser is open, remembering the selection.
			if (editStatus) {
				curTec = currentObject.getTextEditor();
				
				selPos1 = curTec.getSelectionStart();
				selPos2 = curTec.getSelectionEnd();
				caretPos = curTec.getCaretPosition();
				
				currentObject.modified = true;
				// Editing is turned off and the parent rendered so the chooser opens over the
				// rendered text.
				currentObject.editOnCanvas(false);
				currentObject.parent.render();
			}
			
			MMColorChooser chooser = new MMColorChooser(Builder.mainDialog.getFrame(), Res.get("FillColorTitle"),
					new Color(oldColor), Res.get("SampleText"));
			// Alpha is enabled in the chooser, so the returned color can be translucent, which
			// setTextColor handles by changing image opacity.
			chooser.SetCustomAlphaSupport(true);
			
			// "MatchColor" opens the chooser on its color picker panel; otherwise both commands
			// behave the same.
			if (matchColor) {
				chooser.selectColorPickerPanel(chooser);
			}
			
			chooser.setVisible(true);
			
			if (selected) {
				currentObject.setSelected(true);
			}
			
			// Re-entering canvas editing creates or fetches the editor again, so curTec is read
			// again before the caret and selection are put back.
			if (editStatus) {
				currentObject.editOnCanvas(true);
				
				curTec = currentObject.getTextEditor();
				
				curTec.setCaretPosition(caretPos);
				curTec.setSelectionStart(selPos1);
				curTec.setSelectionEnd(selPos2);
				
				currentObject.parent.render();
			}
			
			// The color is read after the chooser's setVisible call returns and the editing state
			// is restored; a null color leaves the text unchanged.
			bxColor = chooser.getColor();
			
			if (bxColor != null) {
				setTextColor(bxColor);
			}
		}
		
		// Add or remove shadow from PageObject.
		else if (action.equals("Shadow")) {
			// Get the options for the dialog from the currentObject PageObject properties.
			Builder.mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Type 2 is passed to the dialog unchanged; the dialog is filled from the current
			// object only, though the result is written to every selected object.
			ShadowPropertiesDialog spd = new ShadowPropertiesDialog(Builder.mainDialog.getFrame());
			spd.setType(2);
			
			boolean previousShadow = currentObject.getPropertyValueBoolean("shadow");
			
			// A shadowed object gives the dialog its stored color, opacity and offset; a plain
			// object gets only an offset.
			if (previousShadow) {
				spd.setShadowEnabled(true);
				int[] rgb = new int [3];
				rgb[0] = currentObject.getPropertyValueInt("shadowred");
				rgb[1] = currentObject.getPropertyValueInt("shadowgreen");
				rgb[2] = currentObject.getPropertyValueInt("shadowblue");
				float opacity = (float) currentObject.getPropertyValueDouble("shadowopacity");
				
				int offsetX = currentObject.getPropertyValueInt("offsetx");
				int offsetY = currentObject.getPropertyValueInt("offsety");
				
				spd.setShadowColor(new java.awt.Color(rgb[0], rgb[1], rgb[2]));
				spd.setShadowOpacity(opacity);
				spd.setShadowOffset(new Point(offsetX, offsetY));
			} else {
				// Default offset is (1, 2), with each axis replaced when the textoffsetx or
				// textoffsety preference exists; for example textoffsetx "3" gives (3, 2).
				Point defaultPoint = new Point(1, 2);
				String textOffsetX = Prefs.getInstance().getProperty("textoffsetx");
				
				if (textOffsetX != null) {
					// Integer.valueOf throws NumberFormatException if the preference text is not a
					// whole number.
					defaultPoint.x = Integer.valueOf(textOffsetX);
				}
				
				String textOffsetY = Prefs.getInstance().getProperty("textoffsety");
				
				if (textOffsetY != null) {
					defaultPoint.y = Integer.valueOf(textOffsetY);
				}
				
				spd.setShadowOffset(defaultPoint);
			}
			
			boolean canvasEdit = currentObject.isEditing();
			
			// Canvas editing is left before the dialog opens and is not turned back on in this
			// branch.
			if (canvasEdit) {
				currentObject.editOnCanvas(false);
			}
			
			// The enabled box is checked whichever way the object stood before, so confirming
			// without changes turns the shadow on.
			spd.setShadowEnabled(true);
			
			// Show the shadow dialog to the user.
			Builder.mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			spd.setVisible(true);
			
			// Modify the properties of the PageObject.
			if (spd.success) {
				// A separate property edit is posted only when the on or off state actually
				// changes; the per-object values go into objectsEdit below.
				if (spd.getShadowEnabled() != previousShadow) {
					Undo_PropertyEdit undo = new Undo_PropertyEdit(
							currentObject, "Shadow", "shadow", previousShadow);
					Builder.mainDialog.getUndo().postEdit(undo);
				}
				
				// The shadow is enabled for the PageObject.
				if (spd.getShadowEnabled()) {
					Iterator<PageObject> poi = pageObjects.iterator();
					
					while (poi.hasNext()) {
						// currentObject is reassigned on each pass because recordObjectsEdit
						// records currentObject; after the loop it holds the last selected object.
						currentObject = (TextObject)poi.next();
						
						// Each object is recorded in the pending edit before any of its shadow
						// properties are written.
						recordObjectsEdit();
						
						// Set the TextObject's PageObject values for the shadow component.
						currentObject.setPropertyValueBoolean("shadow", true);
						
						currentObject.setPropertyValueDouble("shadowopacity", spd.getShadowOpacity());
						
						java.awt.Color shadowColor = spd.getShadowColor();
						currentObject.setPropertyValueInt("shadowred", shadowColor.getRed());
						currentObject.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
						currentObject.setPropertyValueInt("shadowblue", shadowColor.getBlue());
						
						Point shadowOffset = spd.getShadowOffset();
						currentObject.setPropertyValueInt("offsetx", shadowOffset.x);
						currentObject.setPropertyValueInt("offsety", shadowOffset.y);
						
						// resetShadow runs after every shadow property is written, so it sees the
						// new color, opacity and offset.
						currentObject.resetShadow();
						
						currentObject.modified = true;
						currentObject.getParentComponent().redraw = true;
						currentObject.setInitFlag(false);
					}
				} 
				
				// The shadow component is not enabled for the PageObject.
				else {
					// Turning the shadow off only clears the flag; the stored color, opacity and
					// offsets stay on the object and will fill the dialog next time.
					Iterator<PageObject> poi = pageObjects.iterator();
					
					while (poi.hasNext()) {
						currentObject = (TextObject)poi.next();
						
						recordObjectsEdit();
						currentObject.setPropertyValueBoolean("shadow", false);
						currentObject.modified = true;
						currentObject.getParentComponent().redraw = true;
						currentObject.setInitFlag(false);
					}
				}
				
				// The pending edit is posted once for the whole selection and then cleared, so the
				// next shadow change starts a new edit.
				if (objectsEdit != null) {
					Builder.mainDialog.getUndo().postEdit(objectsEdit);
					
					objectsEdit = null;
				}
								
				// The project properties or all the pages slides are being
				// changed. Apply these changes before re-rendering.
				if (spd.getApplyToPage() || spd.getApplyToAll()) {
					
					// With apply-to-page the scope is the parent of the last looped object;
					// apply-to-all goes one level higher, to that parent's own parent.
					ProjectComponent ac = currentObject.getParentComponent();
					
					if (spd.getApplyToAll()) {
						ac = ac.getParent();
					}
					
					Builder.mainDialog.getCommander().applyShadowToAll(TextObject.class,
							ac, spd.getShadowColor(), spd.getShadowOffset(),
							spd.getShadowEnabled(), spd.getBlurRatio(),
							spd.getShadowOpacity());
					
					// Repaint everything and re-render.
					if (spd.getApplyToAll()) {
						// Slides and frames are repainted only for apply-to-all; a page-wide
						// change relies on the render at the end of actionPerformed.
						Builder.mainDialog.getPageTable().repaintAllSlides();
						Builder.mainDialog.getDesktopPane().repaintAllFrames();
						
						Builder.mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
						Builder.mainDialog.getCanvas().render();
					}
				}
				
				Builder.mainDialog.setProjectDirty();
			}
			
			spd.dispose();
		}
		
		else if (action.equals(Res.get("StyleEditor.Edit"))) {
			// The menu item's own text, compared against resource strings, chooses the shape, so
			// the labels and resources must match exactly.
			JMenuItem jmi = (JMenuItem)ae.getSource();
			String menuItemText = jmi.getText();
			
			// Set the shape information when the style is edited.
			String oldShape = currentObject.getPropertyValue("shape");
			
			boolean oldDrawInside = currentObject.getPropertyValueBoolean("drawInside");
			
			// The undo edit is posted before any shape property changes and records drawInside
			// only when an old shape existed.
			Undo_PropertyEdit pe = new Undo_PropertyEdit(currentObject, "Text shape", "shape", oldShape);
			
			if (oldShape != null) {
				pe.addElement("drawInside", oldDrawInside);
			}
			
			Builder.mainDialog.getUndo().postEdit(pe);
			
			// Over and under share shape 0, outside and inside share shape 4; each pair differs
			// only by the drawInside flag being set or removed.
			if (menuItemText.equals(Res.get("TextOver"))) {
				currentObject.setPropertyValueInt("shape", 0);
				currentObject.removeProperty("drawInside");
			}
			
			else if (menuItemText.equals(Res.get("TextUnder"))) {
				currentObject.setPropertyValueInt("shape", 0);
				currentObject.setPropertyValueBoolean("drawInside", true);
			}
			
			else if (menuItemText.equals(Res.get("TextOutside"))) {
				currentObject.setPropertyValueInt("shape", 4);
				currentObject.removeProperty("drawInside");
			}
			
			else if (menuItemText.equals(Res.get("TextInside"))) {
				currentObject.setPropertyValueInt("shape", 4);
				currentObject.setPropertyValueBoolean("drawInside", true);
			}
			
			else if (menuItemText.equals(Res.get("RegularText"))) {
				// Remove shape information from the object.
				currentObject.removeProperty("shape");
				currentObject.removeProperty("drawInside");
			}
			
			// The object is selected again and taken out of canvas editing so it is drawn with the
			// new shape.
			Builder.mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
			currentObject.editOnCanvas(false);
			
			currentObject.modified = true;
			currentObject.getParentComponent().redraw = true;
			
			Builder.mainDialog.setProjectDirty();
		}
		
		//Remove the object from the canvas.
		else if (action.equals("Remove")) {
			// Deletes whatever is selected on the canvas, which is why this command skips the
			// selection guard above.
			AppCommander appCommand = Builder.mainDialog.getCommander();
			appCommand.deleteSelectedObject();
		}
		
		// Render the updated TextObject.
		Builder.mainDialog.getCanvas().render();
	}
	
	/** Text property methods */
	
	/**
	 * Sets the leading property of the current TextObject.
	 */
	public void setLineSpacing(int newSpacing) {
		// Changes only the current object and posts no undo edit, unlike the float overload, which
		// restyles every selected document.
		currentObject.setPropertyValueInt("leading", newSpacing);
		
		// When not processing an event, mark the object changed and re-render.
		if (!processingEvent) {
			currentObject.modified = true;
			currentObject.getParentComponent().redraw = true;
			
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		}
		
	}
	
	/**
	 * Example of the two paths: with the first object not in canvas editing, each document gets
	 * the spacing on all its paragraphs; an object being edited gets it through its text editor
	 * instead.
	 */
	public void setLineSpacing(float newSpacing) {
		Undo_ObjectsProperty up = null;
		
		// Update each StyledDocument.
		for (int i = 0; documents != null && i < pageObjects.size(); i++) {
			TextObject pageObject = (TextObject) pageObjects.get(i);
			DefaultStyledDocument doc = documents.get(i);
			
			// Remove any old leading property from this text object.
			if (pageObject.getPropertyValue("leading") != null) {
				pageObject.removeProperty("leading");
			}
			
			if (!pageObject.isEditing()) {
				if (doc != null) {
					// Apply the line spacing to all paragraphs of the document.
					SimpleAttributeSet sas = new SimpleAttributeSet();
					sas.addAttribute(StyleConstants.LineSpacing, newSpacing);
					// Paragraph attributes are merged, replace false, over the whole length, so
					// only line spacing changes in each paragraph.
					doc.setParagraphAttributes(0, doc.getLength(), sas, false);
					
					// Each writeDocument call is given the value the previous call returned, and
					// only the final value is posted, once, after the loop.
					up = pageObject.writeDocument(doc, up);
					pageObject.setInitFlag(false);
				}
			} else {
				// This branch is chosen per object, unlike the other setters, which choose one
				// branch from the current object for the whole selection.
				pageObject.getTextEditor().setLineSpacing(newSpacing);
				pageObject.getTextEditor().requestFocusInWindow();
			}
			
			pageObject.modified = true;
		}
		
		if (up != null) {
			Builder.mainDialog.getUndo().postEdit(up);
		}
		
		if (!processingEvent) {
			currentObject.getParentComponent().redraw = true;
			
			Builder.mainDialog.setProjectDirty();
			// An object still being edited on the canvas is not rendered here.
			if (!currentObject.isEditing()) {
				Builder.mainDialog.getCanvas().render();
			}
		}
	}

	public void setTracking(float tracking) {
		
		// The current object's editing state chooses the path for all selected objects.
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;
			
			// Update each StyledDocument.
			for (int i = 0; i < pageObjects.size() && documents != null; i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				Style trackStyle;
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						try {
							// Styles are named "track" plus the value; for example 0.05f looks up
							// "track0.05", and a new one is added to the shared StyleContext when
							// the document has none.
							trackStyle = doc.getStyle("track" + tracking);
							// A new tracking style is built only when getTrackingAttr returns an
							// attribute.
							TextAttribute ta = TextObject.getTrackingAttr();
							
							// Create a new Style for the tracking setting.
							if (trackStyle == null && ta != null) {
								trackStyle = styleContext.addStyle("track" + tracking, defaultStyle);
								
								// Add the tracking attribute to the style.
								trackStyle.addAttribute(ta, new Float(tracking));
							}
							
							// Character attributes are merged over the whole text, so only
							// tracking changes; documents of length 0 are skipped.
							doc.setCharacterAttributes(0, docEndPos, trackStyle, false);
							up = pageObject.writeDocument(doc, up);
							pageObject.setInitFlag(false);
							
							pageObject.modified = true;
						} catch (NumberFormatException nfe) {
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
			// Focus goes back to the main frame after a change made outside canvas editing.
			Builder.mainDialog.getFrame().requestFocus();
			
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			// The editor's setTracking takes no value, so the tracking argument is not used on
			// this path.
			tec.setTracking();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		
		// As in setLineSpacing, the redraw, dirty flag and render wait until no event is in
		// progress, and only an object not being edited is rendered.
		if (!processingEvent) {
			currentObject.getParentComponent().redraw = true;
			
			Builder.mainDialog.setProjectDirty();
			if (!currentObject.isEditing()) {
				Builder.mainDialog.getCanvas().render();
			}
		}
	}
	
	public void setColumns(int columns) {
		// The old column count is read and posted as an undo edit before the new count is written,
		// so undo restores the earlier value.
		int oldColumns = currentObject.getPropertyValueInt("textColumns");
		
		Undo_PropertyEdit upe = new Undo_PropertyEdit(currentObject, "Text columns", "textColumns", oldColumns);
		Builder.mainDialog.getUndo().postEdit(upe);
		currentObject.setPropertyValueInt("textColumns", columns);
		
		Builder.mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
		// Canvas editing is turned off so the text is laid out again with the new column count
		// when rendered.
		currentObject.editOnCanvas(false);
		
		currentObject.getParentComponent().redraw = true;
		
		Builder.mainDialog.setProjectDirty();
		Builder.mainDialog.getCanvas().render();
	}
	
	/**
	 * Sets the font family of the selected text objects, or of the text
	 * being edited on the canvas.
	 * 
	 * @param textStyle
	 *            String representing the font family name.
	 */
	public void setTextFont(String textStyle) {
		
		// If the PageObject is not in text edit mode, apply the font change
		// to its document using the StyleContext.
		
		if (!currentObject.isEditing()) {
			// Only documents with text and a non-null family name are changed; an empty or null
			// document leaves its object unmarked.
			Undo_ObjectsProperty up = null;
			
			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0 && textStyle != null) {
						// The style is named after the family; for example "Serif" is looked up
						// under "Serif" and built once with that family if missing.
						Style fontStyle = doc.getStyle(textStyle);
						
						// Support for setting text font styles.
						if (fontStyle == null) {
							fontStyle = styleContext.addStyle(textStyle, defaultStyle);
							StyleConstants.setFontFamily(fontStyle, textStyle);
						}
						
						// Merging over the whole text changes only the family and keeps size, face
						// and color.
						doc.setCharacterAttributes(0, docEndPos, fontStyle, false);
						
						up = pageObject.writeDocument(doc, up);
						
						pageObject.setInitFlag(false);
						
						pageObject.modified = true;
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			// The editor's setTextFont takes no argument, so the family passed in is not used on
			// this path.
			tec.setTextFont();
			
			currentObject.modified = true;
		}
		// Redraw and dirty are set on both paths, but nothing is rendered here.
		currentObject.getParentComponent().redraw = true;
		
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Sets the size of the PageObject's text.
	 * 
	 * @param fontSize
	 *            The size of the font
	 */
	public void setTextSize(float fontSize) {
		// Called from actionPerformed only with sizes from 4 to 600; other callers pass the value
		// unchecked.
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;
			
			// Update each StyledDocument.
			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				Style sizeStyle;
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						try {
							// Styles are named "size" plus the float; 12.5f gives "size12.5".
							sizeStyle = doc.getStyle("size" + fontSize);
							
							// Create a new Style for the size setting.
							if (sizeStyle == null) {
								sizeStyle = styleContext.addStyle("size" + fontSize, defaultStyle);
								
								// StyleConstants stores a whole size, so 12.5 is rounded to 13
								// there, while TextAttribute.SIZE keeps the exact 12.5.
								StyleConstants.setFontSize(sizeStyle, Math.round(fontSize));
								sizeStyle.addAttribute(TextAttribute.SIZE, new Float(fontSize));
							}
							
							// Empty documents are skipped, so objects with no text keep their old
							// size and are not marked modified.
							doc.setCharacterAttributes(0, docEndPos, sizeStyle, false);
							
							up = pageObject.writeDocument(doc, up);
							pageObject.setInitFlag(false);
							
							pageObject.modified = true;
						}
						
						catch (NumberFormatException nfe) {
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
			
			Builder.mainDialog.getFrame().requestFocus();
			
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			// The editor reads its own controls for the size; fontSize is not passed on.
			tec.setTextSize();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		// No render happens here; actionPerformed renders after this returns.
		currentObject.getParentComponent().redraw = true;
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * makeBold true merges boldStyle over all text and false merges notBoldStyle, so the whole
	 * document ends up uniformly bold or not bold.
	 */
	public void setTextBold(boolean makeBold) {
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;
			
			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						if (makeBold) {
							doc.setCharacterAttributes(0, docEndPos, boldStyle, false);
						} else {
							doc.setCharacterAttributes(0, docEndPos, notBoldStyle, false);
						}
						
						up = pageObject.writeDocument(doc, up);
						
						pageObject.setInitFlag(false);
						pageObject.modified = true;
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			// Bold, italic and underline all call the same setTextFace method of the editor while
			// canvas editing is on.
			tec.setTextFace();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		currentObject.getParentComponent().redraw = true;
		
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Same flow as setTextBold with the underline styles; empty documents are skipped.
	 */
	public void setTextUnderline(boolean set) {
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;
			
			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						if (set) {
							doc.setCharacterAttributes(0, docEndPos, underlineStyle, false);
						} else {
							doc.setCharacterAttributes(0, docEndPos, notUnderlineStyle, false);
						}
						
						up = pageObject.writeDocument(doc, up);
						
						pageObject.setInitFlag(false);
						pageObject.modified = true;
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			tec.setTextFace();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		currentObject.getParentComponent().redraw = true;
		
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Same flow as setTextBold with the italic styles; empty documents are skipped.
	 */
	public void setTextItalic(boolean set) {
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;

			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						if (set) {
							doc.setCharacterAttributes(0, docEndPos, italicStyle, false);
						} else {
							doc.setCharacterAttributes(0, docEndPos, notItalicStyle, false);
						}
						
						up = pageObject.writeDocument(doc, up);
						
						pageObject.setInitFlag(false);
						pageObject.modified = true;
					}
				}
			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
			}
		} else {
			TextEditComponent tec = currentObject.getTextEditor();
			tec.setTextFace();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		
		currentObject.getParentComponent().redraw = true;
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Sets the text alignment of the document.
	 * 
	 * @param alignment
	 *            Integer constant representing text alignment: center, right,
	 *            justified, left (default)
	 */
	public void setAlignment(int alignment) {
		
		// Update all selected PageObject instances.
		if (!currentObject.isEditing()) {
			Undo_ObjectsProperty up = null;
			
			for (int i = 0; i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				// Unlike the character setters there is no length check, so an empty document
				// still gets its paragraph alignment written back.
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					// Center align the StyledDocument
					if (alignment == StyleConstants.ALIGN_CENTER) {
						doc.setParagraphAttributes(0, docEndPos, centerStyle, false);
					}
					
					// Right align the StyledDocument
					else if (alignment == StyleConstants.ALIGN_RIGHT) {
						doc.setParagraphAttributes(0, docEndPos, rightStyle, false);
					}
					
					// Justify the StyledDocument
					else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
						doc.setParagraphAttributes(0, docEndPos, fullStyle, false);
					}
					
					// Left align the StyledDocument.
					else {
						doc.setParagraphAttributes(0, docEndPos, leftStyle, false);
					}
					
					up = pageObject.writeDocument(doc, up);
					pageObject.setInitFlag(false);
					pageObject.modified = true;
				}

			}
			
			if (up != null) {
				Builder.mainDialog.getUndo().postEdit(up);
				
			}
		
		} else {
			// The editor reads the alignment from its own controls; the alignment parameter is not
			// passed on.
			TextEditComponent tec = currentObject.getTextEditor();
			
			tec.setTextAlignment();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		
		currentObject.getParentComponent().redraw = true;
		Builder.mainDialog.setProjectDirty();
	}
	

	/**
	 * Writes the same verticalAlignment value to every selected object; no document is changed,
	 * but the loop still runs only when documents is not null.
	 */
	public void setVertical(int vertical) {
		Undo_ObjectsProperty up = null;
		
		for (int i = 0; documents != null && i < pageObjects.size(); i++) {
			TextObject pageObject = (TextObject) pageObjects.get(i);
			int oldAlign = pageObject.getPropertyValueInt("verticalAlignment");
			// The first object starts the undo edit with its old value, and each later object is
			// added with its own old value, so one undo restores all of them.
			if (up == null) {
				up = new Undo_ObjectsProperty(pageObject, "Vertical Alignment", "verticalAlignment", oldAlign);
			} else {
				up.addElement(pageObject, oldAlign);
			}
			
			pageObject.setPropertyValueInt("verticalAlignment", vertical);
		}
		if (up != null) {
			Builder.mainDialog.getUndo().postEdit(up);
		}
		currentObject.getParentComponent().redraw = true;
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Sets the text color of the selected text objects, or of the text being
	 * edited on the canvas.
	 *
	 * @param textColor Color of the selected text.
	 */
	public void setTextColor(Color textColor) {
		// The text controls show the new color before any document changes, on both the document
		// and the editor path.
		Builder.mainDialog.getAlbumEditPanel().getTextControlsInterface().setFontColor(textColor);
		
		if (!currentObject.isEditing()) {
			// One compound edit gathers each document write and each opacity change, so a single
			// undo reverts all the selected objects.
			CompoundEdit undo = new CompoundEdit();
			
			for (int i = 0; documents != null && i < pageObjects.size(); i++) {
				TextObject pageObject = (TextObject) pageObjects.get(i);
				DefaultStyledDocument doc = documents.get(i);
				
				if (doc != null) {
					int docEndPos = doc.getLength();
					
					if (docEndPos > 0) {
						// Styles are looked up and created under the color's toString text, so
						// each distinct name gets one shared style.
						Style colorStyle = doc.getStyle(textColor.toString());
						
						// Support for setting text color styles.
						if (colorStyle == null) {
							colorStyle = styleContext.addStyle(textColor.toString(), defaultStyle);
							StyleConstants.setForeground(colorStyle, textColor);
						}
						
						doc.setCharacterAttributes(0, docEndPos, colorStyle, false);
						
						// writeDocument is given null here, and each returned edit is added to the
						// compound edit instead of being chained.
						undo.addEdit(pageObject.writeDocument(doc, null));
						
						pageObject.setInitFlag(false);
						pageObject.modified = true;
						
						// Always set the opacity to a transparent value if the fill is transparent.
						if (textColor.getTransparency() == Transparency.TRANSLUCENT) {
							String oldOpacity = pageObject.getPropertyValue("imageopacity");
							undo.addEdit(new Undo_PropertyEdit(pageObject, "Style Change", "imageopacity", oldOpacity));
							
							pageObject.setPropertyValueDouble("imageopacity", 0.1f);
						} 
						
						// Restore full opacity when the fill is no longer transparent.
						else if (pageObject.getPropertyValueDouble("imageopacity") == 0.1f) {
							String oldOpacity = pageObject.getPropertyValue("imageopacity");
							undo.addEdit(new Undo_PropertyEdit(pageObject, "Style Change", "imageopacity", oldOpacity));
							
							pageObject.setPropertyValueDouble("imageopacity", 1f);
						}
					}
				}
			}
			
			// The compound edit is ended and posted even if no document had text, so it may hold
			// no edits.
			undo.end();
			Builder.mainDialog.getUndo().postEdit(undo);
			// Reselecting the objects keeps the whole group selected on the canvas after the
			// change.
			Builder.mainDialog.getAlbumEditPanel().selectPageObjects(pageObjects);
		}
		
		// Editing the text on the canvas.
		else {
			TextEditComponent tec = currentObject.getTextEditor();
			tec.setTextColor();
			tec.requestFocusInWindow();
			
			currentObject.modified = true;
		}
		currentObject.getParentComponent().redraw = true;
		Builder.mainDialog.setProjectDirty();
	}
	
	/**
	 * Method that manages the selection of a thumbnail image from the
	 * ThumbnailChooser dialog for text fills.
	 */
	private void chooseTextImage() {
		// The chooser is shown from the dialog manager, and its result is read after setVisible
		// returns.
		ThumbnailChooser tci = Builder.mainDialog.getDialogManager().
				getThumbnailChooserDialog(Builder.mainDialog.getFrame(), true);
		tci.setLocationRelativeTo(Builder.mainDialog.getFrame());
		tci.setVisible(true);
		
		// The selected image files.
		FileImageTracker [] fit = tci.getFiles();
		
		// Copy the selected image into the project object folder.
		if (tci.success && fit != null) {
			// Only the first chosen file is used, even if the chooser returned several.
			String filePath = fit[0].getPath();
			
			File imageFile = new File(filePath);
			
			Project project = ProjectUtils.getCurrentProject(currentObject.getParentComponent());
			String pof = project.projUtils.getProjectObjectFolder();
			
			// The copy gets a generated name in the project object folder and keeps the source
			// file's extension.
			File thumbFile = new File(FileUtils.generateFilename(
					pof, FileUtils. getExtension(filePath)));
			
			String thumbName = null;
			
			// Copy the image to the ProjectObject folder.
			try {
				thumbName = ImageToolKit.copyImage(
						imageFile.getAbsolutePath(),
						thumbFile.getAbsolutePath());
			} 
			
			catch (Throwable t) {
				 // A failed copy is reported through ErrorHandler and leaves thumbName null, so no
				 // property or undo state changes.
				 ErrorHandler.handleError(t, "An error was encountered while copying the image to the " + Res.get("Common.project") + " object folder.");
			}
			
			// Use the copied image as the text fill if the copy worked.
			if (thumbName != null) {
				// The source path is kept in the image directory preference.
				Prefs.getInstance().imageDir = filePath;
				
				String oldTextImage = currentObject.getPropertyValue("textImageFile");
				// The undo edit holds the previous fill name, possibly null, and is posted before
				// the new name is written.
				Undo_PropertyEdit upe = new Undo_PropertyEdit(currentObject, "Text Image Fill", "textImageFile", oldTextImage);
				Builder.mainDialog.getUndo().postEdit(upe);
				
				currentObject.setPropertyValue("textImageFile", thumbName);
				currentObject.setInitFlag(false);
				
				Builder.mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
				
				// Set the redraw value of the TextObject parent to be true.
				currentObject.getParentComponent().redraw = true;
				Builder.mainDialog.setProjectDirty();
			}
		}
		// The chooser is disposed whether the user confirmed, cancelled or the copy failed.
		tci.dispose();
	}
	
	/**
	 * Adds the current object to the pending objects edit, creating the edit
	 * if there is none yet.
	 */
	private void recordObjectsEdit() {
		// The first object recorded creates the edit and later objects are added to it; after
		// actionPerformed posts the edit it sets the field back to null.
		if (objectsEdit == null) {
			objectsEdit = new Undo_ObjectsEdit(currentObject, "Text Change");
		} else {
			objectsEdit.addElement(currentObject);
		}
	}
}
