package com.minotra.superdog;
import android.util.Log;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine {

	public static int plState;

	//Constants

	private static final byte[][] KAnimTlData;
	private static final byte[][] KPlFxFrSetData;
	private static final short[] KBonusValue;
	private static final byte[] KBnsFxCtrlSeq1;
	private static final byte[] KBnsFxCtrlSeq2;
	private static final byte[][] KDecSpWorldData;
	private static final byte[][][] KColDecSpColRc;

	private byte iActCheckPointFlashLen;
	private byte iActCheckPointOffsetY;
	private short iActCheckPointPosX;
	private short iActCheckPointPosY;
	private byte[][][] iAnimTlData;
	private byte[][] iAnimTlList;
	private short[][] iBonusData;
	private int iBonusFxCnt;
	private int iBonusPosOffset;
	private int iBonusPosOffsetStep;
	private short[] iBonusSearchKey;
	private short[][] iCheckPointData;
	private short[] iCheckPointSearchKey;
	private byte[] iColDecSpPerZoneCnt;
	private byte iCurSwitch;
	private short[] iDatMap;
	private int iDoorActListSize;
	private short[][] iDoorData;

	//
	// All enemies present in the current level
	private Enemy[] iEnemy;
	private int iEnemyActCnt;

	//
	// Actually active enemies
	private byte[] iEnemyActList;

	private Image iGameOverImg;
	private short[][] iHMPData;
	private int iHMPMoveSpeed;
	public int iLevelId;
	public int iLevelMode;
	private int iLevelW;
	private byte iLvlExitDir;
	private int iLvlResTime;
	private Image[] iLvlSelImg;
	private short[] iLvlTaskData;
	private byte iLvlTaskId;
	private byte iLvlTaskState;
	private int iLvlZoneColCnt;
	private int iPauseTmr;
	private int iPlBnsMaskTmr;
	private int iPlBnsSpeedTmr;
	private int iPlEnergy;
	private int iPlFlags;
	private int iPlFxCnt;
	private int iPlFxTransformTmr;
	private int iPlLastColRcBrY;
	private int iPlLifeCnt;
	private int iPlNewX;
	private int iPlNewY;
	private int iPlScore;
	private int iPlScoreMultiVal;
	private int iSlidePlatLoopLen;
	private int iSlidePlatLoopPos;
	private Sprite iSpPlayer;
	private int iStBarPhotoBlinkCnt;
	private int iStBarRedrawFlg;
	private byte iSwitchAnimTimer;
	private short[][] iSwitchData;
	private short[] iSwitchSearchKey;
	private short[][] iVMPData;
	private int iVMPMoveSpeed;
	private int iVWReqPosX;
	private int iVWReqPosY;
	private byte iWPCurFrameId;
	public int iWorldId;
	private int[] iRc = new int[4];
	private int KGameOverPosY;
	public int KStBarHeight;
	private byte[] iStBarPhotoBlink;
	private int KLvlZoneWidth;
	private int KLvlZoneHeight;
	private short[] iLvlExit;
	private byte[] iPlayerData;
	private short[][] iPlFxData;
	private byte[] iPlFxActList;
	private short[][] iLvlResScore;
	private int[] iLvlResScorePos;
	private short[] iLvlResScreenData;
	private short[] iCurVMPData;
	private short[] iCurHMPData;
	private short[] iBigBonusData;
	private Image[] iBonusImg;
	private short[] iBonusRestData;

	// Temp data - bonus piece animation
	private short[][] iBonusFxData;

	private short[][][] iDecSpData;
	private byte[][][] iDecSpZoneId;
	private short[] iActSwitchData;
	private byte[] iDoorActList;

	private boolean controls;
	
	@Override
	public boolean OnGameLoop()
			throws IOException
	{		
		if ((iState & 0x7f80) != 0) {
			Sdog.closeControls();
			controls = true;
			
			if ((iState & 0x100) != 0) {
				if (IsCtrlKeyPressed(64)) {
					Log.d("DEBUG", "" + (int) iSettings[0]);
					Log.d("DEBUG", "BACK!");
					((MyCanvas) iCanvas).StartEngine(1, 2, 0);
				} else if (ProcessMenu() != 0) {
					iLvlSelImg = null;
					if (iSfxCurPlListId != 1) {
						iSoundMng.Release();
					}
					// First potential point of context switch, so give the
					// garbage collector a hint...
					System.gc();
					iLevelId = iMnuItemId;
					StartBckProcess(1, true);
					iLoaderYPos = KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - 38 - 29 - 10;
				}
				
			} else {
				if ((iState & 0x6000) != 0) {
					if (iState == 8192) {
						// Game over image falling in
						if (ProcessFallFx() == 0) {
							iState = 16384;
						}
					} else if (IsCtrlKeyPressed(16)) {
						iSaveData = null;
						((MyCanvas) iCanvas).StartEngine(1, iHSTable.InsertScore(iPlScore) >= 0 ? 8 : 2, 0);
					}
					
				} else if ((iState & 0x80) != 0) {
					
					if ((iDlgWinFlags & 4) != 0) {
						// Level results: advance to the next score item, skip finished score types
						while (++iLvlResScreenData[1] == iLvlResScorePos[iLvlResScreenData[0]]) {
							iLvlResScreenData[1] = -1;
							iLvlResScreenData[2] = 0;
							if (++iLvlResScreenData[0] == 3) {
								iDlgWinFlags &= ~4;
								iDlgWinFlags |= 8;
								break;
							}
						}

						if ((iDlgWinFlags & 4) != 0) {
							int score = iLvlResScore[iLvlResScreenData[0]][iLvlResScreenData[1]];
							// Slot 2 is the running total for the current score type and slot 3
							// the grand total; both grow by one item per frame.
							iLvlResScreenData[2] += score;
							iLvlResScreenData[3] += score;
						}
					} else if ((iDlgWinFlags & 2) != 0) {
						iTxtViewer.Process();
					}

					if (ProcessSoftCmds() != 0) {
						iState &= ~0x80;
						iStBarRedrawFlg = 128;
						if ((iDlgWinFlags & 0xc) != 0) {
							iSoundMng.Stop();
							ReleaseLevel();

							// Levels run 0..14. After level 14 the game ends: engine screen 8 if
							// the score entered the high-score table, else 2.
							if (++iLevelId != 15) {
								StartBckProcess(0, true);
								return true;
							}

							iSaveData = null;
							((MyCanvas) iCanvas).StartEngine(1, iHSTable.InsertScore(iPlScore) >= 0 ? 8 : 2, 0);
							return true;
						}
					}
				}
				
				if ((iState & 0x1e00) != 0) {
					ProcessMenuPause();
				}
			}
				
		} else {
			
			if (controls) Sdog.installControls();
			controls = false;

			if (IsCtrlKeyPressed(96)) {
				Log.d("DEBUG", "BACK!");
				InitMenu(2, (KScreenHeightGame - 38) / 2, 0xFFC66B);
				iState |= 0x200;
				return true;
			}
			
			// Animated tiles
			for (int ii = iAnimTlData.length; --ii >= 0;) {

				if (iAnimTlData[ii] != null) {

					for (int jj = iAnimTlData[ii].length; --jj >= 0;) {

						// Post-decrement, so a tile holds its frame for delay+1 frames. Each
						// KAnimTlData row is [frame count, delay, tile ids...], which is why the
						// tile id is read at index + 2.
						if (iAnimTlData[ii][jj][2]-- == 0) {

							byte[] tlData = iAnimTlData[ii][jj];
							int animId = tlData[0];
							tlData[2] = KAnimTlData[animId][1];

							if (++tlData[1] == KAnimTlData[animId][0]) {
								tlData[1] = 0;
							}

							iAnimTlList[ii][jj] = KAnimTlData[animId][tlData[1] + 2];
						}
					}
				}
			}
			
			if (iStBarPhotoBlinkCnt != 0) {
				for (int ii = 4, jj = iStBarPhotoBlinkCnt; --ii >= 0 && jj != 0;) {
					if (iStBarPhotoBlink[ii] != 0) {
						if (--iStBarPhotoBlink[ii] == 0) {
							iStBarPhotoBlinkCnt--;
						}
						jj--;
						iStBarRedrawFlg |= 4;
					}
				}
			}
			
			if (iActCheckPointFlashLen != 0) {
				iActCheckPointFlashLen--;
			}
			
			// Player's effects; the active list is compacted while processing
			for (int ii = 0, jj = iPlFxCnt, kk = 0; ii < jj; ii++) {

				if (--iPlFxData[iPlFxActList[ii]][4] == 0) {

					iPlFxData[iPlFxActList[ii]][4] = KPlFxFrSetData[iPlFxData[iPlFxActList[ii]][0]][0];

					// Type 3 loops its animation until iPlFxTransformTmr runs out; only its end
					// clears state bit 0x8000.
					if (iPlFxData[iPlFxActList[ii]][0] == 3 && iPlFxTransformTmr-- == 0) {
						// Effect end
						iPlFxData[iPlFxActList[ii]][0] = -1;
						iPlFxCnt--;
						iState &= ~0x8000;

					} else if (++iPlFxData[iPlFxActList[ii]][3] == KPlFxFrSetData[iPlFxData[iPlFxActList[ii]][0]][3]) {

						if (iPlFxData[iPlFxActList[ii]][0] != 3) {
							// Effect end
							iPlFxData[iPlFxActList[ii]][0] = -1;
							iPlFxCnt--;
						} else {
							// Repeat the whole animation
							iPlFxData[iPlFxActList[ii]][3] = 0;
							iPlFxActList[kk++] = iPlFxActList[ii];
						}

					} else {
						iPlFxActList[kk++] = iPlFxActList[ii];
					}

				} else {
					iPlFxActList[kk++] = iPlFxActList[ii];
				}
			}

			// Platform the player is attached to is not moved here while a state is active
			int curPlatId = (iState != 0 && (iPlFlags & 0x400000) != 0) ? iCurVMPData[0] : -1;
			
			// Vertical moving platforms
			if (iVMPData != null) {
				for (int ii = iVMPData.length; --ii >= 0;) {
					if (ii == curPlatId) {
						continue;
					}

					short[] mpData = iVMPData[ii];
					int posY = mpData[5];
					// Previous position
					mpData[6] = (short) posY;
					int flags = mpData[3];

					if ((flags & 1) != 0) {

						if ((flags & 0x10) == 0) {

							if ((flags & 0x20) != 0) {
								// The timer is set to 25, so the platform rests for 25 frames and
								// moves again on the 26th. Without flag 8 the wait bit is cleared
								// at once.
								if ((flags & 8) != 0 && mpData[4]-- != 0) {
									continue;
								}
								mpData[3] &= ~0x20;
							}

							if ((flags & 2) != 0) {
								// Moving up
								posY -= iVMPMoveSpeed;
								if (posY <= mpData[1]) {
									posY = mpData[1];
									mpData[3] &= ~2;
									// At the top, direction bit 2 is swapped for bit 4 and the
									// wait bit 0x20 is set.
									mpData[3] |= 0x24;
									mpData[4] = 25;
								}
							} else {
								// Moving down
								posY += iVMPMoveSpeed;
								if (posY >= mpData[2]) {
									posY = mpData[2];
									mpData[3] &= ~4;
									mpData[3] |= 0x22;
									mpData[4] = 25;
								}
							}

						} else if ((iPlFlags & 0x400000) != 0 && iCurVMPData[0] == ii) {
							// Sinking under the player
							posY += iVMPMoveSpeed;
							if (posY > mpData[2]) {
								posY = mpData[2];
							}

						} else if (posY != mpData[1]) {
							// Returning up at half speed
							posY -= iVMPMoveSpeed >> 1;
							if (posY < mpData[1]) {
								posY = mpData[1];
							}
						}

						mpData[5] = (short) posY;
					}
				}
			}

			curPlatId = (iState != 0 && (iPlFlags & 0x800000) != 0) ? iCurHMPData[0] : -1;

			// Horizontal moving platforms
			if (iHMPData != null) {
				for (int ii = iHMPData.length; --ii >= 0;) {
					if (ii == curPlatId) {
						continue;
					}

					short[] mpData = iHMPData[ii];
					int posX = mpData[5];
					mpData[6] = (short) posX;
					int flags = mpData[3];

					if ((flags & 1) != 0) {

						if ((flags & 0x20) != 0) {
							if ((flags & 8) != 0 && mpData[4]-- != 0) {
								continue;
							}
							mpData[3] &= ~0x20;
						}

						if ((flags & 2) != 0) {
							posX -= iHMPMoveSpeed;
							if (posX <= mpData[1]) {
								posX = mpData[1];
								mpData[3] &= ~2;
								mpData[3] |= 0x24;
								mpData[4] = 25;
							}
						} else {
							posX += iHMPMoveSpeed;
							if (posX >= mpData[2]) {
								posX = mpData[2];
								mpData[3] &= ~4;
								mpData[3] |= 0x22;
								mpData[4] = 25;
							}
						}

						mpData[5] = (short) posX;
					}
				}
			}
			
			if (iState == 0 || (iState & 8) != 0) {
				
				if (++iSlidePlatLoopPos == iSlidePlatLoopLen) {
					iSlidePlatLoopPos = 0;
				}
			}
			
			if (iSwitchAnimTimer != 0 && --iSwitchAnimTimer == 0) {
				for (int ii = iSwitchData.length; --ii >= 0;) {
					int swState = iSwitchData[ii][2];
					if (swState > 1) {
						// Switch animation states end here: 2 settles to 0 and 3 to 1.
						iSwitchData[ii][2] = (short) (swState == 2 ? 0 : 1);
					}
				}
			}

			// Doors in motion; the active list is compacted while processing
			if (iDoorActListSize != 0) {

				for (int ii = 0, jj = iDoorActListSize, kk = 0, mm; ii < jj; ii++) {
					short[] doorData = iDoorData[iDoorActList[ii]];
					mm = doorData[2];

					if ((doorData[3] & 4) != 0) {

						// Doors move 4 pixels per frame between 16 and 58. Closing from 58 takes
						// 11 frames (58, 54 ... 18, then 14 is clamped to 16).
						if ((mm -= 4) <= 16) {
							doorData[2] = 16;
							doorData[3] = (short) (doorData[3] & ~4 | 1);
							iDoorActListSize--;
						} else {
							doorData[2] = (short) mm;
							iDoorActList[kk++] = iDoorActList[ii];
						}
					} else {

						if ((mm += 4) >= 58) {
							doorData[2] = 58;
							doorData[3] &= ~0x72;
							iDoorActListSize--;
						} else {
							doorData[2] = (short) mm;
							iDoorActList[kk++] = iDoorActList[ii];
						}

					}

				}
			}

			iBonusPosOffset += iBonusPosOffsetStep;
			// The offset swings from -4 to 3 and back, a 14-frame cycle.
			if (iBonusPosOffset > 2) {
				iBonusPosOffsetStep = -1;
			} else if (iBonusPosOffset < -3) {
				iBonusPosOffsetStep = 1;
			}

			// Four slots; a slot is in use when slot 0 >= 0. The scan stops once iBonusFxCnt used
			// slots have been seen.
			for (int ii = iBonusFxCnt, jj = 4; ii != 0;) {
				short[] fxData = iBonusFxData[--jj];
				if (fxData[0] >= 0) {
					ii--;
					if (fxData[3] != 0) {
						fxData[3]--;
					} else {
						StartBnsFxItem(jj);
					}
				}
			}

			// Only one state is handled per frame, in this priority order, and the player isn't
			// processed until iState is 0.
			if (iState != 0) {

				if ((iState & 2) != 0) {
					if (--iPauseTmr == 0) {
						iState &= ~2;
					}
					return true;
				}

				if ((iState & 1) != 0) {
					MoveViewWindow();

					if (LayerManager.iVWX == iVWReqPosX && LayerManager.iVWY == iVWReqPosY) {
						iState &= ~1;
					}
					return true;
				}

				if ((iState & 4) != 0) {
					TurnSwitch(false);
					return true;
				}

				if ((iState & 0x10) != 0) {
					// Big bonus completed - its picture falls in
					if ((iBigBonusData[2] & 0x100) == 0) {
						// Bit 0x100 marks that the fall has started; the first frame only sets it
						// up.
						iBigBonusData[2] |= 0x100;
						iFallFxPos = KStBarHeight - iBonusImg[13].getHeight() / 2;
						iFallFxCurSpeed = 24;
						iFallFxMaxSpeed = 24;
						iFallFxStep = 4;
						iFallFxBouncePos = KStBarHeight + (iBigBonusData[1] - LayerManager.iVWY);
						return true;
					}

					if (ProcessFallFx() == 0) {
						SetViewWindowPos();
						// After the landing, a 12-frame pause runs first because bit 2 is checked
						// before bit 1, then the view scrolls.
						iState |= 3;
						iState &= ~0x10;
						iPauseTmr = 12;
					}
					return true;
				}

				if ((iState & 0x60) != 0) {
					if (iPlLifeCnt == 0) {
						ReleaseLevel();
						ReleaseWorldGfx();

						iDlgWinImg = Image.createImage("gfx_A/go.png");
						iGameOverImg = Image.createImage("gfx_A/" + KSupportedLanguages[KLanguageId] + "/go.png");
						iFallFxMaxSpeed = 28;
						iFallFxStep = 4;
						iFallFxCurSpeed = 4;
						iFallFxPos = -iGameOverImg.getHeight();
						iFallFxBouncePos = KGameOverPosY;
						iState = 8192;
						InitializeSfx();
						Sdog.closeControls();
						return true;
					}

					// Restart from the checkpoint
					int cpId;
					// The two death kinds prefer different checkpoint slots. One of slots 7 and 8
					// must be >= 0, or the lookup below indexes -1.
					if ((iState & 0x20) != 0) {
						cpId = iPlayerData[7];
						if (cpId < 0) {
							cpId = iPlayerData[8];
						}
					} else {
						cpId = iPlayerData[8];
						if (cpId < 0) {
							cpId = iPlayerData[7];
						}
					}

					iPlayerData[9] = 50;
					iPlFlags = 32;
					short[] cpd = iCheckPointData[cpId];
					// Cell to pixels: cell (5,3) gives x 176 (tile centre) and y 96 (tile top).
					iSpPlayer.setRefPixelPosition(cpd[0] * 32 + 16, cpd[1] * 32);

					if (iLevelMode == 0) {
						SetPlayerM0State(0, iPlayerData[2]);

						// Operate the switch if its timer is still running
						if ((iState & 0x20) != 0 && iActSwitchData[0] > 0) {
							iCurSwitch = (byte) iActSwitchData[1];
							TurnSwitch(false);

							// When the switch animation starts, the frame ends here and the
							// view-window setup below is skipped on this path.
							if ((iState & 4) != 0) {
								iState &= ~0x20;
								return true;
							}
							iPauseTmr = 25;
							iState |= 2;
						}
					} else {
						SetPlayerM1State(0);
						iPlayerData[13] = iPlayerData[14];
						// The view starts 32 pixels left of the player, clamped at 0.
						iVWReqPosX = iSpPlayer.getX() - 32;
						if (iVWReqPosX < 0) {
							iVWReqPosX = 0;
						}
					}

					iState &= ~0x60;
					SetViewWindowPos();
					iState |= 1;
					return true;
				}

				if ((iState & 8) != 0) {
					iState &= ~8;
					return true;
				}

				if ((iState & 0x10000) != 0) {
					iState &= ~0x10000;
					ShowDlgWinLvlRes();
				}

				return true;
			}

			iLvlResTime++;

			// Toggles every 5 ticks: counter 0..4 gives 0, 5..9 gives 1.
			iWPCurFrameId = (byte) ((iCounter / 5 & 1) == 0 ? 0 : 1);

			// Switch timer
			if (iActSwitchData[0] >= 0) {

				// -1 means idle. A timer that reached 0 last frame goes idle here, one frame after
				// the switch was turned back.
				if (iActSwitchData[0] == 0) {
					iActSwitchData[0] = -1;

				} else {
					iActSwitchData[0]--;

					if (iActSwitchData[0] % 25 == 0) {
						UpdateInfoBuf(0);
					}

					if (iActSwitchData[0] == 0) {
						iCurSwitch = (byte) iActSwitchData[1];
						TurnSwitch(false);

						if (iState != 0) {
							return true;
						}
					}
				}
			}

			if (iLevelMode == 0) {
				ProcessPlayerM0();
			} else {
				ProcessPlayerM1();
			}

			// This local shadows the static plState field, so changes below don't reach the field.
			int plState = iPlayerData[0];

			iSpPlayer.setRefPixelPosition(iPlNewX, iPlNewY);

			if (iLevelMode == 0 || (iPlFlags & 0x80) == 0) {
				SetViewWindowPos();
				MoveViewWindow();
			}

			// Player's collision rectangle and the map cells it covers
			int tlX = (iCollisionRc[0] = iPlNewX + iPlayerData[3]) / 32;
			int brX = (iCollisionRc[2] = iPlNewX + iPlayerData[5]) / 32;
			int tlY = (iCollisionRc[1] = iPlNewY + iPlayerData[4]) / 32;
			int brY = (iCollisionRc[3] = iPlNewY + iPlayerData[6]) / 32;

			if (iLevelMode == 0) {
				
				if (iPlNewX >= iLvlExit[0] && iPlNewX <= iLvlExit[1]) {
					
					// Flag 0x4000000 keeps the dialog to once per stay in the exit range. Leaving
					// the range clears it.
					if (iPlNewY == iLvlExit[2] && plState <= 6) {
						
						if (iLvlTaskState == 0) {
							if ((iPlFlags & 0x4000000) == 0) {
								ShowDlgWin(2);
							}
							
						} else if (iLevelMode == 0 && plState <= 6) {
							plState = 17;
							SetPlayerM0State(plState, iLvlExitDir);
						}
						
						iPlFlags |= 0x4000000;
					}
					
				} else {
					iPlFlags &= ~0x4000000;
				}
			}

			// Row-major cell index; the bounds test below covers cells outside the map.
			int mapId = tlX + iLevelW * tlY;
			for (int yy = tlY; yy <= brY; yy++) {

				int xx;
				for (xx = tlX; xx <= brX; xx++, mapId++) {
					// 0x3a00 combines the switch, harm, checkpoint and bonus bits; other cells are
					// skipped.
					if (mapId < 0 || mapId >= iDatMap.length || (iDatMap[mapId] & 0x3a00) == 0) {
						continue;
					}

					int mapCell = iDatMap[mapId];

					if ((mapCell & 0x800) != 0) {
						// Checkpoint
						int cpId = BinarySearchB(iCheckPointSearchKey, (short) ((xx << 7) + yy));

						if (iCheckPointData[cpId][2] != 0) {

							if (iPlayerData[7] != cpId) {
								iPlayerData[7] = (byte) cpId;
								short[] cpd = iCheckPointData[cpId];
								iActCheckPointPosX = (short) (cpd[0] * 32 + 8);
								iActCheckPointPosY = (short) (cpd[1] * 32 + iActCheckPointOffsetY);
								iActCheckPointFlashLen = 50;
								iSoundMng.Play(9, 1);
							}

						} else if (iPlayerData[8] != cpId) {
							iPlayerData[8] = (byte) cpId;
						}
					}

					if ((mapCell & 0x200) != 0) {
						// Bonus item
						short[] bbd = iBonusData[BinarySearchA(iBonusSearchKey, (short) ((xx << 7) + yy))];
						int sfxId = 3;
						int bnsType = bbd[2];

						// Types 13..16 are big-bonus parts 0..3, 10..12 are task items, 6..9 are
						// power-ups and 0..5 use the default sound.
						if (bnsType > 12) {
							// Big bonus part
							sfxId = 4;
							int partId = bbd[2] - 13;
							iBigBonusData[2] |= 1 << partId;

							// Exact compare: true only when all four part bits are set and no
							// higher bit is.
							if (iBigBonusData[2] == 15) {
								ShowGameObject(iBigBonusData[0], iBigBonusData[1], 51, 42);
								iState |= 0x10;
							}
							
							iStBarPhotoBlink[partId] = 50;
							iStBarPhotoBlinkCnt++;
							iStBarRedrawFlg |= 4;

						} else if (bnsType > 9) {
							// Level task item
							sfxId = 4;

							if (++iLvlTaskData[2] == iLvlTaskData[1]) {
								ShowDlgWin(1);
								iLvlTaskState = 1;
								// 100 means no sound is played here, but the effect, score and
								// removal below still happen.
								sfxId = 100;
							}
							
							if (iLvlTaskData[1] > 1) {
								UpdateInfoBuf(1);
							}

						} else if (bnsType > 5) {

							// -1 leaves the item in the map when its power-up is already at its
							// cap or its timer is running.
							sfxId = -1;
							if (bnsType == 6) {
								if (iPlEnergy != 5) {
									iPlEnergy++;
									iStBarRedrawFlg |= 0x40;
									sfxId = 4;
								}
							} else if (bnsType == 7) {
								if (iPlLifeCnt != 9) {
									iPlLifeCnt++;
									iStBarRedrawFlg |= 1;
									sfxId = 4;
								}
							} else {
								if (bnsType == 8) {
									if (iPlBnsMaskTmr == 0) {
										iPlBnsMaskTmr = 375;
										iStBarRedrawFlg |= 8;
										sfxId = 4;
										iBonusRestData[0] = (short) mapId;
									}
								} else if (bnsType == 9 && iPlBnsSpeedTmr == 0) {
									iPlBnsSpeedTmr = 250;
									iStBarRedrawFlg |= 0x10;
									sfxId = 4;
									iBonusRestData[1] = (short) mapId;
								}

								if (iLevelMode == 0 && sfxId >= 0) {
									ShowPlFx(3, iPlNewX, iPlNewY);
								}
							}
						}

						if (sfxId >= 0) {

							if (sfxId < 100) {
								iSoundMng.Play(sfxId, 1);
							}

							int fxX = xx * 32 + 16;
							int fxY = yy * 32 + 16;
							StartBnsFx(fxX, fxY, KBnsFxCtrlSeq1);
							int value = KBonusValue[bnsType];

							if (value != 0) {
								StartNumFx(fxX, fxY, value, 0);
								iPlScore += value;
								// Each collected value is recorded for the level results screen.
								iLvlResScore[0][iLvlResScorePos[0]++] = (short) value;
								iStBarRedrawFlg |= 0x20;
							}

							iDatMap[mapId] &= ~0x200;
							bbd[2] = -1;
						}

					} else if ((mapCell & 0x1000) != 0) {
						// Harmful decorating sprites in the zone
						if ((iPlFlags & 0x20) == 0 && iPlBnsMaskTmr == 0) {

							// Zone index, e.g. zone width 8, height 6 and 4 zone columns put cell
							// (17,13) in zone 2 + 2*4 = 10.
							int zoneId = xx / KLvlZoneWidth + yy / KLvlZoneHeight * iLvlZoneColCnt;

							for (int spIdx = iColDecSpPerZoneCnt[zoneId]; --spIdx >= 0;) {
								short[] spData = iDecSpData[0][iDecSpZoneId[0][zoneId][spIdx]];
								int spX = spData[0];
								int spY = spData[1];
								// The sprite id minus the world's first decor id selects that
								// world's collision rectangle.
								byte[] colRc = KColDecSpColRc[iWorldId][spData[2] - KDecSpWorldData[iWorldId][0]];

								if (RcIntersects(colRc[0] + spX, colRc[1] + spY, colRc[2] + spX, colRc[3] + spY)) {
									DecPlayerEnergy(false);
									// At most one energy loss per cell per frame.
									break;
								}
							}
						}

					} else if ((mapCell & 0x2000) != 0) {
						// Switch
						iPlFlags |= 0x10000000;

						if ((iPlFlags & 8) != 0) {

							// Flag 8 is a one-shot request; clearing it stops the switch from
							// toggling every frame while the player stands on it.
							iPlFlags &= ~8;
							int key = (xx << 7) + yy;

							int swId = iSwitchSearchKey.length;
							while (swId-- != 0 && iSwitchSearchKey[swId] != key) {
								;
							}

							iCurSwitch = (byte) swId;
							TurnSwitch(true);
						}
					}
				}

				// Steps to the first cell of the next row. With width 100, tlX 4 and brX 5, index
				// 206 becomes 304.
				mapId += iLevelW - (xx - tlX);
			}

			// Check big bonus collision
			if ((iBigBonusData[2] & 0x200) != 0 && iBigBonusData[0] <= iCollisionRc[2] && iBigBonusData[0] + 51 > iCollisionRc[0]
					&& iBigBonusData[1] <= iCollisionRc[3] && iBigBonusData[1] + 42 > iCollisionRc[1]) {

				// Clearing 0x200 makes the big bonus collectable only once.
				iBigBonusData[2] &= ~0x300;

				int fxX = iBigBonusData[0] + 25;
				int fxY = iBigBonusData[1] + 21;
				StartBnsFx(fxX, fxY, KBnsFxCtrlSeq2);
				StartNumFx(fxX, fxY, 1000, 0);
				iPlScore += 1000;
				iLvlResScore[2][iLvlResScorePos[2]++] = 1000;
				iStBarRedrawFlg |= 0x20;
				iSoundMng.Play(4, 1);
			}

			if (iEnemy != null) {

				if (iPlayerData[10] != 0) {
					iPlayerData[10]--;
				}

				// For 4 frames after a stomp, enemy contacts are ignored.
				boolean testCollision = iPlayerData[10] == 0 && (iPlFlags & 0x80) == 0;

				for (int enemyListId = iEnemyActCnt; --enemyListId >= 0;) {

					Enemy enemy = iEnemy[iEnemyActList[enemyListId]];

					if ((enemy.iFlags & 2) != 0) {
						continue;
					}

					// The enemy's top before Process() is kept, so the stomp test compares both
					// sides' previous positions.
					int lastColRcTlY = enemy.iColRcTlY;
					enemy.Process();

					if ((enemy.iFlags & 6) == 0 && testCollision && RcIntersection(iRc, enemy.iColRcTlX, enemy.iColRcTlY,
							enemy.iColRcBrX, enemy.iColRcBrY)) {

						// 0 - nothing, 1 - player hurt, 2 - enemy killed
						int colResult = 0;
						int numFxValue = 0;

						if (iLevelMode == 0 && (plState == 12 || plState == 13 || (iPlFlags & 0x40) != 0)) {
							colResult = 2;
						}

						if (colResult == 0) {
							// Landing on the enemy from above
							if ((iPlFlags & 2) != 0 && iPlLastColRcBrY < iCollisionRc[3] && iPlLastColRcBrY <= lastColRcTlY
									&& iCollisionRc[3] >= enemy.iColRcTlY) {

								iPlayerData[10] = 4;
								iPlFlags |= 0x2000000;

								if (iLevelMode == 0) {

									SetPlayerM0JumpState(iPlayerData[0], iPlayerData[1]);

									if ((enemy.iFlags & 8) != 0) {
										colResult = 1;
									} else {

										if (iPlScoreMultiVal < 5) {
											iPlScoreMultiVal++;
											// The shown multiplier is capped at 6 (value 5 + 1);
											// bit 0x1000000 marks a multiplier popup.
											numFxValue = iPlScoreMultiVal + 1 | 0x1000000;
										}
										iSoundMng.Play(8, 1);
									}

								} else {

									SetPlayerM1JumpState();
									colResult = 2;
									iSoundMng.Play(7, 1);
								}

							} else {
								colResult = 1;
							}
						}

						if (colResult == 1 && iPlBnsMaskTmr == 0) {
							DecPlayerEnergy(false);
							// After a hit, flag 0x80 stops tests against the remaining enemies
							// this frame.
							if ((iPlFlags & 0x80) != 0) {
								testCollision = false;
							}

						} else if (colResult != 0) {

							if (iLvlTaskId == 2 && enemy.GetId() == iLvlTaskData[0]) {
								if (++iLvlTaskData[4] == iLvlTaskData[1]) {
									ShowDlgWin(1);
									iLvlTaskState = 1;
								}

								UpdateInfoBuf(1);
							}

							enemy.Kill();

							ShowPlFx(1, iRc[0] + ((iRc[2] - iRc[0]) >> 1), iRc[1] + ((iRc[3] - iRc[1]) >> 1));

							if (iLevelMode == 0 && (iPlFlags & 0x40) != 0) {
								iPlScoreMultiVal++;
							}

							numFxValue = enemy.iScore;
							// Score is (multiplier + 1) × enemy score, e.g. multiplier 2 on a
							// 100-point enemy gives 300, recorded for the results screen.
							iPlScore += (iLvlResScore[1][iLvlResScorePos[1]++] = (short) ((iPlScoreMultiVal + 1) * numFxValue));

							if (iPlScoreMultiVal != 0) {
								numFxValue |= 0x2000000;
							}

							iStBarRedrawFlg |= 0x20;
						}

						if (numFxValue != 0) {
							StartNumFx(enemy.iColRcTlX + ((enemy.iColRcBrX - enemy.iColRcTlX) >> 1), enemy.iColRcTlY,
									numFxValue, numFxValue > 0 ? 1 : 2);
						}
					}
				}
			}
		}
		
		return true;
	}
}
