package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Sprite;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine
{
	public static int plState;

	private static final byte[][] KFrSetPlM0Dsc;
	private static final byte[][][] KFrSetPlM1Dsc;
	private static final byte[][] KPlM0JumpCtrlSeq;
	private static final byte[][] KPlM1JumpCtrlSeq;
	private static final byte[][] KPlM0StateData;
	private static final byte[][] KPlM1StateData;
	private static final byte[][] KPlM1StateDefMoveSpeed;
	private static final int[][] KPlM0StateAnimSeq;
	private static final int[][][] KPlM1StateAnimSeq;
	private static final byte[][] KDecSpWorldData;

	private short[] iDatMap;
	private Image[] iFrSetPlayer;
	public int iLevelId;
	public int iLevelMode;
	private int iLevelPixW;
	private int iLevelW;
	private Image[] iLvlSelImg;
	private int iLvlSelMaxFlyDecoHeight;
	private int iLvlSelMaxFlyDecoWidth;
	private byte iPlCtrlSeqCnt;
	private byte iPlCtrlSeqId;
	private byte iPlCtrlSeqPos;
	private byte iPlCurJumpLen;
	private int iPlEnergy;
	private int iPlFlags;
	private int iPlLifeCnt;
	private int iPlNewX;
	private int iPlNewY;
	private int iPlScoreMultiVal;
	private int iPlStarPosListPos;
	private int iPlTimer;
	private Sprite iSpPlayer;
	private int iStBarRedrawFlg;
	public int iWorldId;
	private byte[] iPlayerData;
	private short[][] iFlyDecSpData;

	@Override
	protected void OnBckProcess() throws IOException
	{
		switch (iBckProcessReq)
		{
			case 0:
			{
				// count the flying decorations of all worlds
				int decoCnt = 0;
				for (int worldId = 2; worldId >= 0; worldId--)
				{
					decoCnt += KDecSpWorldData[worldId][2];
				}
				// Five fixed slots come first: the level select image, the player frame set and
				// three loaded images. Decorations start at index 5.
				iLvlSelImg = new Image[decoCnt + 5];
				iLvlSelImg[0] = Image.createImage(new StringBuilder(String.valueOf(KPathGfxRes2))
						.append("lvlSel.png").toString());
				iLvlSelImg[1] = Image.createImage("gfx_A/PlFrSet1.png");
				iRAWGfxFileId = 60;
				for (int fileId = 13; fileId <= 17; fileId += 2)
				{
					// File pairs 13/14, 15/16 and 17/18 go to slots 2, 3 and 4.
					iLvlSelImg[(fileId - 13 >> 1) + 2] = LoadImg(fileId, fileId + 1, 0);
				}
				if (decoCnt != 0)
				{
					int imgId = 5;
					iLvlSelMaxFlyDecoHeight = 0;
					for (int worldId = 2; worldId >= 0; worldId--)
					{
						int worldDecoCnt = KDecSpWorldData[worldId][2];
						if (worldDecoCnt != 0)
						{
							iRAWGfxFileId = worldId * 2 + 0 + 1;
							int fileId = KDecSpWorldData[worldId][1] * 2;
							while (worldDecoCnt-- != 0)
							{
								if ((iLvlSelImg[imgId] = LoadImg(fileId, fileId + 1, 0)).getHeight()
										> iLvlSelMaxFlyDecoHeight)
								{
									iLvlSelMaxFlyDecoHeight = iLvlSelImg[imgId].getHeight();
								}
								if (iLvlSelImg[imgId].getWidth() > iLvlSelMaxFlyDecoWidth)
								{
									iLvlSelMaxFlyDecoWidth = iLvlSelImg[imgId].getWidth();
								}
								imgId++;
								fileId += 2;
							}
						}
					}
					// spread the flying decorations vertically over the screen
					for (int worldId = 2; worldId >= 0; worldId--)
					{
						if (KDecSpWorldData[worldId][2] != 0)
						{
							for (int k = 0; k < 8; k++)
							{
								// Each world owns 8 entries from worldId * 8. Entry 0 starts one
								// full decoration height above the screen.
								SetFlyingDeco(iFlyDecSpData[worldId * 8 + k],
										KScreenHeightGame / 8 * k - iLvlSelMaxFlyDecoHeight,
										worldId);
							}
						}
					}
				}
				// One menu item more than iSettings[0], capped at 15.
				int itemCnt = iSettings[0] + 1;
				if (itemCnt >= 15)
				{
					itemCnt = 15;
				}
				InitOwnerDrawMenu(itemCnt, KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - 38,
						16762475);
				iMnuItemId = iLevelId;
				iMnuFlags |= 0x1000000;
				iState = 256;
				Sdog.closeControls();
				InitializeSfx();
				return;
			}
			case 1:
				InitializeLevel();
				break;
			default:
				break;
		}
	}

	private void DecPlayerEnergy(boolean aRestart)
	{
		// After flag 0x80 is set, further hits are ignored.
		if ((iPlFlags & 0x80) == 0)
		{
			// This local shadows the static plState field.
			int plState = iPlayerData[0];
			if ((iPlFlags & 0x20) == 0 || aRestart)
			{
				iSoundMng.Play(5, 1);
				if (iSettings[3] == 0)
				{
					MyCanvas.iMIDlet.iDisplay.vibrate(1000);
				}
			}
			// Energy drops once per hit, and only while flag 0x20 is clear.
			if ((iPlFlags & 0x20) == 0)
			{
				iPlFlags |= 0x20;
				iPlayerData[9] = 50;
				iPlEnergy--;
			}
			if (aRestart || iPlEnergy == 0)
			{
				iPlayerData[9] = 0;
				iPlFlags |= 0x80;
				iSpPlayer.setVisible(true);
				if (iPlEnergy == 0)
				{
					// A life is lost only when energy runs out, and energy refills to 5 only if
					// lives remain. When none remain, energy stays 0.
					if (--iPlLifeCnt != 0)
					{
						iPlEnergy = 5;
					}
					iStBarRedrawFlg |= 3;
				}
				if (iLevelMode != 0)
				{
					SetPlayerM1JumpState();
				}
				else if (plState != 11)
				{
					iPlStarPosListPos = 0;
					plState = KPlM0StateData[plState][3] & 7;
					if (plState == 0 || plState == 2)
					{
						SetPlayerM0State(16, iPlayerData[1]);
					}
				}
			}
			iStBarRedrawFlg |= 2;
		}
	}

	public boolean CanAttackPlayer()
	{
		return (KPlM0StateData[iPlayerData[0]][3] & 3) == 0;
	}

	private void SetPlayerM0State(int aState, int aMoveDir)
	{
		int oldState = iPlayerData[0];
		int moveDir = iPlayerData[1] & 3;
		// State 5 keeps the stored direction byte.
		if (aState != 5)
		{
			iPlayerData[1] = (byte) aMoveDir;
		}
		int dir = aMoveDir & 3;
		if (oldState != aState || moveDir != dir)
		{
			byte[] stateData = KPlM0StateData[aState];
			int frSetId = stateData[0];
			byte[] frSetData = KFrSetPlM0Dsc[frSetId];
			if (oldState != aState)
			{
				iPlayerData[0] = (byte) aState;
				// A negative old state means no frame set is loaded yet. The image and reference
				// pixel are swapped only when the frame set changes, and the on-screen position is
				// kept.
				if (oldState < 0 || KPlM0StateData[oldState][0] != frSetId)
				{
					int posX = 0;
					int posY = 0;
					if (oldState >= 0)
					{
						posX = iSpPlayer.getRefPixelX();
						posY = iSpPlayer.getRefPixelY();
					}
					iSpPlayer.iSprite.setImage(iFrSetPlayer[frSetId], frSetData[0], frSetData[1]);
					iSpPlayer.defineRefPixel(frSetData[2], frSetData[3]);
					if (oldState >= 0)
					{
						iSpPlayer.setRefPixelPosition(posX, posY);
					}
					iSpPlayer.iSprite.setFrameSequence(KPlM0StateAnimSeq[frSetId]);
					if (aState == 12 || aState == 13)
					{
						iSoundMng.Play(6, 1);
					}
				}
				iPlayerData[11] = stateData[1];
			}
			if (dir != 0)
			{
				if (dir != iPlayerData[2])
				{
					iPlayerData[2] = (byte) dir;
					iSpPlayer.setTransform((dir & 1) != 0 ? 2 : 0);
				}
			}
			else
			{
				iSpPlayer.setTransform(0);
			}
			iPlayerData[4] = frSetData[5];
			iPlayerData[6] = frSetData[7];
			// mirrored collision box when facing left
			if ((dir & 1) != 0)
			{
				// Facing left mirrors the box around the reference pixel: offsets -5..9 become
				// -9..5.
				iPlayerData[3] = (byte) -frSetData[6];
				iPlayerData[5] = (byte) -frSetData[4];
			}
			else
			{
				iPlayerData[3] = frSetData[4];
				iPlayerData[5] = frSetData[6];
			}
			if ((KPlM0StateData[aState][3] & 7) != 1)
			{
				iPlScoreMultiVal = 0;
			}
		}
	}

	private void SetPlayerM1State(int aState)
	{
		int oldState = iPlayerData[0];
		if (oldState != aState)
		{
			byte[] stateData = KPlM1StateData[aState];
			int frSetId = stateData[0];
			byte[] frSetData = KFrSetPlM1Dsc[iWorldId][frSetId];
			iPlayerData[0] = (byte) aState;
			if (oldState < 0 || KPlM1StateData[oldState][0] != frSetId)
			{
				int posX = 0;
				int posY = 0;
				if (oldState >= 0)
				{
					posX = iSpPlayer.getRefPixelX();
					posY = iSpPlayer.getRefPixelY();
				}
				iSpPlayer.iSprite.setImage(iFrSetPlayer[frSetId], frSetData[0], frSetData[1]);
				iSpPlayer.defineRefPixel(frSetData[2], frSetData[3]);
				if (oldState >= 0)
				{
					iSpPlayer.setRefPixelPosition(posX, posY);
				}
			}
			iSpPlayer.setTransform(0);
			iSpPlayer.iSprite.setFrameSequence(KPlM1StateAnimSeq[iWorldId][aState]);
			iPlayerData[4] = frSetData[5];
			iPlayerData[6] = frSetData[7];
			iPlayerData[3] = frSetData[4];
			iPlayerData[5] = frSetData[6];
			int plDir = iPlayerData[1];
			if ((stateData[3] & 0x30) != 0)
			{
				plDir = plDir & ~8 | 4;
			}
			else
			{
				plDir = plDir & ~4 | 8;
			}
			iPlayerData[1] = (byte) plDir;
			int speed = KPlM1StateDefMoveSpeed[iWorldId][aState];
			// A new default speed also sets iPlayerData[15] to 5.
			if (iPlayerData[14] != speed)
			{
				iPlayerData[14] = (byte) speed;
				iPlayerData[15] = 5;
			}
			iPlayerData[11] = stateData[1];
			if (aState == 1)
			{
				iPlTimer = 0;
			}
		}
	}

	private void SetPlayerM0JumpState(int aJumpState, int aMoveDir)
	{
		SetPlayerM0State(aJumpState, aMoveDir);
		iPlFlags |= 1;
		// Clears bit 0x2 and the 0xF00000 and 0x9000000 bits, which include the 0x300000 bits that
		// PlHorizontalMove tests. Bit 0x2000000 is left set so it can choose sequence 2 below, and
		// it is cleared there.
		iPlFlags &= 0xf60ffffd;
		if ((iPlFlags & 0x2000000) == 0)
		{
			iPlCtrlSeqId = (byte) (aJumpState == 9 ? 0 : 1);
		}
		else
		{
			iPlFlags &= 0xfdffffff;
			iPlCtrlSeqId = 2;
		}
		byte[] ctrlSeq = KPlM0JumpCtrlSeq[iPlCtrlSeqId];
		iPlCtrlSeqPos = 0;
		iPlCtrlSeqCnt = ctrlSeq[0];
		iPlCurJumpLen = 0;
		iCtrlKeyPU |= 2;
	}

	private int SetPlayerM1JumpState()
	{
		int state = iPlayerData[0];
		if ((iPlFlags & 0x80) == 0 && iWorldId != 1)
		{
			state = 3;
		}
		else
		{
			state = KPlM1StateData[state][3];
			if ((state & 0x10) != 0)
			{
				state = 3;
			}
			else if ((state & 0x40) != 0)
			{
				state = 5;
			}
			else
			{
				state = 4;
			}
		}
		SetPlayerM1State(state);
		iPlFlags |= 1;
		iPlFlags &= ~2;
		iPlFlags &= ~0x300000;
		// Control sequence 1 is used if either flag 0x2000000 or 0x80 is set.
		iPlCtrlSeqId = (byte) ((iPlFlags & 0x2000080) != 0 ? 1 : 0);
		byte[] ctrlSeq = KPlM1JumpCtrlSeq[iPlCtrlSeqId];
		iPlCtrlSeqPos = 0;
		iPlCtrlSeqCnt = ctrlSeq[0];
		iPlFlags &= 0xfdffffff;
		return state;
	}

	private int PlHorizontalMove(int aX)
	{
		if ((iPlFlags & 0x300000) == 0)
		{
			int mapPosA;
			int mapPosB;
			int slopeMask;
			if (aX < iPlNewX)
			{
				mapPosA = aX;
				mapPosB = iPlNewX;
				slopeMask = 4;
			}
			else
			{
				mapPosA = iPlNewX;
				mapPosB = aX;
				slopeMask = 8;
			}
			mapPosA /= 32;
			mapPosB /= 32;
			int mapId = iPlNewY / 32 * iLevelW;
			// slope tiles on the row the player stands on
			while (mapPosA <= mapPosB)
			{
				if ((iDatMap[mapId + mapPosA] & slopeMask) == 0)
				{
					mapPosA++;
					continue;
				}
				int slopeX = iPlNewY % 32;
				if (slopeMask == 4)
				{
					// Descending slope surface: with tile column 3 and y 10 inside the tile, x =
					// 96 + 21 = 117. Only the first slope tile in the span is tested, because of
					// the break below.
					slopeX = mapPosA * 32 + (32 - slopeX - 1);
					if (aX <= slopeX && iPlNewX >= slopeX)
					{
						iPlNewX = slopeX;
						return 1;
					}
				}
				else
				{
					// Rising slope surface: same tile and y give x = 96 + 10 = 106.
					slopeX += mapPosA * 32;
					if (aX >= slopeX && iPlNewX <= slopeX)
					{
						iPlNewX = slopeX;
						return 1;
					}
				}
				break;
			}
			// iPlayerData[3] and [5] are the left and right box offsets, so only the edge facing
			// the movement is tested.
			int edgeX = iPlNewX + iPlayerData[iPlNewX < aX ? 3 : 5];
			if (edgeX < 0)
			{
				iPlNewX -= edgeX;
				return 1;
			}
			if (edgeX >= iLevelPixW)
			{
				// Keeps the edge on the last level pixel: width 640 and edge 645 move the player
				// back by 6.
				iPlNewX -= edgeX + 1 - iLevelPixW;
				return 1;
			}
			// solid tiles along the player's leading edge
			mapPosA = (iPlNewY + iPlayerData[4]) / 32;
			// The bottom row is taken from iPlNewY - 1, so the tile row under the feet is not
			// treated as a wall.
			mapPosB = (iPlNewY - 1) / 32;
			mapId = edgeX / 32 + iLevelW * mapPosA;
			for (; mapPosA <= mapPosB; mapPosA++)
			{
				if ((iDatMap[mapId] & 2) != 0)
				{
					mapId = mapId % iLevelW * 32;
					// mapId now holds the blocking column's left pixel. Moving left puts the left
					// edge at that column's right side; moving right puts the right edge one pixel
					// before the column.
					iPlNewX = iPlNewX < aX ? mapId + 32 - iPlayerData[3] : mapId - 1 - iPlayerData[5];
					return 1;
				}
				mapId += iLevelW;
			}
			return 0;
		}
		return 0;
	}

	private int PlVerticalMoveUp(int aY)
	{
		int result = 1;
		int colRcTlY = iPlayerData[4];
		int mapY = iPlNewY + colRcTlY;
		if (mapY < 0)
		{
			iPlNewY -= mapY;
		}
		else
		{
			mapY /= 32;
			if (mapY == (aY + colRcTlY) / 32)
			{
				result = 0;
			}
			else
			{
				int plLX;
				int plRX;
				if (iLevelMode == 0)
				{
					if (iPlayerData[2] == 2)
					{
						plLX = -8;
						plRX = 8;
					}
					else
					{
						plLX = -8;
						plRX = 8;
					}
				}
				else
				{
					plLX = iPlayerData[3];
					plRX = iPlayerData[5];
				}
				plLX += iPlNewX;
				plRX += iPlNewX;
				short[] map = iDatMap;
				plLX /= 32;
				mapY *= iLevelW;
				if ((map[plLX + mapY] & 2) == 0)
				{
					plRX /= 32;
					if (plRX == plLX || (map[plRX + mapY] & 2) == 0)
					{
						return 0;
					}
				}
				// push the player below the ceiling tile
				iPlNewY = (mapY / iLevelW + 1) * 32 - colRcTlY;
			}
		}
		return result;
	}
}
