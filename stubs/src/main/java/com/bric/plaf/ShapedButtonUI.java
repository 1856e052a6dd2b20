/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. The painting the
 * two button UIs share, on Swing's BasicButtonUI: a rounded, shaded background that is squared on
 * the sides where a button joins its neighbours in a ButtonCluster (client properties
 * "JButton.segmentHorizontalPosition" = left/first, middle, right/last, and
 * "JButton.segmentVerticalPosition" = top/first, middle, bottom/last).
 */
package com.bric.plaf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

abstract class ShapedButtonUI extends BasicButtonUI {

	/**
	 * The corner arc for a button of that height.
	 */
	abstract int arc(int height);

	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setRolloverEnabled(true);
		b.setOpaque(false);
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		if (b.isContentAreaFilled()) {
			paintBackground((Graphics2D) g.create(), b);
		}
		super.paint(g, c);
	}

	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		// the pressed look is part of paintBackground
	}

	private void paintBackground(Graphics2D g, AbstractButton b) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = b.getWidth();
		int h = b.getHeight();
		int arc = arc(h);
		// A joined side is drawn past the edge, so its corners fall outside the button.
		int x = 0;
		int y = 0;
		int sw = w - 1;
		int sh = h - 1;
		String hpos = String.valueOf(b.getClientProperty("JButton.segmentHorizontalPosition"));
		if (hpos.equals("middle") || hpos.equals("right") || hpos.equals("last")) {
			x -= arc;
			sw += arc;
		}
		if (hpos.equals("middle") || hpos.equals("left") || hpos.equals("first")) {
			sw += arc;
		}
		String vpos = String.valueOf(b.getClientProperty("JButton.segmentVerticalPosition"));
		if (vpos.equals("middle") || vpos.equals("bottom") || vpos.equals("last")) {
			y -= arc;
			sh += arc;
		}
		if (vpos.equals("middle") || vpos.equals("top") || vpos.equals("first")) {
			sh += arc;
		}
		Shape shape = new RoundRectangle2D.Float(x, y, sw, sh, arc, arc);

		ButtonModel model = b.getModel();
		Color top;
		Color bottom;
		if (model.isPressed() && model.isArmed() || model.isSelected()) {
			top = new Color(0xc4c4c4);
			bottom = new Color(0xe6e6e6);
		} else if (model.isRollover() && b.isEnabled()) {
			top = new Color(0xffffff);
			bottom = new Color(0xe8eef8);
		} else {
			top = new Color(0xfafafa);
			bottom = new Color(0xdcdcdc);
		}
		g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
		g.fill(shape);
		g.setColor(b.isEnabled() ? new Color(0x8c8c8c) : new Color(0xc0c0c0));
		g.draw(shape);
		// the dividing line at a joined left edge
		if (x < 0) {
			g.drawLine(0, 0, 0, h);
		}
		if (y < 0) {
			g.drawLine(0, 0, w, 0);
		}
		g.dispose();
	}
}
