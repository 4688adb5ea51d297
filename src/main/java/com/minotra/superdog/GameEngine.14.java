package com.minotra.superdog;
import android.util.Log;

import com.minotra.superdogfree.ESGAPI.BmpFont;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen logic for the level select menu, status bar, player effects, bonus restoring and the
 * dialog windows shown during play.
 */
public class GameEngine extends MyEngine
{	
    /*Data - Status Bar*/
    private static final byte[][] KStBarPhotoPartRc;
    private static final byte[][] KFrSetPlM0Dsc;
    private static final byte[][] KPlFxFrSetData;
    private static final byte[]     KBnsRestId2Type;
    //data - levels - flying objects
    private static final byte[][] KDecSpWorldData;

    private short[][] iBonusData;
    private short[] iBonusSearchKey;
    private short[]                 iDatMap;
    public int iLevelId;    
    private int                     iLevelW;

    /*Data - Level Select menu*/
    private Image[]                 iLvlSelImg;
    private int                     iLvlSelMaxFlyDecoHeight;
    private int                     iLvlSelMaxFlyDecoWidth;

    private int         iPlBnsMaskTmr;
    private int         iPlBnsSpeedTmr;
    private int         iPlEnergy;
    private int                     iPlFxCnt;
    private int                     iPlFxTransformTmr; 
    private int iPlLifeCnt;
    private int         iPlScore;
    private Image                   iPlShadowImg;
    /**
     * Status bar redraw bits: 0x80 full repaint, 0x20 score, 4 photos, 0x40 whole energy bar, 2
     * energy tail, 1 lives, 8 mask icon, 0x10 speed icon.
     */
    private int iStBarRedrawFlg;

    private int KLvlSelArrowYOffset = 2;
    private int KLvlSelArrowMaxYOffset = 3;
    private int KLvlSelPointXOffset = 2;
    private int KLvlSelPointYOffset = 16;
    private int KLvlSelPointsPerLine = 5;
    private int KLvlSelPointXPos = 40;
    private int KLvlSelPointYPos = 44;
    private int KLvlSelLockYPos = 66;
    private int KLvlSelSnoopyYPos = 164;
    private short[] KLvlSelWorldXPos;
    private int[] KLvlSelWorldWidth;

    private int KMsgWinHBorder; 
    private int KMsgWinTBorder;
    private int KMsgWinBBorder;
    private int KLvlResWinTBorder;
    private int KLvlResWinBBorder;
    
    private byte[][] iLvlDlgWinData;
    private Image[]             iStBarImg;

    public int KStBarHeight;
    private int KStBarPosXLine1;
    private int KStBarPosXLine2;
    private int KStBarPosXLine3;
    private int KStBarPosXIcoSnoopy;
    private int KStBarPosYIcoSnoopy;
    private int KStBarPosXIcoMask;
    private int KStBarPosYIcoMask;
    private int KStBarPosXIcoSpeed;
    private int KStBarPosYIcoSpeed;
    private int KStBarPosXLife;
    private int KStBarPosYLife;
    private int KStBarPosWLife;
    private int KStBarPosHLife;
    private int KStBarPosXEnergy;
    private int KStBarPosYEnergy;
    private int KStBarPosWEnergy;
    private int KStBarPosHEnergy;
    private int KStBarPosXPhoto;
    private int KStBarPosYPhoto;
    private int KStBarPosXScore;
    private int KStBarPosYScore;
    private int KStBarPosWScore;
    private int KStBarPosHScore;
    private int KStBarEnergyItemWidth;
    private byte[]       iStBarPhotoBlink;    //flags describing whether the corresponding parts of photo blinking

    private short[][]               iPlFxData;
    private byte[]                  iPlFxActList;
    private short[]                 iLvlResScreenData;
    private short[]                 iBigBonusData;
    private short[]                 iBonusRestData; //for the restoring of the bonuses
    private short[][]               iFlyDecSpData;

    /**
     * Blink counter for the second level select text: shown for values 0 to 14, hidden for 15 to
     * 29, then it wraps to 0, giving a 30 frame cycle.
     */
    int iBlick;
    
    private void PaintLvlSelect(final Graphics aG) {

        //draw background
        BitBlt(iLvlSelImg[0], aG, 0, 0);

        int _level_number = 0;

        // The point sheet holds 3 frames side by side: 0 normal, 1 selected, 2 for levels above
        // iSettings[0]; frame 2 wins over selection.
        int _selected_point_width = iLvlSelImg[4].getWidth()/3;
        int _selected_point_height = iLvlSelImg[4].getHeight();
        int _unselected_point_width = iLvlSelImg[3].getWidth()/2;

        //images of the flying objects are at the end of the array
        int _image_index = iLvlSelImg.length;

        // Only Y and height are reset here; X and right edge are set per world before its flying
        // objects are drawn.
        iClippingRc[1] = 0;//restore Y and H
        iClippingRc[3] = KScreenHeightGame;
        int _x;
        int _y;

        for(byte worldNr=0; worldNr<3; worldNr++) {
            _x = KLvlSelWorldXPos[worldNr] + KLvlSelPointXPos;
            _y = KLvlSelPointYPos;

            for(byte worldLvlNr=0; worldLvlNr<5; worldLvlNr++) {

                int selected_point_index = (_level_number>iSettings[0] ? 2 : (_level_number==iMnuItemId ? 1 : 0));
                BitBlt(iLvlSelImg[4], aG,
                    _selected_point_width * selected_point_index,
                    0, _selected_point_width, _selected_point_height,
                    _x, _y);

                if(_level_number==iMnuItemId) {
                    // Bobs the arrow back and forth: with a max of 3, iCounter % 6 gives
                    // 0,1,2,3,4,5, which maps to offsets 0,1,2,3,2,1.
                    int lOffsetY = iCounter % (KLvlSelArrowMaxYOffset<<1);
                    if (lOffsetY >= KLvlSelArrowMaxYOffset)
                        lOffsetY = KLvlSelArrowMaxYOffset - (lOffsetY - KLvlSelArrowMaxYOffset);

                    Image _image = iLvlSelImg[2];
                    BitBlt(_image, aG, _x - ((_image.getWidth()- _selected_point_width)/2), _y - KLvlSelArrowYOffset - _image.getHeight() - lOffsetY);

                    // Recomputed every frame; widths not listed keep the field's current value.
                    if(KScreenWidth == 480)
                    	KLvlSelSnoopyYPos = 180; 
                    else if(KScreenWidth == 550)
                        KLvlSelSnoopyYPos = 180;
                    else if (KScreenWidth == 320)
                    	KLvlSelSnoopyYPos = 118;
                    	
                    //show gamer image
                    BitBlt(iPlShadowImg,aG,_x-((31-_selected_point_width)/2),KLvlSelSnoopyYPos+27+16+1-4);

                    int _snoopy_width = KFrSetPlM0Dsc[1][0];
                    Image _snoopy_img = iLvlSelImg[1];
                    int _snoopy_fr_cnt = _snoopy_img.getWidth() / _snoopy_width;
                    // Each animation frame is held for 3 ticks; with 4 frames, iCounter % 12 / 3
                    // steps 0,1,2,3.
                    int _snoopy_index = iCounter % (_snoopy_fr_cnt * 3) / 3;
                    BitBlt(_snoopy_img, aG, _snoopy_width * _snoopy_index,
                            0,
                            _snoopy_width, _snoopy_img.getHeight(),
                            _x - ((_snoopy_width-_selected_point_width)/2),
                            KLvlSelSnoopyYPos);
                }
                _x += KLvlSelPointXOffset + _selected_point_width;
                // With 5 points per line and 5 levels per world, this only fires after the last
                // point; _y is reset for the next world anyway.
                if(((worldLvlNr + 1) % KLvlSelPointsPerLine) == 0) {
                    _y += KLvlSelPointYOffset + _selected_point_height;
                }
                // Runs across all worlds (0 to 14), so after a world's loop it is the first level
                // number of the next world.
                _level_number++;
            }

            iClippingRc[0] = KLvlSelWorldXPos[worldNr];
            // Index 2 is stored as a right edge (left plus width), not as a width.
            iClippingRc[2] = iClippingRc[0] + KLvlSelWorldWidth[worldNr];

            int lDecObjNr = KDecSpWorldData[worldNr][2]; //how many objects to paint

            if(lDecObjNr != 0) {
                _image_index -= lDecObjNr;
                short[] _object;

                //show flying objects
                for(int decId = 8; decId-- != 0;) {

                    _object = iFlyDecSpData[worldNr * 8 + decId];

                    //repaint X
                    if((_x = _object[0] + _object[1]) <= -iLvlSelMaxFlyDecoWidth)
                        _x = KLvlSelWorldWidth[worldNr] + (iLvlSelMaxFlyDecoWidth + _x);
                    else if(_x >= KLvlSelWorldWidth[worldNr])
                        _x = -iLvlSelMaxFlyDecoWidth;
                    _object[0] = (short)_x;

                    //repaint Y
                    if((_y = (_object[2] + _object[3])) >= KScreenHeightGame) {
                        _y = -iLvlSelMaxFlyDecoHeight;
                        SetFlyingDeco(_object, _y, worldNr);
                    }
                    else
                        _object[2] = (short)_y;

                    // _x is reused here; this is safe only because the point loop for this world
                    // has finished.
                    BitBltWithClipping(iLvlSelImg[_image_index + _object[4]], aG, KLvlSelWorldXPos[worldNr]+_x, _y);
                }
            }


            Image _image = iLvlSelImg[3];

            // The lock frame depends on the first level of the next world: world 0 uses frame 1
            // while 5 > iSettings[0].
            int _lock_index = (_level_number>iSettings[0] ? 1 : 0);

            BitBlt(_image, aG,
                    _unselected_point_width * _lock_index, 0,
                    _unselected_point_width, _image.getHeight(),
                    KLvlSelWorldXPos[worldNr] + ((KLvlSelWorldWidth[worldNr]- _unselected_point_width)/2),
                    KLvlSelLockYPos);
        }

        iDlgWinFlags|=1 << 0;
        PaintMenu(aG);
        // iMnuItemId is 0-based; players see level numbers starting at 1.
        String mMessage  = iString[0]+" "+(iMnuItemId+1);
        String mMessage1 = iString[9];
        iFont[0].DrawText( aG, iDlgWinPosX + iDlgWinWidth/2 - iFont[0].GetTextWidth(mMessage)/2, iDlgWinPosY + (38 - iFont[0].iHeight)/2, mMessage );
        
        if ((iBlick < 15)){
       	 
	       	iBlick++;
	        // (38 - h) * -2 / 2 equals -(38 - h), so this line is drawn above the title line.
	        iFont[0].DrawText( aG, iDlgWinPosX + iDlgWinWidth/2 - iFont[0].GetTextWidth(mMessage1)/2, iDlgWinPosY + (38 - iFont[0].iHeight)*-2/2, mMessage1 );
	        
        }else if ((iBlick >= 15)&&( iBlick < 30)) {
       	
	        	iBlick++;
	            if (iBlick == 30) {
	           	
	           	iBlick = 0;
            }
       }                   
    }
    //*********************************************************************************************************************************************
    //*********  'Star Bar' Methods  **************************************************************************************************************
    //*********************************************************************************************************************************************
    private void PaintStBar(final Graphics aG) {
        iClippingRc[1] = 0;
        iClippingRc[3] = KStBarHeight;
        
        //background
        if( (iStBarRedrawFlg & 0x80) !=0 ) {
            aG.setColor(0xD1ECDC);
            aG.fillRect(0, 0, KScreenWidth, KStBarHeight - 1);
            //paint the bold bottom line...
            aG.setColor(0x203848);
            aG.drawLine(0, KStBarHeight, KScreenWidth, KStBarHeight);
            aG.setColor(0x203848);
            aG.drawLine(0, KStBarHeight-1, KScreenWidth, KStBarHeight-1);
            
            //paint segment borders
            aG.setColor(0xB0D8C0);
            
            aG.drawLine(KStBarPosXLine1, 0, KStBarPosXLine1, KStBarHeight-2);
            aG.drawLine(KStBarPosXLine2, 0, KStBarPosXLine2, KStBarHeight-2);
            aG.drawLine(KStBarPosXLine3, 0, KStBarPosXLine3, KStBarHeight-2);
//-----------            
            //paint the energy elements border
            aG.setColor(0x203848);            
            aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy-1,
                        KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy-1);
            aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy+KStBarPosHEnergy,
                        KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy);
            aG.drawLine(KStBarPosXEnergy-1, KStBarPosYEnergy,
                        KStBarPosXEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy-1);
            aG.drawLine(KStBarPosXEnergy+KStBarPosWEnergy, KStBarPosYEnergy,
                        KStBarPosXEnergy+KStBarPosWEnergy, KStBarPosYEnergy+KStBarPosHEnergy-1);
//-----------
            BitBlt(iStBarImg[0], aG, KStBarPosXIcoSnoopy, KStBarPosYIcoSnoopy);
            //redraw all the rest
            iStBarRedrawFlg |= 0x7f;
        }
        //score
        if ((iStBarRedrawFlg & 0x20)!=0) {
            aG.setClip(0, 0, KScreenWidth, KScreenHeight);
            
            aG.setColor(0xD1ECDC); //background
            aG.fillRect( KStBarPosXScore, KStBarPosYScore, KStBarPosWScore, KStBarPosHScore);
            //painting score
            byte[] _int_array = new byte[7];
            // Index 0 is assigned after the conversion, so 6 is the value drawn there.
            BmpFont.ConvertNum2FastNumFontArray(iPlScore, _int_array, 0);
            _int_array[0] = 6;
            iFont[1].DrawArrayWithFastNumFont(aG, KStBarPosXScore + (KStBarPosWScore - iFont[1].GetFastNumFontArrayWidth(_int_array))/2, KStBarPosYScore, _int_array);          

            iStBarRedrawFlg &= ~0x20;
            // Each section clears its own bit and returns once nothing is left to paint.
            if (iStBarRedrawFlg == 0)
                return;
        }
 //-----------
        //collected photos
        if ( (iStBarRedrawFlg & 4) !=0 ) {
        	//paint the background of the photo array
            BitBlt(iStBarImg[3], aG, KStBarPosXPhoto, KStBarPosYPhoto);
            
            //paint collected photos
            int _all_found = iBigBonusData[2];

            if (_all_found != 0) {
                final Image _image = iStBarImg[6];
                //image splited into 4 parts
                for (int i=4; i-- != 0;) {                	
                    // Bits 0 to 3 of iBigBonusData[2] mark found photo parts; a part whose blink
                    // byte has bit 1 set is skipped this frame.
                    if ( ((1 << i) & _all_found) != 0) {
                        if ((iStBarPhotoBlink[i] >>1 & 1) == 0) {
                            byte[] _rect = KStBarPhotoPartRc[i];
                            BitBlt(_image, aG, _rect[0], _rect[1],
                                _rect[2], _rect[3], KStBarPosXPhoto + _rect[0], KStBarPosYPhoto + _rect[1]);
                        }
                    }
                }
            }
            iStBarRedrawFlg&=~4;
            if (iStBarRedrawFlg == 0)
                return;
        }
//-----------
        //energy
        if((iStBarRedrawFlg & 0x42) !=0) {
        	//paint the elements according to the current energy
            aG.setClip(0, 0, KScreenWidth, KScreenHeightGame);

            //Redraw if required or in case the energy is full
            int _plEnergy = iPlEnergy;
            // Energy ranges 0 to 5. The full bar is drawn at 5 or when bit 0x40 forces it;
            // otherwise only the emptied tail is repainted.
            if ( (_plEnergy == 5) || ( (iStBarRedrawFlg & 0x40) !=0) ) {
                aG.setColor(0xFA5C48);
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy, KStBarPosWEnergy, 4);
    
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy+5, KStBarPosWEnergy, 6);
    
                aG.setColor(0xFF8879);
                aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy+4,
                            KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+4);
                aG.setColor(0xE03721);
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy+11, KStBarPosWEnergy, 4);
            }
            if( (_plEnergy != 5) ) {
                // Width 50, item 10, energy 3: x = X + 50 - 20 = X + 30, w = 20. Energy 0 clears
                // the whole bar whatever the item width.
                int _x = KStBarPosXEnergy + ((_plEnergy == 0) ? 0 : (KStBarPosWEnergy - (5-_plEnergy) * KStBarEnergyItemWidth));
                int _w = KStBarPosXEnergy + KStBarPosWEnergy - _x;

                aG.setColor(0xB0D8C0);
                aG.fillRect(_x, KStBarPosYEnergy, _w, 2);

                //borders
                aG.drawLine(KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+2,
                            KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy-1);
                //background
                aG.setColor(0xD1ECDC);
                aG.fillRect(_x, KStBarPosYEnergy+2,
                    _w-1, KStBarPosHEnergy-2);
            }
            
            iStBarRedrawFlg &= ~0x42;
            if (iStBarRedrawFlg == 0)
                return;            
        }
//-----------
        //lives
        if ( (iStBarRedrawFlg & 1) !=0) {
            aG.setClip(0, 0, KScreenWidth, KScreenHeightGame);
            aG.setColor(0xD1ECDC);
            aG.fillRect(KStBarPosXLife, KStBarPosYLife, KStBarPosWLife, KStBarPosHLife);         
            byte[] _int_array = new byte[3];
            
            //Showing Life 
            _int_array[1] = 10;
            BmpFont.ConvertNum2FastNumFontArray(iPlLifeCnt, _int_array, 1);         
            iFont[1].DrawArrayWithFastNumFont(aG, KStBarPosXLife, KStBarPosYLife, _int_array);
            
            iStBarRedrawFlg &= ~1;
            if (iStBarRedrawFlg == 0)
                return;                      
        }
//-----------
        //mask bonus icon
        if( (iStBarRedrawFlg & 8) !=0) {
        	Image[] _image = iStBarImg;
            // At 75 or above the active icon stays; below it, odd values show frame 4, so the icon
            // blinks; a timer of 0 shows frame 4.
            int _img_nr = iPlBnsMaskTmr != 0 ? (iPlBnsMaskTmr >= 75 ? 1 : ((iPlBnsMaskTmr % 2) == 0 ? 1 : 4)) : 4;
            BitBlt(_image[_img_nr], aG, KStBarPosXIcoMask,
                KStBarPosYIcoMask);
        }

        //speed bonus icon
        if( (iStBarRedrawFlg & 0x10) !=0) {
        	Image[] _image = iStBarImg;
            int _img_nr =   iPlBnsSpeedTmr != 0 ? (iPlBnsSpeedTmr >= 75 ? 2 : ((iPlBnsSpeedTmr % 2) == 0 ? 2 : 5)) : 5;
            BitBlt( _image[_img_nr], aG, KStBarPosXIcoSpeed,
                    KStBarPosYIcoSpeed);
        }

        // The mask and speed sections never clear their own bits; this clears them.
        iStBarRedrawFlg = 0;
    }

    
    //*********************************************************************************************************************************************
    //*********   **************************************************************************************************************************
    //*********************************************************************************************************************************************
    private void RestoreBonus(int aId) {
        int _pos  = iBonusRestData[aId];
        iDatMap[_pos] |= 0x200;
        // The key packs column << 7 plus row: width 100, position 305 gives column 5, row 3, key
        // 643. Rows must stay below 128 for keys to be unique.
        int _bonus_pos = BinarySearchA(iBonusSearchKey, (short)(((_pos % iLevelW)<<7) + _pos/iLevelW));
        iBonusData[_bonus_pos][2] = (short)KBnsRestId2Type[aId];
    } 
    
    
    //*********************************************************************************************************************************************
    //***************               PLAYER Stuff                       ****************************************************************************
    //*********************************************************************************************************************************************
    private void ShowPlFx(int aFrSetId, int aX, int aY) {
        // At most 8 effects can be active; further requests are dropped.
        if (iPlFxCnt == 8)
            return;

        int _half_w = KPlFxFrSetData[aFrSetId][1] >> 1;
        int _half_h = KPlFxFrSetData[aFrSetId][2] >> 1;

        if (aFrSetId == 3) {
            //the transformation effect is shown only once at a time
            if ((iState & 0x8000) != 0)
                return;
            iState |= 0x8000;
            iPlFxTransformTmr = 8;
            // Together with the later half size subtraction, this puts the effect's top left at aX
            // - 18, aY - 26 whatever its size.
            aX -= 18 - _half_w;
            aY -= 26 - _half_h;
        }

        //look for a free slot (frame set id < 0)
        int _slot = 8;
        // Free slots have a negative frame set id. This relies on iPlFxCnt matching the used
        // slots, or _slot reaches -1.
        while (--_slot >= 0 && iPlFxData[_slot][0] >= 0) {
        }

        short[] _data = iPlFxData[_slot];
        _data[0] = (short)aFrSetId;
        _data[1] = (short)(aX - _half_w);
        _data[2] = (short)(aY - _half_h);
        _data[3] = 0;
        _data[4] = KPlFxFrSetData[aFrSetId][0];
        iPlFxActList[iPlFxCnt++] = (byte)_slot;
    }

    //*********************************************************************************************************************************************
    //***************               Dialog Windows                       **************************************************************************
    //*********************************************************************************************************************************************
    private void ShowDlgWin(int aDlgWinId) throws IOException {
        int _txt_id = iLvlDlgWinData[aDlgWinId][0];
        // A text id of -1 shows no window; only the soft commands are set.
        if (_txt_id != -1) {
            String _text = iString[_txt_id + 10];
            InitDlgWin(-1, -1, KScreenWidth - KMsgWinHBorder * 2, KScreenHeight - (KMsgWinTBorder + KMsgWinBBorder),
                    0xFFFDE5, iLvlDlgWinData[aDlgWinId][1], _text);
            // This must match the 0x80 that ShowDlgWinLvlRes assigns as the whole state.
            iState |= 0x80;
            if (aDlgWinId == 1)
                iSoundMng.Play(4, 1);
        }
        InitSoftCmds(1, -1, 0xFFC66B);
    }

    //*********************************************************************************************************************************************
    //***************               Level Result Screen Stuff                       ***************************************************************
    //*********************************************************************************************************************************************
    private void ShowDlgWinLvlRes() throws IOException {
        Sdog.closeControls();
        //unlock the next level
        if (iLevelId + 1 > iSettings[0])
            iSettings[0] = (byte)(iLevelId + 1);
        SaveLevels.saveLevels((byte)(iLevelId + 1));

        InitDlgWin(KMsgWinHBorder, KLvlResWinTBorder, KScreenWidth - KMsgWinHBorder * 2,
                KScreenHeight - (KLvlResWinTBorder + KLvlResWinBBorder), 0xFFFDE5, 0, null);
        iDlgWinImgId = -1;
        iDlgWinFlags |= 4;
        InitSoftCmds(1, -1, 0xFFC66B);

        iLvlResScreenData[3] = 0;
        iLvlResScreenData[2] = 0;
        iLvlResScreenData[0] = 0;
        iLvlResScreenData[1] = -1;

        iSoundMng.Stop();
        iSoundMng.Play(2, 1);

        int _actual_level = iLevelId + 1;
        Log.e("LEVEL", "" + _actual_level);
        // Assigning rather than OR-ing clears every other state bit, including the 0x8000
        // transform flag.
        iState = 128;
    }
}
