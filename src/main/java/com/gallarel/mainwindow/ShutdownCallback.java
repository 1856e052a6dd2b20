/*
 * Lets the install4j launcher shut this instance down: with unsaved changes it raises the frame
 * and runs a save in shutdown mode, otherwise it runs a ShutdownThread, and in both cases it waits
 * for that thread.
 */
package com.gallarel.mainwindow;

import com.install4j.api.launcher.ApplicationLauncher;
import com.gallarel.framework.SaveThread;
import com.gallarel.framework.ShutdownThread;
import com.gallarel.util.Messages;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * The {@link com.install4j.api.launcher.ApplicationLauncher.Callback} that prepares the
 * running instance of the app for shutdown.
 *
 */
final class ShutdownCallback implements ApplicationLauncher.Callback {

	private MainMenuHandler owner;
	
	ShutdownCallback(MainMenuHandler session)
	{
	    owner = session;
	}

	public final void exited(int i)
	{
	}

	public final void prepareShutdown()
	{
	    Object thread;
	    if(owner.projectDirty)
	    {
	        JFrame jframe = owner.appContext.getFrame();
	        // An iconified window is restored first so it is visible while the save runs.
	        if(jframe.getState() != Frame.NORMAL)
	            jframe.setState(Frame.NORMAL);
	        // Toggling always-on-top around toFront pulls the frame above other windows.
	        jframe.setAlwaysOnTop(true);
	        jframe.toFront();
	        jframe.setAlwaysOnTop(false);
	        thread = new SaveThread(owner.appContext, owner.project.getName(), Messages.getString("SaveString"), false);
	        ((SaveThread) (thread)).setMode(SaveThread.MODE_SHUTDOWN);
	    } else
	    {
	        thread = new ShutdownThread(owner, false);
	    }
	    ((Thread) (thread)).start();
	    // Joining blocks the callback until the save or shutdown finishes.
	    try
	    {
	        if(((Thread) (thread)).isAlive())
	            ((Thread) (thread)).join();
	    }
	    catch(InterruptedException interruptedexception)
	    {
	        // If interrupted, it stops waiting and returns while the thread keeps running.
	        return;
	    }
	}
	
}
