package com.gallarel.dlog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.blogofbug.swing.components.effects.Effect;

/**
 * Dialog that shows a picture. Its button plays a transition over the picture (fade to black, the
 * scroll image rolling up, fade back); releasing the mouse over the picture hides the dialog.
 */
public class EffectDialog extends JDialog {
	final EffectPanel effectPanel;
	final JButton effectButton;
	final Image scrollImage;

	public EffectDialog(Frame owner, String title, Image picture, Image scrollImage, String buttonText) {
		super(owner, title, true);
		this.scrollImage = scrollImage;
		effectPanel = new EffectPanel(picture);
		effectPanel.addMouseListener(new HideOnReleaseListener(this));
		effectButton = new JButton(buttonText);
		effectButton.addActionListener(new TransitionEffectListener(this));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(effectButton);
		getContentPane().add(effectPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Paints the picture and, over it, the running effect. Effects added while one runs wait
	 * their turn.
	 */
	static final class EffectPanel extends JPanel {
		private final Image picture;
		private final LinkedList<Effect> effects = new LinkedList<Effect>();

		EffectPanel(Image picture) {
			this.picture = picture;
			setPreferredSize(new Dimension(picture.getWidth(null), picture.getHeight(null)));
		}

		final void addEffect(Effect effect) {
			effects.add(effect);
			if (effects.size() == 1)
				effect.start();
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(picture, 0, 0, getWidth(), getHeight(), null);
			while (!effects.isEmpty() && effects.getFirst().isFinished()) {
				effects.removeFirst();
				if (!effects.isEmpty())
					effects.getFirst().start();
			}
			if (!effects.isEmpty())
				effects.getFirst().paint((Graphics2D) g, getWidth(), getHeight());
		}
	}
}
