package com.gallarel.actions;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Shares the project as JPEG images through the JPEG export wizard, and holds the checks and
 * settings that the other share actions take from the JPEG export.
 *
**/

public class JpegExportAction extends AbstractAppAction
{
	@InjectedResource(key = "TB_export")
	private ImageIcon largeIcon;
	@InjectedResource(key = "MB_jpg")
	private ImageIcon smallIcon;

	public JpegExportAction()
	{
		super(Messages.getString("Item_Share_Jpeg"));
		ResourceInjector.get("images").inject(this);
		putValue(SHORT_DESCRIPTION, Messages.getString("TT_export"));
		putValue(LARGE_ICON_KEY, largeIcon);
		putValue(SMALL_ICON, smallIcon);
	}

	/**
	 * JPEG export needs an image writer for the format.
	 */
	public static boolean isAvailable()
	{
		return ImageIO.getImageWritersByFormatName("jpeg").hasNext();
	}

	/**
	 * A limited trial may not export: it gets the registration prompt instead.
	 */
	public static boolean canExport()
	{
		if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL && FeatureMap.getInstance().get("LimitedTrial")) {
			Builder.mainDialog.getCommander().doRegister();
			return false;
		}
		return isAvailable();
	}

	/**
	 * Names the fonts the project uses and this machine lacks, and asks whether to export with
	 * substitutes. Returns false when the user declines.
	 */
	public static boolean confirmExport()
	{
		ProjectContext context = AppContext.instance.getProjectContext();
		List missingFonts = context.findMissingFonts(context.project, null);
		if (missingFonts != null) {
			StringBuffer fontList = new StringBuffer();
			for (int i = 0; i < missingFonts.size(); i++) {
				if (fontList.length() > 0) {
					fontList.append(", ");
				}
				fontList.append((String) missingFonts.get(i));
			}
			int code = JOptionPane.showConfirmDialog(AppContext.instance.getFrame(),
					UiUtils.formatOne(Messages.getString("Export_MissingFontsMsg"), fontList.toString()),
					"", JOptionPane.YES_NO_OPTION);
			if (code != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The 0-1 compression factor for the wizard's "Quality" entry.
	 */
	public static Float getCompression(Map data)
	{
		return ((JpegWizardAction) ActionFactory.getAction(JpegWizardAction.class)).getCompression(data);
	}

	/**
	 * Hook for subclasses that put the wizard sidebar image into the UI defaults; none here.
	 */
	public void installSidebarImage()
	{
	}

	@Override
	public int execute()
	{
		installSidebarImage();
		return ActionFactory.getAction(JpegWizardAction.class).doAction();
	}
}
