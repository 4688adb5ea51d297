/*
 * Moves a piranha straight up and down between two path heights, and draws it from two frame
 * images, clipped at the lower height. Initialize reads the path, the wait value, the start
 * direction and the tile position from the level stream. Process then alternates between a jump
 * and a wait: during the jump, bit 0x100 selects falling rather than rising, and KFlgInactive
 * marks the wait. iTimer is shared: while jumping it is the animation phase, and while waiting it
 * counts down to the next jump. Paint picks the frame from that phase and the direction bit and
 * also moves the dying fall, and Save and Load keep a record whose size depends on KFlgDeath.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.LayerManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EnPiranha extends Enemy
{
  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------
  //flags
  private static final int KFlgRandomAttacks = 1 << 16;

  //anims
  private static final int KFrameCnt         = 2;

  /**
   * Jumping frame; Paint takes one of four frames of this width side by side, at index 0 to 3.
   */
  private static final int KFrame1Width      = 21;
  private static final int KFrame1Height     = 26;
  /**
   * Dying frame, with width and height swapped from the jumping frame; Paint only uses its first
   * frame.
   */
  private static final int KFrame2Width      = 26;
  private static final int KFrame2Height     = 21;

  //animating speed
  private static final int KAnimSpeed        = 2;

  //max moving speed
  private static final int KMaxMoveSpeed     = 7;

  //next attack break time
  private static final int KNextAttackDelay  = 25;

  //count of bytes used for one piranha when saving
  protected static final int KSaveDataPiranhaSize = 8;

  /**
   * Record layout: 4-byte flags at 0, then, only for a live piranha, a 2-byte y at 4, the speed at
   * 6 and the timer at 7, for KSaveDataPiranhaSize bytes in all; a dead one takes 4.
   */
  protected static final int ESaveOffPiranhaFlags    = 0;
  protected static final int ESaveOffPiranhaY        = 4;
  protected static final int ESaveOffPiranhaSpeed    = 6;
  protected static final int ESaveOffPiranhaTimer    = 7;

  //frame set data:
  //0,1 width and height
  //2,3 ref pixel
  //4,5 anchor point
  //6,7 offset from enemy position
  //8,9 range of animation
  private static final byte [][] KFrSetData = new byte[][]
  {
    //up
    new byte[] { KFrame1Width,
                 KFrame1Height,
                 0,
                 0,
                 1,
                 1,
                 KFrame1Width - 2,
                 KFrame1Height - 2,
                 10,
                 6},

    //down
    new byte[] { KFrame2Width,
                 KFrame2Height,
                 KFrame2Width/2 + 1,
                 KFrame2Height/2 - 1,
                 0,
                 0,
                 0,
                 0,
                 14,
                 0},
  };

  //-------------------------------------------------------------------------
  // Members
  //-------------------------------------------------------------------------
  private static Image iFrSet[];

  /**
   * World position that Paint draws from; iX does not change after Initialize except for the shift
   * in Kill.
   */
  private short iX, iY;

  /**
   * Vertical speed in pixels per tick, from 0 to KMaxMoveSpeed; rising subtracts it from iY and
   * falling adds it.
   */
  private byte  iCurSpeed;

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  //-------------------------------------------------------------------------
  // Save
  //-------------------------------------------------------------------------
  public int Save(byte [] aData, int aOffset)
  {
    // The flags are written first and always, so Load can read them to learn how long the record
    // is.
    Engine.SetIntVal2ByteArray(iFlags, aData, aOffset + ESaveOffPiranhaFlags);

    //if piranha is inactive don't save useless data
    if ((iFlags & KFlgDeath) == 0)
    {
      Engine.SetShortVal2ByteArray(iY, aData, aOffset + ESaveOffPiranhaY);
      aData[aOffset + ESaveOffPiranhaSpeed] = iCurSpeed;
      aData[aOffset + ESaveOffPiranhaTimer] = iTimer;
      aOffset += KSaveDataPiranhaSize;
    }
    else
      aOffset += 4;

    // Returns the offset just past this record, where the next record starts.
    return aOffset;
  }

  //-------------------------------------------------------------------------
  // Load
  //-------------------------------------------------------------------------
  public int Load(byte [] aData, int aOffset)
  {
    iFlags = Engine.GetIntValFromByteArray(aData, aOffset + ESaveOffPiranhaFlags);

    //if piranha is inactive don't load useless data
    if ((iFlags & KFlgDeath) == 0)
    {
      iY = Engine.GetShortValFromByteArray(aData, aOffset + ESaveOffPiranhaY);
      iCurSpeed = aData[aOffset + ESaveOffPiranhaSpeed];
      iTimer    = aData[aOffset + ESaveOffPiranhaTimer];
      aOffset  += KSaveDataPiranhaSize;

      // iX is not stored and keeps its value from Initialize, so Load must run on a piranha that
      // is already initialized.
      SetColRc(iX, iY);
    }
    else
      aOffset += 4;

    return aOffset;
  }

  //-------------------------------------------------------------------------
  // GetSaveDataSize
  //-------------------------------------------------------------------------
  public int GetSaveDataSize()
  {
    // Must match the byte count that Save writes for the same flags.
    return (iFlags & KFlgDeath) == 0 ? KSaveDataPiranhaSize : 4;
  }

  //-------------------------------------------------------------------------
  // GetId
  //-------------------------------------------------------------------------
  public int GetId()
  {
    return EEnemyPiranha;
  }

  //-------------------------------------------------------------------------
  // Initialize
  //-------------------------------------------------------------------------
  public void Initialize(DataInputStream aDis, short [][] aLevelPathList, short [][] aLevelPathRectList) throws IOException
  {
    // Plain assignment, so any earlier flags are dropped.
    iFlags = KFlgCantJumpOnIt;

    //load path index
    int pathIndex = aDis.read();

    iPath   = aLevelPathList[pathIndex];
    iPathRc = aLevelPathRectList[pathIndex];

    // Wait in ticks after each dive; 0 means KNextAttackDelay is used instead and jumps happen
    // only at random.
    iPathPos   = (byte)aDis.read();

    if (iPathPos == 0)
      iFlags |= KFlgRandomAttacks;

    // A zero byte starts the piranha falling (bit 0x100) instead of rising.
    if (aDis.read() == 0)
      iFlags |= 0x100;

    // Upper y limit of the jump: the path value times 32, the top edge of that tile row.
    iPathRemX = (short)(iPath[0]*32);
    // Lower y limit, 16 pixels into the tile row, below which Paint cuts off the sprite; for
    // example, iPath[1] = 10 gives 336.
    iPathRemY = (short)(iPath[1]*32 + 16);
    iTutorialId = -1;

    iCurFrSetData = KFrSetData[0];
    iScore        = 200;
    iCurSpeed     = KMaxMoveSpeed;

    iFrSet = LoadFrameSets(iFrSet, KFrSetData);

    //load x and y positions, x must be corrected
    iX = (short)(aDis.readShort() * 32 + 5);
    iY = (short)(aDis.readShort() * 32);

    // A start below the lower limit begins in the wait state; a start above the upper limit is
    // pulled down to it.
    if (iY > iPathRemY)
      iFlags |= KFlgInactive;
    else
    if (iY < iPathRemX)
      iY = iPathRemX;

    SetColRc(iX, iY);
  }

  //-------------------------------------------------------------------------
  // Process
  //-------------------------------------------------------------------------
  public void Process()
  {
    //piranha is jumping
    if ((iFlags & KFlgInactive) == 0)
    {
      //animating piranha
      iTimer++;
      // Cycles iTimer through 0 to 3, so Paint's iTimer/KAnimSpeed switches between two frames
      // every two ticks.
      if (iTimer == 8/KAnimSpeed)
        iTimer = 0;

      //acceleration
      if ((iFlags & 0x100) != 0)
      {
        // Falling speeds up by 1 per tick until it reaches the cap of 7.
        if (iCurSpeed < KMaxMoveSpeed)
          iCurSpeed++;

        iY += iCurSpeed;
        //test lower position
        if (iY >= iPathRemY)
        {
          // Reaching the lower limit ends the jump; iCurSpeed stays at 7, so the next jump starts
          // rising at full speed.
          iFlags |= KFlgInactive;
          iTimer = iPathPos != 0 ? iPathPos : KNextAttackDelay;
        }
      }
      else
      {
        //test upper position
        if (iY <= iPathRemX)
          if (--iCurSpeed == 0)
            iFlags |= 0x100;

        // Speed only drops once iY is at or above the upper limit, so the piranha coasts
        // 6+5+4+3+2+1 = 21 pixels above it; in the tick when speed reaches 0, bit 0x100 is set and
        // this step moves nothing.
        iY -= iCurSpeed;
      }

      // Keeps the collision rectangle at the new position each tick.
      SetColRc(iX, iY);
    }
    else
    {
      //waiting for next attack
      if (iTimer-- == 0)
      {
        // Fires when the countdown, which is decremented after the test, was 0. A random-attack
        // piranha only goes when the masked value, 0 to 127, is below 64, which is half the
        // values; otherwise it waits KNextAttackDelay again.
        if ((iFlags & KFlgRandomAttacks) == 0 || (Math.abs(Engine.iRnd.nextInt())&0x7F) < 64)
        {
          iFlags &= ~(KFlgInactive | 0x100);

          // Rising restarts 7 pixels above the lower limit, so only 7 rows show at first.
          iY = (short)(iPathRemY - 7);
          iTimer = 0;
        }
        else
          iTimer = KNextAttackDelay;
      }
    }
  }

  //-------------------------------------------------------------------------
  // Paint
  //-------------------------------------------------------------------------
  public void Paint(Graphics aG)
  {
    // Nothing is drawn during the wait.
    if ((iFlags & KFlgInactive) == 0)
    {
      int frSetId = 0;

      //frame index for corresponding animation speed and direction
      int frIdx   = iTimer/KAnimSpeed;

      // Falling uses frames 2 and 3.
      if ((iFlags & 0x100) != 0)
        frIdx += 2;

      if ((iFlags & KFlgDying) != 0)
      {
        // Dying uses the single frame of the second set and drifts down by KDyingSpeed on each
        // paint, so the fall advances in Paint rather than in Process.
        frSetId = 1;
        frIdx   = 0;

        //move downwards
        iY += KDyingSpeed;

        //after moving out of screen deactivate
        if (iY - LayerManager.iVWY > MyCanvas.gameEngine.KVWHeight)
        {
          // Once below the view, the piranha becomes dead, and from then on it saves only 4 bytes.
          iFlags  &= ~KFlgDying;
          iFlags |= KFlgDeath;
          return;
        }
      }

      // The height is cut so that no row below the lower limit is drawn; for example, with iY 7
      // above it, 7 of 26 rows show.
      int frH = KFrSetData[frSetId][1];

      //restrict rendering to path
      if (iY + frH > iPathRemY)
        frH = iPathRemY - iY;

      int   frW   = KFrSetData[frSetId][0];

      // Source x steps by one frame width per frame index; the destination is turned into screen
      // coordinates by subtracting the view origin and adding the status bar height.
      Engine.BitBltWithClipping(iFrSet[frSetId], aG,
                                frW * frIdx, 0, frW, frH,
                                iX - LayerManager.iVWX, iY - LayerManager.iVWY + MyCanvas.gameEngine.KStBarHeight);

      //restore viewport clip
      aG.setClip(0, MyCanvas.gameEngine.KStBarHeight,
                   MyCanvas.gameEngine.KVWWidth, MyCanvas.gameEngine.KVWHeight);
    }
  }

  //-------------------------------------------------------------------------
  // Kill
  //-------------------------------------------------------------------------
  public void Kill()
  {
    super.Kill();

    // Moves the position 2 pixels left and 2 down from where the jumping frame was drawn; the
    // dying frame is drawn from there.
    iX -= 2;
    iY += 2;
  }

  //-------------------------------------------------------------------------
  // SetFrameSet
  //-------------------------------------------------------------------------
  //parameters:
  // aFrSetId - id of set
  protected void SetFrameSet(int aFrSetId) {}
}
