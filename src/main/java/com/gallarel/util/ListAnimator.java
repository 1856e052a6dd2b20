package com.gallarel.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Reorders the rows of a list by dragging. While a drag runs, a line marks the gap where the row
 * will go; endDrag hands the move to move(fromIndex, toIndex), where toIndex is the row's index
 * once it has been taken out of the list.
 */
public abstract class ListAnimator
{
	protected JList list;
	private int dragIndex = -1;
	private int insertionIndex = -1;
	private JComponent marker = new JComponent() {
		protected void paintComponent(java.awt.Graphics g)
		{
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	};

	public ListAnimator(JList list)
	{
		this.list = list;
		marker.setVisible(false);
		list.add(marker);
	}

	/**
	 * Moves the row at fromIndex so that it ends up at toIndex.
	 */
	protected abstract void move(int fromIndex, int toIndex);

	public void startDrag(Point p)
	{
		dragIndex = list.locationToIndex(p);
		setInsertionLocation(p);
	}

	/**
	 * Sets the gap nearest to the point: before the row under it when the point is in the row's
	 * upper half, after it otherwise.
	 */
	public void setInsertionLocation(Point p)
	{
		int row = list.locationToIndex(p);
		if (row < 0)
		{
			setInsertionIndex(-1);
			return;
		}
		Rectangle cell = list.getCellBounds(row, row);
		setInsertionIndex(p.y < cell.y + cell.height / 2 ? row : row + 1);
	}

	/**
	 * Sets the gap (0 is above the first row, the row count below the last); -1 hides the marker.
	 */
	public void setInsertionIndex(int index)
	{
		insertionIndex = index;
		int size = list.getModel().getSize();
		if (index < 0 || size == 0)
		{
			marker.setVisible(false);
			return;
		}
		Rectangle cell = list.getCellBounds(Math.min(index, size - 1), Math.min(index, size - 1));
		int y = index < size ? cell.y : cell.y + cell.height;
		marker.setBounds(0, Math.max(0, y - 1), list.getWidth(), 2);
		marker.setVisible(true);
		list.repaint();
	}

	public void endDrag(Point p)
	{
		setInsertionLocation(p);
		int gap = insertionIndex;
		setInsertionIndex(-1);
		if (dragIndex >= 0 && gap >= 0)
		{
			int toIndex = gap > dragIndex ? gap - 1 : gap;
			move(dragIndex, toIndex);
			list.setSelectedIndex(toIndex);
		}
		dragIndex = -1;
	}
}
