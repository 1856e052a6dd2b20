/*
 * Lets the user edit red eyes in an image shown in a RedEyePanel, under a header with instructions
 * and above a Cancel and OK button bar. OPTION records how the dialog ended: it starts as
 * CANCEL_OPTION, becomes CLOSED_OPTION when the window is closed and OK_OPTION on OK. Cancel
 * resets the panel's image and disposes the dialog, while OK only hides it, so the caller can
 * still read getImage and getResetHiresFileName afterwards. The setVisible override shrinks and
 * centres the dialog to fit the usable screen area before showing it.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.apache.log4j.Logger;

public class RedEyeDialog extends FadeDialog implements ActionListener
{
	private static Logger log = Logger.getLogger(RedEyeDialog.class);

	private String title;
	private RedEyePanel panel;
	/**
	 * Public and mutable; the caller reads it after the dialog returns to learn which of the three
	 * outcomes happened.
	 */
	public int OPTION = JOptionPane.CANCEL_OPTION;
	
	
	public RedEyeDialog(Frame owner, String title, BufferedImage bimage)
	{
		super(owner, title, true);

		panel = new RedEyePanel(bimage);
		buildLayout(title);
	}
	
	public RedEyeDialog(Frame owner, String title, ImageObject im)
	{
		super(owner, title, true);

		// If the panel cannot be built, the error is reported and rethrown unchecked, so no dialog
		// is ever returned without a panel.
		try {
			panel = new RedEyePanel(im);
		} catch (Throwable e) {
			ErrorHandler.handleError(e);
			throw new RuntimeException(e);
		}
		buildLayout(title);
	}
	
	private void buildLayout(String title)
	{
		// Closing the window both disposes the dialog and, through the listener below, marks the
		// result as CLOSED_OPTION.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.title = title;
		addWindowListener(new WindowAdapter()
		{
			public final void windowClosing(WindowEvent ev)
			{
				OPTION = JOptionPane.CLOSED_OPTION;
			}
		});

		try {
			getContentPane().add(new DialogHeaderPanel(
									title,
									Res.get("RedEyeDialog.Instructions"),
									new ImageIcon(getClass().getResource("/images/dlg/redeyes.png"))), BorderLayout.NORTH);
			getContentPane().add(panel);
			
			JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			bar.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 10));
			
			JButton cancel = new JButton(Res.get("Cancel"));
			cancel.setActionCommand(Res.get("Cancel"));
			cancel.addActionListener(this);
			JButton ok = new JButton(Res.get("OK"));
			// Gives OK the same preferred size as Cancel so both buttons match in size.
			ok.setPreferredSize(cancel.getPreferredSize());
			ok.setActionCommand(Res.get("OK"));
			ok.addActionListener(this);

			bar.add(cancel);
			bar.add(Box.createHorizontalStrut(5));
			bar.add(ok);
			
			SetDialogDefault setDefault = new SetDialogDefault(this, ok);

			getContentPane().add(bar, BorderLayout.SOUTH);
			
			pack();
			
			setLocationRelativeTo(getOwner());
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}		
	}
    
    public BufferedImage getImage()
    {
    	return panel.getImage();
    }

    public String getResetHiresFileName()
    {
    	return panel.resetHiresFileName;
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	String cmd = e.getActionCommand();
    	if (cmd.equals(Res.get("Cancel")))
    	{
    		panel.resetImage();
    		dispose();
    	}
    	else if (cmd.equals(Res.get("OK")))
    	{
    		OPTION = JOptionPane.OK_OPTION;
    		setVisible(false);
    	}
    }

	/** Fits the dialog into the usable screen area before showing it. */
	public void setVisible(boolean value) {
		if (value) {
			Dimension screenSize = getToolkit().getScreenSize();
			Insets tbInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());

			screenSize.height -= tbInsets.top + tbInsets.bottom;
			screenSize.width -= tbInsets.left + tbInsets.right;
			Rectangle bounds = getBounds();
			// Clipping leaves a 20-pixel margin when the width is too big; the height below keeps
			// a 45-pixel margin.
			if (bounds.width > screenSize.width)
		    	bounds.width = screenSize.width - 20;
		    
		    if (bounds.height > screenSize.height) {
		    	// Limit the dialog to the screen height
		        bounds.height = screenSize.height - 45;

		        //  So, add room for the vertical scroll bar, if it fits,
		        // as it will make the dialog fit better
		        JScrollBar jsb = panel.scrollPane.getVerticalScrollBar();
		        int extra = jsb.getPreferredSize().width;
		        // For example, with a usable screen 1920 wide and 1040 high, a dialog of 800 by
		        // 1200 becomes 995 high, and a 17-pixel scroll bar widens it to 817 because 817 is
		        // less than 1920.
		        if (bounds.width + extra < screenSize.width)
		        	bounds.width += extra;
		    }

		    //  Set the height while maintaining the dialog in a well-positioned
		    // place on the screen
		    setSize(bounds.width, bounds.height);

		    // Lifts the dialog above true centre by a sixth of the spare height, but only once
		    // that lift is at least 10; with 1040 and 995 the lift is 7, so it is dropped and y is
		    // 22.
		    int baseYOffset = (screenSize.height - bounds.height) / 6;
		    int ySlop = baseYOffset < 10 ? 0 : baseYOffset;

		    setLocation((screenSize.width - bounds.width) / 2,
		                (screenSize.height - bounds.height) / 2 - ySlop);
		}
		super.setVisible(value);
	}
}
