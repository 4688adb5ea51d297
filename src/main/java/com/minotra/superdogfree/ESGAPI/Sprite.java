package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Image;

/**
 * A MIDP sprite under the engine's names. Callers change frames and images on iSprite, which is
 * the sprite itself, and position, reference pixel, transform and painting are the MIDP ones.
 */
public class Sprite extends javax.microedition.lcdui.game.Sprite
{
	public final javax.microedition.lcdui.game.Sprite iSprite=this;

	/**
	 * One frame: the whole image.
	 */
	public Sprite(Image aImg)
	{
		super(aImg);
	}

	/**
	 * Frames of aFrameW x aFrameH, which must tile the image exactly.
	 */
	public Sprite(Image aImg, int aFrameW, int aFrameH)
	{
		super(aImg,aFrameW,aFrameH);
	}

	/**
	 * A pixel of the untransformed frame. The sprite does not move.
	 */
	public void defineRefPixel(int aX, int aY)
	{
		defineReferencePixel(aX,aY);
	}
}
