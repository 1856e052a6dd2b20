package com.gallarel.dlog;

import com.gallarel.image.ImageManager;
import com.gallarel.model.ImageObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that fits an image into a template frame: the crop region has the frame's size
 * (trim) and stays fixed while the user moves, zooms and rotates the image under it. OK crops the
 * image to the region and sets success; the caller then calls cleanUp() and dispose().
 */
public class TemplateImageDialog extends JDialog {

	/**
	 * The size of the crop region: the frame the image is fitted into.
	 */
	public Rectangle trim;

	/**
	 * The crop region keeps the frame's size.
	 */
	public boolean fixTrim = true;

	public boolean success = false;

	private ImageManager manager;

	public TemplateImageDialog(Frame owner, ImageObject imageObject, Rectangle frame) {
		super(owner, Res.get("AppName"), true);
		trim = new Rectangle(0, 0, frame.width, frame.height);
		manager = new ImageManager(this);
		manager.loadImageObject(imageObject);
		manager.bestFit(trim);
		jbInit();
		pack();
	}

	private void jbInit() {
		JScrollPane scroll = new JScrollPane(manager);
		scroll.setPreferredSize(new Dimension(640, 480));

		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tools.add(button(Res.get("TemplateImageDialog.ZoomIn"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					manager.zoomIn();
				} catch (Exception ex) {
					ErrorHandler.handleError(ex);
				}
			}
		}));
		tools.add(button(Res.get("TemplateImageDialog.ZoomOut"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.zoomOut();
			}
		}));
		tools.add(button(Res.get("TemplateImageDialog.RotateLeft"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.rotate(270);
			}
		}));
		tools.add(button(Res.get("TemplateImageDialog.RotateRight"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.rotate(90);
			}
		}));
		tools.add(button(Res.get("TemplateImageDialog.Reset"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.resetImage();
			}
		}));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = button(Res.get("OK"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyTrim();
			}
		});
		buttons.add(okButton);
		buttons.add(button(Res.get("Cancel"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		}));
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private static JButton button(String text, ActionListener listener) {
		JButton b = new JButton(text);
		b.addActionListener(listener);
		return b;
	}

	/**
	 * Crops the image to the region and writes it to the image object. A region the user turns
	 * down keeps the dialog open.
	 */
	final void applyTrim() {
		if (!manager.acceptTrim()) {
			return;
		}
		try {
			manager.applyChanges();
			success = true;
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		setVisible(false);
	}

	public void cleanUp() {
		manager.cleanUp();
	}
}
