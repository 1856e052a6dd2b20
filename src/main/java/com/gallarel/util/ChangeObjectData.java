package com.gallarel.util;

import java.awt.Rectangle;

import com.gallarel.model.PageObject;

/**
 * What the rubber band selection tells its observers when a drag ends: a move or resize to newRect,
 * a rotation, or an object dropped onto another one.
 */
public class ChangeObjectData
{
	public enum Action { MOVE, RESIZE, ROTATE, SUCKUP }

	public Action action;
	public Rectangle newRect;
	public int rotation;
	public PageObject object;

	public ChangeObjectData(Rectangle newRect, Action action)
	{
		this.newRect = newRect;
		this.action = action;
	}

	public ChangeObjectData(int rotation, Action action)
	{
		this.rotation = rotation;
		this.action = action;
	}

	public ChangeObjectData(PageObject object, Action action)
	{
		this.object = object;
		this.action = action;
	}
}
