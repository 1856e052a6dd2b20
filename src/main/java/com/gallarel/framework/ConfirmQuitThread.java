/*
 * Runs the quit confirmation on its own thread and then acts on the answer. Yes saves and closes
 * the album, No clears the commander's dirty flag, and both then start the commander's exit
 * thread. Any other answer only saves the defaults.
 */
package com.gallarel.framework;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;

import javax.swing.JOptionPane;

public class ConfirmQuitThread extends Thread {

  private String title;
  private String message;
  private MainDialog mainDialog;
  /**
   * Passed to getExitThread.
   */
  private boolean exitOnFinish = true;
  /**
   * Change it with setDialogOptions before start(); YES_NO_OPTION, for example, removes Cancel.
   */
  private int dialogOptions = JOptionPane.YES_NO_CANCEL_OPTION;
  
  public ConfirmQuitThread(MainDialog mainDlg, String ttl, String msg) {
  	this(mainDlg, ttl, msg, true);
  }
  
  public ConfirmQuitThread(MainDialog mainDlg, String ttl, String msg, boolean willExit) {
  	super();
  	title = ttl;
  	mainDialog = mainDlg;
  	message = msg;
  	exitOnFinish = willExit;
  }
  
  public void setDialogOptions(int options) {
  	dialogOptions = options;
  }
  
	public void run() {
    int res = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
    																				message, 
    																				title, 
    																				dialogOptions);
    // Defaults are saved whatever the answer, even Cancel.
    mainDialog.saveDefaults();

    boolean startExitThread = false;
    
    if (res == JOptionPane.YES_OPTION) {
    	startExitThread = true;
      ActionFactory.getAction(SaveAlbumAction.class).doAction();
      ActionFactory.getAction(CloseAlbumAction.class).doAction();
    }
    // Closing the dialog returns CLOSED_OPTION, which, like Cancel, starts nothing.
    if ((res == JOptionPane.NO_OPTION)) {
    	startExitThread = true;
      mainDialog.getCommander().projectDirty = false;
    }
    if (startExitThread) {
    	mainDialog.getCommander().getExitThread(exitOnFinish).start();
    }
  }
  
  
}
