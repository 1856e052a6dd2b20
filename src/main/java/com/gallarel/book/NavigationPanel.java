/*
 * Abstract Swing toolbar of navigation buttons for a BookViewer. The constructor loads the button
 * icons from the project's navigation folder, then calls the subclass's jbInit to lay the buttons
 * out. actionPerformed tells buttons apart by object identity and sends each one to the viewer:
 * exit, contents, help, link toggle, history back and forward, page back and forward, auto-run,
 * settings, music mute and volume. Toggle buttons swap between two icon sets, normal and "b",
 * chosen from the viewer's state before it changes. Auto-run is paused while the contents tree or
 * the settings dialog is open and restarted afterwards.
 */
package com.gallarel.book;

import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class NavigationPanel extends JPanel implements ActionListener
{
    /**
     * actionPerformed compares event sources by reference, so these exact instances must be the
     * ones laid out and registered with this listener.
     */
    public JButton menuBtn = new JButton();
    public JButton helpBtn = new JButton();
    public JButton hotSpotBtn = new JButton();
    public JButton histBackBtn = new JButton();
    public JButton backBtn = new JButton();
    public JButton fwdBtn = new JButton();
    public JButton histFwdBtn = new JButton();
    public JButton musicBtn = new JButton();
    public JButton volUpBtn = new JButton();
    public JButton volDownBtn = new JButton();
    public JButton settingsBtn = new JButton();
    public JButton exitBtn = new JButton();
    public JButton playBtn = new JButton();
    public BookViewer bookViewer;
    /**
     * Image of base.png, drawn at the origin by paintComponent.
     */
    Image backgroundImage;

    /**
     * Icons come in threes: 1 is set as the normal icon, 2 as rollover and 3 as pressed; the "b"
     * sets are the other state of a toggle. All stay null if the navigation folder is missing.
     */
    public ImageIcon back1;
    public ImageIcon back2;
    public ImageIcon back3;
    public ImageIcon base;
    public ImageIcon exit1;
    public ImageIcon exit2;
    public ImageIcon exit3;
    public ImageIcon fwd1;
    public ImageIcon fwd2;
    public ImageIcon fwd3;
    public ImageIcon play1;
    public ImageIcon play2;
    public ImageIcon play3;
    public ImageIcon play1b;
    public ImageIcon play2b;
    public ImageIcon play3b;

    public ImageIcon help1;
    public ImageIcon help2;
    public ImageIcon help3;
    public ImageIcon histBack1;
    public ImageIcon histBack2;
    public ImageIcon histBack3;
    public ImageIcon histFwd1;
    public ImageIcon histFwd2;
    public ImageIcon histFwd3;
    public ImageIcon hotSpot1;
    public ImageIcon hotSpot2;
    public ImageIcon hotSpot3;
    public ImageIcon hotSpot1b;
    public ImageIcon hotSpot2b;
    public ImageIcon hotSpot3b;
    public ImageIcon menu1;
    public ImageIcon menu2;
    public ImageIcon menu3;
    public ImageIcon music1;
    public ImageIcon music2;
    public ImageIcon music3;
    public ImageIcon music1b;
    public ImageIcon music2b;
    public ImageIcon music3b;

    public ImageIcon settings1;
    public ImageIcon settings2;
    public ImageIcon settings3;
    public ImageIcon volUp1;
    public ImageIcon volUp2;
    public ImageIcon volUp3;
    public ImageIcon volDown1;
    public ImageIcon volDown2;
    public ImageIcon volDown3;
    private Toolkit toolkit;


    public NavigationPanel(BookViewer b)
    {
        bookViewer = b;
        toolkit = Toolkit.getDefaultToolkit();
        // Icons are loaded before jbInit so the subclass layout can use them. An exception from
        // jbInit is printed and the panel is still built.
        buildIcons(b.project);
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On an exception the error is reported through ErrorHandler with the file name, and null is
     * returned.
     */
    public ImageIcon loadIcon(String fileName)
    {
        ImageIcon i = null;
        try
        {
            i = new ImageIcon(toolkit.getImage(fileName));

        }
        catch(Exception e)
        {
            ErrorHandler.handleError(e, Res.get("NavigationPanel.IconError") + fileName );

        }
        return i;
    }

    /**
     * Null-tolerant; flushes the image's cached data.
     */
    public void flushImage(ImageIcon icon)
    {
        if(icon != null)
            icon.getImage().flush();
    }

    /**
     * Draws only the background image, unscaled at 0,0; nothing is drawn while it is null.
     */
    public void paintComponent(Graphics g)
    {
        if(backgroundImage != null)
            g.drawImage(backgroundImage,0,0, null);
    }

	/**
	 * File names are fixed and lowercase, and some differ from the field names, e.g. volDown uses
	 * "voldwn1.png". If the folder does not exist, no icon is loaded.
	 */
	public void buildIcons(Project project)
    {
        File navFolder = null;
        ProjectUtils pu = new ProjectUtils(project);
        String path = pu.getProjectNavigationFolder();
        navFolder = new File(path);
        if(!navFolder.exists())
        {
            navFolder = null;
        }

        if(navFolder != null)
        {

            String prefix = navFolder.getPath() + File.separator;
            back1 = loadIcon(prefix + "back1.png");
            back2 = loadIcon(prefix + "back2.png");
            back3 = loadIcon(prefix + "back3.png");
            base = loadIcon(prefix + "base.png");
            // The background is set as soon as base is loaded; if base is null, setImageBackground
            // reports the failure.
            setImageBackground(base);
            exit1 = loadIcon(prefix + "exit1.png");
            exit2 = loadIcon(prefix + "exit2.png");
            exit3 = loadIcon(prefix + "exit3.png");
            fwd1 = loadIcon(prefix + "fwd1.png");
            fwd2 = loadIcon(prefix + "fwd2.png");
            fwd3 = loadIcon(prefix + "fwd3.png");
            play1 = loadIcon(prefix + "play1.png");
            play2 = loadIcon(prefix + "play2.png");
            play3 = loadIcon(prefix + "play3.png");
            play1b = loadIcon(prefix + "play1b.png");
            play2b = loadIcon(prefix + "play2b.png");
            play3b = loadIcon(prefix + "play3b.png");
            help1 = loadIcon(prefix + "help1.png");
            help2 = loadIcon(prefix + "help2.png");
            help3 = loadIcon(prefix + "help3.png");
            histBack1 = loadIcon(prefix + "histback1.png");
            histBack2 = loadIcon(prefix + "histback2.png");
            histBack3 = loadIcon(prefix + "histback3.png");
            histFwd1 = loadIcon(prefix + "histfwd1.png");
            histFwd2 = loadIcon(prefix + "histfwd2.png");
            histFwd3 = loadIcon(prefix + "histfwd3.png");
            hotSpot1 = loadIcon(prefix + "hotspot1.png");
            hotSpot2 = loadIcon(prefix + "hotspot2.png");
            hotSpot3 = loadIcon(prefix + "hotspot3.png");
            hotSpot1b = loadIcon(prefix + "hotspot1b.png");
            hotSpot2b = loadIcon(prefix + "hotspot2b.png");
            hotSpot3b = loadIcon(prefix + "hotspot3b.png");
            menu1 = loadIcon(prefix + "menu1.png");
            menu2 = loadIcon(prefix + "menu2.png");
            menu3 = loadIcon(prefix + "menu3.png");
            music1 = loadIcon(prefix + "music1.png");
            music2 = loadIcon(prefix + "music2.png");
            music3 = loadIcon(prefix + "music3.png");
            music1b = loadIcon(prefix + "music1b.png");
            music2b = loadIcon(prefix + "music2b.png");
            music3b = loadIcon(prefix + "music3b.png");
            settings1 = loadIcon(prefix + "settings1.png");
            settings2 = loadIcon(prefix + "settings2.png");
            settings3 = loadIcon(prefix + "settings3.png");
            volUp1 = loadIcon(prefix + "volup1.png");
            volUp2 = loadIcon(prefix + "volup2.png");
            volUp3 = loadIcon(prefix + "volup3.png");
            volDown1 = loadIcon(prefix + "voldwn1.png");
            volDown2 = loadIcon(prefix + "voldwn2.png");
            volDown3 = loadIcon(prefix + "voldwn3.png");

        }
    }

    /**
     * A null icon throws inside the try; ErrorHandler gets the exception and backgroundImage keeps
     * its previous value.
     */
    public void setImageBackground(ImageIcon icon)
    {
        try
        {
            backgroundImage = icon.getImage();
        }
        catch(Exception e){ErrorHandler.handleError(e);}
    }

    abstract protected void jbInit() throws Exception;

    public void actionPerformed(ActionEvent evt)
    {
	Object obj = evt.getSource();

	if (obj == exitBtn)
	{
	    // Outside live mode the viewer's parent is a PreviewDialog, otherwise a YBIRuntime; the
	    // viewer is closed before its parent.
	    if (!bookViewer.liveMode)
	    {
		 PreviewDialog parent = (PreviewDialog) (bookViewer.parent);
		 bookViewer.closeViewer();
		 parent.closeProject();
	    }
	    else
	    {
		YBIRuntime parent = (YBIRuntime) (bookViewer.parent);
		bookViewer.closeViewer();
		parent.close();
	    }
	}
	else if (obj == menuBtn)
	{
		// Records whether auto-run was on so it can be resumed once the contents tree closes.
		boolean resume = false;

		if (bookViewer.autoRun)
		{
			bookViewer.stopAutoRun();
			resume = true;
		}
		bookViewer.navPanel.setVisible(false);
		String currID = bookViewer.bookCommander.getCurrentPageID();
		bookViewer.contentsTree.setSelectedId(currID);
		bookViewer.contentsTree.setModal(true);
		// The tree is made modal before it is shown, so the isConfirmed check below runs after the
		// user has closed it.
		bookViewer.contentsTree.showCentered();

		bookViewer.bookPanel.repaint();

		if (bookViewer.contentsTree.isConfirmed())
		{
			// History changes only when the choice is confirmed, so cancelling leaves both stacks
			// as they were.
			bookViewer.backHistory.push(currID);
			String id = bookViewer.contentsTree.getSelectedId();
			bookViewer.bookCommander.setPageFromId(id);
			bookViewer.transition();
			// In two-page mode the right-hand viewer, fetched through FrameHolder, also
			// transitions; a null one is skipped.
			if(bookViewer.bookCommander.doTwoPages)
			{
				BookViewer bv = ((FrameHolder)bookViewer.parent).getRightBV();
				if(bv != null)
				{
					bv.transition();
				}
			}
		}
		if (resume)
		{
			bookViewer.startAutoRun(bookViewer.slideDuration);
		}
	}
	else if (obj == helpBtn)
	{
		BookViewer.openHelp();
	}
	else if (obj == hotSpotBtn)
	{
		// The icon set is chosen before toggleLinks flips the state: visible links are about to be
		// hidden, so the plain set is shown; otherwise the "b" set is.
		if (bookViewer.linksVisible)
		{
			hotSpotBtn.setIcon(hotSpot1);
			hotSpotBtn.setRolloverIcon(hotSpot2);
			hotSpotBtn.setPressedIcon(hotSpot3);
		}
		else
		{
			hotSpotBtn.setIcon(hotSpot1b);
			hotSpotBtn.setRolloverIcon(hotSpot2b);
			hotSpotBtn.setPressedIcon(hotSpot3b);
		}
		bookViewer.toggleLinks();
	}
	else if (obj == histBackBtn)
	{
		// The two history stacks trade the current page. Example: back=[A,B], current C gives
		// forward=[C], page B, back=[A]. An empty back stack makes the button do nothing.
		if (!bookViewer.backHistory.isEmpty())
		{
			String currID = bookViewer.bookCommander.getCurrentPageID();
			bookViewer.forwardHistory.push(currID);
			String id = bookViewer.backHistory.pop();
			bookViewer.bookCommander.setPageFromId(id);

			//restart the autorun timer if it is running
			if (BookViewer.timer != null && BookViewer.timer.isRunning())
				BookViewer.timer.restart();

			bookViewer.transition();
			// Only the left viewer drives the right one, so a right viewer's own history move does
			// not transition itself again.
			if(!bookViewer.isRightViewer && bookViewer.bookCommander.doTwoPages)
			{
				((FrameHolder)bookViewer.parent).getRightBV().transition();
			}
		}
	}
	else if (obj == backBtn)
	{
		bookViewer.prevPageSpread();
	}
	else if (obj == playBtn)
	{
		togglePlay();
	}
	else if (obj == fwdBtn)
	{
		bookViewer.nextPageSpread();
	}
	else if (obj == histFwdBtn)
	{
		// Mirror of history back: the current page goes onto the back stack and the forward
		// stack's top is shown.
		if (!bookViewer.forwardHistory.isEmpty())
		{
			String currID = bookViewer.bookCommander.getCurrentPageID();
			bookViewer.backHistory.push(currID);
			String id = bookViewer.forwardHistory.pop();
			bookViewer.bookCommander.setPageFromId(id);

			//restart the autorun timer if it is running
			if (BookViewer.timer != null && BookViewer.timer.isRunning())
				BookViewer.timer.restart();

			bookViewer.transition();
			if(!bookViewer.isRightViewer && bookViewer.bookCommander.doTwoPages)
			{
				((FrameHolder)bookViewer.parent).getRightBV().transition();
			}
		}
	}
	else if (obj == settingsBtn)
	{
		SettingsDialog sd;
		// Same pause-and-resume pattern as the contents menu.
		boolean stopped = false;

		if (bookViewer.autoRun)
		{
			bookViewer.stopAutoRun();
			stopped = true;
		}
		bookViewer.navPanel.setVisible(false);

		//setup the settings dialog
		sd = new SettingsDialog(bookViewer.parentFrame.getParentFrame());
		// The dialog opens with the viewer's current duration, auto-narration and auto-movie
		// settings.
		sd.setViewerSettings(bookViewer.slideDuration, bookViewer.autoPageNaration, bookViewer.autoMovie);
		sd.setLocationRelativeTo(bookViewer);
		sd.showDialog();
		if (sd.ok)
		{
			bookViewer.autoMovie = sd.isAutoMovies();
			// videoLaunch is kept equal to the new autoMovie value.
			bookViewer.videoLaunch = bookViewer.autoMovie;
			bookViewer.autoPageNaration = sd.isAutoPageNaration();
			bookViewer.slideDuration = sd.getDuration();

			//if we are running from the builder preview, store the settings in the project
			if (!bookViewer.liveMode)
			{
				bookViewer.project.setPropertyValueInt("preview.SlideDuration",
					bookViewer.slideDuration);
				bookViewer.project.setPropertyValueBoolean("preview.AutoNarration",
					bookViewer.autoPageNaration);
				bookViewer.project.setPropertyValueBoolean("preview.AutoMovie",
					bookViewer.autoMovie);
				Builder.mainDialog.setProjectDirty();
			}
		}
		// Called whether the dialog was accepted or cancelled.
		sd.clean();

		if (stopped)
		{
			// Resumes with slideDuration, which may have just been changed in the dialog.
			bookViewer.startAutoRun(bookViewer.slideDuration);
		}
	}
	else if (obj == musicBtn)
	{
		// As with the link toggle, the icon is chosen from the state before it flips: unmuting
		// shows the plain set and muting shows the "b" set.
		if (bookViewer.audioMuted)
		{
			musicBtn.setIcon(music1);
			musicBtn.setRolloverIcon(music2);
			musicBtn.setPressedIcon(music3);
		}
		else
		{
			musicBtn.setIcon(music1b);
			musicBtn.setRolloverIcon(music2b);
			musicBtn.setPressedIcon(music3b);
		}
		// The viewer's audioMuted flag and MediaCommander's mute state are changed together so
		// they stay in step.
		if(!bookViewer.audioMuted)
		{
			bookViewer.mediaCommander.muteAudio(true);
			bookViewer.audioMuted = true;
		}
		else
		{
			bookViewer.mediaCommander.muteAudio(false);
			bookViewer.audioMuted = false;
		}
	}
	else if (obj == volUpBtn)
	{
		bookViewer.volumeUp();
	}
	else if (obj == volDownBtn)
	{
		bookViewer.volumeDown();
	}
    }

	/**
	 * Stopping auto-run restores the plain play icons; starting it shows the "b" icons and runs
	 * with the current slideDuration.
	 */
	final void togglePlay() {
		if (bookViewer.autoRun) {
			playBtn.setIcon(play1);
			playBtn.setRolloverIcon(play2);
			playBtn.setPressedIcon(play3);
			bookViewer.stopAutoRun();
		} else {
			playBtn.setIcon(play1b);
			playBtn.setRolloverIcon(play2b);
			playBtn.setPressedIcon(play3b);
			bookViewer.startAutoRun(bookViewer.slideDuration);
		}
	}
}
