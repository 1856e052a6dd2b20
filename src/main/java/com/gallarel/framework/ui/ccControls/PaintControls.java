/*
 * Abstract Swing panel of controls for paint and line objects on a page; subclasses build the
 * layout in jbInit. setSelectedObjects keeps only PaintObject and LineObject entries in currObj
 * and currObjs, and enables each control from the lock state, the paint editing state and the
 * selection size. setEditObjects pushes the held tool color, shape, size and type into each paint
 * editor, then loads rotation and opacity into the sliders and fields. actionPerformed dispatches
 * on the event source, changes the first or every selected object, and then marks the project
 * dirty and re-renders the canvas.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.dlog.ShapeEditDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.model.LineObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintComponent;
import com.gallarel.model.PaintObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddPaintAction;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class PaintControls extends JPanel implements PaintEditInterface, ActionListener, FocusListener
{
	/**
	 * Tool color, shape (below) and type are held here rather than in one editor, so
	 * setEditObjects can give every paint editor the same settings.
	 */
	private Color toolColor;
	private PaintComponent.Tool toolShape;
	/**
	 * Set true only while setEditObjects writes rotation and opacity into the controls, and reset
	 * to false when it finishes.
	 */
	protected boolean inProcess = false;
	/**
	 * First qualifying object of the selection, or null; actionPerformed and handleToolShape reset
	 * it from currObjs before use.
	 */
	protected PageObject currObj;
	/**
	 * Null, never empty, when no selected object is a PaintObject or LineObject.
	 */
	protected List <PageObject> currObjs;
	protected JButton addImgBtn = new JButton();
	protected JButton addLineBtn = new JButton();
	protected JComboBox brushesMenu = new JComboBox<>();
	protected JPopupMenu popupMenu = new JPopupMenu();
	protected JButton styleBtn = new JButton();
	protected JComboBox lineStyles = new JComboBox<>();
	protected JToggleButton eraserBtn = new JToggleButton();
	protected JToggleButton brushBtn = new JToggleButton();
	protected JButton fillColorBtn = new JButton();
	protected JButton matchColorBtn = new JButton();
	protected JButton blackColorBtn = new JButton();
	protected JButton whiteColorBtn = new JButton();
	protected JSlider brushSizeSlider = new JSlider();
	protected JSlider lineThicknessSlider = new JSlider();
	protected JButton flipHorizBtn = new JButton();
	protected JButton flipVertBtn = new JButton();
	protected JButton rotateLeftBtn = new JButton();
	protected JButton rotateRightBtn = new JButton();
	protected JSlider rotationSlider = new JSlider();
	protected JSlider opacitySlider = new JSlider();
	protected JButton editBtn = new JButton();
	protected JButton clearBtn = new JButton();
	protected JButton removeObjBtn = new JButton();
	/**
	 * Integer-formatted fields, so their committed value is a Number that the sync methods cast.
	 */
	protected JFormattedTextField rotationFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JFormattedTextField opacityFld = new JFormattedTextField(NumberFormat.getIntegerInstance());

	private PaintComponent.ToolType toolType;
	
	@InjectedResource(key = "CCEmbellishEdit.panelTextColor")
	protected Color panelTextColor;
	@InjectedResource(key = "CCEmbellishEdit.labelFont")
    protected Font labelFont;
	@InjectedResource(key = "controlPanel.fieldColor")
	protected Color panelFieldColor;
	@InjectedResource(key = "controlPanel.fieldBorder")
	protected Color panelFieldBorder;

	public PaintControls()
	{
		super();
		// Runs before jbInit so the annotated color and font fields are already filled when the
		// layout is built.
		ResourceInjector.get().inject(true, this);
		toolColor  = Color.BLACK;
		toolShape = PaintComponent.Tool.CIRCLE;
		toolType = PaintComponent.ToolType.PEN;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			// A failing jbInit is reported, not thrown, so construction still completes with
			// whatever controls were built.
			ErrorHandler.handleError (ex);
		}
	}
	
	protected abstract void jbInit() throws Exception;
	
	/**
	 * Copies the committed rotation field value into the slider, calling setValue only when the
	 * two differ; the field must already hold a Number.
	 */
	private void syncRotationSlider ()
	{
		Number v = (Number) rotationFld.getValue();
		if (rotationSlider.getValue() != v.intValue())
			rotationSlider.setValue(v.intValue());
	}

	private void syncOpacitySlider ()
	{
		Number v = (Number) opacityFld.getValue();
		if (opacitySlider.getValue() != v.intValue())
			opacitySlider.setValue(v.intValue());
	}

	/**
	 * A null argument becomes a one-element list holding null, which the instanceof filter drops;
	 * setCurrentPage relies on this to clear the selection.
	 */
	@Override
	public boolean setSelectedObject (PageObject selObj)
	{
		List <PageObject> selObjs = new ArrayList <> ();
		selObjs.add(selObj);
		return setSelectedObjects (selObjs);
	}

	@Override
	public boolean setSelectedObjects (List <PageObject> selObjs)
	{
		// Defaults to locked, so with no current rendering every edit control ends up disabled.
		boolean locked = true;
		if (Builder.mainDialog.getCanvas().getCurrentRendering() != null)
			locked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
		List <PageObject> objs = new ArrayList <> ();;
		if (selObjs != null)
		{
			for (PageObject obj : selObjs)
			{
				// Objects of any other type are ignored, so a mixed selection drives the controls
				// only through its paint and line objects.
				if (! (obj instanceof PaintObject) && ! (obj instanceof LineObject))
					continue;
				objs.add(obj);
			}
		}
		if (! objs.isEmpty())
			currObj = objs.get(0);
		else
			currObj = null;

		// Stitched or zigzag lines get a disabled thickness slider below.
		boolean currObjPO = currObj != null && currObj instanceof PaintObject;
		boolean stitched = currObj != null && (currObj.getPropertyValueBoolean("Stitching") || 
				currObj.getPropertyValueBoolean("ZigZag"));
		// General controls need an unlocked rendering and, for a PaintObject, no paint editing in
		// progress; the paint controls below need the opposite editing state. For a LineObject
		// both flags simply equal "not locked".
		boolean currObjEnabledGen = currObj != null && ! locked;
		if (currObj != null && currObjPO)
			currObjEnabledGen &= ! ((PaintObject)currObj).isEditing();
		boolean currObjEnabledPt = currObj != null && ! locked;;
		if (currObj != null && currObjPO)
			currObjEnabledPt &= ((PaintObject)currObj).isEditing();

		if (! objs.isEmpty())
			currObjs = objs;
		else
			currObjs = null;
		// True when more than one object qualifies; controls that act on a single object are then
		// disabled, while opacity, clear and remove stay available.
		boolean oneObj = objs.size() > 1;
		// Hook called on every selection change so a subclass can rebuild its style menu.
		setStyleMenu();
		addImgBtn.setEnabled(!locked);
		addLineBtn.setEnabled(!locked);
		fillColorBtn.setEnabled(currObjEnabledPt);
		matchColorBtn.setEnabled(currObjEnabledPt);
		blackColorBtn.setEnabled(currObjEnabledPt);
		whiteColorBtn.setEnabled(currObjEnabledPt);
		brushesMenu.setEnabled(currObjEnabledPt && currObjPO);
		styleBtn.setEnabled(currObjEnabledPt && currObjPO);
		eraserBtn.setEnabled(currObjEnabledPt && currObjPO);
		brushBtn.setEnabled(currObjEnabledPt && currObjPO);
		lineStyles.setEnabled(currObjEnabledGen && ! oneObj);
		flipHorizBtn.setEnabled(currObjEnabledGen && ! oneObj);
		flipVertBtn.setEnabled(currObjEnabledGen && ! oneObj);
		rotateLeftBtn.setEnabled(currObjEnabledGen && ! oneObj);
		rotateRightBtn.setEnabled(currObjEnabledGen && ! oneObj);
		brushSizeSlider.setEnabled(currObjEnabledPt && currObjPO && ! oneObj);
		lineThicknessSlider.setEnabled(currObjEnabledGen && ! stitched && ! oneObj);
		rotationFld.setEnabled(currObjEnabledGen && ! oneObj);
		rotationSlider.setEnabled(currObjEnabledGen && ! oneObj);
		opacityFld.setEnabled(currObjEnabledGen);
		opacitySlider.setEnabled(currObjEnabledGen);
		editBtn.setEnabled(! objs.isEmpty() && ! locked && ! oneObj);
		clearBtn.setEnabled(! objs.isEmpty() && ! locked);
		removeObjBtn.setEnabled(! objs.isEmpty() && ! locked);
		
		// Tells the caller whether general editing is possible for the new selection.
		return currObjEnabledGen;
	}

	@Override
	public void setEditObject (PageObject selObj)
	{
		List <PageObject> selObjs = new ArrayList <> ();
		selObjs.add(selObj);
		setEditObjects (selObjs);
	}

	@Override
	public void setEditObjects (List <PageObject> selObjs)
	{
		// Tool settings go into every paint editor in the list before the selection is recomputed,
		// so each editor starts with the panel's current tool.
		PaintComponent paintEdit;
		if (selObjs != null)
		{
			for (PageObject obj : selObjs)
			{
				if (! (obj instanceof PaintObject))
					continue;
				PaintObject po = (PaintObject) obj;
				// PaintObjects without an editor are skipped.
				if (po.getPaintEditor() == null)
					continue;
				paintEdit = po.getPaintEditor();
				if (paintEdit != null)
				{
					paintEdit.setToolColor(toolColor);
					paintEdit.setToolShape(toolShape);
					paintEdit.setToolSize(brushSizeSlider.getValue());
					paintEdit.setTool(toolType);
				}
			}
		}
		setSelectedObjects(selObjs);
		// Nothing qualified, so the rotation and opacity controls keep their previous values.
		if (currObjs == null)
			return;
		inProcess = true;
		PageObject obj = currObjs.get(0);
		int rotation = obj.getPropertyValueInt("rotation");
		rotationSlider.setValue (rotation);
		rotationFld.setValue (new Integer (rotation));
		// Opacity comes from imageopacity and defaults to 1 when that property is absent.
		float opacity = (float) obj.getPropertyValueDouble ("imageopacity");
		if (obj.getPropertyValue("imageopacity") == null)
			opacity = 1.0f;
		// For LineObject when filled, the opacity is taken from alpha in fillColor.
		if (obj instanceof LineObject)
		{
			int fillColor = obj.getPropertyValueInt("fillColor");
			// The unsigned shift keeps alpha in 0..255 even when the top bit is set: fillColor
			// 0x80FF0000 gives 128, opacity 128/255 ≈ 0.502, slider 50. A zero alpha leaves the
			// imageopacity value.
			int alpha = fillColor >>> 24;
			if (alpha > 0)
				opacity = alpha / 255.0f;
		}
		// A negative opacity shows as fully opaque.
		if (opacity >= 0)
			opacitySlider.setValue((int)(100 * opacity));
		else
			opacitySlider.setValue(100);
		// The field copies the slider rather than the computed value, so both show the same number
		// after the slider applies its range.
		opacityFld.setValue(new Integer(opacitySlider.getValue()));
		inProcess = false;
	}

	/*===========================================
	 * FocusListener interface
	 ============================================*/

	@Override
	public void focusLost (FocusEvent evt)
	{
		// The cast assumes the listener is only on formatted fields; any field other than
		// rotationFld is treated as the opacity field.
		JFormattedTextField ftf = (JFormattedTextField) evt.getSource();
		try
		{
			// commitEdit parses the typed text; if parsing fails the slider keeps its old value.
			ftf.commitEdit();
			if (ftf == rotationFld)
				syncRotationSlider();
			else
				syncOpacitySlider();
		}
		catch (ParseException e)
		{
			//  TODO:  Handle errors.
		}
		// Moving to a non-formatted component sends focus to the main frame; a null opposite
		// component, as when focus leaves the window, leaves focus alone.
		Component other = evt.getOppositeComponent();
		if (other != null && ! (other instanceof JFormattedTextField))
			Builder.mainDialog.getFrame().requestFocus();
	}

	@Override
	public void focusGained (FocusEvent evt)
	{
		// Select the field's text later on the event queue, after the field has handled the focus change.
		SwingUtilities.invokeLater(new Runnable()
		{
		    @Override
			public final void run() 
		    {
		    	((JFormattedTextField)evt.getSource()).selectAll();
		    }
		});  
	}

	/*===========================================
	 * ActionListener interface
	 ============================================*/

	@Override
	public void actionPerformed (ActionEvent evt)
	{
		String ac = evt.getActionCommand();
		Object src = evt.getSource();
		// Without a main dialog there is no commander, undo manager or canvas, so the event is
		// dropped.
		if (Builder.mainDialog == null)
			return;
		AppCommander commander = Builder.mainDialog.getCommander();
		
		PaintComponent pc = null;
		// Refresh currObj from the stored selection, since clearBtn and other calls may have
		// reassigned it.
		if (currObjs != null)
			currObj = currObjs.get(0);
		// pc stays null unless the first object is a PaintObject; the tool branches below call pc
		// directly and rely on those controls being enabled only while such an object is being
		// edited.
		if (currObj != null && currObj instanceof PaintObject)
			pc = ((PaintObject)currObj).getPaintEditor();
	
		if (src == rotationFld)
		{
			syncRotationSlider();
		}
		else if (src == opacityFld)
		{
			syncOpacitySlider();
		}
		else if (src == addImgBtn)
		{
			ActionFactory.getAction (AddPaintAction.class).doAction();
		}
		else if (src == addLineBtn)
		{
			ShapeEditDialog sed = new ShapeEditDialog();
			sed.setLocationRelativeTo (Builder.mainDialog.getFrame());
			sed.setVisible (true);
			sed.dispose();
		}
		else if (src == fillColorBtn ||
				 src == matchColorBtn)
		{
			Color currColor = toolColor;
			boolean doMatch = (src == matchColorBtn);
			Color newColor = null;
			boolean isSel = currObj.isSelected();
			// The selected flag is read before the chooser is created and re-applied afterwards if
			// it was set.
			MMColorChooser picker = new MMColorChooser(Builder.mainDialog.getFrame(), Res.get("FillColorTitle"), currColor, null);
			if (isSel)
				currObj.setSelected(true);
			if (doMatch)
				picker.selectColorPickerPanel(picker);
			picker.setVisible(true);
			// A chooser with no color falls back to the tool color, but the line branch also
			// requires a chosen color, so it changes no lines.
			if (picker.getColor() != null)
				newColor = picker.getColor();
			else
				newColor = currColor;
	
			// While a PaintObject is being edited, the picked color becomes the tool color;
			// for selected LineObjects it becomes their fill color.
			
			PaintObject paint = null;
			if (currObj != null && currObj instanceof PaintObject)
				paint = (PaintObject) currObj;
			if (paint != null && paint.isEditing())
			{
				// The held toolColor is updated too, so editors opened later get the same color
				// through setEditObjects.
				toolColor = newColor;
				pc.setToolColor(toolColor);
			}
			else if (currObj != null && currObj instanceof LineObject && newColor != null && 
					picker.getColor() != null)
			{
				Undo_ObjectsEdit undo = null;
				// One undo edit collects every LineObject in the selection: the first creates it,
				// the rest are added, and it is posted once after the loop.
				for (PageObject pObj : currObjs)
				{
					if (! (pObj instanceof LineObject))
						continue;
					if (undo == null)
						undo = new Undo_ObjectsEdit (pObj, Res.get("ShapeEditor.UndoEdit"));
					else
						undo.addElement (pObj);
					int origColor = pObj.getPropertyValueInt("fillColor");
					// Only the RGB bits change: origColor 0x80FF0000 with a new color of RGB
					// 0x0000FF gives 0x800000FF, keeping alpha 0x80.
					int nc = (origColor & 0xFF000000) | (newColor.getRGB() & 0x00FFFFFF);
					pObj.setPropertyValueInt("fillColor", nc); // Set the color parts, keep the alpha
					pObj.setPropertyValueInt("fillType", 90);
					pObj.removeProperty ("GradientDefinition");
					// Translucent colors get a low opacity
					int colorOpt = newColor.getTransparency();
					if (colorOpt == Transparency.TRANSLUCENT)
						((LineObject)pObj).adjustOpacity (0.1f);
					else if (origColor == 0x1AFFFFFF)  // Leaving the faint white fill, reset opacity
					{
						((LineObject)pObj).adjustOpacity (1.0f);
					}
				}
				if (undo != null)
					Builder.mainDialog.getUndo().postEdit (undo);
				// In edit panel, sync the ui.
	    		Builder.mainDialog.getAlbumEditPanel().getCCShapeEdit().setEditObjects (currObjs);
			}
		}
		else if (src == blackColorBtn)
		{
			if (currObj != null && currObj instanceof PaintObject &&
					((PaintObject)currObj).isEditing())
			{
				toolColor = Color.BLACK;
				pc.setToolColor(toolColor);
			}
		}
		else if (src == whiteColorBtn)
		{
			if (currObj != null && currObj instanceof PaintObject &&
					((PaintObject)currObj).isEditing())
			{
				toolColor = Color.WHITE;
				pc.setToolColor(toolColor);
			}
		}
		else if (src == brushesMenu)
		{
			// Menu indexes 0 to 4 map to circle, half circle, square, star and line; any other
			// index leaves the shape unchanged.
			switch (brushesMenu.getSelectedIndex())
			{
			case 0:
				toolShape = PaintComponent.Tool.CIRCLE;
				pc.setToolShape(toolShape);
				break;
			case 1:
				toolShape = PaintComponent.Tool.HALFCIRCLE;
				pc.setToolShape(toolShape);
				break;
			case 2:
				toolShape = PaintComponent.Tool.SQUARE;
				pc.setToolShape(toolShape);
				break;
			case 3:
				toolShape = PaintComponent.Tool.STAR;
				pc.setToolShape(toolShape);
				break;
			case 4:
				toolShape = PaintComponent.Tool.LINE;
				pc.setToolShape(toolShape);
				break;
			}
		}
		else if (src == styleBtn)
		{
			// Bounds are in the parent's coordinates, so the popup opens in the parent just below
			// the button's lower edge.
			Rectangle bound = styleBtn.getBounds();
			popupMenu.show(styleBtn.getParent(), bound.x, bound.y + bound.height - 1);
		}
		else if (src == brushBtn)
		{
			toolType = PaintComponent.ToolType.PEN;
			pc.setTool(toolType);
		}
		else if (src == eraserBtn)
		{
			toolType = PaintComponent.ToolType.ERASER;
			pc.setTool(toolType);
		}
		else if (src == lineStyles)
		{
			// Index 0 removes every stitch and zigzag property; 1 and 2 are stitching of length 10
			// and 16; 3 and 4 are zigzag of width 5 and 11. setLineControls maps these values back
			// to the same indexes.
			switch (lineStyles.getSelectedIndex())
			{
			case 0:
				currObj.removeProperty("Stitching");
				currObj.removeProperty("ZigZag");
				currObj.removeProperty("StitchLength");
				currObj.removeProperty("ZigZagWidth");
				break;
			case 1:
				currObj.setPropertyValueBoolean("Stitching", true);
				currObj.setPropertyValueBoolean("ZigZag", false);
				currObj.setPropertyValueInt("StitchLength", 10);
				break;
			case 2:
				currObj.setPropertyValueBoolean("Stitching", true);
				currObj.setPropertyValueBoolean("ZigZag", false);
				currObj.setPropertyValueInt("StitchLength", 16);
				break;
			case 3:
				currObj.setPropertyValueBoolean("Stitching", false);
				currObj.setPropertyValueBoolean("ZigZag", true);
				currObj.setPropertyValueInt("ZigZagWidth", 5);
				break;
			case 4:
				currObj.setPropertyValueBoolean("Stitching", false);
				currObj.setPropertyValueBoolean("ZigZag", true);
				currObj.setPropertyValueInt("ZigZagWidth", 11);
	 			break;
			}
			((LineObject)currObj).resetShadow();
		}
		else if (src == editBtn)
		{
			if (currObj instanceof PaintObject)
			{
				commander.doEditPaintObject ((PaintObject)currObj);
				// Reselecting after entering paint edit recomputes the enable flags for the new
				// editing state.
				setSelectedObject(currObj);
			}
			else
			{
				commander.doEditObjectRectAndStuff (currObj);
			}
		}
		else if (src == clearBtn)
		{
			// Clear applies to every selected object, using currObj as the loop variable; it is
			// restored to the first object after the loop.
			for (PageObject obj : currObjs)
			{
			currObj = obj;
			if (currObj instanceof PaintObject)
			{
				PaintObject pObj = (PaintObject) currObj;
				// While editing, the editor's strokes are cleared; otherwise the fileName property
				// is removed, with an undo that sets the init flag again when undone.
				if (pObj.isEditing())
					pObj.getPaintEditor().clear();
				else
				{
					Undo_PropertyEdit ende = new Undo_PropertyEdit (currObj, "Clear Paint", "fileName", currObj.getPropertyValue ("fileName"));
					ende.setInitFlagOnUndo(true);
					Builder.mainDialog.getUndo().postEdit (ende);
					currObj.removeProperty ("fileName");
					currObj.setInitFlag (false);
					Builder.mainDialog.setProjectDirty();
					currObj.getParentComponent().redraw = true;
					Builder.mainDialog.getCanvas().render();
				}
			}
			else
			{
				// The undo snapshot is posted before the reset, which leaves the line as a flat
				// black segment with no outline, rotation, flips, shadow or stitch style.
				Undo_ModifyEdit undo = new Undo_ModifyEdit (currObj);
				Builder.mainDialog.getUndo().postEdit (undo);
				currObj.setRotation(0);
				currObj.removeProperty ("shadow");
				currObj.removeProperty ("rotation");
				currObj.removeProperty ("mirror");
				currObj.removeProperty ("flip");
				currObj.setPropertyValueInt ("fillColor", 0xFF000000);
				currObj.setPropertyValueInt ("outlineThickness", 0);
				currObj.removeProperty ("Stitching");
				currObj.removeProperty ("StitchLength");
				currObj.removeProperty ("ZigZag");
				currObj.removeProperty ("ZigZagWidth");
				currObj.setPropertyValue ("svgPathData", " M 0.0 0.0 L 300.0 0.0");  // Flat line
			}
			}
			currObj = currObjs.get(0);
		}
		else if (src == removeObjBtn)
		{
			commander.deleteSelectedObject();
		}
		else if (ac.equals(flipHorizBtn.getActionCommand()))
		{
			// Flips match on the action command rather than the source; the undo stores the value
			// from before the toggle.
			Undo_PropertyEdit undo = new Undo_PropertyEdit (currObj, "Horizontal Flip", "mirror", currObj.getPropertyValueBoolean("mirror"));
			Builder.mainDialog.getUndo().postEdit (undo);
			currObj.setPropertyValueBoolean ("mirror", ! currObj.getPropertyValueBoolean("mirror"));
		}
		else if (ac.equals(flipVertBtn.getActionCommand()))
		{
			Undo_PropertyEdit undo = new Undo_PropertyEdit (currObj, "Vertical Flip", "flip", currObj.getPropertyValueBoolean("flip"));
			Builder.mainDialog.getUndo().postEdit (undo);
			currObj.setPropertyValueBoolean ("flip", ! currObj.getPropertyValueBoolean("flip"));
		}
		else if (src == rotateLeftBtn)
		{
			// Rotation stays within -180..180: from -135 a left turn gives -225, wrapped to 135;
			// from 135 a right turn gives 225, wrapped to -135. The undo records the slider value
			// before the turn.
			int rot = rotationSlider.getValue();
			Builder.mainDialog.getUndo().postEdit (new Undo_Rotation(currObj, rot));
			rot -= 90;
			if (rot < -180)
				rot += 360;
			currObj.setRotation (rot);
			// Reloads the slider and field from the rotated object; this also replaces the
			// selection with this single object.
			setEditObject(currObj);
		}
		else if (src == rotateRightBtn)
		{
			int rot = rotationSlider.getValue();
			Builder.mainDialog.getUndo().postEdit (new Undo_Rotation(currObj, rot));
			rot += 90;
			if (rot > 180)
				rot -= 360;
			currObj.setRotation (rot);
			setEditObject(currObj);
		}
		// Every branch ends here, including ones that only open a dialog or menu, so the project
		// is marked dirty and the canvas re-rendered on each action.
		Builder.mainDialog.setProjectDirty();
		if (currObj != null)
			currObj.getParentComponent().redraw = true;
		Builder.mainDialog.getCanvas().render();
	}

	/**
	 * A page change clears the selection, disabling every object-dependent control.
	 */
	@Override
	public void setCurrentPage (ProjectComponent c)
	{
		setSelectedObject(null);
	}

	/**
	 * Empty default; subclasses override it to rebuild the style popup for the current selection.
	 */
	public void setStyleMenu()
	{
	}
	
	/**
	 * Needs a non-null currObj. Listeners are detached while the controls are set from the object,
	 * so these updates do not feed back into actionPerformed or the thickness handlers, and are
	 * re-attached afterwards.
	 */
	protected void setLineControls ()
	{
		lineStyles.removeActionListener(this);
		ChangeListener[] listeners = lineThicknessSlider.getChangeListeners();
		for (ChangeListener lsn : listeners)
			lineThicknessSlider.removeChangeListener(lsn);
		int thickness = currObj.getPropertyValueInt("outlineThickness");
		// An outline thickness of 0, as left by clearBtn, shows as 1 on the slider.
		lineThicknessSlider.setValue(thickness == 0 ? 1 : thickness);
		if (currObj.getPropertyValueBoolean("Stitching"))
		{
			if (currObj.getPropertyValueInt("StitchLength") == 16)
				lineStyles.setSelectedIndex(2);
			else
				lineStyles.setSelectedIndex(1);
		}
		else if (currObj.getPropertyValueBoolean("ZigZag"))
		{
			if (currObj.getPropertyValueInt("ZigZagWidth") == 11)
				lineStyles.setSelectedIndex(4);
			else
				lineStyles.setSelectedIndex(3);
		}
		else
			lineStyles.setSelectedIndex(0);
		lineStyles.addActionListener(this);
		for (ChangeListener lsn : listeners)
			lineThicknessSlider.addChangeListener(lsn);
	}

	/**
	 * Name-based version of the brushes menu for the style popup; it does nothing when the first
	 * object has no paint editor, and ignores names it does not know.
	 */
	protected void handleToolShape (String toolName)
	{
		PaintComponent pc = null;
		if (currObjs != null)
			currObj = currObjs.get(0);
		if (currObj != null && currObj instanceof PaintObject)
			pc = ((PaintObject)currObj).getPaintEditor();
		if (pc == null)
			return;
		if (toolName.contentEquals("Circle"))
		{
			toolShape = PaintComponent.Tool.CIRCLE;
			pc.setToolShape(toolShape);
		} 
		else if (toolName.contentEquals("Half Circle"))
		{
			toolShape = PaintComponent.Tool.HALFCIRCLE;
			pc.setToolShape(toolShape);
		} 
		else if (toolName.contentEquals("Square"))
		{
			toolShape = PaintComponent.Tool.SQUARE;
			pc.setToolShape(toolShape);
		} 
		else if (toolName.contentEquals("Star"))
		{
			toolShape = PaintComponent.Tool.STAR;
			pc.setToolShape(toolShape);
		} 
		else if (toolName.contentEquals("Line"))
		{
			toolShape = PaintComponent.Tool.LINE;
			pc.setToolShape(toolShape);
		} 
	}
}
