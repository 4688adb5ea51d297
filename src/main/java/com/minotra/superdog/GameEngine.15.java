package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.BmpFont;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine {

	private static byte[][] KTaskTypeParCnt;

	private short iActCheckPointPosX;
	private short iActCheckPointPosY;
	private short[][] iBonusData;
	private int iCurHRopeId;
	private byte iCurSwitch;
	private int iCurVRopeId;
	private short[][] iDoorData;
	private Enemy[] iEnemy;
	private short[][] iFallPlatData;
	private short[][] iHMPData;
	public int iLevelId;
	private int iLvlResTime; // 1/25th of sec.
	private short[] iLvlTaskData;
	private byte iLvlTaskId;
	private byte iLvlTaskState;
	private int iPauseTmr;
	private int iPlBnsMaskTmr;
	private int iPlBnsSpeedTmr;
	private byte iPlCtrlSeqCnt;
	private byte iPlCtrlSeqId;
	private byte iPlCtrlSeqPos;
	private byte iPlCurJumpLen;
	private int iPlEnergy;
	private int iPlFlags;
	private int iPlLifeCnt;
	private int iPlScore;
	private int iPlScoreMultiVal;
	private int iPlTimer;
	private short[][] iSlidePlatData;
	private int iSlidePlatLoopPos;
	private Sprite iSpPlayer;
	private short[][] iSwImgData;
	private short[][] iSwitchData;
	private short[][] iVMPData;
	private int iVWOffsetY;
	private int iVWReqPosX;
	private int iVWReqPosY;

	// General level result consts
	private int KMsgWinHBorder;
	private int KLvlResWinTBorder;
	private int KLvlResLblHBorder;
	private int KLvlResLblH;
	private int KLvlResImgPosX;
	private int KLvlResImgPosY;
	private int KLvlResLblTimePosY;
	private int KLvlResLblTimeW;
	private int KLvlResLblLevelPosY;
	private int KLvlResLinePosY;
	private int KLvlResLineVSpacing;
	private int KLvlResLineCol1W;
	private int KLvlResLineCol2W;

	private Image[] iIcoImg;
	private byte[] iPlayerData;
	private short[][] iLvlResScore;
	private int[] iLvlResScorePos;
	private short[] iLvlResScreenData;
	private short[] iCurVMPData;
	private short[] iCurHMPData;
	private short[] iBigBonusData;
	private Image[] iBonusImg;
	private short[] iBonusRestData;
	private short[] iActSwitchData;
    
    private void PaintLvlResDlgWin(Graphics aG)
    {
    	int i;
    	// This offset centres a text line vertically inside a label. Labels shorter than the font
    	// give a negative offset.
    	int txtYOffset = (KLvlResLblH - iFont[0].iHeight) / 2;
        byte[] txtBuf = new byte[10];
        
        // Draw window.
        BitBlt(iDlgWinImg, aG, KMsgWinHBorder + KLvlResImgPosX, KLvlResWinTBorder + KLvlResImgPosY);
        StringBuffer txtBuf1 = new StringBuffer(iString[0]);
        txtBuf1.append(iLevelId+1);
        String txt1 = txtBuf1.toString();
		iFont[0].DrawText(aG, KMsgWinHBorder+ (iDlgWinWidth-iFont[0].GetTextWidth(txt1))/2, KLvlResWinTBorder+ KLvlResLblLevelPosY,txt1 );
		
		// Draw level time label.
        aG.setClip(0, 0, KScreenWidth, KScreenHeight);	
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, KLvlResWinTBorder + KLvlResLblTimePosY, KLvlResLblTimeW, KLvlResLblH);        
        // The second label starts one pixel above the bottom of the first, so the two share a row.
        // The divider line below is drawn on that shared row.
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1, KLvlResLblTimeW, KLvlResLblH);
        aG.setColor(0x00c8c593);
        aG.drawLine(KMsgWinHBorder + KLvlResLblHBorder + 1, KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLblTimeW - 2,
                    KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1);
        Image img;
        img = iIcoImg[0];
        BitBlt(img, aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLblTimeW - (img.getWidth()))/2), KLvlResWinTBorder + KLvlResLblTimePosY + ((KLvlResLblH - (img.getHeight()))/2));
        
        txtBuf[2] = 0;
        txtBuf[3] = 11;
        
        // Turns 1/25-second ticks into whole seconds; this changes the field itself, not a local
        // copy.
        iLvlResTime /= 25;
        
        // Seconds are written at offset 0 and minutes at offset 3. For example, 61 seconds is
        // drawn as 1 minute and 1 second.
        BmpFont.ConvertNum2FastNumFontArray(iLvlResTime % 60, txtBuf, 0); // seconds
        BmpFont.ConvertNum2FastNumFontArray(iLvlResTime / 60, txtBuf, 3); // minutes
		iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLblTimeW - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), 
												   KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH + txtYOffset, txtBuf);
				
		// Paint level results lines.
		for (i = 0; i < 4; ++i)
            PaintLvlResLine(aG, i); 
    }
    
    private void PaintLvlResLabelBck(Graphics aG, int aX, int aY, int aW, int aH)
	{
		aG.setColor(0xdfdcae);		
		// The fill is inset by one pixel at each side, and the side lines are one pixel shorter at
		// each end. The four corner pixels stay unpainted, which rounds the corners. The width
		// must be at least 2.
		aG.fillRect(aX + 1, aY, aW - 2, aH);
		aG.drawLine(aX, aY + 1, aX, aY + aH - 2);
		aG.drawLine(aX + aW - 1, aY + 1, aX + aW - 1, aY + aH - 2);
	}
    
    private void PaintLvlResLine(Graphics aG, int aLineId)
	{
        iClippingRc[3] = KScreenHeight;
		int k, lineY = KLvlResWinTBorder + KLvlResLinePosY + ((KLvlResLblH + KLvlResLineVSpacing)*aLineId);
		int lineW = iDlgWinWidth - 2*KLvlResLblHBorder;
		int txtYOffset = (KLvlResLblH - iFont[0].iHeight)/2;
		byte[] txtBuf;
        Image img;
        txtBuf = new byte[10];
         		
        // Paint line base.
        aG.setClip(0, 0, KScreenWidth, KScreenHeight);
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, lineY, lineW, KLvlResLblH);
                
        // Paint column divider; the score line (3) has no first divider.
        aG.setColor(0x00c8c593);
        if (aLineId != 3)
        {
            k = KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W;
            aG.drawLine(k, lineY + 1, k, lineY + KLvlResLblH - 2);
        }
        k = KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + KLvlResLineCol2W;
        aG.drawLine(k, lineY + 1, k, lineY + KLvlResLblH - 2);
        
        // Paint column content.        
        if (aLineId != 3)
        {
            if (aLineId == 0)
                img = iBonusImg[1];
                
            else if (aLineId == 1)
                img = iIcoImg[1];
                
            else
                img = iIcoImg[2]; 
            BitBlt(img, aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLineCol1W - (img.getWidth()))/2), (KLvlResLblH - (img.getHeight()))/2 + lineY);            
            // The line shows the entry count, a separator glyph, then a second number. txtBuf[0]
            // holds the digit count, so the second number starts right after the separator.
            BmpFont.ConvertNum2FastNumFontArray(iLvlResScore[aLineId].length, txtBuf, 0);
            // txtBuf[0] holds the digit count; append the separator glyph after it.
            txtBuf[txtBuf[0] + 1] = 12;
            
            // A negative value is shown as 0. Any other value is shown one higher, so 4 appears as
            // 5.
            k = iLvlResScreenData[1];
            if (k < 0)
                k = 0;
            else
                ++k;
            BmpFont.ConvertNum2FastNumFontArray(k, txtBuf, txtBuf[0] + 1);
            iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + ((KLvlResLineCol2W - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), lineY + txtYOffset, txtBuf);            
        }
        else
        {            
			iFont[0].DrawText(aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLineCol1W - (iFont[0].GetTextWidth(iString[1])))/2), lineY + txtYOffset, iString[1]);
        }
        BmpFont.ConvertNum2FastNumFontArray(iLvlResScreenData[aLineId != 3 ? 2 : 3], txtBuf, 0);
        iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + KLvlResLineCol2W +
                                                   ((lineW - KLvlResLineCol1W - KLvlResLineCol2W - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), lineY + txtYOffset, txtBuf);
	}
    
    public void SaveGame()
    {
        int i, j, k;
        byte bx;
        
        // Clear save data.
        iSaveData = null;
        System.gc();
        iSaveData = new byte[14][];
        
        // Save data block #0.
        iSaveData[0] = new byte[21];
        // Block 0 is 21 bytes: the level (1 byte), iState (4 bytes at 1), then eight shorts at 5
        // to 19. Each value keeps only its low 16 bits.
        iSaveData[0][0] = (byte)iLevelId;
        SetIntVal2ByteArray(iState, iSaveData[0], 1);
        SetShortVal2ByteArray((short)iPauseTmr, iSaveData[0], 5);
        SetShortVal2ByteArray((short)LayerManager.iVWX, iSaveData[0], 7);
        SetShortVal2ByteArray((short)LayerManager.iVWY, iSaveData[0], 9);
        SetShortVal2ByteArray((short)iVWReqPosX, iSaveData[0], 11);
        SetShortVal2ByteArray((short)iVWReqPosY, iSaveData[0], 13);
        SetShortVal2ByteArray((short)iVWOffsetY, iSaveData[0], 15);
        SetShortVal2ByteArray(iActCheckPointPosX, iSaveData[0], 17);
        SetShortVal2ByteArray(iActCheckPointPosY, iSaveData[0], 19);
        
        // Save data block #1.
        iSaveData[1] = new byte[37];
        iSaveData[1][0] = iPlayerData[0];
        iSaveData[1][1] = iPlayerData[1];
        iSaveData[1][2] = iPlayerData[7];
        iSaveData[1][3] = iPlayerData[8];
        iSaveData[1][4] = iPlayerData[9];        
        iSaveData[1][5] = iPlayerData[10];
        iSaveData[1][6] = iPlayerData[13];
        iSaveData[1][7] = iPlayerData[14];
        iSaveData[1][8] = iPlayerData[15];        
        SetIntVal2ByteArray(iPlFlags, iSaveData[1], 9);
        SetShortVal2ByteArray((short)iSpPlayer.getRefPixelX(), iSaveData[1], 13);
        SetShortVal2ByteArray((short)iSpPlayer.getRefPixelY(), iSaveData[1], 15);
        iSaveData[1][17] = iPlCtrlSeqId;
        iSaveData[1][18] = iPlCtrlSeqPos;
        iSaveData[1][19] = iPlCtrlSeqCnt;
        iSaveData[1][20] = iPlCurJumpLen;
        SetIntVal2ByteArray(iPlScore, iSaveData[1], 21);
        
        // Energy, life count and multiplier keep only their low 8 bits. The timers at 28 to 33
        // keep 16 bits.
        iSaveData[1][25] = (byte)iPlEnergy;
        iSaveData[1][26] = (byte)iPlLifeCnt;
        iSaveData[1][27] = (byte)iPlScoreMultiVal;
        SetShortVal2ByteArray((short)iPlTimer, iSaveData[1], 28);
        SetShortVal2ByteArray((short)iPlBnsMaskTmr, iSaveData[1], 30);
        SetShortVal2ByteArray((short)iPlBnsSpeedTmr, iSaveData[1], 32);
        iSaveData[1][34] = (byte)(iSpPlayer.isVisible() ? 1 : 0);
        iSaveData[1][35] = (byte)iCurVRopeId;
        iSaveData[1][36] = (byte)iCurHRopeId;
        
        // Save data block #2.       
        iSaveData[2] = new byte[7 + 2*(iLvlResScorePos[0] + iLvlResScorePos[1] + iLvlResScorePos[2])];
        iSaveData[2][0] = (byte)iLvlResScorePos[0];
        iSaveData[2][1] = (byte)iLvlResScorePos[1];
        iSaveData[2][2] = (byte)iLvlResScorePos[2];
        SetIntVal2ByteArray(iLvlResTime, iSaveData[2], 3);
        k = 7;
        for (i = 0; i < 3; ++i)
        {
            for (j = 0; j < iLvlResScorePos[i]; ++j)
            {
                SetShortVal2ByteArray(iLvlResScore[i][j], iSaveData[2], k);
                k += 2;
            }
        }
        
        // Save data block #3.
        iSaveData[3] = new byte[1 + KTaskTypeParCnt[iLvlTaskId][2]];
        iSaveData[3][0] = iLvlTaskState;
        if (iLvlTaskId == 1)
            iSaveData[3][1] = (byte)iLvlTaskData[2];
        
        else if (iLvlTaskId == 2)
            iSaveData[3][1] = (byte)iLvlTaskData[4];
        
        else if (iLvlTaskId == 3)
        {
            iSaveData[3][1] = (byte)iLvlTaskData[5];
            SetShortVal2ByteArray(iLvlTaskData[6], iSaveData[3], 2);
        }
        
        // Save data block #4.
        iSaveData[4] = new byte[4 + (iBonusData.length + 7)/8];
        for (i = 0; i < 2; ++i)
            SetShortVal2ByteArray(iBonusRestData[i], iSaveData[4], 0 + (i << 1));
              
        for (i = 4, k = 0; i < iSaveData[4].length; ++i)
        {
            bx = 0;
            for (j = 0; j < 8 && k < iBonusData.length; ++j, ++k)
            {
                if (iBonusData[k][2] >= 0)
                    bx |= (1 << j);
            }
            iSaveData[4][i] = bx;
        }       

        // Save data block #5.
        iSaveData[5] = new byte[5];
        // Only bytes 3 and 4 are written; bytes 0 to 2 stay zero.
        SetShortVal2ByteArray(iBigBonusData[2], iSaveData[5], 3);
        
        // Save data blocks #6 and #7.
        // Save iHMPData
        if (iHMPData != null)
        {
            // The layout is the current platform id, then 6 bytes per platform: two single bytes
            // and two shorts.
            iSaveData[6] = new byte[1 + iHMPData.length*(6)];
            iSaveData[6][0] = (byte)iCurHMPData[0];
            
            for (i = 0, j = 1; i < iHMPData.length; ++i)
            {
                iSaveData[6][j + 0] = (byte)iHMPData[i][3];
                iSaveData[6][j + 1] = (byte)iHMPData[i][4];
                SetShortVal2ByteArray(iHMPData[i][5], iSaveData[6], j + 2);
                SetShortVal2ByteArray(iHMPData[i][6], iSaveData[6], j + 4); 
                j += 6;
            }
        }
        
        // Save iVMPData
        if (iVMPData != null)
        {
            iSaveData[7] = new byte[1 + iVMPData.length*(6)];
            iSaveData[7][0] = (byte)iCurVMPData[0];
            for (i = 0, j = 1; i < iVMPData.length; ++i)
            {
                iSaveData[7][j + 0] = (byte)iVMPData[i][3];
                iSaveData[7][j + 1] = (byte)iVMPData[i][4];
                SetShortVal2ByteArray(iVMPData[i][5], iSaveData[7], j + 2);
                SetShortVal2ByteArray(iVMPData[i][6], iSaveData[7], j + 4); 
                j += 6;
            }
        }
        
        // Save data block #8.
        if (iFallPlatData != null)
        {
            iSaveData[8] = new byte[(iFallPlatData.length + 7)/8];            
            for (i = 0, k = 0; i < iSaveData[8].length; ++i)
            {
                bx = 0;
                for (j = 0; j < 8 && k < iFallPlatData.length; ++j, ++k)
                {
                    // A bit is set only for platforms whose column 2 equals 999.
                    if (iFallPlatData[k][2] == 999)
                        bx |= (1 << j);
                }
                iSaveData[8][i] = bx;
            }
        }
        
        // Save data block #9.
        if (iSlidePlatData != null)
        {
            // The first pass counts entries with a 0x06 bit set, because those take 3 bytes
            // instead of 1. The counting order does not matter.
            for (i = iSlidePlatData.length, k = 0; i-- != 0;)
            {
                if ((iSlidePlatData[i][2] & 0x06) != 0)
                    ++k;
            }
            // The size is 2 bytes for the loop position plus the entry bytes. For example, 5
            // platforms with 2 extended give 2 + 3 + 6 = 11 bytes.
            iSaveData[9] = new byte[2 + 1*(iSlidePlatData.length - k) + 3*k];
            SetShortVal2ByteArray((short)iSlidePlatLoopPos, iSaveData[9], 0);
            for (i = 0, k = 2; i < iSlidePlatData.length; ++i)
            {
                if ((iSlidePlatData[i][2] & 0x06) == 0)
                {
                    iSaveData[9][k + 0] = (byte)iSlidePlatData[i][2];
                    ++k;
                }
                else
                {
                    // The high bit marks an entry that is followed by a short from column 3.
                    iSaveData[9][k + 0] = (byte)(iSlidePlatData[i][2] | 0x80);
                    SetShortVal2ByteArray(iSlidePlatData[i][3], iSaveData[9], k + 1);
                    k += 3;
                }                
            }
        }
        
        // Save data block #10.
        if (iDoorData != null)
        {
        	for (i = iDoorData.length, k = 0; i-- != 0;)
            {
                if ((iDoorData[i][3] & 0x06) != 0)
                    ++k;
            }
            // A door with a 0x06 bit takes 2 bytes: the flagged state, then column 2. Every other
            // door takes 1 byte.
            iSaveData[10] = new byte[2*k + 1*(iDoorData.length - k)];
            for (i = 0, k = 0; i < iDoorData.length; ++i)
            {
                j = iDoorData[i][3];
                if ((j & 0x06) != 0)
                {
                    iSaveData[10][k + 0] = (byte)(j | 0x80);
                    iSaveData[10][k + 1] = (byte)iDoorData[i][2];
                    k += 2;
                }
                else
                {
                    iSaveData[10][k] = (byte)j;
                    ++k;
                }
            }
        }
        
        // Save data block #11.
        if (iSwitchData != null)
        {
            // The layout is the current switch, a short, a byte, then one byte per switch.
            iSaveData[11] = new byte[4 + 1*iSwitchData.length];
            iSaveData[11][0] = iCurSwitch;            
            SetShortVal2ByteArray(iActSwitchData[0], iSaveData[11], 1);
            iSaveData[11][3] = (byte)iActSwitchData[1];
            for (i = 0, k = 4; i < iSwitchData.length; ++i, ++k)
                iSaveData[11][k] = (byte)iSwitchData[i][2];           
        }
        
        // Save data block #12.
        if (iSwImgData != null)
        {
            iSaveData[12] = new byte[(iSwImgData.length + 7)/8];            
            for (i = 0, k = 0; i < iSaveData[12].length; ++i)
            {
                bx = 0;
                for (j = 0; j < 8 && k < iSwImgData.length; ++j, ++k)
                {
                    // A bit is set for each entry whose column 3 is non-zero.
                    if (iSwImgData[k][3] != 0)
                        bx |= (1 << j);
                }
                iSaveData[12][i] = bx;
            }
        }
        
        // Save data block #13.
        if (iEnemy != null)
        {
            // Sizes are summed first so the buffer can be allocated once. Each Save call gets the
            // running offset and returns the next one, so GetSaveDataSize must match what Save
            // writes.
            for (i = iEnemy.length, k = 0; i-- != 0; )
                k += iEnemy[i].GetSaveDataSize();            
            
            iSaveData[13] = new byte[k];
            for (i = 0, j = 0; i < iEnemy.length; ++i)
                j = iEnemy[i].Save(iSaveData[13], j);
        }
    }

}
