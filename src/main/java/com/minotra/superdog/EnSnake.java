package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Snake that walks along its level path and speeds up when the player comes near.
 */
class EnSnake extends Enemy
{
  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------
  //animating speed
  private static final int KAnimSpeed        = 2;

  //when snake is attacking
  private static final int KAttackSpeed      = 3;

  //normal walking speed
  private static final int KNormalSpeed      = 1;

  //frame set data:
  //0,1 width and height
  //2,3 ref pixel
  //4,5 anchor point
  //6,7 offset from enemy position
  //8,9 range of animation
  private static final byte [][] KFrSetData = new byte[][]
  {
    //walking
    new byte[] { 52,
                 14,
                 26,
                 -4,
                 -25,
                 4,
                 23,
                 17,
                 10,
                 4},

    //destroyed
    new byte[] { 31,
                 31,
                 15,
                 22,
                 0,
                 0,
                 0,
                 0,
                 13,
                 6},
  };

  //reference pixel of walking frame set
  private static final int KFrSetSnakeRefX  = 26;
  private static final int KFrSetSnakeRefY  = -4;

  //-------------------------------------------------------------------------
  // Members
  //-------------------------------------------------------------------------
  private static Image iFrSet[];

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  //-------------------------------------------------------------------------
  // GetId
  //-------------------------------------------------------------------------
  public int GetId()
  {
    return EEnemySnake;
  }

  //-------------------------------------------------------------------------
  // Initialize
  //-------------------------------------------------------------------------
  public void Initialize(DataInputStream aDis, short [][] aLevelPathList, short [][] aLevelPathRectList) throws IOException
  {
    iScore = 25;
    // Score and flags are set before the base class reads its part of the stream.
    iFlags = KFlgSupHRotation;

    // Stream order matters: the base fields come first, then the two position shorts below.
    super.Initialize(aDis, aLevelPathList, aLevelPathRectList);

    iFrSet = LoadFrameSets(iFrSet, KFrSetData);

    //create visible sprite of snake
    iSprite = new Sprite(iFrSet[0], KFrSetData[0][0], KFrSetData[0][1]);
    iSprite.setVisible(true);

    //set it to level map location
    iSprite.setRefPixelPosition(aDis.readShort(),
                                aDis.readShort() * 32);

    SetFrameSet(0, KFrSetData, iFrSet);
  }

  //-------------------------------------------------------------------------
  // Process
  //-------------------------------------------------------------------------
  public void Process()
  {
    //move snake, slow speed when walking, fast when attacking
    MoveOnPath((iFlags & KFlgStateNormal) != 0 ? KNormalSpeed : KAttackSpeed);

    //set next frame
    if (iTimer-- == 0)
    {
      // Reset to 2 gives one frame step every 3 ticks.
      iTimer = KAnimSpeed;
      iSprite.iSprite.nextFrame();
    }

    //check if snake is close enough to player
    if (IsInAttackingDistance(iCurFrSetData[0]<<1, iCurFrSetData[1]))
    {
      //going to attack
      iFlags &= ~KFlgStateNormal;
      iFlags |= KFlgStateAttacking;
    }
    else
    {
      //go back to walking
      iFlags &= ~KFlgStateAttacking;
      iFlags |= KFlgStateNormal;
    }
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
