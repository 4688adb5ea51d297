package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;

public class GameEngine extends MyEngine {

    private byte iCurSwitch;

    private short iActCheckPointPosX;

    private short iActCheckPointPosY;
    private short iFallPlatData[][];

    private short iSwitchData[][];
    private short iActSwitchData[];
    private short iBigBonusData[];
    private byte iPlayerData[];

    public int iLevelMode;
    private int iVWReqPosY;
    private int iVWOffsetY;
    private int[] iLvlResScorePos;
    private short[][] iLvlResScore;
    private int iLvlResTime;
    private int iPlFlags;

    private int iPlScore;

    private int iPlEnergy;

    private int iPlLifeCnt;

    private int iPlScoreMultiVal;

    private int iPlTimer;
    private int iPlBnsMaskTmr;

    private int iPlBnsSpeedTmr;

    private Sprite iSpPlayer;

    private int iCurVRopeId;

    private int iCurHRopeId;
    private byte iPlCtrlSeqId;
    private byte iPlCtrlSeqPos;
    private byte iPlCtrlSeqCnt;

    private byte iPlCurJumpLen;
    private short iSlidePlatData[][];
    private int iSlidePlatLoopPos;
    private Enemy iEnemy[];

    private byte iLvlTaskState;

    private byte iLvlTaskId;
    private short iLvlTaskData[];

    private short iBonusData[][];
    private short iBonusRestData[];

    private int iPauseTmr;

    private short[][] iSwImgData;
    private short[] iDatMap;
    private int iLevelW;

    private int iVWReqPosX;
    private short iCurVMPData[];
    private short iCurHMPData[];
    private short iHMPData[][];
    private short iVMPData[][];

    private byte iDoorActList[];

    private int iDoorActListSize;

    private short iDoorData[][];

    /**
     * Restores a saved game from save slots 0 to 13. Each slot is read at fixed offsets, so its
     * layout and field order must match the writer exactly. The level's object arrays must already
     * be allocated, because they are indexed here.
     */
    private void LoadGame() {

        byte saveData[] = iSaveData[0];
        iState = GetIntValFromByteArray(saveData, 1);
        // Bits in mask 0x9e00 are cleared, so they are never restored from the save.
        iState &= ~0x9e00;
        iPauseTmr = GetShortValFromByteArray(saveData, 5);
        iActCheckPointPosX = (short) GetShortValFromByteArray(saveData, 17);
        iActCheckPointPosY = (short) GetShortValFromByteArray(saveData, 19);

        saveData = iSaveData[1];

        iPlayerData[7] = saveData[2];
        iPlayerData[8] = saveData[3];
        iPlayerData[9] = saveData[4];
        iPlayerData[10] = saveData[5];

        iPlayerData[13] = saveData[6];
        iPlayerData[14] = saveData[7];
        iPlayerData[15] = saveData[8];
        // This value is always 3 after a load and is not read from the save.
        iPlayerData[12] = 3;
        iPlCtrlSeqId = (byte) saveData[17];
        iPlCtrlSeqPos = (byte) saveData[18];
        iPlCtrlSeqCnt = (byte) saveData[19];
        iPlCurJumpLen = (byte) saveData[20];
        // Mode 0 restores two state bytes; other modes restore only the first.
        if (iLevelMode == 0) {
            SetPlayerM0State(saveData[0], saveData[1]);
        } else {
            SetPlayerM1State(saveData[0]);
        }

        iSpPlayer.setRefPixelPosition((short) GetShortValFromByteArray(saveData, 13), (short) GetShortValFromByteArray(saveData, 15));
        iSpPlayer.setVisible(saveData[34] == 0 ? false : true);
        iPlFlags = GetIntValFromByteArray(saveData, 9);
        iPlScore = GetIntValFromByteArray(saveData, 21);
        // Single-byte fields are sign-extended, so stored values above 127 come back negative.
        iPlEnergy = saveData[25];
        iPlLifeCnt = saveData[26];
        iPlScoreMultiVal = (int) saveData[27];
        iPlTimer = GetShortValFromByteArray(saveData, 28);
        iPlBnsMaskTmr = GetShortValFromByteArray(saveData, 30);
        iPlBnsSpeedTmr = GetShortValFromByteArray(saveData, 32);

        iCurVRopeId = saveData[35];
        iCurHRopeId = saveData[36];

        saveData = iSaveData[0];

        LayerManager.iVWX = GetShortValFromByteArray(saveData, 7);
        LayerManager.iVWY = GetShortValFromByteArray(saveData, 9);
        iVWReqPosX = GetShortValFromByteArray(saveData, 11);
        iVWReqPosY = GetShortValFromByteArray(saveData, 13);
        iVWOffsetY = GetShortValFromByteArray(saveData, 15);
        // All view-window fields must be set before this call uses them.
        MoveViewWindow();

        saveData = iSaveData[2];

        iLvlResScorePos[0] = saveData[0];
        iLvlResScorePos[1] = saveData[1];
        iLvlResScorePos[2] = saveData[2];
        iLvlResTime = GetIntValFromByteArray(saveData, 3);

        int k, bt, secId;
        k = 7;
        // Each section's count comes from bytes 0 to 2, and its shorts follow in order from offset
        // 7. For example, counts 2,1,0 read shorts at offsets 7 and 9 for section 0, then 11 for
        // section 1.
        for (secId = 0; secId < 3; secId++) {
            for (int i = 0; i < iLvlResScorePos[secId]; i++) {
                iLvlResScore[secId][i] = (short) GetShortValFromByteArray(saveData, k);
                k += 2;
            }
        }

        saveData = iSaveData[3];

        iLvlTaskState = saveData[0];
        if (iLvlTaskId == 1) {
            iLvlTaskData[2] = saveData[1];
        } else if (iLvlTaskId == 2) {
            iLvlTaskData[4] = saveData[1];
        } else if (iLvlTaskId == 3) {
            iLvlTaskData[5] = saveData[1];
            iLvlTaskData[6] = (short) GetShortValFromByteArray(saveData, 2);
        }

        saveData = iSaveData[4];

        for (int i = 0; i < 2; i++) {
            iBonusRestData[i] = (short) GetShortValFromByteArray(saveData, i << 1);
        }
        // one bit per bonus after the two shorts; a cleared bit removes the bonus
        k = 0;
        // Bonus k uses bit k%8 of byte 4+k/8. Bits past the last bonus are ignored. The map cell
        // is x/32 + (y/32)*iLevelW, so (100,70) with width 20 gives cell 43.
        for (int i = 4; i < saveData.length; i++) {
            bt = saveData[i];
            for (int j = 0; j < 8 && k < iBonusData.length; k++, j++) {
                if ((bt & (1 << j)) == 0) {
                    iBonusData[k][2] = -1;
                    iDatMap[iBonusData[k][0] / 32 + (iBonusData[k][1] / 32) * iLevelW] &= ~0x200;
                }
            }
        }

        saveData = iSaveData[5];
        iBigBonusData[2] = (short) GetShortValFromByteArray(saveData, 3);

        // Optional sections are read only when the level has those objects. Each keeps its fixed
        // slot number either way.
        if (iHMPData != null) {
            saveData = iSaveData[6];
            iCurHMPData[0] = (short) saveData[0];

            k = 1;
            // After the leading byte, each platform takes 6 bytes: two single bytes, then two
            // shorts.
            for (int i = 0; i < iHMPData.length; i++) {
                iHMPData[i][3] = saveData[k + 0];
                iHMPData[i][4] = saveData[k + 1];
                iHMPData[i][5] = (short) GetShortValFromByteArray(saveData, k + 2);
                iHMPData[i][6] = (short) GetShortValFromByteArray(saveData, k + 4);
                k += 6;
            }
        }
        if (iVMPData != null) {
            saveData = iSaveData[7];
            iCurVMPData[0] = (short) saveData[0];

            k = 1;
            for (int i = 0; i < iVMPData.length; i++) {
                iVMPData[i][3] = saveData[k + 0];
                iVMPData[i][4] = saveData[k + 1];
                iVMPData[i][5] = (short) GetShortValFromByteArray(saveData, k + 2);
                iVMPData[i][6] = (short) GetShortValFromByteArray(saveData, k + 4);
                k += 6;
            }
        }
        if (iFallPlatData != null) {
            saveData = iSaveData[8];
            // one bit per falling platform; a cleared bit removes the platform
            k = 0;
            for (int i = 0; i < saveData.length; i++) {
                bt = saveData[i];
                for (int j = 0; j < 8 && k < iFallPlatData.length; k++, j++) {
                    if ((bt & (1 << j)) == 0) {
                        iFallPlatData[k][2] = 0;
                        iDatMap[iFallPlatData[k][0] / 32 + (iFallPlatData[k][1] / 32) * iLevelW] &= ~0x4001;
                    }
                }
            }
        }
        if (iSlidePlatData != null) {
            saveData = iSaveData[9];
            iSlidePlatLoopPos = (int) GetShortValFromByteArray(saveData, 0);
            // Entries after the leading short are 1 or 3 bytes long, so they must be read in
            // sequence.
            k = 2;
            for (int i = 0; i < iSlidePlatData.length; i++) {
                // high bit set: a short value follows the state byte
                if ((saveData[k + 0] & 0x80) == 0) {
                    iSlidePlatData[i][2] = saveData[k + 0];
                    k++;
                } else {
                    iSlidePlatData[i][2] = (short) (saveData[k + 0] & ~0x80);
                    iSlidePlatData[i][3] = (short) GetShortValFromByteArray(saveData, k + 1);
                    k += 3;
                }
                // Index 4 is used directly as the map cell index. State bit 0x40 sets or clears
                // bit 1 of that cell.
                int sx = iSlidePlatData[i][4], mapxy = sx;
                if ((iSlidePlatData[i][2] & 0x40) != 0) {
                    iDatMap[mapxy] |= 1;
                } else {
                    iDatMap[mapxy] &= ~1;
                }
            }
        }
        if (iDoorData != null) {
            saveData = iSaveData[10];
            k = 0;
            for (int i = 0; i < iDoorData.length; i++) {
                // A door entry is 1 byte, or 2 bytes if the high bit is set. The size counter is
                // not reset here, so doors are appended after any existing entries.
                bt = saveData[k + 0];
                iDoorData[i][3] = (short) (bt & (~0x80));
                if ((bt & 0x80) == 0) {
                    iDoorData[i][2] = (short) ((bt & 0x01) == 0 ? 58 : 16);
                    k++;
                } else {
                    iDoorData[i][2] = saveData[k + 1];
                    k += 2;
                    iDoorActList[iDoorActListSize++] = (byte) i;
                }
                // The affected cell is one row above the door's own cell.
                int xy = iDoorData[i][0] / 32 + (iDoorData[i][1] / 32 - 1) * iLevelW;
                iDatMap[xy] = (short) ((bt & 0x05) != 0 ? 0 : 2);
            }
        }
        if (iSwitchData != null) {
            saveData = iSaveData[11];
            iCurSwitch = saveData[0];
            iActSwitchData[1] = saveData[3];
            // -1 means no active switch, and the info buffer is updated only otherwise.
            if ((iActSwitchData[0] = (short) GetShortValFromByteArray(saveData, 1)) != -1) {
                UpdateInfoBuf(0);
            }
            k = 4;
            for (int i = 0; i < iSwitchData.length; i++) {
                iSwitchData[i][2] = saveData[k++];
            }
        }
        if (iSwImgData != null) {
            saveData = iSaveData[12];
            // one bit per switch image
            k = 0;
            for (int i = 0; i < saveData.length; i++) {
                bt = saveData[i];
                for (int j = 0; j < 8 && k < iSwImgData.length; j++) {
                    iSwImgData[k++][3] = (short) ((bt & (1 << j)) != 0 ? 1 : 0);
                }
            }
        }

        if (iEnemy != null) {
            k = 0;
            saveData = iSaveData[13];
            for (int i = 0; i < iEnemy.length; i++) {
                // Load returns the offset after its own record, so enemies must be read in array
                // order.
                k = iEnemy[i].Load(iSaveData[13], k);
            }
        }
    }

}
