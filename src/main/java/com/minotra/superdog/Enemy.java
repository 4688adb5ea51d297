/*
 * Abstract base for enemies that walk a waypoint path, save and restore their state in a byte
 * buffer, draw themselves relative to the view window and keep a collision rectangle. A path is an
 * array of short (dx, dy) segment pairs. MoveOnPath uses up the remaining segment distance, then
 * SetNextPathPos loads the next segment and bounces at either end. Subclasses supply GetId,
 * Process and SetFrameSet(int), which can delegate to the three-argument SetFrameSet.
 * iCurFrSetData must be set before SetColRc runs. Save and Load share one offset layout.
 */
package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class Enemy
{
	/**
	 * Shared by every enemy and read by Paint, LoadFrameSets and IsInAttackingDistance, so it must
	 * be assigned before any of them runs.
	 */
	public static GameEngine iEngine;

	// state flags
	public static final int KFlgDeath					= (1 << 0);
	public static final int KFlgDying					= (1 << 1);
	public static final int KFlgInactive				= (1 << 2);
	public static final int KFlgCantJumpOnIt			= (1 << 3);
	/**
	 * Bits 0 to 3 are the public state; bits from 8 up hold path direction, mirroring and the
	 * attack state.
	 */
	protected static final int KFlgPathDirForward		= (1 << 8);
	protected static final int KFlgSupHRotation			= (1 << 9);
	protected static final int KFlgRotatedLeft			= (1 << 10);

	protected static final int KFlgStateNormal			= (1 << 12);
	protected static final int KFlgStateAttacking		= (1 << 13);
	protected static final int KFlgStateReturnFromAttack = (1 << 14);

	public static final int EEnemyHedgehog				=  0;
	public static final int EEnemySnake					=  1;
	public static final int EEnemyPiranha				=  2;
	public static final int EEnemyWasp					=  3;
	public static final int EEnemySpider				=  4;
	public static final int EEnemyFrog					=  5;
	public static final int EEnemyStone					=  6;
	public static final int EEnemyLizard				=  7;

	/**
	 * Save layout: 4 flag bytes at 0, path position byte at 4, remaining x and y as 2 bytes each
	 * at 5 and 7, frame set id at 9, then reference x and y at 10 and 12, which gives the 14 bytes
	 * of KSaveDataSize.
	 */
	protected static final int ESaveOffFlags			=  0;
	protected static final int ESaveOffPathPos			=  4;
	protected static final int ESaveOffPathRemX			=  5;
	protected static final int ESaveOffPathRemY			=  7;
	protected static final int ESaveOffFrSetId			=  9;
	protected static final int ESaveOffRefPosX			= 10;
	protected static final int ESaveOffRefPosY			= 12;

	// frame set data byte array
	protected static final int EFrSetDataWidth				= 0;
	protected static final int EFrSetDataHeight				= 1;
	protected static final int EFrSetDataRefX				= 2;
	protected static final int EFrSetDataRefY				= 3;
	/**
	 * Offsets 4 to 7 give the collision rectangle relative to the reference pixel, and SetColRc
	 * mirrors them for enemies facing left.
	 */
	protected static final int EFrSetDataColRcTlX			= 4;
	protected static final int EFrSetDataColRcTlY			= 5;
	protected static final int EFrSetDataColRcBrX			= 6;
	protected static final int EFrSetDataColRcBrY			= 7;
	protected static final int EFrSetDataRAWFileId			= 8;
	protected static final int EFrSetDataRAWItemId			= 9;

    public short[] iPathRc; 
	protected short[] iPath;
	/**
	 * Index of the x of the current segment pair, so it is always even; as a byte it fits only
	 * paths of at most 128 shorts.
	 */
	protected byte iPathPos;
	protected byte iCurFrSetId;
	protected byte[] iCurFrSetData;
	protected byte iTimer;
	/**
	 * Distance still to go on the current segment, signed in the direction of travel, so it is
	 * negated while moving backwards.
	 */
	protected short iPathRemX, iPathRemY;
	protected short iScore;

	protected static final int KDyingSpeed = 8;

	protected static final int KTutorialYOffset = 16;

	protected static final int KSaveDataSize = 14;
	protected static final int KSaveDataDeathEnemySize = 4;

	public int iFlags;
	public short iColRcTlX, iColRcTlY;
	public short iColRcBrX, iColRcBrY;
	public byte iTutorialId;

	Sprite iSprite;

	public int Save(byte[] aSaveData, int aOffset)
	{
		// Flags come first and always take 4 bytes, so Load can read them to decide whether the
		// remaining 10 bytes exist.
		Engine.SetIntVal2ByteArray(iFlags, aSaveData, aOffset + ESaveOffFlags);

		// dead enemy stores flags only
		if ((iFlags & KFlgDeath) != 0)
			return aOffset + KSaveDataDeathEnemySize;

		// store path position
		aSaveData[aOffset + ESaveOffPathPos] = iPathPos;

		// store remaining x and y
		Engine.SetShortVal2ByteArray(iPathRemX, aSaveData, aOffset + ESaveOffPathRemX);
		Engine.SetShortVal2ByteArray(iPathRemY, aSaveData, aOffset + ESaveOffPathRemY);

		// store frame set id
		aSaveData[aOffset + ESaveOffFrSetId] = iCurFrSetId;

		// store ref position
		Engine.SetShortVal2ByteArray((short)iSprite.getRefPixelX(), aSaveData, aOffset + ESaveOffRefPosX);
		Engine.SetShortVal2ByteArray((short)iSprite.getRefPixelY(), aSaveData, aOffset + ESaveOffRefPosY);

		aOffset += KSaveDataSize;

		return aOffset;
	}

	public int Load(byte[] aSaveData, int aOffset)
	{
		iFlags = Engine.GetIntValFromByteArray(aSaveData, aOffset + ESaveOffFlags);

		// dead enemy stores flags only
		if ((iFlags & KFlgDeath) != 0)
			return aOffset + KSaveDataDeathEnemySize;

		// load path position
		iPathPos = aSaveData[aOffset + ESaveOffPathPos];

		// load remaining x and y
		iPathRemX = Engine.GetShortValFromByteArray(aSaveData, aOffset + ESaveOffPathRemX);
		iPathRemY = Engine.GetShortValFromByteArray(aSaveData, aOffset + ESaveOffPathRemY);

		// set ref position
		iSprite.setRefPixelPosition(
			Engine.GetShortValFromByteArray(aSaveData, aOffset + ESaveOffRefPosX),
			Engine.GetShortValFromByteArray(aSaveData, aOffset + ESaveOffRefPosY));

		// set frame set
		SetFrameSet(aSaveData[aOffset + ESaveOffFrSetId]);

		aOffset += KSaveDataSize;

		return aOffset;
	}

	public int GetSaveDataSize()
	{
		return (((iFlags & KFlgDeath) == 0) ? KSaveDataSize : KSaveDataDeathEnemySize);
	}

	public void Initialize(DataInputStream aDIS, short[][] aPathList, short[][] aPathRcList) throws IOException
	{
		// The stream holds a path id byte, a segment index byte and a direction byte where 0 means
		// forward. For example, segment 3 gives iPathPos 6 and remaining iPath[6], iPath[7].
		int pathId = aDIS.read();
		iPath = aPathList[pathId];
		iPathRc = aPathRcList[pathId];
		iPathPos = (byte)(aDIS.read() << 1);
		if (aDIS.read() == 0)
			iFlags |= KFlgPathDirForward;
		iPathRemX = iPath[iPathPos];
		iPathRemY = iPath[iPathPos + 1];

		if ((iFlags & KFlgPathDirForward) == 0)
		{
			iPathRemX *= -1;
			iPathRemY *= -1;
		}

		iTutorialId = -1;

		// start mirrored if moving left
		if ((iFlags & KFlgSupHRotation) != 0 && iPathRemX < 0)
			iFlags |= KFlgRotatedLeft;
	}

	public abstract int GetId();
	public abstract void Process();

	public void Paint(Graphics aG)
	{
		int posX = iSprite.getX();
		int posY = iSprite.getY();

		// The fall happens in Paint, at 8 pixels per call. Once the top is more than the view
		// height below the view top, the enemy becomes dead.
		if ((iFlags & KFlgDying) != 0)
		{
			// dying (fall down)
			posY += KDyingSpeed;
			if (posY - LayerManager.iVWY > MyCanvas.gameEngine.KVWHeight)
			{
				// out of view window bottom -> set dead flag
				iFlags &= ~KFlgDying;
				iFlags |= KFlgDeath;
			}
		}

		// The sprite keeps world coordinates. It is shifted to screen space, below the status bar,
		// only for painting and then put back with the fall step included.
		iSprite.setPosition(posX - LayerManager.iVWX, posY - LayerManager.iVWY + MyCanvas.gameEngine.KStBarHeight);
		iSprite.paint(aG);
		iSprite.setPosition(posX, posY);

		// paint tutorial
		if (iTutorialId >= 0 && (iFlags & (KFlgDeath | KFlgDying)) == 0)
		{
			short[] tutorData = iEngine.iEnemyTutorData[iTutorialId];
			iEngine.PaintTutorial(aG,
				iSprite.getRefPixelX() - tutorData[GameEngine.EEnTutorDataOffsetX] - LayerManager.iVWX,
				posY - KTutorialYOffset - tutorData[GameEngine.EEnTutorDataOffsetY] - LayerManager.iVWY + MyCanvas.gameEngine.KStBarHeight,
				tutorData[GameEngine.EEnTutorDataId]);
			// Restores the clip to the play area below the status bar.
			aG.setClip(0, MyCanvas.gameEngine.KStBarHeight, MyCanvas.gameEngine.KVWWidth, MyCanvas.gameEngine.KVWHeight);
		}
	}

	public void Kill()
	{
		iFlags |= KFlgDying;
	}

	protected Image[] LoadFrameSets(Image[] aFrSet, byte[][] aFrSetData) throws IOException
	{
		// A non-null array is returned as it is, so a caller holding its loaded images gets them
		// without loading again.
		if (aFrSet != null)
			return aFrSet;

		aFrSet = new Image[aFrSetData.length];
		for (int cnt = aFrSet.length - 1; cnt >= 0; --cnt)
		{
			// set RAW file id
			Engine.iRAWGfxFileId = aFrSetData[cnt][EFrSetDataRAWFileId];
			aFrSet[cnt] = iEngine.LoadImg(
				aFrSetData[cnt][EFrSetDataRAWItemId],
				aFrSetData[cnt][EFrSetDataRAWItemId] + 1,
				0);
		}
		return aFrSet;
	}


	protected void MoveOnPath(int aSpeed)
	{
		int refX = iSprite.getRefPixelX();
		int refY = iSprite.getRefPixelY();

		if (iPathRemX != 0)
		{
			// The step is capped at aSpeed and keeps the sign of the remainder. For example, remX
			// -5 at speed 3 moves -3 and leaves -2, and the next call moves -2.
			int step = Math.abs(iPathRemX);
			if (step > aSpeed)
				step = aSpeed;
			if (iPathRemX < 0) step *= -1;
			refX += step;
			iPathRemX -= step;
		}

		if (iPathRemY != 0)
		{
			int step = Math.abs(iPathRemY);
			if (step > aSpeed)
				step = aSpeed;
			if (iPathRemY < 0) step *= -1;
			refY += step;
			iPathRemY -= step;
		}

		iSprite.setRefPixelPosition(refX, refY);

		if (iPathRemX == 0 && iPathRemY == 0)
		{
			// get new position, check if support horizontal rotation

			SetNextPathPos();

			// Facing follows the sign of the new segment's x. A zero x counts as facing right.
			if ((iFlags & KFlgSupHRotation) != 0)
			{
				if (iPathRemX >= 0)
				{
					iSprite.setTransform(0); // no transform
					iFlags &= ~KFlgRotatedLeft;
				}
				else
				{
					iSprite.setTransform(2); // mirrored
					iFlags |= KFlgRotatedLeft;
				}
			}
		}

		SetColRc(refX, refY);
	}

	protected void SetNextPathPos()
	{
		// increase path position
		if ((iFlags & KFlgPathDirForward) != 0)
		{
			// At either end the last segment is kept and the direction reversed, so it replays
			// negated. For example, with 3 segments, position 4 plus 2 reaches length 6, so
			// position stays 4 and the remainder becomes -iPath[4], -iPath[5].
			if ((iPathPos += 2) == iPath.length)
			{
				iPathPos -= 2;
				iFlags &= ~KFlgPathDirForward;
			}
		}
		else
		if ((iPathPos -= 2) < 0)
		{
			iPathPos = 0;
			iFlags |= KFlgPathDirForward;
		}

		iPathRemX = iPath[iPathPos];
		iPathRemY = iPath[iPathPos + 1];
		if ((iFlags & KFlgPathDirForward) == 0)
		{
			iPathRemX *= -1;
			iPathRemY *= -1;
		}
	}

	protected abstract void SetFrameSet(int aFrSetId);


	protected void FlipPathDir()
	{
		// Turns the remainder into the distance back to where the segment started. For example,
		// forward dx 10 with 4 left gives 4-10 = -6; backward -4 of -10 gives -4+10 = 6.
		if ((iFlags & KFlgPathDirForward) != 0)
		{
			iFlags &= ~KFlgPathDirForward;
			iPathRemX -= iPath[iPathPos];
			iPathRemY -= iPath[iPathPos + 1];
		}
		else
		{
			iFlags |= KFlgPathDirForward;
			iPathRemX += iPath[iPathPos];
			iPathRemY += iPath[iPathPos + 1];
		}
	}


	protected void SetColRc(int aX, int aY)
	{
		// When mirrored, the x offsets are swapped and negated so that top-left stays left of
		// bottom-right. For example, offsets -5 and 7 at x 100 give 95..107, mirrored 93..105.
		if ((iFlags & KFlgRotatedLeft) == 0)
		{
			iColRcTlX = (short)(iCurFrSetData[EFrSetDataColRcTlX] + aX);
			iColRcBrX = (short)(iCurFrSetData[EFrSetDataColRcBrX] + aX);
		}
		else
		{
			iColRcTlX = (short)(aX - iCurFrSetData[EFrSetDataColRcBrX]);
			iColRcBrX = (short)(aX - iCurFrSetData[EFrSetDataColRcTlX]);
		}
		iColRcTlY = (short)(iCurFrSetData[EFrSetDataColRcTlY] + aY);
		iColRcBrY = (short)(iCurFrSetData[EFrSetDataColRcBrY] + aY);
	}


	protected boolean IsInAttackingDistance(int aDistanceW, int aDistanceH)
	{
		if (!iEngine.CanAttackPlayer())
			return false;

		int rcTlX = iSprite.getRefPixelX();
		// The probe is aDistanceW wide and aDistanceH tall, vertically centred on the sprite. It
		// starts at the reference x and extends the way the current segment moves.
		int rcTlY = iSprite.getY() + (iSprite.getHeight() - aDistanceH) / 2;

		if (iPathRemX < 0)
			rcTlX -= aDistanceW;

		return Engine.RcIntersects(
			rcTlX,
			rcTlY,
			rcTlX + aDistanceW,
			rcTlY + aDistanceH);
	}


	protected void SetFrameSet(int aFrSetId, byte[][] aFrSetData, Image[] aFrSetImg)
	{
		// Captured before defineRefPixel changes the anchor, so the enemy keeps its world position
		// and facing across frame set changes.
		int refX = iSprite.getRefPixelX();
		int refY = iSprite.getRefPixelY();

		iCurFrSetData = aFrSetData[iCurFrSetId = (byte)aFrSetId];
		iSprite.iSprite.setImage(aFrSetImg[aFrSetId], iCurFrSetData[EFrSetDataWidth], iCurFrSetData[EFrSetDataHeight]);
		iSprite.iSprite.setFrame(0);
		iSprite.defineRefPixel(iCurFrSetData[EFrSetDataRefX], iCurFrSetData[EFrSetDataRefY]);

		// keep ref position and orientation
		iSprite.setRefPixelPosition(refX, refY);
		iSprite.setTransform((iFlags & KFlgRotatedLeft) != 0 ? 2 : 0);

		SetColRc(refX, refY);
	}
}
