package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.BmpFont;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine
{
	private static final byte[][] KFrSetPlM0Dsc;

	private static final byte[][] KPlM0StateData;

	private static final byte[][][] KPlFrSetMaskData;

	private static final byte[][] KPlFxFrSetData;

	private static final byte[] KPlStarPosList;

	private static final byte[] KWorldMiniGame;
	private static final byte[] KMG1ArrowOffset;

	private static final int[][] KRopeWorldColor;

	private static final byte[][] KDecSpWorldData;

	public int iWorldId;
	public static Image vkImg;

	private Image iPlShadowImg, iActCheckPointImg, iPlZZZImg;

	private Image iMGBarImg, iMGBarArrowImg;
	private Image iGameOverImg;
	private Image iFrSetBonusFx;
	private Image iSwitchImg;

	public int KStBarHeight, KVWWidth, KVWHeight;
	private byte[] iPlayerData;
	private short[] iBigBonusData;
	private short[] iActSwitchData;

	private byte[] iPlFxActList;
	private byte[] iFallPlatActList;
	private short[][] iPlFxData;
	private short[][][] iDecSpData;
	private byte[][][] iDecSpZoneId;
	private short[][] iFlyDecSpData;
	private short[][] iBonusFxItemData;
	private short[][] iSwitchData, iSlidePlatData;
	private short[][] iNumFxData;
	private byte[][] iNumFxValue;
	private short[][] iFallPlatData;
	private Enemy[] iEnemy;
	private byte[] iEnemyActList;
	private short[][] iBonusData;
	private short[] iDatMap;
	private short[][] iStaticTutorData;
	private short[][] iDoorData;
	private short[][] iSwImgData;
	private int[] iVisLvlZoneList;
	private Image[] iDoorImg;
	private Image[] iSwImgImg;
	private Image[] iPlFxFrSet;
	private Image[] iPlStarImg;
	private Image[] iMPImg;
	private Image[] iFrSetWP;
	private Image[] iFrSetFallPlat;
	private Image[] iFrSetSlidePlat;
	private Image[] iDecSpImg;
	private Image[] iBonusImg;
	private short[] iLvlResScreenData;
	private Image[] iIcoImg;
	private short[][] iVRopeData;
	private short[][] iHRopeData;
	private short[][] iVMPData;
	private short[][] iHMPData;
	private short[][] iWPData;
	private byte[] iInfoBuf[];
	private short[] iInfoBufPos;

	private int iEnemyActCnt;
	private int iSlidePlatLoopPos;
	private int iSlidePlatLoopLen;
	private int iSlidePlatLoopOnS;
	private int iSlidePlatLoopOnE;
	private short iActCheckPointPosX;
	private short iActCheckPointPosY;
	private int iLevelW;
	private int iFallPlatActCnt;
	private int iBonusFxItemCnt;
	private int iNumFxCnt;
	private int iBonusPosOffset;
	private int iPlFxCnt;
	private int iStBarRedrawFlg;
	private int iPlStarPosListPos;
	private int iPlFlags;
	private int iPlBnsMaskTmr;
	private int iInfoBufBlinkTmr;

	private int iFlyDecSpMaxWidth;
	private int iFlyDecSpMaxHeight;
	private int iFlyDecSpVWPosX;
	private int iFlyDecSpVWPosY;

	private LayerManager iLayerMng;

	private Sprite iSpPlayer;
	private Sprite iSpPlayerMask;

	private byte iWPCurFrameId;
	private byte iActCheckPointFlashLen;
	private int iVisLvlZoneCnt;

	public int iLevelMode;
	private int KInfoBufPosY;

	private int iMGCurVal;
	private short[][] iLvlZoneGameObjList1;
	private short[][] iLvlZoneGameObjList2;

	//===========================================================================]
	// <NAME>OnPaint</NAME>
	// OPIS:
	// Paintowanie grafiki do bufora
	//===========================================================================]
	@Override
	public void OnPaint(Graphics g)
	{
		// 0x100 is level select. Other states in this mask show the game-over screen.
		if ((iState & 0x6100) != 0)
		{
			if (iState == 256)
			{
				PaintLvlSelect(g);
			}
			else
			{
				g.setClip(0, 0, KScreenWidth, KScreenHeight);

				g.setColor(0x970101);
				g.fillRect(0, 0, KScreenWidth, KScreenHeight);
				BitBlt(iDlgWinImg, g, (KScreenWidth - iDlgWinImg.getWidth()) / 2, (KScreenHeight - iDlgWinImg.getHeight()) / 2);
				BitBlt(iGameOverImg, g, (KScreenWidth - iGameOverImg.getWidth()) / 2, iFallFxPos);
			}
		}
		else
		{
			int bmpW, i, a, b, p;
			int k, j, n, x, y;
			int w0, h0;
			Image bmp;

			int vx,vy;

			vx = LayerManager.iVWX;
			vy = LayerManager.iVWY;

			// Converts world y to screen y: screen = world - vy + KStBarHeight.
			int kVWYH = vy - KStBarHeight;

			// The world is drawn outside the 0x7f80 states, or inside them when dialog flag 1 asks
			// for it.
			if ((iState & 0x7f80) == 0 || (iDlgWinFlags & 1) != 0)
			{
				k = KVWWidth;
				iClippingRc[0] = 0;
				iClippingRc[2] = k;

				if (iStBarRedrawFlg != 0)
					PaintStBar(g);

				j = KStBarHeight;
				iClippingRc[1] = j;
				iClippingRc[3] = KScreenHeightGame;
				iLayerMng.paint(g, 0, KStBarHeight);

				// Dekoracje i obiekty pod postacia
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iDecSpZoneId[0][i] != null)
					{
						for (j = iDecSpZoneId[0][i].length-1; j >= 0; j--)
						{
							short[] iDecSpDataBuf = iDecSpData[0][iDecSpZoneId[0][i][j]];
							// The stamp holds the current iCounter so an object listed in several
							// visible zones is drawn only once per frame.
							if (iDecSpDataBuf[3] != (short) iCounter)
							{
								iDecSpDataBuf[3] = (short) iCounter;
								BitBltWithClipping(iDecSpImg[iDecSpDataBuf[2]], g, iDecSpDataBuf[0] - vx, iDecSpDataBuf[1] - kVWYH);
							}
						}
					}
					if (iLvlZoneGameObjList1[i] != null)
					{
						for (b = iLvlZoneGameObjList1[i].length-1; b >=0 ; b--)
						{
							int jv = iLvlZoneGameObjList1[i][b];
							// High byte is the object type, low byte its index, so each type holds
							// at most 256 objects.
							switch (jv >> 8)
							{
								case 0:
									short[] iBonusDataBuf = iBonusData[jv & 0xFF];
									if (iBonusDataBuf[2] < 0)
										break;

									// Values 0..12 have their own image. Values from 13 pick a
									// quarter of iBonusImg[14]: bit 0 of the value minus 13
									// selects the right half, bit 1 the bottom half. For example
									// 16 gives the bottom-right quarter.
									if (iBonusDataBuf[2] < 13)
									{
										// Even and odd entries bob in opposite directions.
										BitBltWithClipping(iBonusImg[iBonusDataBuf[2]], g, iBonusDataBuf[0] - vx, iBonusDataBuf[1] - kVWYH + ((b & 1) == 0 ? iBonusPosOffset : -iBonusPosOffset));
										continue;
									}
									k = (iBonusImg[14].getWidth() >> 1);
									n = (iBonusImg[14].getHeight() >> 1);
									w0 = iBonusDataBuf[2] - 13;
									BitBltWithClipping(iBonusImg[14], g, (w0 & 1) == 0 ? 0 : k, (w0 & 2) == 0 ? 0 : n, k, n, iBonusDataBuf[0] - vx, iBonusDataBuf[1] - kVWYH + ((b & 1) == 0 ? iBonusPosOffset : -iBonusPosOffset));
									break;

								case 1:
									k = iSwitchImg.getWidth() / 3;
									short[] iSwitchDataBuf = iSwitchData[jv & 0xFF];
									j = iSwitchDataBuf[2];
									// State 0 uses column 0, states 2 and up column 1, state 1 and
									// negatives column 2.
									j = (j <= 1) ? (j == 0 ? 0 : (k << 1)) : k;

									BitBltWithClipping(iSwitchImg, g, j, 0, k, iSwitchImg.getHeight(), iSwitchDataBuf[0] - vx, iSwitchDataBuf[1] - kVWYH);
									break;

								case 2:
									short[] iFallPlatDataBuf = iFallPlatData[jv & 0xFF];
									// 999 marks an idle platform. Counting and falling ones are
									// drawn from the active list below.
									if (iFallPlatDataBuf[2] == 999)
									{
										p=0;
										BitBltWithClipping(iFrSetFallPlat[p], g, iFallPlatDataBuf[0] - ((iFrSetFallPlat[p].getWidth() >> 1)) - vx, iFallPlatDataBuf[1] - kVWYH);
									}
									break;

								case 3:
									short[] iSlidePlatDataBuf = iSlidePlatData[jv & 0xFF];
									n = iSlidePlatDataBuf[2];
									if ((n & 0x30) != 0)
									{
										if ((n & 0x10) != 0)
										{
											j = 2;
										}
										else
										{
											j = 0;
										}
									}
									else
									{
										// Loop phase p = (iSlidePlatLoopPos + own offset) %
										// iSlidePlatLoopLen picks the frame: solid (2) from OnS up
										// to OnE, warning (1) for the 3 steps before OnS and from
										// OnE on, retracted (0) otherwise. With OnS=10, OnE=20,
										// len=30: p 0..6 gives 0, 7..9 gives 1, 10..19 gives 2,
										// 20..29 gives 1.
										j = (p = (iSlidePlatLoopPos + iSlidePlatDataBuf[3]) % iSlidePlatLoopLen) < iSlidePlatLoopOnS - 3 ? 0 : (p >= iSlidePlatLoopOnS && p < iSlidePlatLoopOnE ? 2 : 1);
										if (j == 2)
										{
											// Bit 0x40 remembers the solid state, so the iDatMap
											// bit is set or cleared only on a transition. Bits
											// 0x10 and 0x20, latched when flag 4 or 2 is set, lock
											// the platform at frame 2 or frame 0 from then on.
											if ((n & 0x40) == 0)
											{
												if ((n & 4) != 0)
												{
													iSlidePlatDataBuf[2] |= 0x10;
												}
												iSlidePlatDataBuf[2] |= 0x40;
												iDatMap[iSlidePlatDataBuf[4]] |= 0x1;
											}
										}
										else
										{
											if (j == 0)
											{
												if ((n & 0x40) != 0)
												{
													if ((n & 2) != 0)
													{
														iSlidePlatDataBuf[2] |= 0x20;
													}
													iSlidePlatDataBuf[2] &= ~0x40;
													iDatMap[iSlidePlatDataBuf[4]] &= ~0x1;
												}
											}
										}
									}
									BitBltWithClipping(iFrSetSlidePlat[j], g, iSlidePlatDataBuf[0] - vx, iSlidePlatDataBuf[1] - kVWYH);
									break;

								case 4:
									bmp = iFrSetWP[iWPCurFrameId];
									short[] iWPDataBuf = iWPData[jv & 0xFF];
									BitBltWithClipping(bmp, g, iWPDataBuf[0] - (bmp.getWidth() >> 1) - vx, (iWPCurFrameId == 0 ? 0 : 1) + iWPDataBuf[1] - kVWYH);
									break;
							}
						}
					}
				}

				// Rysowanie checkPointa
				if (iActCheckPointPosX != 0 && iActCheckPointPosX < KVWWidth + vx && iActCheckPointPosY < KVWHeight + vy && iActCheckPointPosX + iActCheckPointImg.getWidth() > vx && iActCheckPointPosY + iActCheckPointImg.getHeight() > vy && ((iActCheckPointFlashLen >> 1) & 1) == 0)
				{
					BitBltWithClipping(iActCheckPointImg, g, iActCheckPointPosX - vx, iActCheckPointPosY - kVWYH);
				}

				// Liny, ruchome platformy, drzwi i podpowiedzi
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iLvlZoneGameObjList2[i] != null)
					{
						int tempI;
						short[] aTempJV;

						for (b = iLvlZoneGameObjList2[i].length - 1; b >= 0; b--)
						{
							switch (iLvlZoneGameObjList2[i][b] >> 8)
							{
								case 0:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iVRopeData[tempI];
									if (aTempJV[3] != (short) iCounter)
									{
										k = aTempJV[0] - 1;
										// Ropes are three pixels wide, starting one left of the
										// stored x: two outer lines in the first world colour and
										// a centre line in the second.
										if (k < KVWWidth + vx && k + 3 > vx)
										{
											p = aTempJV[1];
											if (p < KVWHeight + vy)
											{
												n = aTempJV[2];
												if (n > vy)
												{
													aTempJV[3] = (short) iCounter;
													g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
													k -= vx;
													p -= kVWYH;
													n -= kVWYH;
													g.setColor(KRopeWorldColor[iWorldId][0]);
													g.drawLine(k, p, k, n);
													g.drawLine(k + 2, p, k + 2, n);
													g.setColor(KRopeWorldColor[iWorldId][1]);
													g.drawLine(k + 1, p, k + 1, n);
												}
											}
										}
									}
									break;
								case 1:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iHRopeData[tempI];
									if (aTempJV[3] != (short) iCounter)
									{
										k = aTempJV[0] - 1;
										if (k < KVWHeight + vy && k + 3 > vy)
										{
											p = aTempJV[1];
											if (p < KVWWidth + vx)
											{
												n = aTempJV[2];
												if (n > vx)
												{
													aTempJV[3] = (short) iCounter;
													g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
													k -= kVWYH;
													p -= vx;
													n -= vx;
													g.setColor(KRopeWorldColor[iWorldId][0]);
													g.drawLine(p, k, n, k);
													g.drawLine(p, k + 2, n, k + 2);
													g.setColor(KRopeWorldColor[iWorldId][1]);
													g.drawLine(p, k + 1, n, k + 1);
												}
											}
										}
									}
									break;
								case 2:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iVMPData[tempI];

									if (aTempJV[7] != (short) iCounter)
									{
										aTempJV[7] = (short) iCounter;
										// Vertical platforms keep x in [0] and y in [5].
										// Horizontal ones swap them.
										BitBltWithClipping(iMPImg[(aTempJV[3] & 0x10) == 0 ? 0 : 1], g, aTempJV[0] - vx, aTempJV[5] - kVWYH);
									}
									break;
								case 3:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iHMPData[tempI];
									if (aTempJV[7] != (short) iCounter)
									{
										aTempJV[7] = (short) iCounter;
										BitBltWithClipping(iMPImg[0], g, aTempJV[5] - vx, aTempJV[0] - kVWYH);
									}
									break;
								case 4:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iDoorData[tempI];
									if (aTempJV[4] != (short) iCounter)
									{
										aTempJV[4] = (short) iCounter;
										Image img = iDoorImg[0];
										p = aTempJV[0];
										if (p < KVWWidth + vx && p + img.getWidth() > vx)
										{
											// [1] + 32 is the door's bottom. Only the top [2]
											// pixels of the door image are drawn, ending at that
											// bottom.
											p = aTempJV[1] + 32;
											if (p > vy && p - aTempJV[2] < KVWHeight + vy)
											{
												j = img.getWidth();
												x = aTempJV[0] - vx;
												y = (aTempJV[1] + 32) - kVWYH;
												BitBltWithClipping(img, g, 0, 0, j, (aTempJV[2]), x, y - (aTempJV[2]));
												BitBltWithClipping(iDoorImg[1], g, x, y - iDoorImg[1].getHeight());
												// Ikona nad drzwiami
												if ((aTempJV[3] & 0x70) != 0)
												{
													// The icon blinks every four counts unless the
													// switch value is above 225 or door flag 2 is set.
													if (iActSwitchData[0] > 225 || ((iCounter >> 2) & 1) == 0 || (aTempJV[3] & 0x2) != 0)
													{
														k = (img.getWidth() - iIcoImg[0].getWidth()) / 2;
														n = iIcoImg[0].getHeight() / 2;
														BitBltWithClipping(iIcoImg[0], g, k + x, y - 32 - n);
													}
												}
											}
										}
									}
									break;
								case 5:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iSwImgData[tempI];
									if (aTempJV[4] != (short) iCounter)
									{
										aTempJV[4] = (short) iCounter;
										k = aTempJV[0] - vx;
										n = aTempJV[1] - kVWYH;
										BitBltWithClipping(iSwImgImg[aTempJV[3]], g, k, n);
									}
									break;
								case 6:
									tempI = iLvlZoneGameObjList2[i][(b)] & 0xFF;
									aTempJV = iStaticTutorData[tempI];
									if (aTempJV[3] != (short) iCounter)
									{
										aTempJV[3] = (short) iCounter;

										PaintTutorial(g, aTempJV[1] - vx, aTempJV[2] - kVWYH, aTempJV[0]);
									}
									break;
							}
						}
					}
				}

				// Duzy bonus
				if ((iBigBonusData[2] & 0x100) != 0)
				{
					bmp = iBonusImg[13];
					// Bit 0x200 is cleared every frame and set again only when the 51x42 box
					// overlaps the view, so it records this frame's visibility.
					iBigBonusData[2] &= ~0x200;
					k = iBigBonusData[0];
					if (k < KVWWidth + vx && k + 51 > vx)
					{
						j = iBigBonusData[1] + iBonusPosOffset;
						if (j < KVWHeight + vy && j + 42 > vy)
						{
							iBigBonusData[2] |= 0x200;
							BitBltWithClipping(bmp, g, k - vx, (iState & 0x10) == 0 ? j - kVWYH : iFallFxPos);
						}
					}
				}

				// Spadajace platformy
				if (iFallPlatActCnt != 0)
				{
					n = iFallPlatActCnt;
					// Four slots, -1 marks a free one. The loop stops once it has drawn as many
					// platforms as were active on entry. Timers advance only when iState is 0, so
					// a paused game freezes them.
					for (j=4-1; j>=0 ; j--)
					{
						if (iFallPlatActList[j] < 0) continue;
						short[] iFallPlatDataBuf = iFallPlatData[iFallPlatActList[j]];
						a = iFallPlatDataBuf[2];
						if (iState == 0)
						{
							// A positive value counts down to the drop. At zero it becomes -2 and
							// the 32-pixel map tile under the platform loses bits 0x1 and 0x4000.
							if (a > 0)
							{
								a--;
								if (a == 0)
								{
									a = -2;
									iDatMap[(iFallPlatDataBuf[0] / 32) + ((iFallPlatDataBuf[1] / 32) * iLevelW)] &= ~(0x1 | 0x4000);
								}
							}
							else
							{
								// A negative value is the fall speed. Its magnitude grows by one
								// per frame up to 16, so the platform moves 3, 4, ... 16 pixels.
								// Its slot is freed once it passes below the view.
								a *= -1;
								if (a < 16)
								{
									a++;
								}
								if ((iFallPlatDataBuf[1] += a) - vy > KVWHeight)
								{
									iFallPlatActList[j] = -1;
									iFallPlatActCnt--;
								}
								a *= -1;
							}
							iFallPlatDataBuf[2] = (short)a;
						}
						// Frame 2 while falling, frame 1 for the last four countdown ticks, frame
						// 0 before that.
						i = a <= 0 ? 2 : (a < 5 ? 1 : 0);
						BitBltWithClipping(iFrSetFallPlat[i], g, iFallPlatDataBuf[0] - ((iFrSetFallPlat[i].getWidth() >> 1)) - vx, iFallPlatDataBuf[1] - kVWYH);
						if (--n == 0)
							break;
					}
				}

				// Rysowanie bonusowej grafiki
				n = iBonusFxItemCnt;
				// Assumes iBonusFxItemCnt equals the number of slots with [0] >= 0. A larger count
				// would run j below zero. Each effect shows frames 0..2 for five ticks each and
				// frees its slot at age 15.
				j = 2;
				while (n != 0)
				{
					j--;
					if (iBonusFxItemData[j][0] < 0)
						continue;
					n--;
					short[] iBonusFxDataBuf = iBonusFxItemData[j];
					p = iBonusFxDataBuf[2] / 5;
					if (p == 3)
					{
						iBonusFxDataBuf[0] = -1;
						iBonusFxItemCnt--;
						continue;
					}
					BitBltWithClipping(iFrSetBonusFx, g, 17 * p, 0, 22, 22, iBonusFxDataBuf[0] - 8 - vx, iBonusFxDataBuf[1] - 11 - kVWYH);
					iBonusFxDataBuf[2]++;
				}

				// Liczby nad zebranymi bonusami
				n = iNumFxCnt;
				// Same rule with four slots, [0] == 0 meaning free. [0] is the remaining lifetime
				// and the number rises one pixel per frame.
				j = 4;
				while (n != 0)
				{
					j--;
					if (iNumFxData[j][0] == 0)
						continue;
					n--;
					short[] iNumFxDataBuf = iNumFxData[j];
					if (--iNumFxDataBuf[0] == 0)
					{
						iNumFxCnt--;
					}
					iNumFxDataBuf[2]--;
					iFont[1].DrawArrayWithFastNumFont(g, iNumFxDataBuf[1] - vx, iNumFxDataBuf[2] - kVWYH, iNumFxValue[j]);
				}

				// Rysowanie postaci
				g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);

				if (iEnemyActCnt != 0)    // Rysowanie wrogow
				{
					for (j=iEnemyActCnt-1; j>=0; j--)
						iEnemy[iEnemyActList[j]].Paint(g);
				}

				if ((iState & 0x8000) == 0)
				{
					p = iPlayerData[9];
					// iPlayerData[9] counts down the blink. The player shows on even values, and
					// at zero flag 0x20 is cleared and the sprite is shown again.
					if (p != 0 && iState == 0)
					{
						if ((p = --iPlayerData[9]) == 0)
						{
							iPlFlags &= ~0x20;
							iSpPlayer.setVisible(true);
						}
						else
						{
							iSpPlayer.setVisible(p % 2 == 0);
						}
					}

					x = iSpPlayer.getRefPixelX();
					y = iSpPlayer.getRefPixelY();

					if (iLevelMode == 0 && (KPlM0StateData[iPlayerData[0]][3] & 8) != 0)
					{
						BitBltWithClipping(iPlShadowImg, g, x - 15 - vx, y + 16 + 1 - 4 - kVWYH);
					}

					g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
					// The sprite keeps world coordinates. It is moved to screen coordinates just
					// for painting, then put back.
					iSpPlayer.setRefPixelPosition(x - vx, y - kVWYH);
					iSpPlayer.paint(g);
					iSpPlayer.setRefPixelPosition(x, y);

					if (iLevelMode == 0)
					{
						// x sluzy tu jako flaga rysowania maski, a potem jako przesuniecie maski
						if (iPlBnsMaskTmr != 0)
						{
							x = 1;
							// During the last 75 ticks the mask blinks (hidden on even ticks) and
							// the status bar is redrawn. At zero the bonus is restored.
							if (--iPlBnsMaskTmr <= (75))
							{
								iStBarRedrawFlg |= 8;
								if (iPlBnsMaskTmr == 0)
								{
									RestoreBonus(0);
								}
								if ((iPlBnsMaskTmr & 1) == 0)
								{
									x = 0;
								}
							}
							if (x != 0)
							{
								i = KPlM0StateData[iPlayerData[0]][0];
								byte[] frSetMaskData = KPlFrSetMaskData[i][iSpPlayer.iSprite.getFrame()];
								iSpPlayerMask.iSprite.setFrame(frSetMaskData[0]);
								// Facing 2 draws the mask unflipped with its stored offset.
								// Otherwise it is mirrored and the offset is measured from the
								// frame's far side.
								if (iPlayerData[2] == 2)
								{
									iSpPlayerMask.setTransform(0);
									x = frSetMaskData[1];
								}
								else
								{
									iSpPlayerMask.setTransform(2);
									x = KFrSetPlM0Dsc[i][0] - frSetMaskData[1] - 17;
								}
								iSpPlayerMask.setPosition(iSpPlayer.getX() + x - vx, iSpPlayer.getY() + frSetMaskData[2] - kVWYH);
								iSpPlayerMask.paint(g);
							}
						}

						// Gwiazdki nad postacia
						if (iPlayerData[0] == 16)
						{
							Image img;
							a = iSpPlayer.getY() - kVWYH - 14;
							i = x - vx - 13;

							n = iPlStarPosListPos;
							int KPlStarPosListPosJump = 2;
							int KPlStarPosListBlockLen = 8;

							// Four stars are read as x,y pairs spaced 8 bytes apart. The start
							// moves one pair per frame and wraps only on an exact match, so the
							// list length must be even and at least 8.
							for (j = 0; j < 4; j++)
							{
								img = iPlStarImg[0];
								BitBltWithClipping(img, g, KPlStarPosList[n] - ((img.getWidth() >> 1)) + i, KPlStarPosList[n + 1] - (img.getHeight() >> 1) + a);
								n += KPlStarPosListBlockLen;
								if (n >= KPlStarPosList.length)
									n -= KPlStarPosList.length;
							}
							if ((iPlStarPosListPos += KPlStarPosListPosJump) == KPlStarPosList.length)
								iPlStarPosListPos = 0;
						}
						// Wyswietlanie zzz gdy postac spi
						if (iPlayerData[0] == 4 && (iPlFlags & 0x800) != 0)
						{
							Image img = iPlZZZImg;
							bmpW =  31;
							j = bmpW + 0;
							// Alternates two 31-pixel frames of the strip every two counts.
							if (((iCounter / 2) & 1) == 0)
							{
								i = 0;
							}
							else
							{
								i = j;
							}
							a = iSpPlayer.getX();

							int KPlZZZXOffset = 10;
							int KPlZZZYOffset = 25;
							int KPlZZZZHeigh = 29;

							BitBltWithClipping(img,g,i,0,bmpW,KPlZZZZHeigh,a + ((iPlayerData[1] & 1) != 0 ? 23 : KPlZZZXOffset) - vx,iSpPlayer.getY() - KPlZZZYOffset + 0 - kVWYH);
						}
					}
					else
					{
						if (iPlayerData[0] == 1)
						{
							if (KWorldMiniGame[iWorldId]==0)
							{
								bmp = iMGBarImg;
								x = x - 50 - vx;
								// Keeps the bar from leaving the view's left edge.
								x = (x < 0) ? 0 : x;

								y = y - 50 - kVWYH;
								BitBltWithClipping(bmp, g, x, y);
								// Maps a 0..100 value onto 46 pixels of bar. 50 gives 23.
								b = ((iMGCurVal * 100) / 100) * 46 / 100;

								BitBltWithClipping(iMGBarArrowImg, g, x + 1 + b - (iMGBarArrowImg.getWidth() >> 1), (bmp.getHeight() >> 1) + y - iMGBarArrowImg.getHeight());
							}
							else
							{
								bmp = iMGBarImg;
								x = x - 50 - vx;
								x = (x < 0) ? 0 : x;

								y = y - 50 - kVWYH;
								BitBltWithClipping(bmp, g, x, y);

								// The table holds (x, y) pairs indexed by |value| / 3. The sign
								// mirrors x around the bar centre. -7 reads entries 4 and 5 with x
								// negated.
								b = (Math.abs((iMGCurVal)) / 3) << 1;
								a = KMG1ArrowOffset[b];
								i = (bmp.getWidth() >> 1) - (iMGBarArrowImg.getWidth() >> 1);
								x += ((iMGCurVal) < 0 ? -a : a) + i;
								bmp = iMGBarArrowImg;
								BitBltWithClipping(bmp, g, x, KMG1ArrowOffset[b + 1] + y - bmp.getHeight());
							}
						}
					}
				}

				// Efekty specjalne
				for (j=iPlFxCnt-1; j >= 0; j--)
				{
					short[] iPlFxDataBuf = iPlFxData[iPlFxActList[j]];
					n = iPlFxDataBuf[0];

					w0 = KPlFxFrSetData[n][1];
					h0 = KPlFxFrSetData[n][2];
					BitBltWithClipping(iPlFxFrSet[n], g, w0 * iPlFxDataBuf[3], 0, w0, h0, iPlFxDataBuf[1] - vx, iPlFxDataBuf[2] - kVWYH);
				}

				// Dekoracje nad postacia
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iDecSpZoneId[1][i] != null)
					{
						for (j = iDecSpZoneId[1][i].length-1; j >= 0; j--)
						{
							short[] iDecSpDataBuf = iDecSpData[1][iDecSpZoneId[1][i][j]];
							if (iDecSpDataBuf[3] != (short) iCounter)
							{
								iDecSpDataBuf[3] = (short) iCounter;
								BitBltWithClipping(iDecSpImg[iDecSpDataBuf[2]], g, iDecSpDataBuf[0] - vx, iDecSpDataBuf[1] - kVWYH);
							}
						}
					}
				}

				// Latajace dekoracje przesuwane razem z widokiem
				if (KDecSpWorldData[iWorldId][2] != 0)
				{
					// Flying items use the last KDecSpWorldData[iWorldId][2] images of iDecSpImg.
					k = iDecSpImg.length - KDecSpWorldData[iWorldId][2];
					a = iFlyDecSpVWPosX - LayerManager.iVWX;
					b = iFlyDecSpVWPosY - LayerManager.iVWY;
					iFlyDecSpVWPosX = LayerManager.iVWX;
					iFlyDecSpVWPosY = LayerManager.iVWY;
					for (j = 8 - 1; j >= 0; j--)
					{
						short[] iFlyDecSpDataBuf = iFlyDecSpData[j];
						// Each item moves by its own speed plus the camera shift since the last
						// frame. It wraps across the view width, so with KVWWidth 240 and max
						// width 30, x = 245 becomes -25.
						x = iFlyDecSpDataBuf[0] + iFlyDecSpDataBuf[1] + a;
						if (x <= -iFlyDecSpMaxWidth)
						{
							x = KVWWidth + (iFlyDecSpMaxWidth + x);
						}
						else if (x >= KVWWidth)
						{
							x = -iFlyDecSpMaxWidth + (x - KVWWidth);
						}
						iFlyDecSpDataBuf[0] = (short) x;
						y = iFlyDecSpDataBuf[2] + iFlyDecSpDataBuf[3] + b;
						if (y <= -iFlyDecSpMaxHeight)
						{
							y = KVWHeight + (iFlyDecSpMaxHeight + y);
							// Vertical wrap respawns the item through SetFlyingDeco.
							SetFlyingDeco(iFlyDecSpDataBuf, y);
						}
						else if (y >= KVWHeight)
						{
							y = -iFlyDecSpMaxHeight + (y - KVWHeight);
							SetFlyingDeco(iFlyDecSpDataBuf, y);
						}
						else
						{
							iFlyDecSpDataBuf[2] = (short) y;
						}
						BitBltWithClipping(iDecSpImg[iFlyDecSpDataBuf[4] + k], g, x, KStBarHeight + y);
					}
				}

				// Rysowanie infa
				if (iActSwitchData[0] >= 0)
				{
					bmp = iIcoImg[0];
					bmpW = iInfoBufPos[0];
					BitBlt(bmp, g, bmpW, KInfoBufPosY);
					// Above 225 uses the same font that stops the door icon blinking.
					BmpFont fontInfo = iFont[(iActSwitchData[0] > 225) ? 1 : 2];
					fontInfo.DrawArrayWithFastNumFont(g, bmpW + bmp.getWidth() + 2 * 1, KInfoBufPosY + ((bmp.getHeight() - fontInfo.iHeight) / 2), iInfoBuf[0]);
				}

				if (iIcoImg[3] != null)
				{
					bmp = iIcoImg[3];
					bmpW = iInfoBufPos[1] - (bmp.getWidth() + 2 * 1);
					BitBlt(bmp, g, bmpW, KInfoBufPosY);

					if (iInfoBufBlinkTmr != 0)
					{
						iInfoBufBlinkTmr--;
					}
					// While the timer runs, the text is hidden for two ticks out of every four. At
					// zero it stays visible.
					if (((iInfoBufBlinkTmr >> 1) & 1) == 0)
					{
						iFont[1].DrawArrayWithFastNumFont(g, iInfoBufPos[1], KInfoBufPosY + ((bmp.getHeight() - iFont[1].iHeight) / 2), iInfoBuf[1]);
					}
				}

				if ((iState == 0) || ((iState & 0x1e00) != 0))
				{
					if (vkImg != null)
					{
						g.setClip(0, 0, KScreenWidth, KScreenHeight);
						// 20 is Graphics.TOP | Graphics.LEFT.
						g.drawImage(vkImg, 0, KScreenHeightGame, 20);
					}
				}
				if ((iState & 0x80) != 0)
				{
					PaintDlgWin(g);
					if ((iDlgWinFlags & 4) != 0)
						PaintLvlResDlgWin(g);
				}
			}

			if ((iState & 0x80) != 0)
			{
				PaintDlgWin(g);
				if ((iDlgWinFlags & 4) != 0)
				{
					PaintLvlResLine(g, iLvlResScreenData[0]);
					PaintLvlResLine(g, 3);
				}
				PaintSoftCmds(g);
			}
			if ((iState & 0x1e00) != 0)
			{
				if ((iState & 0x600) != 0)
				{
					PaintMenu(g);
				}
				else if ((iState & 0x1800) != 0)
				{
					PaintDlgWin(g);
					if ((iState & 0x1800) != 0)
					{
						PaintSoftCmds(g);
					}
				}
			}
		}
	}

}
