/*
 * Drives a lizard enemy that crawls from point to point along a path of relative offsets, facing
 * one of four diagonals. SetNextPathPos turns each segment into a per-call step in 1/1024-pixel
 * units, picks the facing and rebuilds the collision box. Process adds the step to fixed-point
 * counters, moves sprite and box by whole pixels, and calls SetNextPathPos once both axes reach
 * the target. Save and Load append those counters and the target to the base record.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class EnLizard extends Enemy {
	private static final int KAnimDelay = 2;
	// lizard data
	private short iPathStepXCnt;
	private short iPathStepYCnt;
	/**
	 * Absolute pixel end of the current segment, used for the arrival test and the snap.
	 */
	private short iPathTargetX;        // pixel value
	private short iPathTargetY;        // pixel value
	private byte  iCurRotId;
	private Image iFrSet[];
	
	private static final int KMoveSpeed 	= 2;
	
	/**
	 * Four two-byte values at 14, 16, 18 and 20 follow the 14 base bytes.
	 */
	private static final int KSaveDataLizardSize 		= 22;
	
	private static final int ESaveOffPathStepXCnt = 14;
	private static final int ESaveOffPathStepYCnt = 16;
	private static final int ESaveOffPathTargetX  = 18;
	private static final int ESaveOffPathTargetY  = 20;
	
	private static final int KFrameWidth	= 44;
	private static final int KFrameHeight	= 44;
	/*					   {width,height,refX,refY,
	 *							refColTlX,refColTlY,refColBrX,refColBrY,animDelay, endFlag}
	 */
	private static final int KFrSetLizard1RefX		= 20;
	private static final int KFrSetLizard1RefY		= 26;
	
	private static final byte[][] KFrSetData = { 
		{KFrameWidth,KFrameHeight,KFrSetLizard1RefX,KFrSetLizard1RefY,0,0,0,0,0xC,6}, // moving
		{39,31,23,18,0,0,0,0,14,2} // dying
	};
	
	/*					    trans        col. rec. off.
	 *                        ::                ::::
	 *          				{trans,colTlX,colTlY,colW,colH},
	 */
	private static final int ERotDataTransform	= 0;
	private static final int ERotDataColRcX		= 1;
	private static final int ERotDataColRcY		= 2;
	private static final int ERotDataColRcW		= 3;
	private static final int ERotDataColRcH		= 4;
	
	private static final byte[][] KRotData = 
	{ 
		{0,6,10,30,32}, 			// left down
		{2,8,10,30,32}, 	// right down
		{1,6,2,30,32},  		// left up
		{3,8,2,30,32} 	// right up
	};

	private static final int ERotLeftDown 	= 0;
	private static final int ERotRightDown 	= 1;
	private static final int ERotLeftUp 	= 2;
	private static final int ERotRightUp 	= 3;

	// -------------------------------------------------------------------------------------------------
	public int Save( byte[] aSaveData, int aOffset ) {
		int end = super.Save( aSaveData, aOffset );
		// only a living enemy stores the path data
		if ((end - aOffset) == ESaveOffPathStepXCnt) {
			Engine.SetShortVal2ByteArray( iPathStepXCnt, aSaveData, aOffset + ESaveOffPathStepXCnt);
			Engine.SetShortVal2ByteArray( iPathStepYCnt, aSaveData, aOffset + ESaveOffPathStepYCnt);
			Engine.SetShortVal2ByteArray( iPathTargetX, aSaveData, aOffset + ESaveOffPathTargetX);
			Engine.SetShortVal2ByteArray( iPathTargetY, aSaveData, aOffset + ESaveOffPathTargetY);
			end = aOffset + KSaveDataLizardSize;
		}
		return end;
	}
	
	public int Load( byte[] aSaveData, int aOffset ) {
		int end = super.Load( aSaveData, aOffset );
		if ((end - aOffset) == ESaveOffPathStepXCnt) {
			iPathStepXCnt = Engine.GetShortValFromByteArray( aSaveData, aOffset + ESaveOffPathStepXCnt);
			iPathStepYCnt = Engine.GetShortValFromByteArray( aSaveData, aOffset + ESaveOffPathStepYCnt);
			iPathTargetX = Engine.GetShortValFromByteArray( aSaveData, aOffset + ESaveOffPathTargetX);
			iPathTargetY = Engine.GetShortValFromByteArray( aSaveData, aOffset + ESaveOffPathTargetY);
			end = aOffset + KSaveDataLizardSize;
		}
		return end;
	}
	
	public int GetSaveDataSize() { return (( iFlags & KFlgDeath ) == 0) ? KSaveDataLizardSize: 4; }
	
	public int GetId() { return EEnemyLizard; }
	// -------------------------------------------------------------------------------------------------
	public void Initialize( DataInputStream aDIS, short[][] aPathList, short[][] aPathRcList ) throws IOException {
		// The base Initialize is not called; the path index, start point and one skipped byte are
		// read here.
		int index = aDIS.read();
		iPath = aPathList[index];
		iPathRc = aPathRcList[index];
		// Path entries are x,y pairs, so the point number is doubled. Then 2 is subtracted because
		// SetNextPathPos advances by 2 first: point 3 gives 4, then 6, the pair at indices 6 and
		// 7.
		iPathPos = (byte) ((aDIS.read() << 1) - 2);
		aDIS.skip(1);
		iTutorialId = -1;
		iScore = 100;
		iFrSet = LoadFrameSets( iFrSet, KFrSetData );
		iSprite = new Sprite( iFrSet[0], KFrameWidth, KFrameHeight );
		iSprite.setVisible( true );
		iSprite.defineRefPixel(KFrSetLizard1RefX, KFrSetLizard1RefY);
		// Both coordinates are read in pixels.
		iSprite.setRefPixelPosition(aDIS.readShort(), aDIS.readShort());
		SetNextPathPos();
	}
	// -------------------------------------------------------------------------------------------------
	protected void SetNextPathPos() {
		// find path target
		if ( ( iPathPos += 2 ) == iPath.length ) iPathPos = 0;
		// The next target is the current reference pixel plus the path offsets at the new index.
		int refX = iSprite.getRefPixelX();
		int refY = iSprite.getRefPixelY();
		Engine.SetPathStep( refX, refY,  iPathTargetX = (short) (refX + iPath[iPathPos]), iPathTargetY = (short) (refY + iPath[iPathPos + 1]), KMoveSpeed );
		iPathRemX = (short) Engine.iPathStepX;
		iPathRemY = (short) Engine.iPathStepY;
		// Counters restart at zero so no remainder carries into the new segment.
		iPathStepYCnt = iPathStepXCnt = 0;
		int newRot;
		// Negative y faces up and positive x faces right; a zero x faces left whether moving up or
		// down.
		if ( iPathRemY < 0 ) newRot = iPathRemX > 0 ? ERotRightUp : ERotLeftUp;
		else newRot = iPathRemX <= 0 ? ERotLeftDown : ERotRightDown;
		iCurRotId = (byte) newRot;
		iSprite.setTransform( KRotData[ iCurRotId ][ERotDataTransform] );
		SetColRc();
	}
	// -------------------------------------------------------------------------------------------------
	protected void SetColRc() {
		// The offsets are taken from the sprite's top-left corner. The box is
		// 30 by 32.
		int posX = iSprite.getX();
		// Left-facing rows put the box 6 pixels in and right-facing ones 8; downward rows start it
		// 10 pixels down, upward ones 2.
		int posY = iSprite.getY();
		byte data[] = KRotData[ iCurRotId ];
		iColRcTlX = (short) (posX + data[ERotDataColRcX]);
		iColRcTlY = (short) (posY + data[ERotDataColRcY]);
		iColRcBrX = (short) (iColRcTlX + data[ERotDataColRcW]);
		iColRcBrY = (short) (iColRcTlY + data[ERotDataColRcH]);
	}
	// -------------------------------------------------------------------------------------------------
	public void Process() {
		// move
		iPathStepXCnt += iPathRemX;
		iPathStepYCnt += iPathRemY;
		// Whole pixels are taken out and the remainder kept: a step of 1500 gives 1500, 1976 and
		// 2452, moving 1, 1 and 2 pixels with 476, 952 and 404 left. Division and remainder keep
		// the sign, so negative steps work alike.
		int xStep = iPathStepXCnt / 1024;
		int curX = iSprite.getRefPixelX() + xStep;
		int yStep = iPathStepYCnt / 1024;
		int curY = iSprite.getRefPixelY() + yStep;
		iSprite.setRefPixelPosition( curX, curY );
		iPathStepXCnt %= 1024;
		iPathStepYCnt %= 1024;
		// The box moves by the same whole pixels rather than being rebuilt.
		iColRcTlX += xStep;
		iColRcBrX += xStep;
		iColRcTlY += yStep;
		iColRcBrY += yStep;
		// animate
		if ( iTimer-- == 0 ) {
			iTimer = KAnimDelay;
			iSprite.iSprite.nextFrame();
		}
		// Both axes must be at or past the target in their direction of travel; a zero step counts
		// as forward.
		if ( ( ( ( iPathRemX >= 0 && curX >= iPathTargetX ) ||
				  ( iPathRemX < 0 && curX <= iPathTargetX ) ) &&
				( ( ( iPathRemY >= 0 && curY >= iPathTargetY ) ||
				  ( iPathRemY < 0 && curY <= iPathTargetY ) ) ) ) ) {
			// we've just reached a target - set current position, and find next target
			iSprite.setRefPixelPosition( iPathTargetX, iPathTargetY );
			SetNextPathPos();
		}
	}
	// -------------------------------------------------------------------------------------------------
	public void Kill() {
		super.Kill();
		// Frame set 1 holds the dying animation.
		SetFrameSet( 1, KFrSetData, iFrSet );
	}
	// -------------------------------------------------------------------------------------------------
	protected void SetFrameSet( int aFrSetId ) {	}
	// -------------------------------------------------------------------------------------------------
}
