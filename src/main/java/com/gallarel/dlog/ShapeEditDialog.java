package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.util.Res;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal editor of a drawn path (an SVG path of straight segments, kept in "svgPathData"). A click
 * on empty space adds a point at the end, a drag moves a point, a right click on a point removes
 * it. Without a shape it draws a new path, which OK adds to the current page as a line object;
 * with a shape on a page, OK gives that shape the edited path; with a shape that is on no page
 * (a shape picked from the shapes gallery), OK adds the edited outline to the page as a new path.
 */
public class ShapeEditDialog extends JDialog {

	private static final int SIZE = 400;
	private static final int HANDLE = 6;

	private ShapeObject shape;
	private List<Point2D.Float> points = new ArrayList<Point2D.Float>();
	private List<Point2D.Float> original = new ArrayList<Point2D.Float>();
	private boolean closed;
	private int dragIndex = -1;
	private PathCanvas canvas = new PathCanvas();

	/**
	 * Whether shapes may be edited in this edition of the program.
	 */
	public static boolean canEditShapes() {
		return FeatureMap.getInstance().get(FeatureMap.ALLOWSHAPEEDITOR);
	}

	/**
	 * Draws a new path.
	 */
	public ShapeEditDialog() {
		this(null);
	}

	/**
	 * Edits the outline of the shape.
	 */
	public ShapeEditDialog(ShapeObject shape) {
		super(Builder.mainDialog.getFrame(), Res.get("ShapeEditDialog.title"), true);
		this.shape = shape;
		if (shape != null)
			readOutline(shape.getShape());
		for (Point2D.Float p : points)
			original.add(new Point2D.Float(p.x, p.y));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton resetButton = new JButton(Res.get("ShapeEdit_Reset"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				points.clear();
				for (Point2D.Float p : original)
					points.add(new Point2D.Float(p.x, p.y));
				canvas.repaint();
			}
		});
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(resetButton);
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(new JLabel(Res.get("ShapeEditDialog.help")), BorderLayout.NORTH);
		getContentPane().add(canvas, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Takes the corners of the outline (curves flattened), scaled to fit the editing area.
	 */
	private void readOutline(Shape outline) {
		if (outline == null)
			return;
		Rectangle2D b = outline.getBounds2D();
		double scale = (SIZE - 40) / Math.max(1, Math.max(b.getWidth(), b.getHeight()));
		AffineTransform fit = new AffineTransform();
		fit.translate(20, 20);
		fit.scale(scale, scale);
		fit.translate(-b.getX(), -b.getY());
		PathIterator it = outline.getPathIterator(fit, 1.0);
		float[] c = new float[6];
		while (!it.isDone()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_CLOSE)
				closed = true;
			else if (type == PathIterator.SEG_MOVETO && !points.isEmpty())
				break; // only the first outline of the shape
			else
				points.add(new Point2D.Float(c[0], c[1]));
			it.next();
		}
	}

	/**
	 * The path as SVG path data: a move to the first point and lines to the others (back to the
	 * first for a closed outline).
	 */
	final String toSvgPath() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < points.size(); i++) {
			Point2D.Float p = points.get(i);
			sb.append(i == 0 ? "M " : " L ").append(p.x).append(' ').append(p.y);
		}
		if (closed && points.size() > 2)
			sb.append(" L ").append(points.get(0).x).append(' ').append(points.get(0).y);
		return sb.toString();
	}

	private Rectangle pathBounds() {
		GeneralPath gp = new GeneralPath();
		for (int i = 0; i < points.size(); i++) {
			if (i == 0)
				gp.moveTo(points.get(i).x, points.get(i).y);
			else
				gp.lineTo(points.get(i).x, points.get(i).y);
		}
		return gp.getBounds();
	}

	final void apply() {
		if (points.size() < 2)
			return;
		String path = toSvgPath();
		if (shape != null && shape.getParentComponent() != null) {
			shape.setPropertyValue("svgPathData", path);
			shape.setInitFlag(false);
			shape.getParentComponent().redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		} else {
			AddShapeAction action = (AddShapeAction) ActionFactory.getAction(AddShapeAction.class);
			action.addLineObject(pathBounds(), path);
		}
	}

	private int pointAt(int x, int y) {
		for (int i = 0; i < points.size(); i++) {
			Point2D.Float p = points.get(i);
			if (Math.abs(p.x - x) <= HANDLE && Math.abs(p.y - y) <= HANDLE)
				return i;
		}
		return -1;
	}

	final class PathCanvas extends JComponent {
		PathCanvas() {
			setPreferredSize(new Dimension(SIZE, SIZE));
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int index = pointAt(e.getX(), e.getY());
					if (SwingUtilities.isRightMouseButton(e)) {
						if (index >= 0)
							points.remove(index);
					} else if (index >= 0) {
						dragIndex = index;
					} else {
						points.add(new Point2D.Float(e.getX(), e.getY()));
					}
					repaint();
				}

				public void mouseDragged(MouseEvent e) {
					if (dragIndex >= 0) {
						points.get(dragIndex).setLocation(e.getX(), e.getY());
						repaint();
					}
				}

				public void mouseReleased(MouseEvent e) {
					dragIndex = -1;
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(2f));
			for (int i = 1; i < points.size(); i++)
				g2.drawLine((int) points.get(i - 1).x, (int) points.get(i - 1).y, (int) points.get(i).x, (int) points.get(i).y);
			if (closed && points.size() > 2)
				g2.drawLine((int) points.get(points.size() - 1).x, (int) points.get(points.size() - 1).y, (int) points.get(0).x, (int) points.get(0).y);
			g2.setStroke(new BasicStroke(1f));
			for (Point2D.Float p : points) {
				g2.setColor(Color.WHITE);
				g2.fillRect((int) p.x - HANDLE / 2, (int) p.y - HANDLE / 2, HANDLE, HANDLE);
				g2.setColor(Color.BLUE);
				g2.drawRect((int) p.x - HANDLE / 2, (int) p.y - HANDLE / 2, HANDLE, HANDLE);
			}
		}
	}
}
