package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps a MIDP sprite. Callers change frames and images on iSprite directly, so the wrapper keeps
 * no copy of position, reference pixel or transform; every call goes to iSprite.
 */
public class Sprite
{
	public javax.microedition.lcdui.game.Sprite iSprite;

	/**
	 * One frame: the whole image.
	 */
	public Sprite(Image aImg)
	{
		iSprite=new javax.microedition.lcdui.game.Sprite(aImg);
	}

	/**
	 * Frames of aFrameW x aFrameH, which must tile the image exactly.
	 */
	public Sprite(Image aImg, int aFrameW, int aFrameH)
	{
		iSprite=new javax.microedition.lcdui.game.Sprite(aImg,aFrameW,aFrameH);
	}

	/**
	 * A pixel of the untransformed frame. The sprite does not move.
	 */
	public void defineRefPixel(int aX, int aY)
	{
		iSprite.defineReferencePixel(aX,aY);
	}

	public int getRefPixelX()
	{
		return iSprite.getRefPixelX();
	}

	public int getRefPixelY()
	{
		return iSprite.getRefPixelY();
	}

	public void setRefPixelPosition(int aX, int aY)
	{
		iSprite.setRefPixelPosition(aX,aY);
	}

	/**
	 * MIDP transform: 0 none, 1 flipped vertically, 2 mirrored, 3 turned 180 degrees. The
	 * reference pixel stays where it is.
	 */
	public void setTransform(int aTransform)
	{
		iSprite.setTransform(aTransform);
	}

	/**
	 * Top-left corner of the transformed frame.
	 */
	public int getX()
	{
		return iSprite.getX();
	}

	public int getY()
	{
		return iSprite.getY();
	}

	public int getWidth()
	{
		return iSprite.getWidth();
	}

	public int getHeight()
	{
		return iSprite.getHeight();
	}

	public void setPosition(int aX, int aY)
	{
		iSprite.setPosition(aX,aY);
	}

	public void setVisible(boolean aVisible)
	{
		iSprite.setVisible(aVisible);
	}

	public boolean isVisible()
	{
		return iSprite.isVisible();
	}

	/**
	 * Draws the current frame at the position, which callers set in screen coordinates, inside
	 * the current clip.
	 */
	public void paint(Graphics aG)
	{
		iSprite.paint(aG);
	}
}
