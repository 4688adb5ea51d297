package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the view in a wrapping tile buffer. iBufX/iBufY mark where the buffer's first column and
 * row currently sit. iBufMapX/iBufMapY are the negated, tile-aligned map pixel position of that
 * first tile.
 */
public class TiledLayer2 extends Layer 
{
	/**
	 * Layer position on X axis.
	 */
	public int iX;

	/**
	 * Layer position on Y axis.
	 */
	public int iY;

	/**
	 * Layer width in pixels.
	 */
	public int iWidth;
	
	/**
	 * Layer height in pixels.
	 */
	public int iHeight;
	
	/**
	 * Width of single tile.
	 */
	public int iTileWidth;

	/**
	 * Height of single tile.
	 */
	public int iTileHeight;
	
	/**
	 * Number of columns of the tiled map.
	 */
	public int iColCnt;

	/**
	 * Number of rows of the tiled map.
	 */
	public int iRowCnt;

	/**
	 * Layer visibility flag.
	 */
	public boolean iVisible = true;

	/**
	 * Tiles image.
	 */
	public Image iTileSet;
	
	/**
	 * Buffer image.
	 */
	public Image iBufImg;

	/**
	 * Graphics object of the buffer image.
	 */
	public Graphics iBufGfx;
	
	/**
	 * Flag indicating that buffer is ready to use.
	 */
	public boolean iBufReady;

	/**
	 * Background color of the buffer image.
	 * Default is 0 - black color.
	 */
	public int iBckColor;
	
	private int iTilesPerRow;

	private int iVPHeight;
	private int iVPWidth;
	
	private int iLastX;
	private int iLastY;
	
	private byte[][] iLayerMap;

	private int[] iLayerMapDatOffset;
	private int[] iLayerMapDatPos;
	private int[] iLayerRowCnt;
	private int[] iLayerPosY;
	
	private int iBufX;
	private int iBufY;
	private int iBufMapX;
	private int iBufMapY;
	
	private int iBufW;
	private int iBufH;
	
	private static final int REFILL_RIGHT	= 0x01;
	private static final int REFILL_LEFT	= 0x02;
	private static final int REFILL_DOWN	= 0x04;	
	private static final int REFILL_UP		= 0x08;
	
	/**
	 * Gets position of the layer on X axis.
	 * @return X position of the layer.
	 */
	public int getX() { return iX; }
	
	/**
	 * Gets position of the layer on Y axis.
	 * @return Y position of the layer.
	 */
	public int getY() { return iY; }
	
	/**
	 * Gets layer width in pixels.
	 * @return Layer width.
	 */
	public int getWidth() { return iWidth; }
	
	/**
	 * Gets layer height in pixels.
	 * @return Layer height.
	 */
	public int getHeight() { return iHeight; }
		
	/**
	 * Checks visibility flag of the layer.
	 * @return true if layer is visible, otherwise false.
	 */
	public boolean isVisible() { return iVisible; }
	
	/**
	 * Sets visibility flag of the layer.
	 * @param aVisible - new value of visibility flag.
	 */
	public void setVisible(boolean aVisible) { iVisible = aVisible; }

	/**
	 * Moves layer by the specified vector.
	 * @param aDX	- vector's X component.
	 * @param aDY	- vector's Y component.
	 */
    public void move(int aDX, int aDY)
    {
    	iX += aDX;
   		iY += aDY;
    }
    
    /**
     * Sets new position of the layer.
     * @param aX	- new X position of the layer.
     * @param aY	- new Y position of the layer.
     */
	public void setPosition(int aX, int aY)
	{
		iX = aX;
		iY = aY;
	}
	
	// ---------------------------------------------------------------
	// User Interface	
	// ---------------------------------------------------------------
	
	/**
	 * Initializes layer before usage.
	 * @param aColCnt - number of columns in tiled map.
	 * @param aRowCnt - number of rows in tiled map.
	 * @param aSubLayerCnt - number of sub layers of the layer.
	 */
	public void Initialize(int aColCnt, int aRowCnt, int aSubLayerCnt)
	{
		iColCnt = aColCnt;
		iRowCnt = aRowCnt;
		// The arrays are rebuilt only when the sub-layer count changes; otherwise the existing
		// sub-layer maps stay assigned.
		if( iLayerMap == null || aSubLayerCnt != iLayerMap.length )
		{
			iLayerMap = new byte[aSubLayerCnt][];
			iLayerMapDatOffset = new int[aSubLayerCnt];
			iLayerMapDatPos = new int[aSubLayerCnt];
			iLayerPosY = new int[aSubLayerCnt];
			iLayerRowCnt = new int[aSubLayerCnt];
		}
	}

	/**
	 * Sets tileset for displaying map.
	 * @param aImg - tiles image.
	 * @param aTileWidth - width of a single tile in pixels.
	 * @param aTileHeight - height of a single tile in pixels.
	 */
	public void SetTileSet(Image aImg, int aTileWidth, int aTileHeight)
	{
		iTileSet = aImg;
		iTilesPerRow = aImg.getWidth() / aTileWidth;
		// Layer size uses iColCnt and iRowCnt, so Initialize must be called first.
		iWidth = iColCnt * aTileWidth;
		iTileWidth = aTileWidth;
		iHeight = iRowCnt * aTileHeight;
		iTileHeight = aTileHeight;
	}
	
	/**
	 * Sets an array with one of sub layers tile data.
	 * @param aSubLayerId - id of sub layer.
	 * @param aPosY - position of the sub layer on Y axis measured in tiles. 
	 * @param aRowCnt - number of rows in this sub layer.
	 * @param aTiledMap - byte array with tiled map.
	 */
	public void SetSubLayer(int aSubLayerId, int aPosY, int aRowCnt, byte[] aTiledMap)
	{
		iLayerMap[aSubLayerId] = aTiledMap;
		// Sub-layer maps hold only their own rows. Subtracting this offset from a full-map index
		// gives the index inside the sub-layer.
		iLayerMapDatOffset[aSubLayerId] = iColCnt * aPosY;
		iLayerPosY[aSubLayerId] = aPosY;
		iLayerRowCnt[aSubLayerId] = aRowCnt;
	}
	
	/**
	 * Creates an image buffer which is used to copy image data to the graphics.
	 * @param aWidth - viewport width.
	 * @param aHeight - viewport height.
	 * @param aBckColor - background color of the buffer image.
	 */
	public void SetViewPort(int aWidth, int aHeight, int aBckColor)
	{
		if( iVPWidth != aWidth || iVPHeight != aHeight )
		{
			iVPWidth = aWidth;
			iVPHeight = aHeight;
			// The buffer spans the viewport plus one tile, plus one more if the viewport is not
			// tile-aligned. For example, 176 px with 16 px tiles gives 12 tiles (192 px), and 170
			// px also gives 12.
			iBufW = aWidth / iTileWidth + 1;
			if( aWidth % iTileWidth != 0 )
				++iBufW;
			iBufH = aHeight / iTileHeight + 1;
			if( aHeight % iTileHeight != 0 )
				++iBufH;
			iBufImg = null;
			iBufGfx = null;
			// This turns iBufW and iBufH from tile counts into pixels in place.
			iBufImg = Image.createImage(iBufW *= iTileWidth, iBufH *= iTileHeight);
			iBufGfx = iBufImg.getGraphics();
		}
		
		iBufGfx.setColor(aBckColor);
		iBufGfx.setClip(0, 0, iBufW, iBufH);
		iBufGfx.fillRect(0, 0, iBufW, iBufH);

		// Any call clears the buffer and forces a full refill on the next paint.
		iBufReady = false;
	}
	
	public void paint(Graphics aG)
	{
		if( iVisible )
		{
			int lX, lY;

			lX = Math.abs(iX);
			lY = Math.abs(iY);
			
			lRefill:
			if( iBufReady && (iLastX != iX || iLastY != iY) )
			{
				int refillFlags = 0;
				int bufPosX = 0, bufPosY = 0;
				if( iLastX > iX )
				{
					// The view moved right along the map. The oldest column at iBufX is reused for
					// the new right-hand column, and the origin advances one tile, wrapping at
					// iBufW.
					if( iBufMapX - iTileWidth >= iX )
					{
						// Only one column or row per axis is refilled per frame; a larger jump
						// rebuilds the whole buffer.
						if( iBufMapX - 2*iTileWidth >= iX )
						{
							// Moved too far, the whole buffer is refilled
							iBufReady = false;
							break lRefill;
						}
						else
						{
							refillFlags |= REFILL_RIGHT;
							iBufMapX -= iTileWidth;
							bufPosX = iBufX;
							iBufX += iTileWidth;
							if( iBufX == iBufW )
								iBufX = 0;
						}
					}
				}
				else
				{
					if( iX > iBufMapX )
					{
						if( iX - iTileWidth >= iBufMapX )
						{
							iBufReady = false;
							break lRefill;
						}
						else
						{
							// The view moved left. The origin steps back one tile, wrapping to the
							// last column, and the new left column is drawn there.
							refillFlags |= REFILL_LEFT;
							iBufMapX += iTileWidth;
							iBufX -= iTileWidth;
							if( iBufX < 0 )
								iBufX = iBufW -  iTileWidth;
							bufPosX = iBufX;
						}
					}
				}
				if( iLastY > iY )
				{
					if( iBufMapY - iTileHeight >= iY )
					{
						if( iBufMapY - 2*iTileHeight >= iY )
						{
							iBufReady = false;
							break lRefill;
						}
						else
						{
							refillFlags |= REFILL_DOWN;
							iBufMapY -= iTileHeight;
							bufPosY = iBufY;
							iBufY += iTileHeight;
							if( iBufY == iBufH )
								iBufY = 0;
						}
					}
				}
				else
				{
					if( iY > iBufMapY )
					{
						if( iY - iTileHeight >= iBufMapY )
						{
							iBufReady = false;
							break lRefill;
						}
						else
						{
							refillFlags |= REFILL_UP;
							iBufMapY += iTileHeight;
							iBufY -= iTileHeight;
							if( iBufY < 0 )
								iBufY = iBufH - iTileHeight;
							bufPosY = iBufY;
						}
					}
				}
				
				if( refillFlags != 0 )
				{
					int normX = lX / iTileWidth;
					int normY = lY / iTileHeight;
					
					int mapDatPos = normX + iColCnt * normY;
					
					int width = iBufW / iTileWidth;
					int height = iBufH / iTileHeight;
					
					// Near the map's right or bottom edge, copies are limited to the columns and
					// rows that exist.
					if( normX + width > iColCnt )
						width = iColCnt - normX;
					
					if( normY + height > iRowCnt )
						height = iRowCnt - normY;

					// Horizontal copy
					if( (refillFlags & (REFILL_RIGHT | REFILL_LEFT)) != 0 )
					{
						if( (refillFlags & REFILL_LEFT) != 0 )
						{
							CopyTiles(bufPosX, iBufY, 1, height, mapDatPos);
						}
						else
						{
							CopyTiles(bufPosX, iBufY, 1, height, mapDatPos + (width - 1));
						}
					}

					// Vertical copy
					if( (refillFlags & (REFILL_DOWN | REFILL_UP)) != 0 )
					{
						if( (refillFlags & REFILL_UP) != 0 )
						{
							CopyTiles(iBufX, bufPosY, width, 1, mapDatPos);
						}
						else
						{
							CopyTiles(iBufX, bufPosY, width, 1, mapDatPos + iColCnt * (height - 1));
						}
					}
				}
				
			}
			
			if( iBufReady == false )
			{
				FillBuffer();
			}
			
			// The view starts inside the buffer at the origin plus the sub-tile offset. It can run
			// past the buffer's edge, in which case it is drawn in up to four pieces. For example,
			// with iBufW=192, buffOffX=180 and a 176 px view, the pieces are 12 and 164 px wide.
			int buffOffX = iBufX + (lX % iTileWidth);
			int buffOffY = iBufY + (lY % iTileHeight);
			
			int buffWidth2 = 0, buffHeight2 = 0;
			int buffWidth1 = 0, buffHeight1 = 0;
			
			if( iVPWidth + buffOffX > iBufW )
			{
				buffWidth1 = iBufW - buffOffX;
				buffWidth2 = iVPWidth - buffWidth1;
			}
			else
			{
				buffWidth1 = iVPWidth;
			}
			if( iVPHeight + buffOffY > iBufH )
			{
				buffHeight1 = iBufH - buffOffY;
				buffHeight2 = iVPHeight - buffHeight1;
			}
			else
			{
				buffHeight1 = iVPHeight;
			}
			
			// The clip's top-left is used as the view's destination, and the clip is restored
			// after the blits.
			int clip_dx = aG.getClipX();
			int clip_dy = aG.getClipY();
			int clip_dw = aG.getClipWidth();
			int clip_dh = aG.getClipHeight();
			
			Engine.BitBlt(iBufImg, aG, buffOffX, buffOffY, buffWidth1, buffHeight1, clip_dx, clip_dy);
			if( buffWidth2 != 0 )
			{
				Engine.BitBlt(iBufImg, aG, 0, buffOffY, buffWidth2, buffHeight1, clip_dx + buffWidth1, clip_dy);
			}
			if( buffHeight2 != 0 )
			{
				Engine.BitBlt(iBufImg, aG, buffOffX, 0, buffWidth1, buffHeight2, clip_dx, clip_dy + buffHeight1);
				if( buffWidth2 != 0 )
				{
				    Engine.BitBlt(iBufImg, aG, 0, 0, buffWidth2, buffHeight2, clip_dx + buffWidth1, clip_dy + buffHeight1);
				}
			}
			
			aG.setClip(clip_dx, clip_dy, clip_dw, clip_dh);
			
			iLastX = iX;
			iLastY = iY;
		}
	}
	
	/**
	 * aWidth and aHeight must be at least 1, because the loops count down to zero. Positions wrap
	 * at iBufW and iBufH.
	 */
	private void CopyTiles(int aBufX, int aBufY, int aWidth, int aHeight, int aMapDatPos)
	{
		int i = iLayerMap.length;
		while( i-- > 0 )
		{
			iLayerMapDatPos[i] = aMapDatPos - iLayerMapDatOffset[i];
		}
		
		int curX = aBufX;
		int curY = aBufY;

		int rowCnt = aHeight;
		int colCnt;
		
		do
		{
			for(i = 0;i < iLayerMap.length;i++)
			{
				int mapDatPos = iLayerMapDatPos[i];
				// Sub-layer 0 is the base. Where it has no data, or a tile of 0, the cell is
				// filled with the background color; later sub-layers leave their 0 tiles
				// transparent.
				if( mapDatPos < 0 || mapDatPos >= iLayerMap[i].length )
				{
					// Outside the map 
					if( i != 0 )
						continue;
					
					colCnt = aWidth;
					curX = aBufX;
					do
					{
						iBufGfx.setClip(curX, curY, iTileWidth, iTileHeight);
						iBufGfx.fillRect(curX, curY, iTileWidth, iTileHeight);
						curX += iTileWidth;
						if( curX == iBufW )
							curX = 0;
					}
					while( --colCnt != 0 );
					continue;
				}

				colCnt = aWidth;
				curX = aBufX;
				for(;;)
				{
					iBufGfx.setClip(curX, curY, iTileWidth, iTileHeight);
					int tileId = iLayerMap[i][mapDatPos++];
						
					if( tileId != 0 )
					{
						iBufGfx.drawImage(iTileSet, curX - ((tileId-1) % iTilesPerRow * iTileWidth),
							curY - ((tileId-1) / iTilesPerRow * iTileHeight),
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						if( i == 0 )
						{
							iBufGfx.fillRect(curX, curY, iTileWidth, iTileHeight);
						}
					}
					curX += iTileWidth;
					if( curX == iBufW )
						curX = 0;
					if( --colCnt == 0 )
						break;
				}
			}
			
			// Moves every sub-layer to the next map row.
			for(i = 0;i < iLayerMap.length;i++)
				iLayerMapDatPos[i] += iColCnt;

			curY += iTileHeight;
			if( curY == iBufH )
				curY = 0;
		}
		while( --rowCnt != 0);
		
		iBufGfx.setClip(0, 0, iBufW, iBufH);
	}

	private void FillBuffer()
	{
		iBufReady = true;
		
		int lColCnt, lX;
		int lRowCnt, lY;

		lX = Math.abs(iX);
		// The column count is the buffer width, or the columns remaining to the map's right edge
		// rounded up. For example, iWidth=320, lX=200 and 16 px tiles give 8.
		if( iBufW + lX  <= iWidth )
		{
			lColCnt = iBufW / iTileWidth;
		}
		else
		{
			lColCnt = ( iWidth - lX) / iTileWidth;
			if( (iWidth - lX) % iTileWidth != 0 )
				++lColCnt;
		}
		lY = Math.abs(iY);
		if( iBufH + lY <= iHeight )
		{
			lRowCnt = iBufH / iTileHeight;
		}
		else
		{
			lRowCnt = (iHeight - lY) / iTileHeight;
			if( (iHeight - lY) % iTileHeight != 0 )
				++lRowCnt;
		}

		iBufX = 0;
		iBufY = 0;
		
		CopyTiles(iBufX, iBufY, lColCnt, lRowCnt, lX / iTileWidth + iColCnt * (lY / iTileHeight));

		iLastX = iX;
		iLastY = iY;
		
		// Aligns down to whole tiles, so iX=-37 with 16 px tiles gives -32.
		iBufMapX = -(Math.abs(iLastX) / iTileWidth * iTileWidth);
		iBufMapY = -(Math.abs(iLastY) / iTileHeight * iTileHeight);
	}
	
	/**
	 * Updates single tile on specified column, row and layer.
	 * 
	 * @param aColId - column id of the tile.
	 * @param aRowId - row id of the tile.
	 * @param aTileId - id of the tile which should be set.
	 * @param aSubLayerId - id of the sub layer.
	 */
	public void UpdateTile(int aColId, int aRowId, int aTileId, int aSubLayerId)
	{
		// Set new tile on layer map
		int mapDatPos = aColId + (iColCnt * aRowId);
		
		// A negative id leaves the map unchanged but still redraws the cell. The sub-layer's map
		// holds only its own rows, so its row offset is taken off.
		if( aTileId >= 0 )
			iLayerMap[aSubLayerId][mapDatPos - iLayerMapDatOffset[aSubLayerId]] = (byte)aTileId;

		// Copy updated tile if needed
		if( iVisible )
		{
			lTileUpdate:
			{
				int lBufX = Math.abs(iBufMapX);
				int lBufY = Math.abs(iBufMapY);

				int x = aColId * iTileWidth;
				if( x < lBufX )// Tile before buffer on X axis 
					break lTileUpdate;

				int y = aRowId * iTileHeight;
				if( y < lBufY ) // Tile before buffer on Y axis
					break lTileUpdate;

				if( x < iBufW + lBufX && y < iBufH + lBufY )
				{
					// This maps the tile's pixel position to its wrapped buffer position. iBufMapX
					// is the negated buffer start, so the result is x minus the buffer start plus
					// the origin, wrapped at most once.
					int bufX = iBufMapX + x + iBufX;
					if( bufX >= iBufW )
						bufX -= iBufW;
					int bufY = iBufMapY + y + iBufY ;
					if( bufY >= iBufH )
						bufY -= iBufH;
					
					// All sub-layers are redrawn for this cell, so their layering is kept.
					CopyTiles(bufX, bufY, 1, 1, mapDatPos);
				}
			}
		}
	}
	
}
