/*
 * Shows a modal message dialog with OK, Cancel, an optional extra button and a "don't show again"
 * check box, unless a preference stored under the given name suppresses it. Each constructor first
 * reads that preference. Any value other than null or "false" sets ok to true, and the dialog is
 * never built or shown. Otherwise the constructor lays out the components and shows the dialog.
 * Because layoutComponents makes the dialog modal, the constructor blocks until a button hides it.
 * The caller then reads ok, extraBtnClicked or getChecked.
 */
package com.gallarel.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class MsgDlgWithCheckBox extends JDialog
{
	private JLabel messageLabel = new JLabel();
	private JCheckBox checkBox = new JCheckBox();
	private String name;
	private JButton moreInfo;
	/**
	 * Both flags are public and read by the caller after the constructor returns. Cancel or
	 * closing the window leaves both false, and the extra button sets only extraBtnClicked.
	 */
	public boolean extraBtnClicked = false;
	public boolean ok = false;
	/**
	 * Only the wrap-width constructors can turn the icon off.
	 */
	private boolean showIcon = true;
	
	public MsgDlgWithCheckBox(Frame owner, String msg, String name) { 
		super(owner);
		this.name = name;
		String v = Prefs.getInstance().getProperty(name);
		// The check is case-sensitive: a missing value or exactly "false" shows the dialog, while
		// "true", "FALSE" or any other text suppresses it.
		if (v != null && !v.equals(Boolean.FALSE.toString()))
			ok = true;
		else {
			try {
				// The message label is already placed by the layout, so setting its text before
				// pack lets pack size the dialog to the message. If the layout throws, the error
				// is handled and the dialog is still shown.
				layoutComponents();				
				messageLabel.setText(msg);
				pack();
			} catch(Exception e){
				ErrorHandler.handleError(e);
			}  
			setLocationRelativeTo(owner);
			setVisible(true);
		}
	}   
	
	public MsgDlgWithCheckBox(Dialog owner, String msg, String name) { 
		super(owner);
		this.name = name;
		String v = Prefs.getInstance().getProperty(name);
		if (v != null && !v.equals(Boolean.FALSE.toString()))
			ok = true;
		else {
			try {
				layoutComponents();				
				messageLabel.setText(msg);
				pack();
			} catch(Exception e){
				ErrorHandler.handleError(e);
			}
			setLocationRelativeTo(owner);
			setVisible(true);
		}
	}
	
	/**
	 * Adds an extra button with the given label; clicking it sets extraBtnClicked and closes the dialog.
	 */
	public MsgDlgWithCheckBox(Frame owner, String msg, String name, String extraLabel) 
	{   
		super(owner);
		this.name = name;
		String v = Prefs.getInstance().getProperty(this.name);
		if (v != null && !v.equals(Boolean.FALSE.toString()))
			ok = true;
		else {	
			
			// The button must exist before layoutComponents runs, because the layout adds it only
			// when it is non-null. A null extraLabel gives the same dialog as the plain
			// constructors.
			if (extraLabel != null) {
				moreInfo = new JButton(extraLabel);
				moreInfo.setFocusable(false);
				moreInfo.addActionListener(
						new ActionListener() {
							public final void actionPerformed	( ActionEvent e) {
								if (checkBox.isSelected())
									Prefs.getInstance().setProperty(MsgDlgWithCheckBox.this.name, Boolean.TRUE.toString());
								 extraBtnClicked = true;
								setVisible(false);
							}
						}
				);
			}
			try {
				layoutComponents();
				messageLabel.setText(msg);
				pack();
			} catch(Exception e){
				ErrorHandler.handleError(e);
			} 
			
			setLocationRelativeTo(owner);
			setVisible(true);
		}
	}
	
	/**
	 * Shows the message wrapped to the given width, with an optional title and icon.
	 */
	public MsgDlgWithCheckBox(Dialog owner, String msg, String windowTitle, String name, boolean showIcon, int wrapWidth) {
		super(owner);
		initMessageDialog(owner, msg, windowTitle, name, showIcon, wrapWidth);
	}

	/**
	 * Shows the message wrapped to the given width, with an optional title and icon.
	 */
	public MsgDlgWithCheckBox(Frame owner, String msg, String windowTitle, String name, boolean showIcon, int wrapWidth) {
		super(owner);
		initMessageDialog(owner, msg, windowTitle, name, showIcon, wrapWidth);
	}
	
	/**
	 * The title is set even when the preference suppresses the dialog.
	 */
	private void initMessageDialog(Window owner, String msg, String windowTitle, String name, boolean showIcon, int wrapWidth) {
		this.name = name;
		this.showIcon = showIcon;
		
		if(windowTitle != null)
			setTitle(windowTitle);
		
		String v = Prefs.getInstance().getProperty(name);
		if (v != null && !v.equals(Boolean.FALSE.toString()))
			ok = true;
		else {
			try {  
				// The field is replaced before layout, so the wrapped label is the one that gets
				// added. This path never calls setText.
				messageLabel = (JLabel) Utility.getWrappedLabel(msg, wrapWidth);				
				
				layoutComponents();
				pack();
			} catch(Exception e){
				ErrorHandler.handleError(e);
			} 
			setLocationRelativeTo(owner);
			setVisible(true);
		}
	}
	
	private void layoutComponents() throws Exception 
	{ 
		 JButton btnOK = new JButton();
		 JButton btnCancel = new JButton();
		 
		 setModal(true);
		 setResizable(false); 
		 //Set default button
		 getRootPane().setDefaultButton(btnOK);
		 				
		 JLabel icon = new JLabel(new ImageIcon(this.getClass().getResource("/images/messageicon.png")));
		 
		 
		 checkBox.setText(Res.get("MsgDontShow")); 
		 checkBox.setFont(checkBox.getFont().deriveFont(10.0f));
		 checkBox.setFocusable(false);
		 
		 btnOK.setText(Res.get("OK"));
		 btnOK.addActionListener(
					 		new ActionListener() {
							 	public final void actionPerformed	( ActionEvent e) {
							 		ok = true;
							 		// The preference is written only when the box is ticked.
							 		// Unticking it never writes "false" back, and Cancel stores
							 		// nothing even when the box is ticked.
							 		if (checkBox.isSelected())
							 			Prefs.getInstance().setProperty(MsgDlgWithCheckBox.this.name, Boolean.TRUE.toString());
									setVisible(false);
							 	}
							 }
					 );
		 
		 btnCancel.setText(Res.get("Cancel"));
		 btnCancel.setFocusable(false);
		 btnCancel.addActionListener(
					 		new ActionListener() {
							 	public final void actionPerformed	( ActionEvent e) {
									setVisible(false);
							 	}
							 }
					 );
		 
		 Utility.equalSizes(new JButton[] { btnOK, btnCancel });	
		 if (moreInfo != null)
			Utility.equalSizes(new JButton[] { btnOK, btnCancel, moreInfo });
		 new SetDialogDefault(this);
		 
		 // Row 0 holds the icon in column 0 and the message across columns 1 to 4. Row 1 holds the
		 // check box across columns 0 to 1, then the extra button, Cancel and OK in columns 2, 3
		 // and 4.
		 getContentPane().setLayout( new GridBagLayout());
		 
		 if(showIcon)
			 getContentPane().add(icon, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 15, 10, 10), 0, 0));
		 getContentPane().add( messageLabel, new GridBagConstraints( 1, 0, 4, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 20, 20 ) );
		 getContentPane().add( checkBox, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 10, 0 ) );
		 if (moreInfo != null)
			 getContentPane().add(moreInfo, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		 
		 getContentPane().add(btnCancel, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 16, 10, 0), 0, 0));
		 getContentPane().add(btnOK, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 8, 10, 10), 0, 0));		 
	}

	/**
	 * When the dialog was suppressed, the box was never shown, so this returns false.
	 */
	public boolean getChecked()
	{
		return checkBox.isSelected();
	}

}
