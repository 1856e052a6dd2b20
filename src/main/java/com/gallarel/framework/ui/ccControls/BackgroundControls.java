/*
 * Supplies a side panel that edits the background of the page shown on the canvas. It can pick a
 * new background through a dialog, copy it to sibling pages, set image opacity, flip, recolor and
 * apply effects. Subclasses build the widgets in jbInit, which the constructor calls after
 * resource injection, so the injected colors and font are already set. setCurrentPage must be
 * called whenever the shown page changes, because it loads the stored opacity and enables each
 * control for what that page allows. Recolor and effect requests post an undo entry, then hand the
 * image work to RecolorTask or EffectTask, which run under a WaitProgressDlg.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.dlog.BackgroundEffectDlg;
import com.gallarel.dlog.BackgroundsDialog;
import com.gallarel.dlog.ImageRecolorDlg;
import com.gallarel.dlog.WaitProgressDlg;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.BackgroundAction;
import com.gallarel.ui.actions.BackgroundColorAction;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class BackgroundControls extends JPanel implements
		BackgroundEditInterface, ActionListener, FocusListener {
	protected JButton colorButton = new JButton();
	protected JButton textureBtn = new JButton();
	protected JButton paperBtn = new JButton();
	protected JButton quickMixBtn = new JButton();
	protected JButton storeBtn = new JButton();
	protected JButton pictureBtn = new JButton();
	/**
	 * toAllBtn and opacitySlider are not created here, so jbInit must assign them before
	 * setCurrentPage or setOpacity run; both methods dereference them.
	 */
	protected AbstractButton toAllBtn;
	protected JLabel opacityLbl = new JLabel();
	protected JSlider opacitySlider;
	protected JFormattedTextField opacityFld = new JFormattedTextField(
			NumberFormat.getIntegerInstance());
	protected JButton flipHorizBtn = new JButton();
	protected JButton flipVertBtn = new JButton();
	protected JButton colorizeBtn = new JButton();
	protected JButton effectBtn = new JButton();
	protected JButton removeBtn = new JButton();
	/**
	 * Raised only while setCurrentPage copies the stored opacity into the slider and field,
	 * marking that load apart from a user edit.
	 */
	protected boolean inProcess = false;
	/**
	 * Assigned by the Colorize and Choose Effect branches; RecolorTask and EffectTask read it from
	 * their owner to report progress, so it must be set before either task runs.
	 */
	WaitProgressDlg progressDlg;

	@InjectedResource(key = "CCBackground.panelTextColor")
	protected Color panelTextColor;
	@InjectedResource(key = "CCBackground.labelFont")
	protected Font labelFont;
	@InjectedResource(key = "controlPanel.fieldColor")
	protected Color panelFieldColor;
	@InjectedResource(key = "controlPanel.fieldBorder")
	protected Color panelFieldBorder;

	static Logger log = Logger.getLogger(BackgroundControls.class);

	public BackgroundControls() {
		// Injection runs first so jbInit can use the injected panel colors and label font; a
		// failure inside jbInit is handed to ErrorHandler and leaves the panel only partly built.
		ResourceInjector.get().inject(true, this);
		try {
			jbInit();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	protected abstract void jbInit();

	public void bkgndBtn_actionPerformed(ActionEvent ev, String dialogType) {
		BackgroundsDialog dlg;
		dlg = new BackgroundsDialog(Builder.mainDialog.getFrame(), dialogType,
				ev.getActionCommand());
		dlg.setVisible(true);
		// Either outcome applies the selection, with the addAsPhoto flag passed through to
		// BackgroundAction; the dialog is disposed whether or not anything was chosen.
		if (dlg.succeeded() || dlg.addAsPhoto()) {
			BackgroundAction aBackgroundAction = (BackgroundAction) ActionFactory
					.getAction(BackgroundAction.class);
			aBackgroundAction.setBackground(dlg.getSelectedBackground(), dlg
					.addAsPhoto(), null);
		}
		dlg.dispose();
	}

	/**
	 * After a yes/no confirmation, applies the current page's background to every unlocked sibling
	 * under the same parent; when the current page has no background, the siblings' backgrounds
	 * are removed instead. cur must have a parent and a grandparent, since both are dereferenced.
	 */
	public void toAllBtn_actionPerformed(ActionEvent e) {
		int response = JOptionPane.showConfirmDialog(
				Builder.mainDialog.getFrame(), Res.get("BackgroundToAll"), Res
						.get("BackgroundToAllTitle"),
				JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
			BackgroundObject currentBackground = cur.getBackgroundObject();

			// check wether component has parent, and if it has background - set
			// values to it.
			ProjectComponent parent = cur.getParent();
			ProjectComponent siblingsParent = parent.getParent();
			// siblingsParent - parent for all siblings
			BackgroundObject bkgObj = siblingsParent
					.getBackgroundObject();
			// The grandparent's own background follows the same rule as the siblings: it is
			// deleted when the current page has none, otherwise overwritten in place with the
			// current page's properties.
			if (bkgObj != null) {
				if (currentBackground == null) {
					// remove from object
					int index = siblingsParent.getPageObjects().indexOf(bkgObj);
					siblingsParent.removePageObject(index);
				} else {
					currentBackground.copyPropertiesTo(bkgObj);
				}
			}

			Iterator i = parent.getSubComponents().iterator();
			while (i.hasNext()) {
				ProjectComponent anObject = (ProjectComponent) i.next();
				// presence of background object means that we should
				// do something with background object
				// this code is written in such manner to allow edit
				// background only if it's editable and slide doesn't have
				// background object
				// otherwise deleting old object can mean deleting locked
				// object

				// to include only such slides in process
				if (anObject.isLocked() || anObject == cur)
					continue;
				// Locked siblings and the current page itself were skipped just above, so only
				// editable pages change here.
				if (currentBackground == null) {
					BackgroundObject aBackground = anObject
							.getBackgroundObject();
					if (aBackground != null) {
						int index = anObject.getPageObjects().indexOf(aBackground);
						anObject.removePageObject(index);
						// remove an object
					}
				} else {
					BackgroundObject newObject = anObject
							.getBackgroundObject();
					// A sibling without a background gets a new BackgroundObject attached before
					// the copy.
					if (newObject == null) {
						newObject = new BackgroundObject(anObject);
						anObject.addPageObject(newObject);
					}
					// clear old background file
					newObject.removeProperty("fillColor");
					newObject.removeProperty("fileName");
					newObject.removeProperty("originalFile");
					newObject.removeProperty("hiresFileName");
					newObject.removeProperty("imageopacity");
					newObject.removeProperty("tileBackground");
					// The six properties removed above are cleared first so the sibling's old fill
					// color, image files, opacity and tiling do not remain wherever the copy does
					// not set them, for example an old image under a copied plain color.
					currentBackground.copyPropertiesTo(newObject);
				}
			}
			// Both the slide list and the open frames are repainted because many pages may have
			// changed.
			Builder.mainDialog.getPageTable().repaintAllSlides();
			Builder.mainDialog.getDesktopPane().repaintAllFrames();
			Builder.mainDialog.setProjectDirty();
		}
	}

	public void setCurrentPage(ProjectComponent currentPage) {
		boolean effects = true;
		boolean page = true;
		boolean backgroundImage = false;
		// A missing or locked page disables every control.
		if (currentPage == null || currentPage != null && currentPage.isLocked())
			effects = false;
		if (currentPage != null) {
			// page stays true when currentPage is null; a component that is not a Page disables
			// all controls just as a locked one does.
			page = currentPage instanceof Page;
			BackgroundObject bkgObject = currentPage
					.getBackgroundObject();
			if (bkgObject != null) {
				float opacity = (float) bkgObject
						.getPropertyValueDouble("imageopacity");
				String opacityStr = bkgObject
						.getPropertyValue("imageopacity");
				// When the imageopacity property is absent the slider shows 100; otherwise the
				// stored fraction is scaled, so 0.5 becomes 50, with the int cast dropping any
				// fraction of a percent.
				if (opacityStr == null)
					opacity = 1;
				inProcess = true;
				opacitySlider.setValue((int) (opacity * 100));
				// The field copies the slider's value rather than the computed number, so it shows
				// whatever the slider accepted within its range.
				opacityFld.setText(String.valueOf(opacitySlider.getValue()));
				inProcess = false;
				String fileName = bkgObject
						.getPropertyValue("fileName");
				// An empty fileName counts as no image.
				if (fileName != null && fileName.length() > 0)
					backgroundImage = true;
			}
		}
		colorButton.setEnabled(effects && page);
		textureBtn.setEnabled(effects && page);
		quickMixBtn.setEnabled(effects && page);
		paperBtn.setEnabled(effects && page);
		pictureBtn.setEnabled(effects && page);
		toAllBtn.setEnabled(effects && page);
		opacitySlider.setEnabled(effects && page);
		opacityFld.setEnabled(opacitySlider.isEnabled());
		// Flip, colorize and effect also need a background image file; the other controls only
		// need an unlocked Page.
		flipHorizBtn.setEnabled(effects && page && backgroundImage);
		flipVertBtn.setEnabled(effects && page && backgroundImage);
		colorizeBtn.setEnabled(effects && page && backgroundImage);
		effectBtn.setEnabled(effects && page && backgroundImage);
		removeBtn.setEnabled(effects && page);
	}

	// set the opacity slider to the given value.
	public void setOpacity(int value) {
		opacitySlider.setValue(value);
	}

	private void applyOpacityField() {
		Number newValue = (Number) opacityFld.getValue();
		// Comparing against the slider avoids a setValue call when the typed value is unchanged.
		if (opacitySlider.getValue() != newValue.intValue()) {
			setOpacity(newValue.intValue());
		}
	}

	/**
	 * Listeners
	 */

	// When field in TextField gets focused - make all text in it selected.
	public void focusGained(final FocusEvent event) {
		// The selection is deferred to a later turn of the event queue, so it runs after the
		// field's own focus handling, which could otherwise replace it.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				((JFormattedTextField) event.getSource()).selectAll();
			}
		});
	}

	public void focusLost(FocusEvent event) {
		// The cast means this listener must only be attached to formatted text fields.
		JFormattedTextField field = (JFormattedTextField) event.getSource();
		try {
			// commitEdit parses the typed text into the field value; on a parse failure the old
			// value and the slider are left unchanged.
			field.commitEdit();
			log.debug("Opacity field focus lost");
			applyOpacityField();
		} catch (ParseException e) {
			// cannot parse the number
		}
		log.debug("Main frame requesting focus.");
		// Focus returns to the main frame whether or not the text parsed.
		Builder.mainDialog.getFrame().requestFocus();

	}

	public void actionPerformed(ActionEvent e) {
		// Opacity and flip controls are matched by source object; colorize and effect are matched
		// by action command, so any component carrying those commands triggers them.
		if (e.getSource() == opacityFld) {
			applyOpacityField();
		} else if (e.getSource() == flipHorizBtn) {
			ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
			BackgroundObject currentBackground = cur.getBackgroundObject();
			// The old mirror value goes into the undo entry before it is toggled, so undo restores
			// it. A background must exist here; setCurrentPage enables the flip buttons only when
			// the page's background has an image file.
			boolean mirror = currentBackground.getPropertyValueBoolean("mirror");
			Undo_PropertyEdit undoAction = new Undo_PropertyEdit(currentBackground,
					"Horizontal Flip", "mirror", mirror);
			Builder.mainDialog.getUndo().postEdit(undoAction);
			currentBackground.setPropertyValueBoolean("mirror", !mirror);
			// redraw marks the page for repainting by the following render call.
			cur.redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		} else if (e.getSource() == flipVertBtn) {
			ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
			BackgroundObject currentBackground = cur.getBackgroundObject();
			boolean vertFlip = currentBackground.getPropertyValueBoolean("flip");
			Undo_PropertyEdit undoAction = new Undo_PropertyEdit(currentBackground,
					"Vertical Flip", "flip", vertFlip);
			Builder.mainDialog.getUndo().postEdit(undoAction);
			currentBackground.setPropertyValueBoolean("flip", !vertFlip);
			cur.redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		} else if ("Colorize".equals(e.getActionCommand())) {
			ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
			BackgroundObject bkObject = cur.getBackgroundObject();
			if (bkObject != null) {
				String fileName = bkObject.getPropertyValue("fileName");
				// With no image file, Colorize falls back to setting the background color.
				if (fileName == null || fileName.length() == 0) { // no picture
					// set the background color instead
					BackgroundColorAction aBackGColAction = (BackgroundColorAction) ActionFactory
							.getAction(BackgroundColorAction.class);
					aBackGColAction.doAction();
				} else {
					// The task and previousColor capture Colorization before the dialog can change
					// it, so both the task's failure path and the undo entry restore the old
					// value.
					RecolorTask task = new RecolorTask(this, bkObject.getPropertyValue("Colorization"));
					int previousColor = bkObject.getPropertyValueInt("Colorization");
					/* call the dialog to recolor the image */
					ImageRecolorDlg dlg = new ImageRecolorDlg(Builder.mainDialog
							.getFrame(), bkObject);
					dlg.setLocationRelativeTo(Builder.mainDialog.getCanvas());
					dlg.setVisible(true);
					if (dlg.success) {
						Color c = dlg.getChosenColor();
						Undo_PropertyEdit undoAction = new Undo_PropertyEdit(
								bkObject, "Recolor", "fileName", bkObject
										.getPropertyValue("fileName"));
						// Undo records both image file names as well as the color, because the
						// task saves a new print image.
						undoAction.addElement("hiresFileName", bkObject
								.getPropertyValue("hiresFileName"));
						undoAction.addElement("Colorization", previousColor);
						Builder.mainDialog.getUndo().postEdit(undoAction);
						// The new color is stored before the progress dialog starts, because
						// RecolorTask reads Colorization from the shown page's background.
						bkObject.setPropertyValueInt("Colorization", c.getRGB());
						progressDlg = new WaitProgressDlg(Builder.mainDialog
								.getFrame(), "Applying Color", task);
						progressDlg.centerScreen();
					}
					dlg.dispose();
				}
			}
		} else if ("Choose Effect".equals(e.getActionCommand())) {
			ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
			BackgroundObject bkObject = cur.getBackgroundObject();
			if (bkObject != null) {
				String fileName = bkObject.getPropertyValue("fileName");
				// Unlike Colorize, an empty fileName passes this check; the effect also needs the
				// image already loaded.
				if (fileName != null) { // picture exists
					if (bkObject.image != null) {
						MainDialog main = Builder.mainDialog;
						BackgroundEffectDlg dlg = new BackgroundEffectDlg(main
								.getFrame(), bkObject);
						dlg.setLocationRelativeTo(main.getFrame());
						dlg.setVisible(true);
						int effect = dlg.getEffect();
						// A negative effect means the dialog closed without a choice.
						if (effect >= 0) {
							int variation = dlg.getVariation();
							EffectTask task = new EffectTask(this, bkObject, effect,
									variation);
							// The old file names are posted to undo before EffectTask saves the
							// processed print image.
							Undo_PropertyEdit undoAction = new Undo_PropertyEdit(
									bkObject, "Effect", "fileName", bkObject
											.getPropertyValue("fileName"));
							undoAction.addElement("hiresFileName", bkObject
									.getPropertyValue("hiresFileName"));
							main.getUndo().postEdit(undoAction);
							progressDlg = new WaitProgressDlg(main.getFrame(),
									"Applying Effect", task);
							progressDlg.centerScreen();
						}
						dlg.dispose();
					}
				}
			}
		}
	}

	public class TabKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			// Tab sends focus back to the main frame instead of moving to the next control.
			if (e.getKeyCode() == KeyEvent.VK_TAB) {
				BackgroundControls.log.debug("Tab key pressed");
				Builder.mainDialog.getFrame().requestFocus();
			}
		}
	}

}
