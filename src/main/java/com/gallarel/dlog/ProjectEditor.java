package com.gallarel.dlog;

import com.gallarel.model.ImageEditObject;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that turns a picture, with undo and redo. Every effect applied to the view (an
 * ImageEffects code) is kept in history; undo shows the original picture with the history replayed
 * up to the edit before the last one.
 */
public class ProjectEditor extends JDialog {
	final EffectView view;
	final Stack<ImageEditObject> history = new Stack<ImageEditObject>();
	private final Stack<ImageEditObject> undone = new Stack<ImageEditObject>();

	public ProjectEditor(Frame owner, BufferedImage image) {
		super(owner, Res.get("AppName"), true);
		view = new EffectView(image);

		JButton rotateButton = new JButton(Res.get("Rotate"));
		rotateButton.addActionListener(new OffsetEventListener(this));
		JButton undoButton = new JButton(Res.get("Item_Undo"));
		undoButton.addActionListener(new RunActionListener(this));
		JButton redoButton = new JButton(Res.get("Item_Redo"));
		redoButton.addActionListener(new ExecuteActionListener(this));
		JButton closeButton = new JButton(Res.get("Close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(rotateButton);
		buttons.add(undoButton);
		buttons.add(redoButton);
		buttons.add(closeButton);

		getContentPane().add(view, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	final void undo() {
		if (history.isEmpty())
			return;
		undone.push(history.pop());
		view.replay(history);
	}

	final void redo() {
		if (undone.isEmpty())
			return;
		ImageEditObject edit = undone.pop();
		view.display(ImageEffects.applyEffect(view.image, edit.type, edit.variation));
		history.push(edit);
	}

	/**
	 * Shows the picture scaled to fit and centred. Its area is square, so a turned picture fits
	 * as well.
	 */
	final class EffectView extends JComponent {
		private final BufferedImage original;
		private BufferedImage image;

		EffectView(BufferedImage image) {
			original = image;
			this.image = image;
			int side = Math.max(image.getWidth(), image.getHeight());
			setPreferredSize(new Dimension(side, side));
		}

		/**
		 * Applies an effect to the picture shown. A new edit drops the edits that were undone.
		 */
		final void apply(int effect) {
			undone.clear();
			display(ImageEffects.applyEffect(image, effect));
		}

		final void replay(List<ImageEditObject> edits) {
			BufferedImage img = original;
			for (ImageEditObject edit : edits)
				img = ImageEffects.applyEffect(img, edit.type, edit.variation);
			display(img);
		}

		final void display(BufferedImage img) {
			image = img;
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
			int w = (int) (image.getWidth() * scale);
			int h = (int) (image.getHeight() * scale);
			g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		}
	}
}
