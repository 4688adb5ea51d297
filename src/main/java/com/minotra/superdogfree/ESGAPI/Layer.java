package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;

/**
 * A layer the LayerManager draws. Before each paint the manager sets the position from the view
 * window and iVPRc to the viewport on the screen.
 */
public abstract class Layer
{
	/**
	 * Viewport on the screen: {x, y, width, height}.
	 */
	protected int[] iVPRc=new int[4];

	public abstract boolean isVisible();

	/**
	 * The manager passes the negated view window position, e.g. (-100, -40) for a view at
	 * (100, 40).
	 */
	public abstract void setPosition(int aX, int aY);

	/**
	 * Draws inside the viewport; the clip is set to it.
	 */
	public abstract void paint(Graphics aG);
}
