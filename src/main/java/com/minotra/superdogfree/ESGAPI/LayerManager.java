package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the view window over the level and paints its layers into a viewport on the screen.
 * Layers are painted in the order they were appended, so the first one is furthest back.
 */
public class LayerManager
{
	/**
	 * View window top-left in level pixels. A level point (x, y) shows on the screen at
	 * (x-iVWX, y-iVWY) plus the viewport's top-left.
	 */
	public static int iVWX;
	public static int iVWY;
	public static int iVWH;

	private int iVWW;

	private Layer[] iLayers;
	private int iLayerCnt;

	/**
	 * aCapacity is the expected layer count; append grows the list when it is exceeded.
	 */
	public LayerManager(int aCapacity, int aVWWidth, int aVWHeight)
	{
		iLayers=new Layer[aCapacity>0?aCapacity:1];
		iVWW=aVWWidth;
		iVWH=aVWHeight;
	}

	/**
	 * Adds a layer in front of the ones already appended.
	 */
	public void append(Layer aLayer)
	{
		if(iLayerCnt==iLayers.length)
		{
			Layer[] layers=new Layer[iLayerCnt*2];
			System.arraycopy(iLayers,0,layers,0,iLayerCnt);
			iLayers=layers;
		}
		iLayers[iLayerCnt++]=aLayer;
	}

	/**
	 * Forgets all layers.
	 */
	public void release()
	{
		while(iLayerCnt>0)
			iLayers[--iLayerCnt]=null;
	}

	/**
	 * Paints the visible layers with the viewport's top-left at (aX, aY). The clip is left set to
	 * the viewport, or to whatever the last layer set.
	 */
	public void paint(Graphics aG, int aX, int aY)
	{
		for(int i=0; i<iLayerCnt; i++)
		{
			Layer layer=iLayers[i];
			if(!layer.isVisible())
				continue;

			layer.setPosition(-iVWX,-iVWY);
			int[] vp=layer.iVPRc;
			vp[0]=aX;
			vp[1]=aY;
			vp[2]=iVWW;
			vp[3]=iVWH;
			aG.setClip(aX,aY,iVWW,iVWH);
			layer.paint(aG);
		}
	}
}
