/*
 * Drives a frog enemy that waits, animating in place, then hops along a bounded horizontal stretch
 * in fixed eight-step jumps. Process alternates between two states. In the waiting state it counts
 * down a delay and then turns, jumps or stays; in the jump state, marked by KFlgStateJump, it
 * replays one KJumpCtrlSeq row per call. Initialize turns the two path values into the left and
 * right x limits used by the turn test. Save and Load append the delay and the jump step to the
 * base record.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class EnFrog extends Enemy {
	// frog data
	private byte 						iNextJumpDelay;
	private byte						iJumpCtrlSeqPos;
	/**
	 * Static and summed once in Initialize: the x offsets give 5+6+5+5+5+5+13+13 = 57 pixels.
	 */
	private static short 				iJumpPixWidth;
	
	/**
	 * Bytes 14 and 15 follow the 14 base bytes, 16 in all.
	 */
	protected static final int 			EFrogSaveDataSize		= 16;
	protected static final int 			ESaveOffNextJumpDelay	= 14;
	protected static final int 			ESaveOffJumpCtrlSeqPos	= 15;
	
	private static final int 			KAnimSpeed 				= 8;
	private static final int 			KFlgStateJump 			= 0x10000;
	/**
	 * The delay is tested before its decrement, so 12 means 13 waiting calls and 4 means 5.
	 */
	private static final int 			KNextJumpDelay 			= 12; 
	private static final int 			KNextAttackJumpDelay 	= 4;		
	
	// animation's data
	private static final int			EJCSDataFrSetId			= 0;
	private static final int			EJCSDataOffsetX			= 1;
	private static final int			EJCSDataOffsetY			= 2;
	
	/*					   width height    ref pix  col. rec.
	 *                       ::::: :::::        ::       ::
	 * 						{width,height,refX,refY,
	 *							refColTlX,refColTlY,refColBrX,refColBrY,animDelay, endFlag}
	 */
	private static final int KFrSetFrog1RefX		= 14;
	private static final int KFrSetFrog1RefY		= -2;
	private static final int KFrSetFrog2RefX		= 12;
	private static final int KFrSetFrog2RefY		= 0;
	private static final int KFrSetFrog3RefX		= 23;
	private static final int KFrSetFrog3RefY		= 0;
	private static final int KFrSetFrog4RefX		= 21;
	private static final int KFrSetFrog4RefY		= 20;
	
	private static final byte[][] KFrSetData = 
	{
	     {29,16,KFrSetFrog1RefX,KFrSetFrog1RefY,-13, 3, 13,17,0xb,0x4},
	     {44,31,KFrSetFrog2RefX,KFrSetFrog2RefY,-9 ,4, 27,28,0xb,0x6},
		     {45,26,KFrSetFrog3RefX,KFrSetFrog3RefY,-23,	0, 21,16,0xb, 0x8},
	     {45,39,KFrSetFrog4RefX,KFrSetFrog4RefY,0,0,0,0,0xe,10},// 0 walk, 3 dead
	};
	/*
	 * jump steps: {frame set, x offset, y offset}
	 * iJumpPixWidth is the sum of all x offsets (one jump's width)
	 */
	private static byte[][] KJumpCtrlSeq = {{1,5,-9},
										    {1,6,-10},
										    {1,5,-4},
										    {1,5,-4},
										    {2,5, 4},
										    {2,5, 5},
										    {2,13,9},
										    {0,13,9}};
	
	private static Image[] iFrSet;

	public int GetId() { return EEnemyFrog; }
	// -------------------------------------------------------------------------------------------------
	public int Save( byte[] aSaveData, int aOffset ) {
		int end = super.Save( aSaveData, aOffset );
		// only a living enemy stores the frog data
		if ((end - aOffset) == ESaveOffNextJumpDelay ) {
			aSaveData[aOffset + ESaveOffNextJumpDelay] = iNextJumpDelay;
			aSaveData[aOffset + ESaveOffJumpCtrlSeqPos] = iJumpCtrlSeqPos;
			end = aOffset + EFrogSaveDataSize;
		}
		return end;
	}
	// -------------------------------------------------------------------------------------------------
	public int Load( byte[] aSaveData, int aOffset ) {
		int end = super.Load( aSaveData, aOffset );
		if ((end - aOffset) == ESaveOffNextJumpDelay ) {
			iNextJumpDelay = aSaveData[aOffset + ESaveOffNextJumpDelay];
			iJumpCtrlSeqPos = aSaveData[aOffset + ESaveOffJumpCtrlSeqPos];
			end = aOffset + EFrogSaveDataSize;
		}
		return end;
	}
	// -------------------------------------------------------------------------------------------------
	public int GetSaveDataSize() { return (( iFlags & KFlgDeath ) == 0) ? EFrogSaveDataSize: 4; }
	// -------------------------------------------------------------------------------------------------
	public void Initialize( DataInputStream aDIS, short[][] aPathList, short[][] aPathRcList ) throws IOException {
		super.Initialize( aDIS, aPathList, aPathRcList );
		iScore = 50;
		// Path values become x limits in 32-pixel units, with the right one extended to the end of
		// its unit: 3 and 5 give 96 and 192.
		iPathRemX = (short) (Math.abs(iPathRemX) * 32);
		iPathRemY = (short) (Math.abs(iPathRemY) * 32 + 32);

		iFrSet = LoadFrameSets( iFrSet, KFrSetData );
		iSprite = new Sprite( iFrSet[0] );
		// X is read in pixels, y in 32-pixel units.
		iSprite.setRefPixelPosition( aDIS.readShort(), aDIS.readShort() * 32 );
		iSprite.setVisible( true );
		if ( (iFlags & KFlgPathDirForward ) == 0 ) iFlags |= KFlgRotatedLeft;
		SetFrameSet( 0, KFrSetData, iFrSet );
		if ( iJumpPixWidth == 0 ) {
			int jump = KJumpCtrlSeq.length;
			while ( jump-- != 0 ) iJumpPixWidth += KJumpCtrlSeq[jump][EJCSDataOffsetX];
		}
	}
	// -------------------------------------------------------------------------------------------------
	public void Process() {
		if (( (iFlags & KFlgStateJump ) == 0) ) {
			// wait for the next jump
			if ( iNextJumpDelay-- == 0 ) {
				int spriteX = iSprite.getX();
				// Turn round if one more jump would pass a limit: moving forward, the right edge
				// plus 57 is tested against the right limit; moving backward, the left edge minus
				// 57 against the left limit.
				if ( (( iFlags & KFlgPathDirForward ) != 0 ) && (spriteX + iSprite.getWidth() + iJumpPixWidth > iPathRemY)
					|| (( iFlags & KFlgPathDirForward ) == 0 ) && (spriteX - iJumpPixWidth < iPathRemX )) {
					// path edge reached - swap direction
					if ((iFlags & KFlgPathDirForward ) != 0 ) {
						iFlags &= ~KFlgPathDirForward;
						iFlags |= KFlgRotatedLeft;
						iSprite.setTransform( 2 );
					} else {
						iFlags |= KFlgPathDirForward;
						iFlags &= ~KFlgRotatedLeft;
						iSprite.setTransform( 0 );
					}
					SetColRc( iSprite.getRefPixelX(), iSprite.getRefPixelY() );
				} else {
					// check the area covered by the jump
					int posY = iSprite.getY() - iCurFrSetData[1];
					int posX;
					if ( ( iFlags & KFlgPathDirForward ) != 0 ) posX = iSprite.getRefPixelX();
					else posX = iSprite.getRefPixelX() - 2 * iJumpPixWidth;
					if ( Engine.RcIntersects( posX, posY, posX + 2 * iJumpPixWidth, posY + 2 * iCurFrSetData[1]) ) iFlags |= KFlgStateAttacking;
					else iFlags &= ~KFlgStateAttacking;
					// An attacking frog always jumps; otherwise values 0 to 63 of the 0 to 127
					// range pass, so it jumps about half the time.
					if (( iFlags & KFlgStateAttacking ) != 0 ||
						( Math.abs(Engine.iRnd.nextInt()) & 0x7F ) < 64 ) {
						iFlags |= KFlgStateJump;
						iJumpCtrlSeqPos = 0;
					}
				}
				// A turn leaves the attack flag as it was, so the delay after a turn follows the
				// last attack check.
				iNextJumpDelay = (byte) ( ( iFlags & KFlgStateAttacking ) == 0 ? KNextJumpDelay : KNextAttackJumpDelay );
			}
			// Idle frames advance every ninth call and stop during a jump.
			if ( iTimer-- == 0 ) {
				iTimer = KAnimSpeed;
				iSprite.iSprite.nextFrame();
			}
		} else { // jump
			// apply jump changes
			byte[] jumpData = KJumpCtrlSeq[iJumpCtrlSeqPos];
			// The y offsets sum to zero, so each jump lands at the height it left; x is mirrored
			// when moving backward.
			iCurFrSetId = jumpData[EJCSDataFrSetId];
			SetFrameSet( iCurFrSetId, KFrSetData, iFrSet );
			int offsetX = jumpData[EJCSDataOffsetX];
			if ( ( iFlags & KFlgPathDirForward ) == 0 ) offsetX = -offsetX;
			iSprite.setPosition( iSprite.getX() + offsetX,
					 			 iSprite.getY() + jumpData[EJCSDataOffsetY] );
			SetColRc( iSprite.getRefPixelX(), iSprite.getRefPixelY() );
			// After the eighth row the frog waits again, still showing frame set 0 from the last
			// row.
			if ( ++iJumpCtrlSeqPos == KJumpCtrlSeq.length ) {
				// jump is over
				iFlags &= ~KFlgStateJump;
			}
		}
	}
	// -------------------------------------------------------------------------------------------------
	public void Kill() {
		super.Kill();
		// Frame set 3 holds the dead frog.
		SetFrameSet( 3, KFrSetData, iFrSet );
	}
	// -------------------------------------------------------------------------------------------------
	protected void SetFrameSet( int aFrSetId ) {
		SetFrameSet( aFrSetId, KFrSetData, iFrSet );
	}
	// -------------------------------------------------------------------------------------------------
}
