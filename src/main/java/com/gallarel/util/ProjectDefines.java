/*
 * Holds project-wide constants and the static print-size state that other UI code reads. It
 * defines enums for object and project types, lists that mark which project types get large-print
 * or crop-to-fill treatment, and resolution and inch-to-pixel constants. setMaxOutputSize stores
 * the print width and height and derives the aspect ratio. It then pushes the derived canvas and
 * page-thumbnail widths into PageTable and DisplayUtil. getOrientation, getScaleFactor,
 * getTextScaleFactor, isLargeProjectType and isProfessionalPrintType all read that state, so their
 * results follow the last size set. Project-type checks reach the active project through
 * Builder.mainDialog, and toProjectType and toTypeString convert between enum values and their Res
 * text.
 */
package com.gallarel.util;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDefines
{
	//types of objects in this project
	public enum ObjectType{
		none,
		image,
		text,
		video,
		sound,
		link,
		shape
	}

	//be careful if you change order or delete any of these projects
	public enum ProjectType{
		/**
		 * CUSTOM is also the value toProjectType falls back to when no localized name matches.
		 */
		CUSTOM,
		BOOK,
		CARD,
		CALENDAR,
		INSPIRATION,
		BANNER,
		BROCHURE,
		BUSINESSCARD,
		CERTIFICATE,
		CRAFT,
		ENVELOPE,
		INVITATION,
		LABELS,
		LETTERHEAD,
		NEWSLETTER,
		POSTCARD,
		SIGN,
		STICKERS,
		CDDVD
	}

	//list of project types that by default have an "extra large" print size
	public static final List<ProjectType> LARGE_PROJECT_TYPES = new ArrayList<ProjectType>();
	static {
		// Membership alone does not make a project large; isLargeProjectType also requires a print
		// dimension over 24 inches.
		LARGE_PROJECT_TYPES.add(ProjectType.BANNER);
		LARGE_PROJECT_TYPES.add(ProjectType.SIGN);
	}

	//list of project types that by default crop to fill
	public static final List<ProjectType> DEFAULT_TO_CROP_PROJECT_TYPES = new ArrayList<ProjectType>();
	static {
		DEFAULT_TO_CROP_PROJECT_TYPES.add(ProjectType.BUSINESSCARD);
		DEFAULT_TO_CROP_PROJECT_TYPES.add(ProjectType.LABELS);
	}

	//photo orientation
	public static final int LANDSCAPE = 0;
	public static final int SQUARE = 1;
	public static final int PORTRAIT = 2;
	/**
	 * aspectRatio is width divided by height, so 11 x 8.5 inches gives about 1.29 and LANDSCAPE;
	 * only an exact ratio of 1 gives SQUARE.
	 */
	public static int getOrientation()
	{
		if (aspectRatio > 1)
			return LANDSCAPE;
		else if (aspectRatio < 1)
			return PORTRAIT;
		else
			return SQUARE;
	}

	public static final String PROJECT_TYPE_KEY = "projectType";
	public static final String PROJECT_SIZE_KEY = "projectSize";
	public static final String THEME_FILTER_KEY = "themeSubFolder";
	public static final String THEME_SHAPE_KEY = "themeShape";
	public static final String THEME_SHAPE_LANDSCAPE_VALUE = "Landscape";
	public static final String THEME_SHAPE_PORTRAIT_VALUE = "Portrait";
	public static final String THEME_SHAPE_SQUARE_VALUE = "Square";

	//output resolutions in dpi
	public static final int RESOLUTION_DRAFT = 50;
	public static final int RESOLUTION_GOOD = 100;
	public static final int RESOLUTION_BETTER = 200;
	public static final int RESOLUTION_BEST = 300;

	//sizes in pixels at 300 dpi
	public static final int INCHES_12 = 12*300;
	public static final int INCHES_11 = 11*300;
	public static final int INCHES_10 = 10*300;
	/**
	 * Half and quarter inches are written as hundredths times 3 to stay integer: 950*3 = 2850 =
	 * 9.5*300.
	 */
	public static final int INCHES_9_5 = 950*3;
	public static final int INCHES_9 = 9*300;
	public static final int INCHES_8_5 = 850*3;
	public static final int INCHES_8 = 8*300;
	public static final int INCHES_7 = 7*300;
	public static final int INCHES_6_5 = 650*3;
	public static final int INCHES_6 = 6*300;
	public static final int INCHES_5_5 = 550*3;
	public static final int INCHES_5 = 5*300;
	public static final int INCHES_4_25 = 425*3;
	public static final int INCHES_4 = 4*300;
	public static final int INCHES_1 = 300;


	/**
	 * Print size in pixels at 300 dpi, written only by setMaxOutputSize; before its first call
	 * both hold 0.
	 */
	private static int maxPrintWidth;
	private static int maxPrintHeight;
	/**
	 * getTextScaleFactor divides this by the print height: the default 2400 over an 8.5 inch
	 * height of 2550 gives about 0.94.
	 */
	private static int baseAlbumHeight = INCHES_8; //used for font scaling

	/**
	 * Returns false unless mainDialog, its commander, its project and the project type are all
	 * present. The threshold 2*INCHES_12 is 7200 pixels, i.e. 24 inches. Only listed large types
	 * or CUSTOM can qualify, and either dimension over the threshold is enough.
	 */
	public static boolean isLargeProjectType()
	{
		boolean largeType = false;

		if (Builder.mainDialog != null)
		{
			AppCommander ac = Builder.mainDialog.getCommander();
			Project project = null;
			ProjectDefines.ProjectType projectType = null;

			if (ac != null){
				project = ac.getProject();
			}

			if (project != null){
				projectType = project.getProjectType();
			}

			if (projectType != null){
				//projects that typically have large default sizes
				if (LARGE_PROJECT_TYPES.contains(projectType) && (maxPrintWidth > 2*INCHES_12 || maxPrintHeight > 2*INCHES_12))
					largeType = true;

				//exception for "custom" project types where all bets are off
				else if (projectType.equals(ProjectType.CUSTOM))
					if (maxPrintWidth > 2*INCHES_12 || maxPrintHeight > 2*INCHES_12)
						largeType = true;
			}
		}
		return largeType;
	}

	//projects that by default crop to fill
	public static boolean isDefaultToCropProjectType()
	{
		boolean result = false;
		// Requires mainDialog, its commander and its project to be set; only the type itself is
		// checked for null.
		ProjectDefines.ProjectType projectType = Builder.mainDialog.getCommander().project.getProjectType();

		if (projectType != null)
			if (DEFAULT_TO_CROP_PROJECT_TYPES.contains(projectType))
				result = true;

		return result;
	}

	public static final int ToolBarHeight = 60;
	public static final int MaxProjectSize = 650;
	private static double aspectRatio = 1;
	public static final int CanvasHeight = 600;
	/**
	 * aspectRatio is declared above, so it is already 1 here and CanvasWidth starts at 600;
	 * setMaxOutputSize later recomputes it as CanvasHeight times the ratio.
	 */
	public static int CanvasWidth = (int)Math.round((double)CanvasHeight/aspectRatio);

	private ProjectDefines(){
		setMaxOutputSize(INCHES_11, INCHES_8_5);
	}

	/**
	 * Example: 3300 x 2550 gives a ratio of about 1.294 and CanvasWidth = round(600 * 1.294) =
	 * 776. The thumbnail width scales PageThumbHeight the same way, and cells are 8 pixels wider
	 * than thumbnails.
	 */
	public static void setMaxOutputSize(int width, int height)
	{
		maxPrintWidth = width;
		maxPrintHeight = height;
		// The ratio must be updated before the widths below, which all derive from it.
		aspectRatio = ((double)width)/((double)height);
		CanvasWidth = (int)Math.round((double)CanvasHeight*aspectRatio);
		PageTable.PageThumbWidth = (int)Math.round((double)PageTable.PageThumbHeight*aspectRatio);
		PageTable.PageCellWidth = PageTable.PageThumbWidth + 8;
		DisplayUtil.setCanvasWidth(CanvasWidth);
	}

	public static double getAspectRatio()
	{
		return aspectRatio;
	}

	public static Dimension getMaxPrintSize()
	{
		// A new Dimension each call, so callers cannot change the stored size through it.
		return new Dimension(maxPrintWidth, maxPrintHeight);
	}

	//returns the amount to scale an image of this orientation
	public static float getScaleFactor(int orientation){
		if (orientation == LANDSCAPE)
			return (float) ProjectDefines.CanvasWidth/(float) maxPrintWidth;
		else
			return (float) ProjectDefines.CanvasHeight/(float) maxPrintHeight;
	}

	public static void setBaseAlbumHeight(int albumHeight)
	{
		baseAlbumHeight = albumHeight;
	}

	public static float getTextScaleFactor(){
		float result = 1;

		// The DisableFontScaling feature flag pins the factor at 1 regardless of print height.
		if (FeatureMap.getInstance().get("DisableFontScaling"))
			result = 1;
		else
			result = (float)baseAlbumHeight/(float) maxPrintHeight;

		return result;
	}

	/**
	 * Compares the given text against the Res text for each enum name in declaration order and
	 * takes the first match.
	 */
	public static ProjectType toProjectType(String typeString)
	{
		ProjectType projectType = ProjectType.CUSTOM;

		for (ProjectType type : ProjectType.values()) {
			if (typeString.contentEquals( Res.get(type.toString()) )){
				projectType = type;
				break;
			}
		}

		return projectType;
	}

	public static String toTypeString(ProjectType projectType)
	{
		// Res.get marks unknown keys with a text starting with "[", which this test catches to
		// fall back to the custom-preset label.
		String result = Res.get(projectType.toString());
		if (result == null || result.startsWith("["))
			result = Res.get("PresetsCustomItem");

		return result;
	}

	/**
	 * Created on the first registration and null until then; only the keys matter, as every stored
	 * value is true.
	 */
	private static Map<String, Boolean> professionalPrintTypes;

	//whether this project type at the current print size is registered for professional printing
	public static boolean isProfessionalPrintType(ProjectType projectType)
	{
		Dimension maxSize = ProjectDefines.getMaxPrintSize();
		// The key pairs the enum name with the current pixel size, e.g. "BOOK,3300x2550", matching
		// the format addProfessionalPrintType writes.
		String key = projectType.name() + "," + maxSize.width + "x" + maxSize.height;
		return professionalPrintTypes != null && professionalPrintTypes.containsKey(key);
	}

	//registers a project type and size for professional printing
	public static void addProfessionalPrintType(ProjectType projectType, int width, int height)
	{
		String key = projectType.name() + "," + width + "x" + height;
		if (professionalPrintTypes == null){
			professionalPrintTypes = new HashMap<String, Boolean>();
		}
		// Registering the same type and size twice leaves the map unchanged.
		if (!professionalPrintTypes.containsKey(key)){
			professionalPrintTypes.put(key, true);
		}
	}

	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 0;

	public static Color COLOR_PANEL_BACKGROUND = new Color(0xffffff);
	public static Color COLOR_PANEL_BACKGROUND_GRADIENT = new Color(233, 237, 199);

}
