package com.gallarel.util;

import com.gallarel.framework.Builder;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that keeps the caller blocked while a background thread copies one stream into the
 * other.
 */
public class LongCopy extends JDialog implements Runnable
{
  private FileInputStream input;

  private FileOutputStream output;

  private Exception error;
  
  
  public LongCopy() {
  	super(Builder.mainDialog.getFrame());
    try {
      initComponents();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }

  public LongCopy(Frame frame)
  {
    super(frame);
    try {
      initComponents();
    } catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    JLabel statusLabel = new JLabel();
    statusLabel.setBounds(new Rectangle(10, 10, 380, 20));
    statusLabel.setText(Res.get("CopyInProgress")); 
    

    JLabel itemLabel = new JLabel();
    itemLabel.setBounds(new Rectangle(10, 35, 380, 20));
    itemLabel.setText("");

    setSize(400, 80);
    setResizable(false);
    setModal(true);
    // Closing is disabled, so only the copy thread ending can release the caller.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    getContentPane().setLayout(null);
    getContentPane().add(statusLabel);
    getContentPane().add(itemLabel);
  }

  public void doLongCopy(FileInputStream input, FileOutputStream output) throws IOException
  {
    this.input = input;
    this.output = output;
    setLocationRelativeTo(getOwner());
    Thread job = new Thread(this);
    job.start();
    // Blocks here because the dialog is modal. Returns once run() hides the dialog, and throws
    // the copy's error.
    setVisible(true);
    if (error != null) throw new IOException(error);
  }

  public void run()
  {
    try
    {
      // Gives the caller's setVisible(true) time to take effect before the copy can finish and
      // hide the dialog.
      Thread.sleep(20L);
    } catch (InterruptedException ex) {
    }
    try {
      byte[] buf = new byte[4096];
      // Copies in 4096-byte chunks until read returns -1. The streams are not closed here; that
      // stays with the caller. Errors are printed and passed to doLongCopy; the dialog still closes.
      for (int nread = 0; (nread = this.input.read(buf, 0, 4096)) != -1; ) {
        this.output.write(buf, 0, nread);
      }
    } catch (Exception e) {
      e.printStackTrace();
      error = e;
    }

    // Hidden on the event thread, where the caller's modal setVisible(true) has already shown it.
    SwingUtilities.invokeLater(() -> setVisible(false));
  }
}
