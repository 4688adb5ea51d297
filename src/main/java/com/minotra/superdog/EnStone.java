/*
 * Drives a stone enemy that idles in a hiding pose, sometimes walks, and on spotting the player
 * either chases it along its path or, in jump mode, hops toward it. Initialize reads the setup
 * from the level stream and enters hiding. Process is then called each tick and branches on the
 * hiding, walking or jump flag. Attack probes a rect beside the stone and may switch state through
 * SetState, which turns down a jump that would leave the X bounds. The frame images and the jump
 * width are static, so every stone shares them.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class EnStone extends Enemy
   {
   private static Image[] iFrSet;
   /**
    * Current row of KJumpCtrlSeq during a jump. It climbs while rising, then steps back down to 0
    * while falling.
    */
   private byte iJumpCtrlSeqPos;
   /**
    * Computed once in Initialize while it is still 0. It serves both as the jump's reach and as
    * the width of the attack probe rect.
    */
   private static short iJumpPixWidth;
   /**
    * Tick countdown whose meaning depends on state: ticks until the next random move while hiding
    * or walking, and ticks left on the current row during a jump.
    */
   private byte iDelay;

   private static final byte[][] KFrSetData = new byte[][] {
      new byte[] {
         27,  24,  14,  7,  -(13),  -(5),  11,  16,  12,  0   },
      new byte[] {
         27,  29,  14,  12,  -(13),  -(10),  11,  14,  12,  2   },
      new byte[] {
         27,  31,  14,  14,  -(13),  -(11),  11,  14,  12,  4   },
      new byte[] {
         29,  31,  15,  17,  0,  0,  0,  0,  14,  6   }
      };

   /**
    * Each row is one jump phase. Column EJCSDataDelay is how many ticks the phase lasts, and
    * column EJCSDataYOffset is the pixels moved up while rising or down while falling, per tick.
    */
   private static final byte[][] KJumpCtrlSeq = new byte[][] {
      new byte[] {2,  0},
      new byte[] {6,  7},
      new byte[] {1,  6},
      new byte[] {1,  4},
      new byte[] {1,  3}
      };

   private static final int KJumpSpeed = 4;

   private static final int KFrSetStone1RefX = 14;
   private static final int KFrSetStone1RefY = 7;
   private static final int KFrSetStone2RefX = 14;
   private static final int KFrSetStone2RefY = 12;
   private static final int KFrSetStone3RefX = 14;
   private static final int KFrSetStone3RefY = 14;

   private static final int KMinWalkLen = 50;

   private static final int KAnimSpeed = 1;
   private static final int KNormalSpeed = 1;
   private static final int KAttackSpeed = 3;

   private static final int KBlinkDelay = 12;
   private static final int KNextMoveDelay = 25;

   /**
    * Process tests hiding first, then walking, and treats any other case as the jump.
    */
   private static final int KFlgStateHiding = (1 << 16);
   private static final int KFlgStateWalking = (1 << 17);

   private static final int EStateHiding = 0;
   private static final int EStateWalking = 1;
   private static final int EStateJump = 2;

   private static final int KFlgStateJumpUp = (1 << 18);
   private static final int KFlgStateJumpDown = (1 << 19);
   /**
    * Set in Initialize for a two-value path with a non-zero start position. The stone then bounces
    * between X bounds held in iPathRemX and iPathRemY instead of following the path.
    */
   private static final int KFlgAttackWithJump = (1 << 20);

   private static final int EJCSDataDelay = 0;
   private static final int EJCSDataYOffset = 1;

   public int GetId()
      {
      return EEnemyStone;
      }

   public void Initialize(DataInputStream aDIS,short[][] aPathList,short[][] aPathRcList) throws IOException
      {
      // iJumpPixWidth is static, so only the first stone sums it. Each row adds its delay times
      // KJumpSpeed times 2, once for rising and once for falling; for example, a row with delay 2
      // adds 2*4*2 = 16 px.
      if (iJumpPixWidth == 0)
         {
         // horizontal distance covered by a whole jump (up and down)
         int vIdx = KJumpCtrlSeq.length;
         while (vIdx-- != 0)
            {
            iJumpPixWidth += KJumpCtrlSeq[vIdx][EJCSDataDelay]*KJumpSpeed*2;
            }
         }

      // The stream order is path index, start position, direction byte, then X and Y as shorts, so
      // these reads must stay in this order.
      int pathIdx = aDIS.read();
      iPath = aPathList[pathIdx];
      iPathRc = aPathRcList[pathIdx];

      iPathPos = (byte)aDIS.read();
      if (iPathPos != 0)
         {
         if (iPath.length == 2)
            iFlags = KFlgAttackWithJump;
         }
      // flag 0x100: moving to the right
      if (aDIS.read() == 0)
         {
         iFlags |= KFlgPathDirForward;
         }
      if ((iFlags & KFlgAttackWithJump) == 0)
         {
         // Path mode: the remaining distance is the path step at the start position, negated when
         // moving backward.
         iPathRemX = iPath[iPathPos];
         iPathRemY = iPath[iPathPos + 1];
         if ((iFlags & KFlgPathDirForward) == 0)
            {
            iPathRemX *= -1;
            iPathRemY *= -1;
            }
         }
      else
         {
         // Jump mode: the two path values become the left and right X bounds, each shifted left by
         // 5, with 32 added to the right one. For example, path {3,8} gives bounds 96 and 288.
         iPathRemX = (short)(iPath[0] << 5);
         iPathRemY = (short)(iPath[1] << 5);
         iPathRemY += (1 << 5);
         }
      iScore = 50;
      iTutorialId = -1;

      // The loaded images go into the static field, so all stones use one set.
      iFrSet = LoadFrameSets(iFrSet,KFrSetData);
      // The sprite is created with the size from frame set 1's first two fields; SetState below
      // then switches to frame set 0.
      iSprite = new Sprite(iFrSet[1],KFrSetData[1][0],KFrSetData[1][1]);

      // The Y short is shifted left by 5, like the jump-mode bounds, while X is used as read.
      iSprite.setRefPixelPosition(aDIS.readShort(),aDIS.readShort() << 5);
      iSprite.setVisible(true);

      SetState(EStateHiding);
      }

   private void SetState(int aState)
      {
      switch (aState)
         {
         case EStateHiding:
            // Hiding shows frame set 0 and restarts both the blink timer and the move countdown.
            iFlags &= ~(KFlgStateWalking | KFlgStateJumpDown | KFlgStateAttacking);
            iFlags |= KFlgStateHiding;
            SetFrameSet(0,KFrSetData,iFrSet);
            iTimer = KBlinkDelay;
            iDelay = KNextMoveDelay;
            break;

         case EStateWalking:
            iFlags &= ~KFlgStateHiding;
            iFlags |= KFlgStateWalking;
            SetFrameSet(1,KFrSetData,iFrSet);
            iTimer = KAnimSpeed;
            // A walk lasts at least KMinWalkLen ticks before Process may randomly return the stone
            // to hiding.
            iDelay = KMinWalkLen;
            break;

         case EStateJump:
            int vX = iSprite.getX();
            // Turns down a jump whose full width would pass the right bound (iPathRemY, measured
            // from the sprite's right edge) or the left bound (iPathRemX). The stone then keeps
            // walking or starts to, with no jump flag set.
            if ((((iFlags & KFlgPathDirForward) != 0
                  && vX + iJumpPixWidth + iSprite.getWidth() > iPathRemY)
                  || ((iFlags & KFlgPathDirForward) == 0
                  && vX - iJumpPixWidth < iPathRemX)))
               {
               if ((iFlags & KFlgStateWalking) == 0)
                  {
                  SetState(EStateWalking);
                  }
               return;
               }
            iFlags &= ~(KFlgStateWalking | KFlgStateHiding);
            iFlags |= KFlgStateJumpUp;
            SetFrameSet(2,KFrSetData,iFrSet);
            // Every jump starts at row 0 with that row's tick count.
            iJumpCtrlSeqPos = 0;
            iDelay = KJumpCtrlSeq[iJumpCtrlSeqPos][EJCSDataDelay];
            break;
         }
      }

   public void Process()
      {
      if ((iFlags & KFlgStateHiding) != 0)
         {
         // This is a post-decrement, so the blink check runs every KBlinkDelay + 1 ticks and then
         // advances the frame with even odds.
         if (iTimer--  == 0)
            {
            iTimer = KBlinkDelay;
            if ((Engine.iRnd.nextInt() & 1) == 0)
               {
               iSprite.iSprite.nextFrame();
               }
            }

         // Attack is tested only when the frame is not 0. Finding the player starts the walk (or
         // the jump) toward it; otherwise the move countdown runs.
         if (iSprite.iSprite.getFrame() == 0
             || !Attack(true))
            {
            // Every KNextMoveDelay + 1 ticks without a sighting, a coin flip may start a walk.
            if (iDelay-- == 0)
               {
               iDelay = KNextMoveDelay;
               if ((Engine.iRnd.nextInt() & 1) == 0)
                  {
                  SetState(EStateWalking);
                  }
               }
            }
         }
      else
         if ((iFlags & KFlgStateWalking) != 0)
            {
            // Chasing, flagged by KFlgStateAttacking, triples the walking speed.
            int vSpeed = KNormalSpeed;
            if ((iFlags & KFlgStateAttacking) != 0)
               {
               vSpeed = KAttackSpeed;
               }
            if ((iFlags & KFlgAttackWithJump) == 0)
               {
               MoveOnPath(vSpeed);
               }
            else
               {
               // Jump mode walks back and forth between the bounds, clamping and reversing at each
               // end. For example, moving forward with bound 200, width 29 and X 170: 171 + 29 =
               // 200 reaches the bound, so X stays 171 and the direction turns backward.
               int vX = iSprite.getX();
               if ((iFlags & KFlgPathDirForward) != 0)
                  {
                  vX += vSpeed;
                  if (iSprite.getWidth() + vX >= iPathRemY)
                     {
                     vX = iPathRemY - iSprite.getWidth();
                     iFlags &= ~KFlgPathDirForward;
                     }
                  }
               else
                  {
                  vX -= vSpeed;
                  if (vX <= iPathRemX)
                     {
                     vX = iPathRemX;
                     iFlags |= KFlgPathDirForward;
                     }
                  }

               iSprite.setPosition(vX,iSprite.getY());
               SetColRc(iSprite.getRefPixelX(),iSprite.getRefPixelY());
               }

            // Attack may start a jump, which sets KFlgStateJumpUp; the walk animation and
            // countdown are then skipped for this tick. Otherwise they run, and the countdown back
            // to hiding runs only while the stone is not chasing.
            if (!Attack(false)
                || (iFlags & KFlgStateJumpUp) == 0)
               {
               if (iTimer--  == 0)
                  {
                  iTimer = KAnimSpeed;
                  iSprite.iSprite.nextFrame();
                  }

               if ((iFlags & KFlgStateAttacking) == 0)
                  {
                  if (iDelay-- == 0)
                     {
                     iDelay = KNextMoveDelay;
                     if ((Engine.iRnd.nextInt() & 1) == 0)
                        {
                        SetState(EStateHiding);
                        }
                     }
                  }
               }
            }
         else
            {
            // Jump: rows move the stone up while rising and down while falling. X moves KJumpSpeed
            // toward the facing side only on rows with a non-zero Y offset.
            int vYOffset = KJumpCtrlSeq[iJumpCtrlSeqPos][EJCSDataYOffset]*(((iFlags & KFlgStateJumpUp) != 0)? 1 : -1);
            int vX = iSprite.getRefPixelX();
            int vY = iSprite.getRefPixelY();

            vY -= vYOffset;
            if (vYOffset != 0)
               vX += (((iFlags & KFlgPathDirForward) != 0)? KJumpSpeed : -KJumpSpeed);
            iSprite.setRefPixelPosition(vX,vY);
            SetColRc(vX,vY);
            // This is a pre-decrement, so a row lasts exactly its delay in ticks.
            if (--iDelay == 0)
               {
               if ((iFlags & KFlgStateJumpUp) != 0)
                  {
                  iSprite.iSprite.setFrame(1);
                  iJumpCtrlSeqPos++;
                  // Past the last row, the jump turns to falling. The position is moved back onto
                  // the last row, so that row plays once more while falling.
                  if (iJumpCtrlSeqPos == KJumpCtrlSeq.length)
                     {
                     iJumpCtrlSeqPos--;
                     iFlags &= ~KFlgStateJumpUp;
                     iFlags |= KFlgStateJumpDown;
                     iSprite.iSprite.setFrame(0);
                     }
                  }
               else
                  {
                  // Falling steps back one row each time; after row 0 finishes, the stone lands in
                  // hiding.
                  if (iJumpCtrlSeqPos-- == 0)
                     {
                     SetState(EStateHiding);
                     return;
                     }
                  }
               iDelay = KJumpCtrlSeq[iJumpCtrlSeqPos][EJCSDataDelay];
               }
            }
      }

   /**
    * Tests a rect iJumpPixWidth wide, from the sprite top down twice the current frame set's field
    * 1. If aTestBothSides is false, only the facing side is tested. If it is true, the right is
    * tested first and the left only on a miss. On a hit the stone turns toward the player,
    * KFlgStateAttacking is set and true is returned; on a miss KFlgStateNormal is set.
    */
   private boolean Attack(boolean aTestBothSides)
      {
      boolean vAttack = false;
      // When the engine reports that the player can't be attacked, this returns false and leaves
      // the flags as they are.
      if (iEngine.CanAttackPlayer())
         {
         int vX = iSprite.getRefPixelX();
         int vY = iSprite.getY();
         // The probe height is field 1 of the current frame set data, doubled.
         int vH = iCurFrSetData[1] << 1;

         if (!aTestBothSides)
            {
            // Facing side: in path mode a negative iPathRemX means moving left, and in jump mode
            // the direction flag decides. Facing left shifts the probe so that it ends at the ref
            // X.
            if (((iFlags & KFlgAttackWithJump) == 0
                 && iPathRemX < 0)
                || ((iFlags & KFlgAttackWithJump) != 0
                    && (iFlags & KFlgPathDirForward) == 0))
               vX -= iJumpPixWidth;
            }
         boolean vRight = Engine.RcIntersects(vX,vY,vX + iJumpPixWidth,vY + vH);
         if (vRight
             || (aTestBothSides
                 && Engine.RcIntersects(vX - iJumpPixWidth,vY,vX,vY + vH)))
            {
            iFlags &= ~KFlgStateNormal;
            iFlags |= KFlgStateAttacking;
            // Jump mode turns toward the side where the player was found and tries a jump, which
            // SetState may turn into a walk near a bound.
            if ((iFlags & KFlgAttackWithJump) != 0)
               {
               if (aTestBothSides)
                  {
                  if (vRight)
                     {
                     iFlags |= KFlgPathDirForward;
                     }
                  else
                     {
                     iFlags &= ~KFlgPathDirForward;
                     }
                  }
               SetState(EStateJump);
               }
            else
               {
               // Path mode flips the path direction only when the found side differs from the
               // current direction, then starts walking if the stone isn't already.
               if (aTestBothSides)
                  {
                  if ((vRight && (iFlags & KFlgPathDirForward) == 0)
                      || (!vRight && (iFlags & KFlgPathDirForward) != 0))
                     {
                     FlipPathDir();
                     }
                  }
               if ((iFlags & KFlgStateWalking) == 0)
                  {
                  SetState(EStateWalking);
                  }
               }
            vAttack = true;
            }
         else
            {
            iFlags &= ~KFlgStateAttacking;
            iFlags |= KFlgStateNormal;
            }
         }
      return vAttack;
      }

   public void Kill()
      {
      // The base kill runs first, then frame set 3 is shown.
      super.Kill();
      SetFrameSet(3,KFrSetData,iFrSet);
      }

   protected void SetFrameSet(int aFrSetId)
      {
      // Supplies this class's frame data and images to the base SetFrameSet, so callers only give
      // an id.
      super.SetFrameSet(aFrSetId,KFrSetData,iFrSet);
      }
   }
