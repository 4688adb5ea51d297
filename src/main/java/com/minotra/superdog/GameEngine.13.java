package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.BmpFont;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine{
	
	private Enemy iEnemy[];
	
	private int iLevelPixW, iLevelPixH,					// Exact level dimensions 
		iLevelW;

	public int KVWWidth, KVWHeight;
	
	private int iLvlZoneColCnt;		// Level zone column count (used to calculate iVisLvlZoneList)
	private int[] iVisLvlZoneList;
	
	private int KLvlZoneWidth,		// Level zone dimensions (in tiles)
		KLvlZoneHeight;

	private short[][] iDoorData,		// Info for doors
		iHMPData,					// Info for horizontal moving platforms
		iVMPData,					// Info for vertical moving platforms
		iSlidePlatData,				// Info for sliding platforms
		iSwitchData,				// Info for switches
		iSwImgData;					// Switch images
	
	private byte
		iCurSwitch;			// Current spotted switch --> used to activate switch.

	private int iInfoBufBlinkTmr;

	private short[][]
		iNumFxData,				// Numbers FX data
		iBonusFxItemData;		// Bonus FX item data
	private byte[][]
		iNumFxValue,			// Numbers FX values for each of 4 possible simultaneous displays
		iInfoBuf;				// Info strings
	private short[]
		iInfoBufPos;

	// Live switch - [0] remaining ticks, [1] switch id
	private short[] iActSwitchData;

	private byte[]
		iDoorActList;			// Door actions scheduler
	private int iDoorActListSize;

	// Enemies actions scheduler
	private byte[] 
		iEnemyActList;
	private int iEnemyActCnt;

	private byte iLvlTaskId,			// Current level task id
		iLvlTaskState;			// LvlTask state: 0-notStarted/progress;1-completed 
	private short[] iLvlTaskData;		// Level task data
	
	private byte[][] iSlidePlatGroup;
	private int iSlidePlatLoopPos;
	private int iSlidePlatLoopOnS, iSlidePlatLoopOnE, iSlidePlatLoopLen;
	
	private short[] iDatMap;
	private byte iSwitchAnimTimer;

	// New player position (from player movement)
	private int iPlNewX, iPlNewY;

	private short[][] iBonusFxData;		// Bonus FX data
	private byte[][] iBonusFxCtrlSeq;	// Bonus FX control sequence (guideline for iBonusFxItemData)
	private int iBonusFxCnt,			// Current cnt of bonus FX
		iNumFxCnt,					// Current count of Number FX
		iBonusFxItemCnt;			// Current count of Bonus FX items
	private int iBonusPosOffset;		// Offset added to bonus/tutorial image position
	
	private byte[] iTutorKeyBuf;		// Used for tutorial keys
	private byte[] iPlayerData;
	
	private int iVWReqPosX, iVWReqPosY,
			iVisLvlZoneCnt,				// Visible level zones (updated from MoveViewWindow())
			iPauseTmr,
			iPlScoreMultiVal;

	// Tutorial image load data (indexed by tutorial image id)
	private static final byte[][] KTutorImgData;
	
	//[X, Y, imgID, addKeyOffset, flags] for flags & 3 - horizontal offset, & 12 - vertical offset
	private static final byte[][][] KTutorCData;

	private Image[]
		iSwImgImg,
		iTutorImg;

	///////////////////////////////////////////////////////////////////////////
	// Private engine methods
	///////////////////////////////////////////////////////////////////////////
	private boolean ShowGameObject(int aObjPosX, int aObjPosY, int aObjWidth, int aObjHeight)
	{
		// Always operate relatively to current Viewport
		int vwX = LayerManager.iVWX, vwY = LayerManager.iVWY, 
			vwCheckX = vwX + KVWWidth, vwCheckY = vwY + KVWHeight;
		boolean	vwIsMoved = false;
		
		// Check if viewport movement is required
		if(	aObjPosX < vwX || aObjPosX + aObjWidth > vwCheckX 
			|| aObjPosY < vwY || aObjPosY + aObjHeight > vwCheckY){
			
			// Shrink the viewport by a quarter on each side. With KVWWidth 240 the inner band is
			// x+60..x+180. The view recentres only on the axis where the object leaves that band.
			vwX += (KVWWidth / 4);
			vwY += (KVWHeight / 4);
			vwCheckX -= (KVWWidth / 4);
			vwCheckY -= (KVWHeight / 4);
			
			if(aObjPosX < vwX || aObjPosX + aObjWidth > vwCheckX){

				iVWReqPosX = aObjPosX + (aObjWidth >> 1) - (KVWWidth / 2);
				if (iVWReqPosX < 0)
					iVWReqPosX = 0;
				else if (iVWReqPosX + KVWWidth > iLevelPixW)
					iVWReqPosX = iLevelPixW - KVWWidth;
			}
			if(aObjPosY < vwY || aObjPosY + aObjHeight > vwCheckY){
				iVWReqPosY = aObjPosY + (aObjHeight >> 1) - (KVWHeight / 2);
				if (iVWReqPosY < 0)
					iVWReqPosY = 0;
				else if (iVWReqPosY + KVWHeight > iLevelPixH)
					iVWReqPosY = iLevelPixH - KVWHeight;
			}
			// Bit 1 makes MoveViewWindow scroll at 24 px per tick instead of 8.
			iState |= 1;
			vwIsMoved = true;
		}
		return vwIsMoved;
	}

	private void MoveViewWindow()
	{
		// Move viewport towards requested position (iVWReqPosX, iVWReqPosY); faster when flag 1 of iState is set
		int vwSpeed, vwX, vwY;

		vwSpeed = ((iState & 1) == 0) ? 8 : 24;
		vwX = LayerManager.iVWX;
		vwY = LayerManager.iVWY;
		
		// Each step is clamped to the requested position so the view never overshoots.
		if(vwX < iVWReqPosX){ vwX += vwSpeed; if(vwX > iVWReqPosX) { vwX = iVWReqPosX; }}
		else if(vwX > iVWReqPosX){ vwX -= vwSpeed; if(vwX < iVWReqPosX) { vwX = iVWReqPosX; } }
		if(vwY < iVWReqPosY) { vwY += vwSpeed; if(vwY > iVWReqPosY) { vwY = iVWReqPosY; }}
		else if(vwY > iVWReqPosY){ vwY -= vwSpeed; if(vwY < iVWReqPosY) { vwY = iVWReqPosY; }}
		LayerManager.iVWX = vwX;
		LayerManager.iVWY = vwY;

		// Update list of visible level zones
		int
			iLvlZoneSX = vwX / (KLvlZoneWidth * 32),
			iLvlZoneEX = (vwX + KVWWidth - 1) / (KLvlZoneWidth * 32),
			iLvlZoneSY = vwY / (KLvlZoneHeight * 32),
			iLvlZoneEY = (vwY + KVWHeight - 1) / (KLvlZoneHeight * 32),
			zoneListCnt = 0;
		

		for (int y = iLvlZoneSY; y <= iLvlZoneEY; y++){
			for (int x = iLvlZoneSX; x <= iLvlZoneEX; x++) {
				iVisLvlZoneList[zoneListCnt++] = iLvlZoneColCnt * y + x;
			}
		}
		iVisLvlZoneCnt = zoneListCnt;
		
		// Schedule enemies whose path intersects the viewport
		if(iEnemy != null) {
			int i = iEnemy.length;
			iEnemyActCnt = 0;
			while (i-- != 0){
				Enemy enemy = iEnemy[i];
				if ((enemy.iFlags & 1) != 0){
					continue;
				}
	
				short enemyRc[] = enemy.iPathRc;
				// An enemy is scheduled when its path rectangle [0..2]x[1..3] overlaps the
				// viewport. The list fills in descending enemy index.
				if (enemyRc[0] < (LayerManager.iVWX + KVWWidth) && enemyRc[2] >= LayerManager.iVWX
						&& enemyRc[1] < (LayerManager.iVWY + KVWHeight) && enemyRc[3] >= LayerManager.iVWY){
	
					iEnemyActList[iEnemyActCnt++] = (byte) i;
				}
			}
		}
	}

	private void TurnSwitch(boolean aPlaySfx) throws IOException
	{
		short sw[] = iSwitchData[iCurSwitch];
		int idPart2 = sw[3], objTyp = (idPart2 >> 8), objID = (idPart2 & 0xff);
		boolean turnObjectOn;
		int smartSwitchErrCode;

		// First call starts switch animation, second call finishes the switching
		if ((iState & 4) == 0){
			iState |= 4;
			// Bit 0 of sw[2] is the on state. 3 means "animating towards on", 2 "animating towards
			// off", so bit 0 already holds the new state when turnObjectOn is read below.
			sw[2] = (short)((sw[2] & 1) == 0 ? 3 : 2);
			iSwitchAnimTimer = 5;
			smartSwitchErrCode = 0;
		} else {
			iState &= (~4);
			smartSwitchErrCode = 1;
			SetViewWindowPos();
		}

		turnObjectOn = (sw[2] & 1) != 0;
		
		if (smartSwitchErrCode == 0){
		
			// Timed switch - keep it active as long as switch is turned ON
			if (sw[4] != 0){
				if (turnObjectOn){
					if (iActSwitchData[0] < 0 || iSwitchData[iActSwitchData[1]][5] != sw[5]){
						// Activate Switch --> value * 25 ticks
						iActSwitchData[0] = (short)(sw[4] * 25 + 1);
						iActSwitchData[1] = iCurSwitch;
						
						UpdateInfoBuf(0);
					}
				} else {
					// Deactivate active switch
					if (iActSwitchData[0] >= 0 && iSwitchData[iActSwitchData[1]][5] == sw[5]){
						if (iActSwitchData[0] != 0){
							iActSwitchData[0] = -1;
						}
					}
				}
			}
			
			// Level task: switch pattern
			if (iLvlTaskId == 3 && sw[5] == iLvlTaskData[0]){
				int lvlTaskPattern = iLvlTaskData[6];
				
				if (turnObjectOn){
					// The pattern bit is indexed by the switch's position in iSwitchData. The
					// result is stored in a short, so only switches 0..15 can take part.
					lvlTaskPattern |= (1 << iCurSwitch);
				} else {
					lvlTaskPattern &= ~(1 << iCurSwitch);
				}

				iLvlTaskData[6] = (short)lvlTaskPattern;
				
				// Count, how many buttons are in that position!
				iLvlTaskData[5] = 0;
				// Only bits 0..iLvlTaskData[4]-1 are counted. The task is complete when all of
				// them are set.
				for (int i = iLvlTaskData[4]; i-- != 0;){
					if (((1 << i) & lvlTaskPattern) != 0){
						iLvlTaskData[5]++;
					}
				}

				// Print current buttons configuration!
				UpdateInfoBuf(1);
				iLvlTaskState = (byte)((iLvlTaskData[5] == iLvlTaskData[4]) ? 1 : 0);
				if (iLvlTaskState != 0){
					ShowDlgWin(1);
					// Completing the task shows a dialog instead of playing the switch sound.
					aPlaySfx = false;
					if (iLvlTaskData[3] != 0){
						iState |= 0x10000;
					}
				}
			}
			
		}
		
		int lastExecResult = TurnObject(objTyp, objID, turnObjectOn, smartSwitchErrCode);
		
		// When switch is turned off, turn off all switches of the same group
		if (lastExecResult != 0){
			if (!turnObjectOn && sw[5] != 0){
				for (int i = iSwitchData.length; i-- != 0;){
					if (iSwitchData[i][5] == sw[5]){
						sw = iSwitchData[i];
						sw[2] = 0;
						idPart2 = sw[3];
						objTyp = (idPart2 >> 8);
						objID = (idPart2 & 0xff);
						
						TurnObject(objTyp, objID, false, 1);
					}
				}
			}
		
			if ((iState & 4) == 0){
				iPauseTmr = 25;
				iState |= 3;
			} else
				iState &= (~4);
		}
		
		if (aPlaySfx){
			iSoundMng.Play(1,1);
		}
	}

	/**
	 * Returns 0 while the viewport still has to scroll to the object, which defers the change.
	 * Nonzero means the change was applied now. Turning a moving platform off never scrolls.
	 */
	private int TurnObject(int aObjTyp, int aObjID, boolean aTurnOn, int aStatus)
	{
		// aStatus == 0: first show object (move viewport if needed), otherwise apply the change
		switch (aObjTyp){
		
		case 0:		// Horizontal moving platform
		case 1:		// Vertical moving platform
			short movingItem[];

			movingItem = (aObjTyp == 0) ? iHMPData[aObjID] : iVMPData[aObjID];
				if (aStatus == 0 && (!aTurnOn || !ShowGameObject(16 + movingItem[(aObjTyp == 0) ? 5 : 0], 16 + movingItem[(aObjTyp == 0) ? 0 : 5], 32, 32)))
					aStatus = 1;
				
				if (aStatus != 0){
					if (aTurnOn){
						movingItem[3] |= 1;
					} else
						movingItem[3] &= ~1;
				}
			
			break;
		
		case 2:		// Door
			short door[] = iDoorData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(door[0], door[1], 32, 64))
					aStatus = 1;
				
				if (aStatus != 0){
					door[3] = (short)(door[3] | (aTurnOn ? 4 : 2));
					iDoorActList[iDoorActListSize++] = (byte)aObjID;
					
					// Marks the map cell one tile row above the door's top edge: 0 when open, 2
					// when closed. door[1] must be at least 32.
					iDatMap[(door[1] / 32 - 1) * iLevelW + (door[0] / 32)] = (short)(aTurnOn ? 0 : 2);

					if (!aTurnOn){
						// Check if player stands inside door region and if so - hurt him
						iCollisionRc[0] = iPlNewX + iPlayerData[3];
						iCollisionRc[2] = iPlNewX + iPlayerData[5];
						iCollisionRc[1] = iPlNewY + iPlayerData[4];
						iCollisionRc[3] = iPlNewY + iPlayerData[6];
						if (RcIntersects(door[0], door[1], door[0] + 32, door[1] + 64)){
							DecPlayerEnergy(true);
						}
					} else {
						if (iSwitchData[iCurSwitch][4] != 0){
							// A door opened by a timed switch gets flags 0x70.
							door[3] |= 0x70;
						}
					}
				}

			
			break;
		case 3:		// Sliding platform
			short slPlatform[] = iSlidePlatData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(slPlatform[0], slPlatform[1], 32, 32))
					aStatus = 1;
				
				if (aStatus != 0){
					// Set direction
					iState |= 8;			// Force slide platforms fetching!
					// Clears the direction bits 0x36 before setting 4 (on) or 2 (off).
					// slPlatform[3] holds the ticks until the loop reaches the start or end point.
					slPlatform[2] = (short)(slPlatform[2] & ~0x36);
					if (aTurnOn){
						slPlatform[2] |= 4;
						slPlatform[3] = (short)(iSlidePlatLoopLen - iSlidePlatLoopPos + (iSlidePlatLoopOnS-3));
					} else {
						slPlatform[2] |= 2;
						slPlatform[3] = (short)(iSlidePlatLoopLen - iSlidePlatLoopPos + iSlidePlatLoopOnE);
					}
				}

			
			break;
		case 4:		// Sliding platform group
			if (aStatus == 0){
				slPlatform = iSlidePlatData[iSlidePlatGroup[aObjID][0]];
				if (!ShowGameObject(slPlatform[0], slPlatform[1], 32, 32))
					aStatus = 1;
			}
			
				if (aStatus != 0){
					// Set direction
					int slPltFrmCnt = iSlidePlatGroup[aObjID].length;
					iState |= 8;			// Force slide platforms fetching!
					int i, remain;
					
					if (aTurnOn){
						remain = (iSlidePlatLoopLen - iSlidePlatLoopPos + (iSlidePlatLoopOnS-3));
						i = 4;
					} else {
						remain = iSlidePlatLoopLen - iSlidePlatLoopPos + iSlidePlatLoopOnE;
						i = 2;
					}
					
					while(slPltFrmCnt-- != 0){
						slPlatform = iSlidePlatData[iSlidePlatGroup[aObjID][slPltFrmCnt]];
						slPlatform[2] = (short)(slPlatform[2] & ~0x36);
						slPlatform[2] |= i;
						slPlatform[3] = (short)remain;
					}

				}
			break;

		case 5:		// Switch image
			short swImg[] = iSwImgData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(swImg[0], swImg[1], iSwImgImg[0].getWidth(), iSwImgImg[0].getHeight()))
					aStatus = 1;
				
				if (aStatus != 0){
					swImg[3] = (short)(aTurnOn ? 1 : 0);
				}
				
			
			break;

		default:
			break;
		}
		
		return aStatus;
	}

	private void UpdateInfoBuf(int aBufId)
	{
		byte[] buf = iInfoBuf[aBufId];
		if (aBufId == 0){
			// For example, 1501 ticks is 60 s. Seconds (0) go at index 0 and minutes (1) at index
			// 3.
			int seconds = iActSwitchData[0] / 25;
			
			// Clear empty items for Font blits!
			buf[5] = 0;
			buf[2] = 0;
			
			BmpFont.ConvertNum2FastNumFontArray(seconds % 60, buf, 0);
			BmpFont.ConvertNum2FastNumFontArray(seconds / 60, buf, 3);
			// Set after both conversions, so it replaces whatever the first one left in buf[0].
			buf[0] = 5;
		} else {
			// Find out what we have to display!
			int current, required, idx;
			
			if (iLvlTaskId == 1){
				current = iLvlTaskData[2];
				required = iLvlTaskData[1];	
			} else if(iLvlTaskId == 2){
				current = iLvlTaskData[4];
				required = iLvlTaskData[1];	
			} else {
				current = iLvlTaskData[5];
				required = iLvlTaskData[4];
			}
			
			// Single-digit values use the short layout, with the separator at index 2.
			if (current < 10 && required < 10){
				idx = 2;
				buf[2] = 12;
			} else {
				idx = 3;
				
				// Clear empty items for Font blits!
				buf[5] = 0;
				buf[2] = 0;
				buf[3] = 12; // '/'
			} 
			
			BmpFont.ConvertNum2FastNumFontArray(required, buf, 0);
			BmpFont.ConvertNum2FastNumFontArray(current, buf, idx);
			
			if (idx == 3){
				buf[0] = 5;
			}
			// Right-aligned position
			iInfoBufPos[aBufId] = (short)(KScreenWidth - 4 - iFont[1].GetFastNumFontArrayWidth(buf));
			iInfoBufBlinkTmr =  50;
		}
	}

	private void GetTutorialRc(int aTutorialId) throws IOException
	{
		if (iTutorImg == null)
			iTutorImg = new Image[KTutorImgData.length];
		
		iRAWGfxFileId = 40;
		
		byte[][] tutGfx = KTutorCData[aTutorialId];
		// The minimums start at 0, so the rectangle always includes the tutorial origin. The
		// maximums start low so the first image sets them.
		iCollisionRc[0] = iCollisionRc[1] = 0;
		iCollisionRc[2] = iCollisionRc[3] = -99999;
		
		// Load missing images and compute bounding rectangle
		for (int ii = 0; ii < tutGfx.length; ii++){
			byte data[] = tutGfx[ii]; 
			if (iTutorImg[data[2]] == null){
				iTutorImg[data[2]] = LoadImg(KTutorImgData[data[2]][0], KTutorImgData[data[2]][0] + 1, KTutorImgData[data[2]][1]);
				
			}
			int val;
			if(iCollisionRc[0] > (val = data[0]))
				iCollisionRc[0] = val;
			if(iCollisionRc[1] > (val = data[1]))
				iCollisionRc[1] = val;
			
			Image img = iTutorImg[data[2]];
			if(iCollisionRc[2] < (val = (data[0] + img.getWidth())))
				iCollisionRc[2] = val;
			
			val = data[1] + img.getHeight();
			// Leaves room for the key label line below the image.
			if(data[3] >= 0)
				val += iFont[1].iHeight + 2;
			if(iCollisionRc[3] < val)
				iCollisionRc[3] = val;
		}
	}
	
	private void StartBnsFx(int aPosX, int aPosY, byte[] aCtrlSeq)
	{
		// Start Bonus FX (up to 4 simultaneous)
		if (iBonusFxCnt != 4){
			iBonusFxCnt++;
			int idx;
			// Scans down from slot 3 for a free slot, marked by [0] < 0. The count check
			// guarantees one exists. aPosX must be non-negative or the slot reads as free.
			for (idx = 4; iBonusFxData[--idx][0] >= 0;)
				;
			iBonusFxData[idx][0] = (short)aPosX;
			iBonusFxData[idx][1] = (short)aPosY;
			iBonusFxData[idx][2] = 0;	// Current control word
			iBonusFxData[idx][3] = 0; 	// Current word-stay delay
			
			iBonusFxCtrlSeq[idx] = aCtrlSeq;
		}
		}
	
	private void StartBnsFxItem(int aBnsFxId)
	{
		if (iBonusFxItemCnt != 2){
			iBonusFxItemCnt++;
			int idx;
			for (idx = 2; iBonusFxItemData[--idx][0] >= 0;)
				;

			short bnsFx[] = iBonusFxData[aBnsFxId];
			byte bnsCtrlData[] = iBonusFxCtrlSeq[aBnsFxId];
			short itemFx[] = iBonusFxItemData[idx];

			// Each control step takes 3 bytes: X offset, Y offset, pause. When the sequence ends,
			// the parent bonus FX slot is freed.
			idx = bnsFx[2];
			
			itemFx[0] = (short)(bnsFx[0] + bnsCtrlData[idx+0]);	// X
			itemFx[1] = (short)(bnsFx[1] + bnsCtrlData[idx+1]);	// Y
			itemFx[2] = 0;

			bnsFx[2] += 3;	// CMD + Xo + Yo

			if (bnsFx[2] >= bnsCtrlData.length){
				// We do not need data any more - free it!
				bnsFx[0] = -1;
				iBonusFxCnt--;
			} else
				bnsFx[3] = bnsCtrlData[idx+2];	// Pause 
			}
		}
	
	private void StartNumFx(int aPosX, int aPosY, int aValue, int aFntId)
	{
		if (iNumFxCnt != 4){
			iNumFxCnt++;

			byte[] valueBuf;
			int offset = 0;
			
			int idx = 4;
			
			// Upper 8 bits hold flags for special font characters
			int specFontChars = aValue & ~0xffffff, realVal = aValue & 0xffffff;
			
			// A free slot has duration [0] == 0. The count check below 4 guarantees the loop finds
			// one.
			while (true){
				idx--;
				if(iNumFxData[idx][0] != 0)
					continue;
				break;
			}
			
			// Flag 0x1000000 puts character 10 before the number. Flag 0x2000000 appends character
			// 10 and then the score multiplier plus one.
			if((specFontChars & 0x1000000) != 0){
				valueBuf = iNumFxValue[idx];
				valueBuf[1] = 10;
				offset = 1;
			}
			BmpFont.ConvertNum2FastNumFontArray(realVal, iNumFxValue[idx], offset);
			
			if ((specFontChars & 0x2000000) != 0){
				valueBuf = iNumFxValue[idx];
				offset = iNumFxValue[idx][0] + 1;
				valueBuf[offset] = 10;
				offset++;
				iNumFxValue[idx][0] = (byte)offset;
				iNumFxValue[idx][offset] = (byte)(iPlScoreMultiVal + 1);
			}
			
			short numFx[] = iNumFxData[idx];
			numFx[0] = 30;		// Duration
			// Centred horizontally on aPosX and raised by one font height. It lasts 30 ticks.
			numFx[1] = (short)(aPosX - (iFont[aFntId].GetFastNumFontArrayWidth(iNumFxValue[idx]) >> 1));
			numFx[2] = (short)(aPosY - iFont[aFntId].iHeight);
			numFx[3] = (short)aFntId;
		}
	
	}

	public void PaintTutorial(Graphics aG, int aX, int aY, int aId)
	{
		int i = 0;
		byte tutorGfxs[][] = KTutorCData[aId], data[];
		for (i = tutorGfxs.length; i-- != 0;){
			Image img = iTutorImg[(data = tutorGfxs[i])[2]];
			int x0 = data[0] + aX, y0 = data[1] + aY;
			// Adjust moving offset
			if((data[4] & 3) != 0)
				x0 += ((data[4] & 1) == 0) ? iBonusPosOffset : -iBonusPosOffset;
			if((data[4] & (3 << 2)) != 0)
				y0 += ((data[4] & (1 << 2)) == 0) ? iBonusPosOffset : -iBonusPosOffset;
			
			BitBltWithClipping(img, aG, x0, y0);
			if(data[3] != 0){	// Key button
				// The sign of data[3] picks key style 1 or 4. Its magnitude is the button index.
				iTutorKeyBuf[0] = (byte)((data[3] > 0) ? 1 : 4);
				iTutorKeyBuf[1] = (byte)Math.abs(data[3]);	// Index for the button
				
				x0 = x0 + (img.getWidth() - iFont[1].GetFastNumFontArrayWidth(iTutorKeyBuf)) / 2;
			}
		}
	}
}
