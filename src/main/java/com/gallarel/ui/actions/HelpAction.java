/*
 * Opens the user help, using a local help file when it exists and an online page otherwise. The
 * constructor injects four icons from the images resource set into the annotated fields and
 * registers them, along with F1 as the accelerator and a tooltip naming the application.
 */
package com.gallarel.ui.actions;

import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.renderer.WebApp;
import com.gallarel.util.Res;

import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

// User help action

@SuppressWarnings("serial")
public class HelpAction extends ApplicationAction
{
    public HelpAction()
    {
        this(MessageFormat.format(Res.get("Item_Help"), Res.get("AppName")));
    }

    public HelpAction(String title)
    {
        super(title);

        // Injection has to run before the putValue calls, because they read the icon fields it
        // fills.
        ResourceInjector.get("images").inject(true, new Object[] {this});

        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
        putValue("ShortDescription", MessageFormat.format(Res.get("TT_help"), Res.get("AppName")));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
        putValue("SmallIcon", menuIcon);
    }

    @Override
    public int doAction()
    {
        // No help is opened while repeatKeyEvent is set.
        if(!repeatKeyEvent)
        {
            // The path joins the ComponentsDir, HelpSystem and MainHelpFile resources with the
            // platform separator. It resolves against the working directory unless ComponentsDir
            // is absolute.
            String helpFile = Res.get("ComponentsDir") + File.separator + Res.get("HelpSystem") + File.separator + Res.get("MainHelpFile");
            logger.debug("Opening help file: " + helpFile);
            File helpdocument = new File(helpFile);
            if (helpdocument.exists())
			{
				RichTextLaunch.launchRichTextPage(helpdocument.getAbsolutePath());
			}
			else
			{
				WebApp.launchWebPage(Res.get("HelpSystem.online.url"));
			}

        }
        return 0;
    }

    @InjectedResource(key="TB_help")
    private ImageIcon largeIcon;

    @InjectedResource(key="TB_helpPressed")
    private ImageIcon pressedIcon;

    @InjectedResource(key="TB_helpRollover")
    private ImageIcon rolloverIcon;

    @InjectedResource(key="MB_help")
    private ImageIcon menuIcon;
}
