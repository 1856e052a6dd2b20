/*
 * A single shared DialogManager, reached through getInstance, serves as the DialogProvider whose
 * methods each construct one dialog from their arguments. It keeps no state between calls, so two
 * calls give two separate dialogs. Several methods declare a base type but build a subclass, such
 * as FindReplaceDialog as FindReplaceDlog or ImageFileDialog as ThumbnailChooser. That way callers
 * typed to the base class still get the header band and the extra result fields.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.AboutBox;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Project;
import com.gallarel.model.image.ImageEffects;

import java.awt.Color;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.batik.ext.awt.MultipleGradientPaint;

/**
 * Builds the editor's dialogs. Each call gives a new dialog set up for the arguments; the caller
 * shows it, reads its result and disposes of it.
 */
public class DialogManager implements DialogProvider {

	/**
	 * Created when the class initializes; getInstance returns this same object on every call.
	 */
	private static final DialogManager instance = new DialogManager();

	public static DialogManager getInstance() {
		return instance;
	}

	public AboutBox getAboutBox() {
		// The owner frame is taken from Builder.mainDialog rather than passed in, so mainDialog
		// must be set before this call.
		return new AboutBox(com.gallarel.framework.Builder.mainDialog.getFrame());
	}

	public AlbumPropertiesDialog getAlbumPropertiesDialog(Frame frame, String title, boolean modal) {
		return new AlbumPropertiesDialog(frame, title, modal);
	}

	public CalendarDialog getCalendarDialog(Frame frame, CalendarObject calendarObject) {
		return new CalendarDialog(frame, calendarObject);
	}

	public ChangeProjectSizeDlg getChangeProjectSizeDlg(Frame frame, Project project, Map<String, Object> map) {
		return new ChangeProjectSizeDlg(frame, project, map);
	}

	public MMColorChooser getColorChooserDialog(Frame frame, String title, Color color, MultipleGradientPaint gradient, String sampleText, boolean showGradient) {
		// Returns the plain MMColorChooser taking both colour and gradient, with showGradient
		// deciding whether the gradient is offered.
		return new MMColorChooser(frame, title, color, gradient, sampleText, showGradient);
	}

	public ColorChooserDialog createColorChooser(Frame frame, String title, Color color, String sampleText) {
		// Colour-only chooser built as a ColorChooserDialog, so callers get its tab-switching
		// methods and getSelectedPaint.
		return new ColorChooserDialog(frame, title, color, sampleText);
	}

	public ColorChooserDialog createGradientChooser(Frame frame, String title, MultipleGradientPaint gradient, String sampleText) {
		return new ColorChooserDialog(frame, title, gradient, sampleText);
	}

	public FindReplaceDlog getFindReplaceDialog(Frame frame) {
		// Built as FindReplaceDialog, which adds the header band and the cancelled field read
		// after it closes.
		return new FindReplaceDialog(frame);
	}

	public LinkEditorDialog getLinkEditorDialog(Frame frame, Project project, int linkType) {
		return new LinkEditorDialog(frame, project, linkType);
	}

	public MattePropertiesDialog getMattePropertiesDialog(JFrame frame, ImageObject imageObject) {
		return new MattePropertiesDialog(frame, imageObject);
	}

	public NewAlbumDialog getNewAlbumDialog(Frame frame, Map<String, Object> map) {
		return new NewAlbumDialog(frame, map);
	}

	public PhotoEffectsDialog getPhotoEffectsDialog(Frame frame, ImageObject imageObject, ImageEffects imageEffects) {
		return new PhotoEffectsDialog(frame, imageObject, imageEffects);
	}

	/**
	 * Declares Throwable, so callers must catch or pass on whatever building the wizard throws.
	 */
	public PrintWizardDialog getPrintWizardDialog(Frame frame) throws Throwable {
		return new PrintWizardDialog(frame);
	}

	public StyleDialog getStyleDialog(Frame frame, Project project) {
		return new StyleDialog(frame, project);
	}

	/**
	 * @param fileName the text file to edit
	 */
	public StyleDialog getStyleDialog(Frame frame, String fileName, Project project) {
		return new StyleDialog(frame, fileName, project);
	}

	public ThumbnailChooser getThumbnailChooserDialog(Frame frame, boolean onlySelectSingle) {
		// onlySelectSingle chooses the starting folder (imageDir when true, imgImportDir
		// otherwise) and turns multi-selection off in the chooser.
		return new ImageFileDialog(frame, onlySelectSingle);
	}

	public VideoRateDialog getVideoRateDialog(Frame frame, String title) {
		return new VideoRateDialog(frame, title);
	}
}
