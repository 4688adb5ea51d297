/*
 * Drives a hedgehog enemy that walks its path and speeds up and changes frames while a target is
 * near. Process moves it, advances the animation and switches between normal and attacking through
 * SetState. SetState keeps exactly one of the two state flags set and uses the state id as the
 * frame set index.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class EnHedgehog extends Enemy {
	// hedgehog data
	private int iMinAttackLenCnt;
	
	/**
	 * The timer is tested before its decrement, so 2 advances a frame every third call.
	 */
	private static final int KAnimSpeed 		= 2;
	private static final int KAttackSpeed 		= 4;	
	private static final int KNormalSpeed 		= 2;
	/**
	 * Number of calls the attack lasts after the target leaves range.
	 */
	private static final int KMinAttackLen 		= 25;	
	//non-attacking state
	private static final int EStateNormal = 0;
	//attacking state
	private static final int EStateAttacking = 1;
	/*					   {width,height,refX,refY,
	 *							refColTlX,refColTlY,refColBrX,refColBrY,animDelay, endFlag}
	 */
	private static final int KFrSetHedgehog1RefX		= 20; // normal state
	private static final int KFrSetHedgehog1RefY		= 10;
	private static final int KFrSetHedgehog2RefX		= 16; // attack state
	private static final int KFrSetHedgehog2RefY		= 14;
	private static final int KFrSetHedgehog3RefX		= 21; // flip state
	private static final int KFrSetHedgehog3RefY		= 17;

	private static final byte[][] KFrSetData = 
	{ 
	  {41,28,KFrSetHedgehog1RefX,KFrSetHedgehog1RefY,-19,-9 ,17,17,10,0}, //normal
	  {32,32,KFrSetHedgehog2RefX,KFrSetHedgehog2RefY,-15,-13,14,16,10,2}, // attack
	  {44,34,KFrSetHedgehog3RefX,KFrSetHedgehog3RefY,0   ,  0,0 ,0,13,4}, // flip
	}; 

	private static Image[] iFrSet;

	public int GetId() { return EEnemyHedgehog; }
	// -------------------------------------------------------------------------------------------------
	public void Initialize( DataInputStream aDIS, short[][] aPathList, short[][] aPathRcList ) throws IOException {
		iScore = 50;
		// Set before the base Initialize so the flags are already in place while it runs.
		iFlags |= (KFlgSupHRotation | KFlgCantJumpOnIt);
		super.Initialize( aDIS, aPathList, aPathRcList );
		iFrSet = LoadFrameSets( iFrSet, KFrSetData );
		iSprite = new Sprite( iFrSet[0], KFrSetData[0][0], KFrSetData[0][1] );
		iSprite.setRefPixelPosition( aDIS.readShort(), aDIS.readShort() * 32 );
		iSprite.setVisible( true );
		SetState( EStateNormal );
	}
	// -------------------------------------------------------------------------------------------------
	private void SetState( int aStateId ) {
		short stateFlag = (short) (( aStateId == EStateNormal ) ? KFlgStateNormal : KFlgStateAttacking );
		// Asking for the current state does nothing, so the frame set is not set again on every
		// call.
		if (( (iFlags & stateFlag) == 0 ) ) {
			iFlags &= ~(KFlgStateNormal | KFlgStateAttacking);
			iFlags |= stateFlag;
			SetFrameSet( aStateId, KFrSetData, iFrSet );
		}
	}
	// -------------------------------------------------------------------------------------------------
	public void Process() {
		// move
		MoveOnPath( ( iFlags & KFlgStateNormal ) != 0 ? KNormalSpeed : KAttackSpeed );
		// animate
		if ( iTimer-- == 0 ) {
			iTimer = KAnimSpeed;
			iSprite.iSprite.nextFrame();
		}
		// The horizontal reach is three times the normal frame width, 41 * 3 = 123, and the
		// vertical one is the current frame height.
		if ( IsInAttackingDistance( KFrSetData[0][0] * 3, iCurFrSetData[1] ) ) {
			iMinAttackLenCnt = KMinAttackLen;
			if (( (iFlags & KFlgStateAttacking) == 0 ) ) SetState( EStateAttacking );
		} else {
			// Each call out of range counts down from 25, so the hedgehog stays fast and in attack
			// frames for 25 calls after losing its target. Any return into range restarts the
			// count.
			if ( --iMinAttackLenCnt == 0 ) {
				SetState( EStateNormal );
			}
		}
	}
	// -------------------------------------------------------------------------------------------------
	public void Kill() {
		super.Kill();
		// Frame set 2 shows the hedgehog flipped over.
		SetFrameSet( 2, KFrSetData, iFrSet );
	}
	// -------------------------------------------------------------------------------------------------
	protected void SetFrameSet( int aFrSetId ) {
		SetFrameSet( aFrSetId, KFrSetData, iFrSet );
	}
	// -------------------------------------------------------------------------------------------------
}
