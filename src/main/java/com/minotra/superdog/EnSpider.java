/*
 * Moves a spider on a thread, either up and down between two path heights with a pause at each
 * end, or from side to side through a table of x,y offsets around a fixed anchor. Initialize reads
 * the path, the mode, the start direction and the anchor from the level stream. Bit 0x100 means
 * moving down in the vertical mode and drawing on the positive-x side while swinging. In swing
 * mode, iPathPos indexes the offset table and iPathRemY is reused as the index step. Paint draws
 * the thread before the base class draws the sprite, and Save and Load add one byte to the base
 * record for a live spider.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EnSpider extends Enemy
{
  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------
  private static final int KFlgSwingSpider = 1 << 16;

  //reference pixel of normal frame set
  private static final int KFrSetSpiderRefX = 18;
  private static final int KFrSetSpiderRefY = 8;

  //animating speed
  private static final int KAnimSpeed       = 2;

  //spider speed, + = down, - = up
  private static final int KMoveSpeedUp     = -3;
  /**
   * Change in ref pixel y per tick; down is twice as fast as up. KMoveSpeedDown/3 also gives the
   * swing index step of 2.
   */
  private static final int KMoveSpeedDown   = 6;

  //delay between spider moves
  private static final int KNextMoveDelay   = 12;

  //count of bytes used for one spider when saving
  protected static final int KSpiderSaveDataSize     = 15;
  /**
   * The delay byte follows the base record, which is 14 bytes for a live enemy, making 15.
   */
  protected static final int ESaveOffNextMoveDelay   = 14;

  //frame set data:
  //0,1 width and height
  //2,3 ref pixel
  //4,5 anchor point
  //6,7 offset from enemy position
  //8,9 range of animation
  private static final byte [][] KFrSetData = new byte[][]
  {
    //normal
    new byte[] { 36,
                 28,
                 18,
                 8,
                 -14,
                 -4,
                 13,
                 19,
                 10,
                 8},

    //destroyed
    new byte[] { 23,
                 28,
                 12,
                 17,
                 0,
                 0,
                 0,
                 0,
                 14,
                 4},
  };

  //offset for spider swinging
  private static final byte [] KSwingOffset = new byte[]
  {
    0, 0,
    0 + 10, -1,
    0 + 18, -2,
    0 + 24, -4,
    0 + 30, -7,
    0 + 35, -10,
    0 + 40, -14,
    0 + 44, -18,
    0 + 46, -23,
    0 + 48, -28
  };

  //-------------------------------------------------------------------------
  // Members
  //-------------------------------------------------------------------------
  private static Image iFrSet[];

  /**
   * Ticks left before the vertical spider moves again; after each end is reached it counts down
   * from KNextMoveDelay.
   */
  private byte  iNextMoveDelay;

  /**
   * Anchor read from the level: the centre of the swing and the x at the top of the thread.
   */
  private short iPosX, iPosY;

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  //-------------------------------------------------------------------------
  // Save
  //-------------------------------------------------------------------------
  public int Save(byte [] aData, int aOffset)
  {
    // The base record is 14 bytes only for a live enemy, so its length decides whether the delay
    // byte is appended; otherwise the base's shorter record is kept.
    int offset = super.Save(aData, aOffset);

    //save only when enemy is active
    if (offset - aOffset == ESaveOffNextMoveDelay)
    {
      aData[aOffset + ESaveOffNextMoveDelay] = iNextMoveDelay;

      offset = aOffset + KSpiderSaveDataSize;
    }

    return offset;
  }

  //-------------------------------------------------------------------------
  // Load
  //-------------------------------------------------------------------------
  public int Load(byte [] aData, int aOffset)
  {
    // Uses the same length test as Save, so reading and writing give the same record size.
    int offset = super.Load(aData, aOffset);

    //load only when enemy is active
    if (offset - aOffset == ESaveOffNextMoveDelay)
    {
      iNextMoveDelay = aData[aOffset + ESaveOffNextMoveDelay];

      offset = aOffset + KSpiderSaveDataSize;
    }

    return offset;
  }

  //-------------------------------------------------------------------------
  // GetSaveDataSize
  //-------------------------------------------------------------------------
  public int GetSaveDataSize()
  {
    // Must equal what Save writes: 15 bytes when alive, 4 when dead.
    return (iFlags & KFlgDeath) == 0 ? KSpiderSaveDataSize : 4;
  }

  //-------------------------------------------------------------------------
  // GetId
  //-------------------------------------------------------------------------
  public int GetId()
  {
    return EEnemySpider;
  }

  //-------------------------------------------------------------------------
  // Initialize
  //-------------------------------------------------------------------------
  public void Initialize(DataInputStream aDis, short [][] aLevelPathList, short [][] aLevelPathRectList) throws IOException
  {
    int pathIndex = aDis.read();

    iPath   = aLevelPathList[pathIndex];
    iPathRc = aLevelPathRectList[pathIndex];

    //upper and lower end of movement
    iPathRemX = iPath[0];
    // Raw pixel limits: iPath[0] is the upper end and also the top of the thread in Paint, and
    // iPath[1] is the lower end. Then a non-zero byte selects swinging, and a zero direction byte
    // sets 0x100.
    iPathRemY = iPath[1];

    //use swinging spider if next byte not 0
    if (aDis.read() != 0)
    {
      iFlags |= KFlgSwingSpider;
      // Swinging reuses iPathRemY as the step through KSwingOffset: 6/3 = 2, one x,y pair per
      // tick.
      iPathRemY = KMoveSpeedDown/3;
    }

    //set starting direction
    iFlags |= aDis.read() == 0 ? 0x100 : 0;

    iFrSet = LoadFrameSets(iFrSet, KFrSetData);

    //set visible for level position
    iSprite = new Sprite(iFrSet[0], KFrSetData[0][0], KFrSetData[0][1]);
    // The two shorts are world pixels, kept as the anchor for swinging and for the thread.
    iSprite.setRefPixelPosition(iPosX = aDis.readShort(),
                                iPosY = aDis.readShort());
    iSprite.setVisible(true);
    SetFrameSet(0, KFrSetData, iFrSet);

    iScore        = 50;
    iTutorialId   = -1;
  }

  //-------------------------------------------------------------------------
  // Process
  //-------------------------------------------------------------------------
  public void Process()
  {
    //spider is moving up/down
    if ((iFlags & KFlgSwingSpider) == 0)
    {
      //if enough time passed for next move
      if (iNextMoveDelay == 0)
      {
        int posX = iSprite.getRefPixelX();
        int posY = iSprite.getRefPixelY();

        //moving down, reached end of path?
        if ((iFlags & 0x100) != 0)
        {
          // Moving down adds 6 per tick; at the lower end y is clamped, the spider turns up and
          // pauses 12 ticks. For example, with limits 100 and 130, it takes 5 ticks to go from 100
          // to 130.
          posY += KMoveSpeedDown;

          if (posY >= iPathRemY)
          {
            posY  = iPathRemY;
            iFlags &= ~0x100;

            iNextMoveDelay = KNextMoveDelay;
          }
        }
        else
        {
          // KMoveSpeedUp is negative, so y drops by 3 per tick; at the upper end y is clamped, the
          // spider turns and pauses.
          posY += KMoveSpeedUp;

          if (posY <= iPathRemX)
          {
            posY = iPathRemX;
            iFlags |= 0x100;

            iNextMoveDelay = KNextMoveDelay;
          }
        }

        iSprite.setRefPixelPosition(posX, posY);
        SetColRc(posX, posY);
      }
      else
        iNextMoveDelay--;

      //set next frame
      if (iTimer-- == 0)
      {
        // iTimer counts 2, 1, 0 and the frame advances when the count was 0, so each frame lasts 3
        // ticks; the animation also runs during the pause.
        iTimer = KAnimSpeed;
        iSprite.iSprite.nextFrame();
      }
    }
    else
    //handle swinging spider movement
    {
      //set spider position
      int x = KSwingOffset[iPathPos],
          y = KSwingOffset[iPathPos + 1];

      //paint on other side of path
      if ((iFlags & 0x100) == 0)
        x = -x;

      // The offset is added to the anchor, with x mirrored to the negative side when 0x100 is
      // clear.
      iSprite.setRefPixelPosition(iPosX + x, iPosY + y);
      SetColRc(iPosX + x, iPosY + y);

      //don't exceed KSwingOffset array
      if ((iPathPos += iPathRemY) ==  KSwingOffset.length)
      {
        // When the index runs past the last pair (18 + 2 = 20), it goes back to 16 with step -2,
        // so the outermost pair (48, -28) shows once before the spider heads back to the centre.
        iPathPos  -= 4;
        iPathRemY = -2;
      }
      else
      if (iPathPos == 0)
      {
        // Back at index 0, the centre pair, the step turns forward again on the other side, so
        // each pass goes through the centre once.
        iPathRemY = KMoveSpeedDown/3;
        if ((iFlags & 0x100) != 0)
          iFlags &= ~0x100;
        else
          iFlags |= 0x100;
      }

      //set next frame
      if (iTimer-- == 0)
      {
        iTimer = KAnimSpeed;
        iSprite.iSprite.nextFrame();
      }
    }
  }

  //-------------------------------------------------------------------------
  // Paint
  //-------------------------------------------------------------------------
  public void Paint(Graphics aG)
  {
    // The thread is not drawn while dying.
    if ((iFlags & KFlgDying) == 0)
    {
      //draw spider thread
      aG.setColor(0xAAAAAA);

      // Clips to the view below the status bar before drawing.
      aG.setClip(0, MyCanvas.gameEngine.KStBarHeight, MyCanvas.gameEngine.KVWWidth,
                                             MyCanvas.gameEngine.KVWHeight);

      // Draws a line from the anchor x at the upper path height to the sprite's ref pixel; both
      // ends are turned into screen coordinates by subtracting the view origin and adding the
      // status bar height.
      aG.drawLine(iPosX - LayerManager.iVWX,
                  iPathRemX - LayerManager.iVWY + MyCanvas.gameEngine.KStBarHeight,
                  iSprite.getRefPixelX() - LayerManager.iVWX,
                  iSprite.getRefPixelY() - LayerManager.iVWY + MyCanvas.gameEngine.KStBarHeight);
    }

    // The sprite is drawn after the thread, so it covers the end of the line.
    super.Paint(aG);
  }

  //-------------------------------------------------------------------------
  // Kill
  //-------------------------------------------------------------------------
  public void Kill()
  {
    super.Kill();
    // Switches to the destroyed frame set.
    SetFrameSet(1, KFrSetData, iFrSet);
  }

  //-------------------------------------------------------------------------
  // SetFrameSet
  //-------------------------------------------------------------------------
  //parameters:
  // aFrSetId - id of set
  protected void SetFrameSet(int aFrSetId)
  {
    SetFrameSet(aFrSetId, KFrSetData, iFrSet);
  }
}
