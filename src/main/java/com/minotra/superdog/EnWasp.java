/*
 * Drives a flying enemy, a wasp or in world 2 a bat, that follows its path with a small vertical
 * wobble. When it finds the player below, it dives at it and then flies back to where the dive
 * began. Process moves it each tick, either in the normal branch or in the dive and return branch.
 * SetState switches between the three states and sets up the dive's fixed-point step and target.
 * Save, Load and GetSaveDataSize extend the base record with the wobble data, plus the dive data
 * while diving or returning, and all three must agree on that layout.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class EnWasp extends Enemy
   {
   private static Image[] iFrSet;
   /**
    * The world whose frames are held in iFrSet; -1 forces the first load.
    */
   private static int iFrSetWorldId = -1;

   private static final byte KFrSetData[][][] = new byte[][][] {
      new byte[][] {
         new byte[] {33,   27,    16,    16,    -(16),    -(15),    16,    7,    11,    0},
         new byte[] {33,   28,    19,    19,    -(15),    -(16),    10,    7,    11,    2},
         new byte[] {24,   29,    13,    22,    0,        0,        0,     0,    14,    8}
         },
      new byte[][] {
         new byte[] {60,   29,    29,    17,    -(25),    -(11),    26,    3,    13,    0},
         new byte[] {24,   34,    14,    26,    0,        0,        0,     0,    13,    2}
         }
      };

   /**
    * The bat plays its frames forward, then back.
    */
   private static final int[] KBatAnimSeq = new int[] {0, 1, 2, 1};

   /**
    * Both sizes include the 14-byte base record that Save and Load check for. A adds 3 wobble
    * bytes at offsets 14 to 16, and B adds 17 attack bytes from offset 17.
    */
   private static final int KWaspSaveDataSizeA = 17;
   private static final int KWaspSaveDataSizeB = 34;

   // SaveDataSizeA -> base data and vertical wobble state
   // SaveDataSizeB -> additionally the attack path state

   private static final int ESaveOffNextAttackDelay = 14;
   private static final int ESaveOffYOffset         = 15;
   private static final int ESaveOffYOffsetStep     = 16;

   /**
    * Shorts take 2 bytes each and the speed takes 1: four shorts, a byte, then four more shorts
    * end at 17 + 17 = 34.
    */
   private static final int ESaveOffAttackPathStepX     = KWaspSaveDataSizeA + 0;
   private static final int ESaveOffAttackPathStepY     = KWaspSaveDataSizeA + 2;
   private static final int ESaveOffAttackPathStepXCnt  = KWaspSaveDataSizeA + 4;
   private static final int ESaveOffAttackPathStepYCnt  = KWaspSaveDataSizeA + 6;
   private static final int ESaveOffAttackSpeed         = KWaspSaveDataSizeA + 8;
   private static final int ESaveOffAttackTargetPosX    = KWaspSaveDataSizeA + 9;
   private static final int ESaveOffAttackTargetPosY    = KWaspSaveDataSizeA + 11;
   private static final int ESaveOffAttackReturnPosX    = KWaspSaveDataSizeA + 13;
   private static final int ESaveOffAttackReturnPosY    = KWaspSaveDataSizeA + 15;

   private static final int KFrSetWasp1RefX = 16;
   private static final int KFrSetWasp1RefY = 16;
   private static final int KFrSetWasp2RefX = 19;
   private static final int KFrSetWasp2RefY = 19;
   private static final int KFrSetBat1RefX = 29;
   private static final int KFrSetBat1RefY = 17;

   private static final int KAnimSpeed = 2;
   private static final int KNormalSpeed = 2;
   private static final int KAttackSpeed = 6;
   private static final int KReturnSpeed = 4;

   private static final int KMaxPosYOffset = 4;

   private static final int KAttackMinLen = 30;
   private static final int KAttackPartLen = 2;

   private static final int KNextAttackDelay   = 25;
   private static final int KAttackRcWidth      = 99;

   private static final int KFlgTypeWasp = (1 << 16);
   private static final int KFlgTypeBat = (1 << 17);

   private static final int EStateNormal                 = 0;
   private static final int EStateAttack                 = 1;
   private static final int EStateReturnFromAttack       = 2;

   /**
    * In normal state, the ticks until the next player check; during a dive, the ticks the speed
    * stays at its top value.
    */
   private byte iNextAttackDelay;
   /**
    * The current wobble offset, which stays within -KMaxPosYOffset to KMaxPosYOffset.
    */
   private byte iPosYOffset;
   private byte iPosYOffsetStep;
   /**
    * Per-tick step in 1/1024 px per speed unit; it is negated for the return flight.
    */
   private short iAttackPathStepX;
   private short iAttackPathStepY;
   /**
    * Carries the fixed-point remainder below 1024, so fractional pixels aren't lost between ticks.
    */
   private short iAttackPathStepXCnt;
   private short iAttackPathStepYCnt;
   private byte iAttackSpeed;
   private short iAttackTargetPosX;
   private short iAttackTargetPosY;
   private short iAttackReturnPosX;
   private short iAttackReturnPosY;


   public int Save(byte[] aSaveData,int aOffset)
      {
      int vOffset = super.Save(aSaveData,aOffset);
      // Only a 14-byte base record is extended; any other base size is passed through unchanged.
      if ((vOffset - aOffset) == 14)
         {
         aSaveData[aOffset + ESaveOffNextAttackDelay] = iNextAttackDelay;
         aSaveData[aOffset + ESaveOffYOffset] = iPosYOffset;
         aSaveData[aOffset + ESaveOffYOffsetStep] = iPosYOffsetStep;

         // The attack block is written only while diving or returning, matching GetSaveDataSize.
         if ((iFlags & (KFlgStateAttacking | KFlgStateReturnFromAttack)) == 0)
            {
            vOffset = aOffset + KWaspSaveDataSizeA;
            }
         else
            {
            Engine.SetShortVal2ByteArray(iAttackPathStepX,aSaveData,aOffset + ESaveOffAttackPathStepX);
            Engine.SetShortVal2ByteArray(iAttackPathStepY,aSaveData,aOffset + ESaveOffAttackPathStepY);
            Engine.SetShortVal2ByteArray(iAttackPathStepXCnt,aSaveData,aOffset + ESaveOffAttackPathStepXCnt);
            Engine.SetShortVal2ByteArray(iAttackPathStepYCnt,aSaveData,aOffset + ESaveOffAttackPathStepYCnt);
            aSaveData[aOffset + ESaveOffAttackSpeed] = iAttackSpeed;
            Engine.SetShortVal2ByteArray(iAttackTargetPosX,aSaveData,aOffset + ESaveOffAttackTargetPosX);
            Engine.SetShortVal2ByteArray(iAttackTargetPosY,aSaveData,aOffset + ESaveOffAttackTargetPosY);
            Engine.SetShortVal2ByteArray(iAttackReturnPosX,aSaveData,aOffset + ESaveOffAttackReturnPosX);
            Engine.SetShortVal2ByteArray(iAttackReturnPosY,aSaveData,aOffset + ESaveOffAttackReturnPosY);
            vOffset = aOffset + KWaspSaveDataSizeB;
            }
         }
      return vOffset;
      }

   public int Load(byte[] aSaveData,int aOffset)
      {
      int vOffset = super.Load(aSaveData,aOffset);
      // This must mirror Save. The choice between 17 and 34 bytes uses iFlags as they stand after
      // the base load.
      if ((vOffset - aOffset) == 14)
         {
         iNextAttackDelay = aSaveData[aOffset + ESaveOffNextAttackDelay];
         iPosYOffset = aSaveData[aOffset + ESaveOffYOffset];
         iPosYOffsetStep = aSaveData[aOffset + ESaveOffYOffsetStep];

         if ((iFlags & (KFlgStateAttacking | KFlgStateReturnFromAttack)) == 0)
            {
            vOffset = aOffset + KWaspSaveDataSizeA;
            }
         else
            {
            iAttackPathStepX = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackPathStepX);
            iAttackPathStepY = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackPathStepY);
            iAttackPathStepXCnt = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackPathStepXCnt);
            iAttackPathStepYCnt = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackPathStepYCnt);
            iAttackSpeed = aSaveData[aOffset + ESaveOffAttackSpeed];
            iAttackTargetPosX = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackTargetPosX);
            iAttackTargetPosY = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackTargetPosY);
            iAttackReturnPosX = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackReturnPosX);
            iAttackReturnPosY = Engine.GetShortValFromByteArray(aSaveData,aOffset + ESaveOffAttackReturnPosY);
            vOffset = aOffset + KWaspSaveDataSizeB;
            }
         }
      return vOffset;
      }

   public int GetSaveDataSize()
      {
      int vSize;
      if ((iFlags & KFlgDeath) != 0)
         {
         vSize = 4;
         } else
         {
         // This must match what Save writes: 17 bytes normally and 34 while diving or returning.
         vSize = (((iFlags & (KFlgStateAttacking | KFlgStateReturnFromAttack)) == 0)?
                               KWaspSaveDataSizeA : KWaspSaveDataSizeB);
         }
      return vSize;
      }

   public int GetId()
      {
      return EEnemyWasp;
      }

   public void Initialize(DataInputStream aDIS,short[][] aPathList,short[][] aPathRcList) throws IOException
      {
      // The base reads its part of the stream first; the two position shorts follow.
      super.Initialize(aDIS,aPathList,aPathRcList);
      iScore = 50;
      // The wobble starts moving down by 1 px per tick.
      iPosYOffsetStep = 1 ;
      // Lowers the bottom of the path rect by half the screen height. That bottom is the lower
      // edge of the attack detection rect.
      iPathRc[3] += (iEngine.KScreenHeight >> 1);

      // Frame images are static and are reloaded only when the world differs from the one they
      // were loaded for; world 2 uses the bat table.
      if (iFrSetWorldId != iEngine.iWorldId)
         {
         iFrSet = null;
         iFrSet = LoadFrameSets(iFrSet,KFrSetData[(iFrSetWorldId = iEngine.iWorldId) != 2? 0 : 1]);
         }
      // world 2 uses bats instead of wasps
      iFlags |= (iEngine.iWorldId != 2? KFlgTypeWasp : KFlgTypeBat);
      iSprite = new Sprite(iFrSet[0]);
      iSprite.setRefPixelPosition(aDIS.readShort(),aDIS.readShort());
      iSprite.setVisible(true);
      SetState(EStateNormal);

      // Bats switch to the bat frame set and its fixed frame order, while wasps keep the frame set
      // 0 that SetState gave them.
      if ((iFlags & KFlgTypeBat) != 0)
         {
         SetFrameSet(0,KFrSetData[1],iFrSet);
         iSprite.iSprite.setFrameSequence(KBatAnimSeq);
         }
      }

   public void Process()
      {
      if ((iFlags & KFlgStateNormal) != 0)
         {
         // Inside this branch the normal flag is set, so the speed is always KNormalSpeed.
         MoveOnPath(((iFlags & KFlgStateNormal) != 0? KNormalSpeed : KAttackSpeed));
         int vX = iSprite.getRefPixelX();
         int vY = iSprite.getRefPixelY();

         // Wobble trace from 0 with step 1: the offset goes 1, 2, 3, 4, then the step flips and it
         // runs from 3 down to -4, where the step flips again.
         vY += iPosYOffsetStep;
         iPosYOffset += iPosYOffsetStep;
         if (iPosYOffset == KMaxPosYOffset
             || iPosYOffset == -(KMaxPosYOffset))
            {
            iPosYOffsetStep = (byte)-(iPosYOffsetStep);
            }
         iSprite.setRefPixelPosition(vX,vY);
         SetColRc(vX,vY);

         // The detection rect is 99 px wide around the ref X (49 px left, 50 px right). It runs
         // from the sprite's bottom down to the lowered bottom of the path rect.
         vX -= (KAttackRcWidth >> 1);

         boolean vAttack = false;
         // The player is checked only once the delay has counted down to 0, which after a return
         // takes 25 ticks.
         if (iNextAttackDelay == 0)
            {
            vAttack = Engine.RcIntersects(
               vX,
               iSprite.getY() + iSprite.getHeight(),
               vX + KAttackRcWidth,
               iPathRc[3]);
            if (vAttack)
               {
               SetState(EStateAttack);
               }
            }
         else
            {
            iNextAttackDelay--;
            }
         }
      else
         {
         int vX = iSprite.getRefPixelX();
         // Fixed point: each tick adds step times speed to the carry, the whole pixels are
         // carry/1024 and the rest stays. For example, step 300 at speed 6 adds 1800, giving 1 px
         // and carry 776; the next tick reaches 2576, giving 2 px and carry 528. Java's truncating
         // / and % treat negative steps the same way.
         vX += ((iAttackPathStepXCnt += (iAttackPathStepX*iAttackSpeed)) / 1024);
         iAttackPathStepXCnt %= 1024;

         int vY = iSprite.getRefPixelY();
         vY += ((iAttackPathStepYCnt += (iAttackPathStepY*iAttackSpeed)) / 1024);
         iAttackPathStepYCnt %= 1024;

         // The dive speed pulses: after KAttackPartLen ticks at 6, it drops by 1 per tick and
         // restarts at 6 when it reaches 0. Traced moves: 6, 6, 6, 5, 4, 3, 2, 1, then 6 again.
         if ((iFlags & KFlgStateAttacking) != 0)
            {
            if (iNextAttackDelay != 0)
               {
               iNextAttackDelay--;
               }
            else
               {
               if (--iAttackSpeed == 0)
                  {
                  iAttackSpeed = KAttackSpeed;
                  iNextAttackDelay = KAttackPartLen;
                  }
               }
            }
         // The flight has arrived once each axis has reached or passed its target in its step
         // direction; a zero step accepts either side. The position then snaps to the target.
         if (((iAttackPathStepX >= 0
               && vX >= iAttackTargetPosX)
              || (iAttackPathStepX <= 0
                  && vX <= iAttackTargetPosX))
             && ((iAttackPathStepY >= 0
                  && vY >= iAttackTargetPosY)
                 || (iAttackPathStepY <= 0
                     && vY <= iAttackTargetPosY)))
            {
            vX = iAttackTargetPosX;
            vY = iAttackTargetPosY;
            // A finished dive turns into the return, and a finished return goes back to normal.
            SetState(((iFlags & KFlgStateAttacking) != 0? EStateReturnFromAttack : EStateNormal));
            }

         iSprite.setRefPixelPosition(vX,vY);
         SetColRc(vX,vY);
         }

      // This is a post-decrement, so the frame advances every KAnimSpeed + 1 ticks in every state.
      if (iTimer-- == 0)
         {
         iTimer = KAnimSpeed;
         iSprite.iSprite.nextFrame();
         }
      }

   private void SetState(int aState)
      {
      switch (aState)
         {
         case EStateNormal:
            // Normal state clears the dive flags and the rotation, waits KNextAttackDelay ticks
            // before the next check, and gives wasps frame set 0.
            iFlags &= ~(KFlgStateAttacking | KFlgStateReturnFromAttack | KFlgRotatedLeft);
            iFlags |= KFlgStateNormal;
            iNextAttackDelay = KNextAttackDelay;
            if ((iFlags & KFlgTypeWasp) != 0)
               {
               SetFrameSet(0,KFrSetData[0],iFrSet);
               }
            break;

         case EStateAttack:
            {
            iFlags &= ~(KFlgStateNormal | KFlgStateReturnFromAttack);
            iFlags |= KFlgStateAttacking;
            int vX = iSprite.getRefPixelX();
            int vY = iSprite.getRefPixelY();

            // The dive runs from the current ref point to the horizontal centre and bottom edge of
            // Engine.iCollisionRc, and the start is kept as the return point.
            int[] vRc = Engine.iCollisionRc;
            Engine.SetPathStep(
               (iAttackReturnPosX = (short)vX),
               (iAttackReturnPosY = (short)vY),
               (iAttackTargetPosX = (short)(vRc[0] + ((vRc[2] - vRc[0]) >> 1))),
               (iAttackTargetPosY = (short)vRc[3]),
               1);
            int vA,vB;
            // The step and main axis are read from Engine's static fields right after
            // Engine.SetPathStep. The length check uses only the main axis.
            if (Engine.iPathMainAxis == 0)
               {
               vA = vX;
               vB = iAttackTargetPosX;
               } else
               {
               vA = vY;
               vB = iAttackTargetPosY;
               }
            // too short an attack is stretched to the minimal length
            if (Math.abs(vA - vB) < KAttackMinLen)
               {
               // The target moves 30*step/1024 along the step.
               // A step of 1024 gives 30 px.
               iAttackTargetPosX = (short)(vX + (Engine.iPathStepX*KAttackMinLen)/1024);
               iAttackTargetPosY = (short)(vY + (Engine.iPathStepY*KAttackMinLen)/1024);
               }

            // The dive starts at top speed with empty carries.
            iAttackPathStepX = (short)Engine.iPathStepX;
            iAttackPathStepY = (short)Engine.iPathStepY;
            iAttackSpeed = KAttackSpeed;
            iAttackPathStepXCnt = iAttackPathStepYCnt = 0;
            // Wasps use frame set 1 when the dive has enough X movement: X is the main axis, or
            // |stepX| is at least stepY/4. For example, stepX 300 and stepY 1000 give 300 >= 250,
            // so frame set 1 is used, facing left when stepX is negative.
            if ((iFlags & KFlgTypeWasp) != 0
                && (Engine.iPathMainAxis == 0
                    || Math.abs(Engine.iPathStepX) >= (Engine.iPathStepY >> 2)))
               {
               if (Engine.iPathStepX < 0)
                  {
                  iFlags |= KFlgRotatedLeft;
                  }
               else
                  {
                  iFlags &= ~KFlgRotatedLeft;
                  }
               SetFrameSet(1,KFrSetData[0],iFrSet);
               }
            // Top speed is held for KAttackPartLen ticks before the pulse starts.
            iNextAttackDelay = KAttackPartLen;
            }
            break;

         case EStateReturnFromAttack:
            iFlags &= ~(KFlgStateNormal | KFlgStateAttacking);
            iFlags |= KFlgStateReturnFromAttack;
            // The return flies the reversed step at a steady KReturnSpeed back to the stored
            // start, since the pulse runs only while attacking.
            iAttackPathStepX = (short)-(iAttackPathStepX);
            iAttackPathStepY = (short)-(iAttackPathStepY);
            iAttackSpeed = KReturnSpeed;
            iAttackPathStepXCnt = iAttackPathStepYCnt = 0;
            iAttackTargetPosX = iAttackReturnPosX;
            iAttackTargetPosY = iAttackReturnPosY;
            break;
         }
      }

   public void Kill()
      {
      // Shows this type's death frame set after the base kill.
      super.Kill();

      if ((iFlags & KFlgTypeWasp) != 0)
         {
         SetFrameSet(2,KFrSetData[0],iFrSet);
         }
      else
         {
         SetFrameSet(1,KFrSetData[1],iFrSet);
         }
      }

   protected void SetFrameSet(int aFrSetId)
      {
      // Picks the wasp or bat table from the type flag.
      super.SetFrameSet(aFrSetId,KFrSetData[((iFlags & KFlgTypeWasp) != 0)? 0 : 1],iFrSet);
      }
   }
