/*
 * Loads a set of feature switches from a properties resource on the classpath into a single shared
 * map from switch name to Boolean. The first getInstance call builds it: the constructor reads the
 * resource, turns each value into a Boolean, and logs the result at debug level. Callers look
 * switches up through the overridden get, passing the string constants as keys. Any name missing
 * from the resource reads as false instead of null.
 */
package com.gallarel.framework.ui;

import com.gallarel.util.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FeatureMap extends HashMap<String, Boolean> {
	private static Logger logger = Logger.getLogger(FeatureMap.class);
	
	/**
	 * Stays null until the first getInstance call; after that every call returns this same object.
	 */
	private static FeatureMap instance;

	/**
	 * Each constant holds the key exactly as written in the properties resource. Lookups must pass
	 * the constant's value, not its field name.
	 */
	public final static String EDITTEXTONCANVAS = "EditTextOnCanvas";
	
	public final static String DISABLEFONTSCALING = "DisableFontScaling";

	public final static String ROTATEWITHMOUSE = "RotateWithMouse";

	public final static String ENABLECANVASZOOM = "EnableCanvasZoom";
	
	public final static String ENABLEFINDREPLACE = "EnableFindReplace";

	public final static String ENABLEOBJECTLOCKING = "EnableObjectLocking";	
	
	public final static String ENABLEMIRRORPAGE = "EnableMirrorPage";	
	
	public final static String DISABLEBLANKNEWPAGE = "DisableBlankNewPage";

	public final static String DISABLENEWPAGEFROMSCRATCH = "DisableNewPageFromScratch";

	public final static String PREVIEWTWOPAGESPREAD = "PreviewTwoPageSpread";
	
	public final static String ENABLEALLSIZEIMPORT = "EnableAllSizeImport";
	
	public final static String SUPPORTMULTISECTION = "SupportMultiSection";
	
	/**
	 * The field name and the key text differ here, as they also do for NOPREVIEWMESSAGE,
	 * DRAWTEMPLATEBOXESINPREVIEW, ALLOWCROPONIMAGEEXPORT, TEMPORARYUNTILSAVE and several others.
	 * The resource must use the string value.
	 */
	public final static String ENABLEINTERACTIVEOUTPUT = "EnableInteractiveDisc";

	public final static String ENABLEMOVIEOUTPUT = "EnableMovieOutput";
	
	public final static String ENABLEDVDOUTPUT = "EnableDVDOutput";

	public final static String ENABLEIPODOUTPUT = "EnableiPodOutput";

	public final static String ENABLEAACENCODING = "EnableAACEncoding";
	
	public final static String NOPREVIEWMESSAGE = "DisablePreviewMessage";
	
	public final static String CUSTOMCOLORPALETTE = "CustomColorPalette";
	
	public final static String CUSTOMGRADIENTPALETTE = "CustomGradientPalette";

	public final static String CROPBACKGROUNDONADD = "CropBackgroundOnAdd";
	
	public final static String ENABLECOVERPAGESUPPORT = "EnableCoverPageSupport";
	
	public final static String DRAWTEMPLATEBOXESINPREVIEW = "DrawPreviewTemplateBoxes";
	
	public final static String DISABLERICHTEXT = "DisableRichText";
	
	public final static String ENABLESTARBURN = "EnableStarBurn";
	
	public final static String ENABLESTANDARDSHAPES = "EnableStandardShapes";
	
	public final static String SEARCHIMAGEMETADATA = "SearchImageMetadata";
	
	public final static String COLORMATCHING = "ColorMatching";
	
	public final static String USEEFFECTSLIDER = "UseEffectSlider";
	
	public final static String TEXTTOSHAPE = "TextToShape";
	
	public final static String ENABLEPRINTSPANNING = "EnablePrintSpanning";
	
	public final static String DEFAULTFITTOWINDOW = "DefaultFitToWindow";
	
	public final static String NEEDSPRODUCTKEY = "NeedsProductKey";
	
	public final static String NOPRODUCTKEYTRIALMODE = "NoProductKeyTrialMode";
	
	public final static String DISABLESPINEFONTOPTIONS = "DisableSpineFontOptions";
	
	public final static String SUPPORTSTAMPOBJECT = "SupportStampObject";
	
	public final static String ALLOWBACKGROUNDTILING = "AllowBackgroundTiling";
	
	public final static String ADDBKGNDASSHAPEOPTION = "AddBkgndAsShape";
	
	public final static String SHOWONLINESTOREPOPUP = "ShowOnlineStorePopup";
	
	public final static String IGNOREQTINITERROR = "IgnoreQTInitError";
	
	public final static String LOADQT = "LoadQT";
	
	public final static String HIDERULERSIZEPREFS = "HideRulerSizePrefs";
	
	public final static String HIDEGRIDPREFS = "HideGridPrefs";
	
	public final static String ALLOWFLIPMIRRORINPRINT = "AllowFlipMirrorInPrint";
	
	public final static String USEMINDEFAULTPRINTMARGINS = "UseMinDefaultPrintMargins";
	
	public final static String ADDLOGOTOLASTPAGE = "AddLogoToLastPage";
	
	public final static String REORDERCOLORSUPPORT = "ReorderColorSupport";
	
	public final static String CUSTOMCOLORCOMBOS = "CustomColorComboPalette";
	
	public final static String ALLOWSHAPEEDITOR = "AllowShapeEditor";
	
	public final static String DOPURCHASESUBSTITUTION = "ShowPurchasedNameSubstitution";
	
	public final static String LIMITEDTRIAL = "LimitedTrial";
	
	public final static String USETEXTPHOTOTEMPLATES = "UseTextPhotoTemplates";
	
	public final static String ALLOWCROPONIMAGEEXPORT = "AllowCropOnJpegExport";
	
	public final static String TEMPORARYUNTILSAVE = "ProjectIsTemporaryUntilSave";
	
	public final static String ENABLESAVEDGROUPS = "EnableSavedGroups";
	
	public final static String ENABLECORNERROUNDING = "EnableCornerRounding";
	
	public final static String ADDLAYERSMENU = "AddLayersMenu";
	
	public final static String BOOKSCANSHOWCOVERS = "BooksCanShowCovers";
	
	public final static String EXPORTTOCONTENTFOLDERS = "ExportToContentFolders";
	
	public final static String USEGUIDESNOTGRID = "UseNewGuidesNotGrid";
	
	public final static String ALLOWPAGEOBJECTIMPORT = "AllowPageObjectImport";
	
	public final static String DISABLEGROUPFLIPPING = "DisableGroupFlipping";
	
	public final static String DISABLEPHOTO2BKGND = "DisablePhotoToBackground";
	
	public final static String DISABLEEDGERIPPING = "DisableEdgeRipping";
	
	public final static String MAINTAINPHOTOASPECT = "MaintainPhotoAspectRatio";
	
	public final static String PROJECTBUNDLEEXTENSIONS = "ProjectBundleExtensions";
	
	public final static String DISABLEPAGESPANNING = "DisablePageSpanning";
	
	public final static String ALLOWTEXTINSHAPES = "AllowTextInShapes";
	
	
	
	/**
	 * The first call constructs the map and reads the resource. Later calls reuse it, so a change
	 * made through the inherited put is seen by every caller for the rest of the run.
	 */
	public static FeatureMap getInstance() {
		if (instance == null) {
			instance = new FeatureMap();
		}
		return instance;
	}

	private FeatureMap() {
		super();
		Properties p = new Properties();
		try {
			// The path is absolute on the classpath, so it resolves the same way regardless of
			// this class's package.
			InputStream in = this.getClass().getResourceAsStream("/com/gallarel/res/features.properties");
			try {
				p.load(in);
			} finally {
				// Closes the stream whether load succeeded or threw. The null test skips closing
				// when there is no stream.
				if (in != null) in.close();
			}
		} catch (IOException e) {
			// An IOException is passed to ErrorHandler. If that returns, construction goes on with
			// whatever properties were read, and every switch not read comes back false from get.
			ErrorHandler.handleError(e);
		}
		Iterator i = p.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			// Boolean.parseBoolean gives true only for "true", ignoring case. For example, "TRUE"
			// becomes true, while "yes", "1" or an empty value become false.
			put(key, Boolean.parseBoolean(p.getProperty(key)));
		}
		// The guard avoids building the string form of the whole map when debug logging is off.
		if (logger.isDebugEnabled()) logger.debug("Loaded features: " + this);
	}
	
	/**
	 * Missing keys yield false instead of HashMap's null, so a result can be unboxed straight into
	 * a boolean test; get("Unknown") returns false. A key that is not a String makes the cast
	 * throw ClassCastException.
	 */
	public Boolean get(Object key) {
		if (containsKey((String) key)) {
			return super.get((String) key);
		} else {
			return false;
		}
	}
	
}
