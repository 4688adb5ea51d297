package com.minotra.superdogfree.ESGAPI;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the map directly each frame. A map byte of 0 is empty and a positive byte is a 1-based
 * tileset index. A negative byte -n uses entry n-1 of the animated table, whose value is then read
 * as a 1-based index.
 */
public class TiledLayer1 extends Layer
{
	public int iMoveFactor;

	public int iX;
	public int iY;
	public int iWidth;
	public int iHeight;

	public int iTileWidth;
	public int iTileHeight;
	public int iColCnt;
	public int iRowCnt;

	public boolean iVisible = true;
	
	public Image iTileSet;
	public int iFlags;
	
	public static final int KFlgLockedOnY	= 0x01;

	protected byte[] iMap;
	protected byte[] iAnimTiles;
	protected int iTilesPerRow;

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
    	// While KFlgLockedOnY is set, vertical movement is ignored.
    	if( (iFlags & KFlgLockedOnY) == 0 )
    	{
    		iY += aDY;
    	}
    }
    
    /**
     * Sets new position of the layer.
     * @param aX	- new X position of the layer.
     * @param aY	- new Y position of the layer.
     */
	public void setPosition(int aX, int aY)
	{
		// X is scaled by iMoveFactor/32 as |aX|*4*iMoveFactor >> 7. The sign is removed before the
		// shift so negative positions truncate toward zero like positive ones. For example,
		// aX=-100 with iMoveFactor=16 gives -50.
		int factoredX = aX;
		if( aX < 0 )
			factoredX *= -1;
		
		factoredX <<= 2;
		factoredX *= iMoveFactor;
		factoredX >>= 7;
		
		if( aX < 0 )
			factoredX = -factoredX;
		
		iX = factoredX;
		
    	if( (iFlags & KFlgLockedOnY) == 0 )
    	{
    		iY = aY;
    	}
	}
	
	/**
	 * Releases memory occupied by the tiled map.
	 */
	public void release()
	{
		iMap = null;
		iTileSet = null;
		iRowCnt = iColCnt = iHeight = iWidth = 0;
	}
	
	/**
	 * Sets tileset for displaying map.
	 * @param aImg - tiles image.
	 * @param aTileWidth - width of a single tile in pixels.
	 * @param aTileHeight - height of a single tile in pixels.
	 * @param aAnimatedTilesMap - animated tiles map.
	 */
	public void setTileSet(Image aImg, int aTileWidth, int aTileHeight, byte aAnimatedTilesMap[])
	{
		iTileSet = aImg;

		iTileWidth = aTileWidth;
		// Tiles are numbered left to right, then downward, in the tileset image.
		iTilesPerRow = aImg.getWidth() / iTileWidth;
		
		iTileHeight = aTileHeight;
		
		iAnimTiles = aAnimatedTilesMap;
	}
	
	/**
	 * Loads tiled map into layer.
	 * @param aDIS		- a DataInputStream which must be already opened.
	 * @param aColCnt	- number of columns of the map.
	 * @param aRowCnt	- number of rows of the map.
	 * @throws IOException
	 */
	public void loadTiledMap(DataInputStream aDIS, int aColCnt, int aRowCnt) throws IOException
	{
		iMap = null;
		iMap = new byte[aColCnt * aRowCnt];
		aDIS.readFully(iMap);
		iColCnt = aColCnt;
		// Width and height use the current tile size, so setTileSet must be called first.
		// readFully throws if the stream holds fewer than aColCnt*aRowCnt bytes.
		iWidth = iTileWidth * aColCnt;
		iRowCnt = aRowCnt;
		iHeight = iTileHeight * aRowCnt;
	}
	
	/**
	 * Sets an animated tile.
	 * @param aAnimatedTile - id of animated tile.
	 * @param aStaticTile - replacement tile id.
	 */
	public void setAnimatedTile(int aAnimatedTile, byte aStaticTile)
	{
		iAnimTiles[aAnimatedTile] = aStaticTile;
	}

	public void paint(Graphics aG)
	{
		// Check for visibility
		if( (iY + iHeight > 0) && (iVPRc[3] > iY) )
		{
			int clipTLX, clipTLY, clipBRX, clipBRY;

			clipTLX = iVPRc[0];
			clipTLY = iVPRc[1];
			clipBRX = clipTLX + iVPRc[2];
			clipBRY = clipTLY + iVPRc[3];

			// Stops drawing at the map's bottom edge when the map ends inside the viewport.
			if( clipBRY - clipTLY > iY + iHeight )
			{
				clipBRY = iY + iHeight + clipTLY;
			}

			// For a negative iY, whole tiles above the view are skipped through mapY and only the
			// remainder offsets the first row. For example, iY=-40 with 16 px tiles starts 8 px
			// higher at map row 2. X works the same way.
			int posY = clipTLY + ((iY < 0) ? iY % iTileHeight : iY);
			int posX = clipTLX + ((iX < 0) ? iX % iTileWidth : iX);

			int mapX = (iX < 0) ? Math.abs(iX / iTileWidth) : 0;
			int mapY = 0;

			if( iY < 0 )
			{
				mapY = (Math.abs(iY / iTileHeight)) * iColCnt;
			}

			int col, row, tileX;

			for(row = posY;row < clipBRY;row += iTileHeight, mapY += iColCnt)
			{
				for(col = posX, tileX = mapX;col < clipBRX;col += iTileWidth)
				{
					// Columns wrap, so the map repeats horizontally.
					if( tileX >= iColCnt )
						tileX %= iColCnt;
					int tile = iMap[tileX++ + mapY];
					if( tile != 0 )
					{
						if( tile < 0 )
							tile = iAnimTiles[ (tile * -1) - 1 ];
						--tile;
						aG.setClip((col >= clipTLX) ? col:clipTLX,
								(row >= clipTLY) ? row:clipTLY,
								(iTileWidth + col <= clipBRX) ? iTileWidth + col - ((col >= clipTLX) ? col:clipTLX) : clipBRX - ((col >= clipTLX) ? col:clipTLX),
								(iTileHeight + row <= clipBRY) ? iTileHeight + row - ((row >= clipTLY) ? row:clipTLY) : clipBRY - ((row >= clipTLY) ? row:clipTLY));

						// Shifts the whole tileset so the chosen tile lands at col,row, and the
						// clip shows only that tile. For example, with 8 tiles per row and 16 px
						// tiles, tile 10 shifts 32 left and 16 up.
						aG.drawImage(iTileSet, col - (tile % iTilesPerRow * iTileWidth),
											   row - (tile / iTilesPerRow * iTileHeight),
											   Graphics.TOP | Graphics.LEFT);
					}

				}
			}
		}
	}
}
