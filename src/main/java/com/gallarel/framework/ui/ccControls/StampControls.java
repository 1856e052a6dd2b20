/*
 * Abstract Swing panel that turns button, slider and field events into edits on the selected stamp
 * images, with subclasses building the layout in jbInit. setSelectedObjects flattens the selection
 * into currObjs, pulling stamps out of groups, and enables each control by lock state and
 * selection count. setEditObjects then loads the first stamp's rotation and opacity into the
 * sliders and fields. actionPerformed points currObj at the first stamp, dispatches on the event
 * source, posts undo edits to the main dialog's undo manager, and most branches end by marking the
 * project dirty, flagging the parent component for redraw and rendering the canvas.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.dlog.CropObjectDialog;
import com.gallarel.dlog.MMColorChooser;
import com.gallarel.dlog.ShadowPropertiesDialog;
import com.gallarel.dlog.StampMarkerDlg;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.model.GroupObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.StampObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_ObjectsProperty;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The panel is its own action and focus listener, so the event source alone decides which branch
 * of actionPerformed or focusLost runs.
 */
public abstract class StampControls
	extends JPanel
		implements StampEditInterface, ActionListener, FocusListener
{
	protected JButton addImgBtn = new JButton();
	protected JButton addSplatBtn = new JButton();
	protected JButton shadowBtn = new JButton();
	protected JButton cropBtn = new JButton();
	protected JButton blackObjBtn = new JButton();
	protected JButton whiteObjBtn = new JButton();
	protected JButton fillColorBtn = new JButton();
	protected JButton matchColorBtn = new JButton();
	protected JButton markerBtn = new JButton();
	protected JButton flipHorizBtn = new JButton();
	protected JButton flipVertBtn = new JButton();
	protected JButton rotateLeftBtn = new JButton();
	protected JButton rotateRightBtn = new JButton();
	protected JSlider rotationSlider = new JSlider();
	protected JSlider opacitySlider = new JSlider();
	protected JButton editBtn = new JButton();
	protected JButton resetImgBtn = new JButton();
	protected JButton removeImgBtn = new JButton();

	/**
	 * The stamp an action works on; actionPerformed resets it to the first entry of currObjs, and
	 * the multi-stamp loops leave it on the last stamp they visit.
	 */
	protected StampObject currObj;
	/**
	 * Every stamp in the selection, including those found inside groups; null when the selection
	 * yields none, and then most actions are disabled.
	 */
	protected List<PageObject> currObjs;

	/**
	 * Rebuilt each time the shadow dialog succeeds: the first stamp creates it and each later
	 * stamp is added, so one undo step covers the whole selection.
	 */
	private Undo_ObjectsEdit shadowUndo;
	protected JFormattedTextField rotationFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JFormattedTextField opacityFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	/**
	 * True only while setEditObjects writes slider and field values.
	 */
	protected boolean inProcess = false;

	@InjectedResource(key = "CCEmbellishEdit.panelTextColor")
	protected Color panelTextColor;
	@InjectedResource(key = "CCEmbellishEdit.labelFont")
	protected Font labelFont;
	@InjectedResource(key = "controlPanel.fieldColor")
	protected Color panelFieldColor;
	@InjectedResource(key = "controlPanel.fieldBorder")
	protected Color panelFieldBorder;

	public StampControls()
	{
		// Resources are injected before jbInit so the injected colors and font already hold values
		// when the layout is built.
		ResourceInjector.get().inject(true, new Object[] { this });
		try
		{
			// A layout failure is reported, not thrown, so the constructor still returns a panel.
			jbInit();
		}
		catch (Exception e)
		{
		   ErrorHandler.handleError(e);
		}
	}

	protected abstract void jbInit() throws Exception;

	/**
	 * Needs a committed non-null field value, since intValue is called on it directly; the slider
	 * is written only when it differs.
	 */
	private void syncRotationSlider()
	{
		Number value = (Number)rotationFld.getValue();
		if (rotationSlider.getValue() != value.intValue())
		{
			rotationSlider.setValue(value.intValue());
		}
	}
	private void syncOpacitySlider()
	{
		Number value = (Number)opacityFld.getValue();
		if (opacitySlider.getValue() != value.intValue())
		{
			opacitySlider.setValue(value.intValue());
		}
	}


	/**
	 * Shows the shadow dialog for currObj, then applies the result to every selected stamp, and
	 * optionally to the page or a wider scope.
	 */
	public void dropShadow()
	{
		if (currObj == null ||
			currObj.image == null)
			return;

		// Kept so the selection flag can be set again once the dialog has been shown.
		boolean wasSelected = currObj.isSelected();
		ShadowPropertiesDialog shadowDlg = null;

		getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		shadowDlg = new ShadowPropertiesDialog(Builder.mainDialog.getFrame(),currObj);
		shadowDlg.setType(5);
		// The dialog is prefilled only when the stamp already has an active shadow; otherwise it
		// keeps its own defaults.
		if (currObj.shadowObject != null && currObj.dropShadow)
		{
			shadowDlg.setShadowColor(currObj.shadowObject.getShadowColor());
			shadowDlg.setShadowOffset(currObj.shadowObject.getPointOffset());
			shadowDlg.setBlurRatio(currObj.shadowObject.getBlurRatio());
			shadowDlg.setShadowOpacity(currObj.shadowObject.getOpacity());
		}
		shadowDlg.setShadowEnabled(true);
		getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		shadowDlg.setVisible(true);
		if (wasSelected)
			currObj.setSelected(true);
		if (shadowDlg.success)
		{
			shadowUndo = null;
			// Each stamp is added to the same undo edit before it changes, so undo restores the
			// state read here.
			for (PageObject pgObj : currObjs)
			{
				currObj = (StampObject)pgObj;
			
				if (shadowUndo == null)
					shadowUndo = new Undo_ObjectsEdit(currObj,"Shadow");
				else
					shadowUndo.addElement(currObj);
			
				boolean origShadow = shadowDlg.getShadowEnabled();
				origShadow = currObj.dropShadow;
			
				if (shadowDlg.getShadowEnabled())
				{
					currObj.shadowObject.setShadowColor(shadowDlg.getShadowColor());
					currObj.shadowObject.setPointOffset(shadowDlg.getShadowOffset());
					currObj.shadowObject.setBlurRatio(shadowDlg.getBlurRatio());
					currObj.shadowObject.setOpacity(shadowDlg.getShadowOpacity());
					currObj.setDropShadow(true);
				}
				else
				{
					currObj.setDropShadow(false);
				}
					
				// Shadow size follows the stamp's current boundary, so it is recomputed after each
				// change.
				Rectangle boundary = currObj.getBoundary();
				currObj.setShadowWidthHeight(boundary.width, boundary.height);
			}
			
			if (shadowUndo != null)
				Builder.mainDialog.getUndo().postEdit(shadowUndo);

			// Uses the parent of the last stamp in the loop.
			currObj.getParentComponent().redraw = true;
			(Builder.mainDialog.getCanvas()).render();
			
			// Page scope uses the stamp's parent component; all scope climbs one level further to
			// that component's parent.
			if (shadowDlg.getApplyToPage() || shadowDlg.getApplyToAll())
			{
				ProjectComponent apply_component = currObj.getParentComponent();
				if (shadowDlg.getApplyToAll()) // does a larger scope
					apply_component = apply_component.getParent();
				AppCommander commander = Builder.mainDialog.getCommander();
				commander.applyShadowToAll(StampObject.class,
					apply_component,
					shadowDlg.getShadowColor(),
					shadowDlg.getShadowOffset(),
					shadowDlg.getShadowEnabled(),
					shadowDlg.getBlurRatio(),
					shadowDlg.getShadowOpacity());
				// Only the widest scope touches other pages, so only then are the slide list and
				// frames repainted.
				if (shadowDlg.getApplyToAll())
				{
					Builder.mainDialog.getPageTable().repaintAllSlides();
					Builder.mainDialog.getDesktopPane().repaintAllFrames();
				}
			}
			Builder.mainDialog.setProjectDirty();
		}
		// Reached whether the dialog succeeded or not.
		shadowDlg.dispose();
	}

	/**
	 * A null argument becomes a one-element list holding null, which matches neither type test
	 * below, so it clears the selection and disables the edit controls.
	 */
	public boolean setSelectedObject(PageObject pObj)
	{
		List<PageObject> list = new ArrayList<PageObject>();
		list.add(pObj);

		return setSelectedObjects(list);
	}		
	public boolean setSelectedObjects(List<PageObject> objs)
	{
		boolean locked;

		// With no current rendering the page counts as locked, which disables even the add
		// buttons.
		locked = true; // assume it is locked
		if (Builder.mainDialog.getCanvas().getCurrentRendering() != null)
			locked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();

		List<PageObject> stampObjs = new ArrayList<PageObject>();
		boolean multi = false;

		if (objs != null)
		{
			for (PageObject pgObj : objs)
			{
				// A group sets multi even if it holds just one stamp, so single-object tools stay
				// off for grouped stamps.
				if (pgObj instanceof StampObject)
					stampObjs.add(pgObj);
				else if (pgObj instanceof GroupObject)
				{
					ArrayList<PageObject> lst = new ArrayList<PageObject>();
					((GroupObject)pgObj).getObjectsOfType(StampObject.class,lst);
					stampObjs.addAll(lst);
					multi = true;
					lst.clear();
				}
			}
		}

		boolean enable = stampObjs.size() > 0 && !locked;
		
		if (stampObjs.size() > 0)
		{
			currObjs = stampObjs;
		}
		else
		{
			currObjs = null;
		}
		if (!multi && stampObjs.size() > 1)
		{
			// more than one stamp selected
			multi = true;
		}
		// Adding stamps depends only on the lock, not on what is selected.
		addImgBtn.setEnabled(!locked);
		addSplatBtn.setEnabled(!locked);
		shadowBtn.setEnabled(enable);
		// Crop, marker, rotate, flip, edit, reset and remove act on currObj alone, so they need
		// exactly one directly selected stamp; shadow, fill and opacity loop over all.
		cropBtn.setEnabled(enable && !multi);
		blackObjBtn.setEnabled(enable);
		whiteObjBtn.setEnabled(enable);
		fillColorBtn.setEnabled(enable);
		matchColorBtn.setEnabled(enable);
		markerBtn.setEnabled(enable && !multi);
		rotateLeftBtn.setEnabled(enable && !multi);
		rotateRightBtn.setEnabled(enable && !multi);
		flipHorizBtn.setEnabled(enable && !multi);
		flipVertBtn.setEnabled(enable && !multi);
		rotationFld.setEnabled(enable && !multi);
		rotationSlider.setEnabled(enable && !multi);
		opacityFld.setEnabled(enable);
		opacitySlider.setEnabled(enable);
		editBtn.setEnabled(enable && !multi);
		resetImgBtn.setEnabled(enable && !multi);
		removeImgBtn.setEnabled(enable && !multi);

		return enable;
	}
	public void setEditObject(PageObject pObj)
	{
		List<PageObject> list = new ArrayList<PageObject>();
		list.add(pObj);

		setEditObjects(list);
	}		
	public void setEditObjects(List<PageObject> pObjs)
	{
		int val;
		float flt;

		// Stops when setSelectedObjects enables nothing, so currObjs is non-null and non-empty
		// below.
		if (!setSelectedObjects(pObjs))
			return;
		inProcess = true; // prevent auto-update of slider fields

		// With several stamps the controls show the first one's values.
		PageObject stampObj = currObjs.get(0);
		val = stampObj.getPropertyValueInt("rotation");
		rotationSlider.setValue(val);
		rotationFld.setValue(new Integer(val));
		// Opacity is stored as a fraction: 0.45 shows as 45, a missing property counts as 1 and
		// shows 100, and a negative value also shows 100.
		flt = (float)(stampObj.getPropertyValueDouble("imageopacity"));
		if (stampObj.getPropertyValue("imageopacity")== null)
			flt = 1;
		if (flt >= 0)
			opacitySlider.setValue((int)(flt *100));
		else
			opacitySlider.setValue(100);
		opacityFld.setValue(new Integer(opacitySlider.getValue()));		
		inProcess = false;
	}
	
	public void focusLost(FocusEvent e)
	{
		// Any field other than rotationFld is treated as the opacity field.
		JFormattedTextField tf = (JFormattedTextField)e.getSource();
		try
		{
			tf.commitEdit();
			if (tf == rotationFld)
				syncRotationSlider();
			else 
				syncOpacitySlider();
		}
		catch (ParseException ex)
		{
		}
		
		// this forces any fixed swing controls to lose focus
		Component cmp = e.getOppositeComponent();
		// Focus goes to the frame unless it is moving to another formatted field.
		if (cmp != null && 
			!(cmp instanceof JFormattedTextField))
			Builder.mainDialog.getFrame().requestFocus();
	}
	public void focusGained(FocusEvent e)
	{
		// selectAll is queued with invokeLater so it runs after the focus events now being
		// handled.
		Runnable doAssist = new Runnable()
		{
			@Override
			public final void run()
			{
				 ((JFormattedTextField)e.getSource()).selectAll();
			}
		};

		SwingUtilities.invokeLater(doAssist);

	}

	/**
	 * A Tab keypress moves focus to the main frame instead of the next control.
	 */
	public class TabKeyHandler extends KeyAdapter
	{
		public void keyPressed(KeyEvent evt)
		{
			if (evt.getKeyCode() == KeyEvent.VK_TAB)
			{
				// bounce focus away
				Builder.mainDialog.getFrame().requestFocus();
			}
		}
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String command = ev.getActionCommand();
		Object src = ev.getSource();
		AppCommander commander = Builder.mainDialog.getCommander();
		String val;
		int ival;
		
		// Every action starts from the first selected stamp, whatever an earlier loop left in
		// currObj.
		if (currObjs != null)
			currObj = (StampObject)currObjs.get(0);
		
		// Enter in a field syncs its slider and returns without the redraw at the end.
		if (src == rotationFld)
		{		
			syncRotationSlider();
			return;
		}
		if (src == opacityFld)
		{
			syncOpacitySlider();
			return;
		}
		if (src == addImgBtn)
		{
			((AddStampAction)ActionFactory.getAction(AddStampAction.class)).doAction();
			return;
		}
		else if (src == addSplatBtn)
		{
			((AddStampAction)ActionFactory.getAction(AddStampAction.class)).addSplatterStamp();
			return;
		}
		else if (src == fillColorBtn || src == matchColorBtn)
		{
			int lastColor = currObj.getPropertyValueInt("fillColor");
			int dv = 0;
			Color CL = new Color(lastColor);
			Color newColor = CL;
			MMColorChooser cc;
			
			// The match button opens the chooser on its picker panel; the fill button uses the
			// default panel.
			if (src == matchColorBtn)
				dv = 1;
			boolean wasSelected = currObj.isSelected();
			
			cc = new MMColorChooser(Builder.mainDialog.getFrame(),Res.get("FillColorTitle"), newColor, null);
			cc.SetCustomAlphaSupport(true);
			if (wasSelected)
				currObj.setSelected(true);
			if (dv != 0)
				cc.selectColorPickerPanel(cc);
			cc.setVisible(true);
			
			if (cc.getColor() != null)
				newColor = cc.getColor();
			// getRGB includes alpha, so a change only in transparency still counts as a change.
			if (newColor.getRGB() != CL.getRGB())
			{
				Undo_PropertyEdit undo = null;
				CompoundEdit undoAll = new CompoundEdit();
				int oldFillColor;
				
				for (PageObject pgObj : currObjs)
				{
					currObj = (StampObject)pgObj;
					
					oldFillColor = currObj.getPropertyValueInt("fillColor");
					undo = new Undo_PropertyEdit(currObj,"Fill Color","fillColor",oldFillColor);
					// Only the low 24 bits are stored, dropping alpha: 0x80FF0000 is saved as
					// 0xFF0000.
					currObj.setPropertyValueInt("fillColor",(newColor.getRGB() & 16777215));
					currObj.setInitFlag(false);
					// A translucent choice is kept as the stamp's image opacity of 0.1 instead,
					// and the old opacity is added to the same undo edit.
					if (newColor.getTransparency() == Color.TRANSLUCENT) // some alpha
					{
						undo.addElement("imageopacity",currObj.getPropertyValue("imageopacity"));
						currObj.setPropertyValueDouble("imageopacity",0.1f);
					}
					else if (oldFillColor == 16777215) // we are restoring (image to default fill) 
					{
						if (currObj.getPropertyValueDouble("imageopacity") == 0.1f)
						{
							undo.addElement("imageopacity",currObj.getPropertyValue("imageopacity"));
							currObj.setPropertyValueDouble("imageopacity",1.0f);
						}
					}
					// Each stamp's edit joins one CompoundEdit, so a single undo reverts the whole
					// selection.
					undoAll.addEdit(undo);
				}
				undoAll.end();
				Builder.mainDialog.getUndo().postEdit(undoAll);
				
				Builder.mainDialog.setProjectDirty();
				(currObj.getParentComponent()).redraw = true;
				
				// The selection is applied again after the property changes.
				Builder.mainDialog.getAlbumEditPanel().selectPageObjects(currObjs);
				Builder.mainDialog.getCanvas().render();
			}
			return;
		}
		else if (src == blackObjBtn || src == whiteObjBtn)
		{
			Undo_ObjectsProperty fillUndo = null;
			
			// Black is 0 and white is 0xFFFFFF, both without alpha bits.
			int newColor = (src == blackObjBtn) ? 0 : 16777215 ;
			
			for (PageObject pgObj : currObjs)
			{
				currObj = (StampObject)pgObj;
				
				int oldFillColor = currObj.getPropertyValueInt("fillColor");
				
				if (fillUndo == null)
					fillUndo = new Undo_ObjectsProperty(currObj,"Fill Color","fillColor",oldFillColor);
				else
					fillUndo.addElement(currObj,oldFillColor);
				currObj.setPropertyValueInt("fillColor",newColor);
				currObj.setInitFlag(false);
			}
			if (fillUndo != null)
				Builder.mainDialog.getUndo().postEdit(fillUndo);
			
			Builder.mainDialog.setProjectDirty();
			(currObj.getParentComponent()).redraw = true;
			Builder.mainDialog.getCanvas().render();
			return;
		}
		else if (src == shadowBtn)
		{
			dropShadow();
			return;
		}
		else if (src == editBtn)
		{
			commander.doEditStampObject(currObj);
			return;
		}
		else if (src == resetImgBtn)
		{
			// The modify edit is posted before any property changes.
			Undo_ModifyEdit undo = new Undo_ModifyEdit(currObj);
            Builder.mainDialog.getUndo().postEdit(undo);
            
            currObj.setRotation(0);
            currObj.adjustOpacity(100);
            currObj.removeProperty("mirror");
            currObj.removeProperty("flip");
            currObj.removeProperty("rotation");
            currObj.removeProperty("imageopacity");
            currObj.setPropertyValueInt("fillColor",0);
            currObj.setDropShadow(false);
            currObj.removeProperty("sides");
            currObj.removeProperty("cropShapeType");
            currObj.removeProperty("cropShapeName");
            currObj.setSubRect(null);

// now revert back to the original filename (if available)
            val = currObj.getPropertyValue("originalFile");
            if (val != null)
            {
            	File orig = new File(val);
            	if (orig.exists())
            	{
            		ProjectComponent comp = null;
            		comp = currObj.getParentComponent();
            		ProjectUtils utils = ProjectUtils.getCurrentProject(comp).projUtils;
            		File newFile = new File(FileUtils.generateFilename(utils.getProjectObjectFolder(),FileUtils.getExtension(val)));
            		FileUtils.copyFile(orig,newFile);
            		
            		val = newFile.getName();
            		
            		if (val != null)
            			currObj.setPropertyValue("fileName",val);

            	}
            }
 
            // Default size is the loaded image's pixel size times the landscape scale factor.
            ival = (int)(currObj.image.getWidth() * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
            int w = ival;
            ival = (int)(currObj.image.getHeight() * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
            int h = ival;
			val = currObj.getPropertyValue("fileName");
            String ext = FileUtils.getExtensionOnly(val);
            // For svg or svgz files the size comes from the file: a width of 144 with scale factor
            // 1 gives 300 times 144/72, which is 600.
            if (ext.toLowerCase().contentEquals("svg") || ext.toLowerCase().contentEquals("svgz"))
            {
            	ProjectComponent comp = null;
        		comp = currObj.getParentComponent();
        		ProjectUtils utils = ProjectUtils.getCurrentProject(comp).projUtils;
        		String objectFolder = utils.getProjectObjectFolder();
        		File stockFile = new File(objectFolder, val);
            	if (stockFile.exists())
            	{
            		try
            		{
            			Dimension dim = ImageToolKit.getImageSize(stockFile.getAbsolutePath());

	                    float temp = 300 * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
	                    w = Math.round(temp * ((float)dim.width / 72f));
	                    h = Math.round(temp * ((float)dim.height / 72f));
            		}
            		catch (Exception ex)
            		{
            		}
                }
            }

			// Centered across the canvas width and within a height of 600: w 400 on a 1000 canvas
			// gives x 300.
			currObj.setBoundary(new Rectangle((ProjectDefines.CanvasWidth - w) / 2,(600 - h) / 2,w,h));
            currObj.setBestFit();
            currObj.resetAnchors(currObj.getBoundary());
            currObj.setInitFlag(false);
            // Reloads the controls from the reset stamp; this branch then goes on to the shared
            // redraw at the end.
            setEditObject(currObj);
		}
		else if (src == rotateLeftBtn)
		{
			// Turns 90 degrees left and keeps the result in -180 to 180: -120 becomes -210, then
			// 150.
			ival = rotationSlider.getValue();
			ival = ival - 90;
			if (ival < -180)
				ival = ival + 360;
			// The undo edit records the slider value from before the turn.
			Builder.mainDialog.getUndo().postEdit(new Undo_Rotation(currObj,rotationSlider.getValue()));
			currObj.setRotation(ival);
			setEditObject(currObj);
		}
		else if (src == rotateRightBtn)
		{
			// Turns 90 degrees right with the same wrap: 120 becomes 210, then -150.
			ival = rotationSlider.getValue();
			ival = ival + 90;
			if (ival > 180)
				ival = ival - 360;
			Builder.mainDialog.getUndo().postEdit(new Undo_Rotation(currObj,rotationSlider.getValue()));
			currObj.setRotation(ival);
			setEditObject(currObj);
		}
		else if (src == removeImgBtn)
		{
			commander.deleteSelectedObject();
		}
		else if (command.equals(flipHorizBtn.getActionCommand()))
		{
			Undo_PropertyEdit undo = new Undo_PropertyEdit(currObj,"Horizontal Flip","mirror",currObj.getPropertyValueBoolean("mirror"));
			Builder.mainDialog.getUndo().postEdit(undo);

			currObj.setPropertyValueBoolean("mirror",!currObj.getPropertyValueBoolean("mirror"));
		}
		else if (command.equals(flipVertBtn.getActionCommand()))
		{
			Undo_PropertyEdit undo = new Undo_PropertyEdit(currObj,"Vertical Flip","flip",currObj.getPropertyValueBoolean("flip"));
			Builder.mainDialog.getUndo().postEdit(undo);
			
			currObj.setPropertyValueBoolean("flip",!currObj.getPropertyValueBoolean("flip"));
		}
		else if (src == markerBtn)
		{
			currObj.isSVG();
			StampMarkerDlg md = new StampMarkerDlg(Builder.mainDialog.getFrame(), currObj);
			md.setLocationRelativeTo(Builder.mainDialog.getFrame());
			md.setVisible(true);
			// The marked image is saved only when the dialog reports success.
			if (md.success)
			{
				md.saveStampImage();
				currObj.setInitFlag(false);
			}
			md.dispose();
		}
		else if (src == cropBtn)
		{
			// A cancelled crop returns without marking the project dirty; an accepted one falls
			// through to the shared redraw.
			if (!confirmCrop())
				return;
		}
		// Shared end for branches that did not return earlier.
		Builder.mainDialog.setProjectDirty();
		(currObj.getParentComponent()).redraw = true;
		Builder.mainDialog.getCanvas().render();
	}
	public void setCurrentPage(ProjectComponent comp)
	{
		// clear the edit panel, which resets the current context
		setSelectedObject(null);
	}
	/**
	 * Returns true only when the crop dialog is accepted; a missing image or any Throwable gives
	 * false, and the Throwable is reported.
	 */
	private boolean confirmCrop()
	{
		boolean success = false;
		CropObjectDialog cropDlg = null;	
		if (currObj == null ||
			currObj.image == null)
			return false;

		cropDlg = new CropObjectDialog(Builder.mainDialog.getFrame());
		try
		{
			if (currObj != null)
			{
				cropDlg.setImageObject(currObj);
				cropDlg.setVisible(true);
				if (cropDlg.accept)
				{
					success = true;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorHandler.handleError(t);
		}
		return success;
	}
}
