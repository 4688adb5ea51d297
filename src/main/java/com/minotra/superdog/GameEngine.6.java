package com.minotra.superdog;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;
import com.minotra.superdogfree.ESGAPI.TiledLayer1;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine {

    private static final byte[][] KWorldGfxId;
    private static final byte[][] KWorldTileSetId;
    private static final byte[][] KTlSetData;
    private static final byte[][] KAnimTlData;
    private static final byte[][][] KFrSetPlM1Dsc;
    private static final byte[][] KPlFxFrSetData;
    private static final byte[] KWorldMiniGame;
    private static final byte[][] KDecSpWorldData;

    public static Image vkImg;
    public static int vkPosY;
    public static int vkBtnW;
    public static int vkBtnH;

    private byte[][][] iAnimTlData;
    private byte[][] iAnimTlList;
    private short[][] iBonusData;
    private short[] iBonusSearchKey;
    private short[][] iCheckPointData;
    private short[] iCheckPointSearchKey;
    private byte[] iColDecSpPerZoneCnt;
    private short[] iDatMap;
    private Image[] iDecSpImg;
    private short[][] iDoorData;
    private Enemy iEnemy[];
    private byte[] iEnemyActList;
    private short[][] iEnemyPath;
    private short[][] iEnemyPathRc;
    public short[][] iEnemyTutorData;
    private short[][] iFallPlatData;
    private short[] iFallPlatSearchKey;
    private int iFlyDecSpMaxHeight;
    private int iFlyDecSpMaxWidth;
    private Image[] iFrSetPlayer;
    private short[][] iHMPData;
    private short[] iHMPSearchKey;
    private short[][] iHRopeData;
    private LayerManager iLayerMng;
    public int iLevelId;
    public int iLevelMode;
    private int iLoadLevelFlg;
    private short[] iLvlTaskData;

/* --==Zone Objects==-- */
    private short[][] iLvlZoneGameObjList1;
    private short[][] iLvlZoneGameObjList2;

    private Image iMGBarImg;
    private Image iPlShadowImg;
    private short[][] iSlidePlatData;
    private byte[][] iSlidePlatGroup;
    private Sprite iSpPlayer;
    private short[][] iStaticTutorData;
    private short[][] iSwImgData;
    private short[][] iSwitchData;
    private Image iSwitchImg;
    private short[] iSwitchSearchKey;
    private TiledLayer1[] iTlLayer;
    private Image[] iTlSet;
    private Image iTutorImg[];
    private short[][] iVMPData;
    private short[] iVMPSearchKey;
    private short[][] iVRopeData;
    private short[] iVRopeSearchKey;
    private short[][] iWPData;
    private short[] iWPSearchKey;
    public int iWorldId;
    private Image iStBarImg[];

    /*Statusbar Cfg*/
    public int KStBarHeight;

    private Image iIcoImg[];
    public int KVWWidth;
    public int KVWHeight;
    private int KVWMaxOffsetY;
    private int KLvlZoneWidth;
    private int KLvlZoneHeight;
    private Image iPlFxFrSet[];
    private short[][] iLvlResScore;
    private Image[] iMPImg;
    private Image iFrSetWP[];
    private Image iFrSetFallPlat[];
    private Image iFrSetSlidePlat[];
    private Image iBonusImg[];

/* --==Decoration Sprites==-- */
    private short[][][] iDecSpData;
    private byte[][][] iDecSpZoneId;

    private int KInfoBufPosY;
    private Image[] iDoorImg;
    private Image iSwImgImg[];
    int lastPointedKey;
    private int[] KVWMoveOffset;

    public void setRestVal() {

        // screen sizes that get a fixed game area
        if (KScreenWidth == 480) {
            KScreenWidth = 480;
            KScreenHeightGame = 320;
        }
        if (KScreenHeight == 330) {
            KScreenWidth = 550;
            KScreenHeightGame = 330;
        }
        if (KScreenWidth == 400) {
            KScreenWidth = 400;
            KScreenHeightGame = 240;
        }
        if (KScreenWidth == 427) {
            KScreenWidth = 427;
            KScreenHeightGame = 240;
        }
        if (KScreenWidth == 600) {
            KScreenWidth = 600;
            KScreenHeightGame = 361;
        }
        if (KScreenHeight == 375) {
            KScreenWidth = 600;
            KScreenHeightGame = 375;
        }
        if (KScreenHeight == 309) {
            KScreenWidth = 550;
            KScreenHeightGame = 309;
        }
        KVWWidth = KScreenWidth;
        // This uses whatever KStBarHeight holds at the time of the call.
        KVWHeight = KScreenHeightGame - KStBarHeight;
        KVWMaxOffsetY = KScreenHeightGame / 2;
        // This rounds up to whole 32-pixel tiles: a width of 480 gives 15 and a width of 427 gives
        // 14.
        KLvlZoneWidth = (KVWWidth / 32) +
                (((KVWWidth % 32) == 0) ? 0 : 1);
        KLvlZoneHeight = (KVWHeight / 32) +
                (((KVWHeight % 32) == 0) ? 0 : 1);
        KInfoBufPosY = KStBarHeight + 2;
        // The first three entries come from the width and the last three from the height. Each
        // divides before multiplying, so at 480x320 the array is {240, 320, 160, 212, 212, 106},
        // not 213 for the two-thirds of 320.
        KVWMoveOffset = new int[]{KScreenWidth / 2, (KScreenWidth / 3) * 2,
                KScreenWidth / 3,
                (KScreenHeightGame / 3) * 2,
                (KScreenHeightGame / 3) * 2,
                KScreenHeightGame / 3};

        // The layer manager is built only after the view size is known, because it takes KVWWidth
        // and KVWHeight.
        iLayerMng = new LayerManager(10, KVWWidth, KVWHeight);

    }

    static void createKeyboard(int yPoint) {

        vkPosY = yPoint;
        try {

            vkImg = Image.createImage(KPathGfxRes2 + "vk.png");
            int iVkeyboardW = vkImg.getWidth();
            int iVkeyboardH = vkImg.getHeight();

            // the virtual keypad is a 3x3 grid of buttons
            vkBtnW = iVkeyboardW / 3;
            vkBtnH = iVkeyboardH / 3;

        } catch (Exception ex) {
            System.out.println("ex: " + ex.toString());
        }

    }

    /**
     * The grid numbers keys row by row: code = 8 + column + 3 * row, so the top row gives 8..10
     * and the bottom row 14..16. A touch on or above vkPosY, or outside the three columns or rows,
     * returns 17.
     */
    static int returnTouchedKey(int x, int y) {

        int keyCode = 17;
        if (y > vkPosY) {
            int xButton = x / vkBtnW;
            int yButton = (y - vkPosY) / vkBtnH;
            if (xButton == 0 && yButton == 0) {
                keyCode = 8;
            }
            if (xButton == 0 && yButton == 1) {
                keyCode = 11;
            }
            if (xButton == 0 && yButton == 2) {
                keyCode = 14;
            }
            if (xButton == 1 && yButton == 0) {
                keyCode = 9;
            }
            if (xButton == 1 && yButton == 1) {
                keyCode = 12;
            }
            if (xButton == 1 && yButton == 2) {
                keyCode = 15;
            }
            if (xButton == 2 && yButton == 0) {
                keyCode = 10;
            }
            if (xButton == 2 && yButton == 1) {
                keyCode = 13;
            }
            if (xButton == 2 && yButton == 2) {
                keyCode = 16;
            }
        }
        return keyCode;
    }

    @Override
    public void OnKeyPress(int aKeyCode) {

        int ctrlBits = 0;
        // Only the four corner keys 8, 10, 14 and 16 become control bits. 8 and 10 share the bit
        // with value 2, adding 4 or 8 respectively. Setting a bit clears it in iCtrlKeyC and
        // iCtrlKeyPU so it starts out as a fresh press.
        if (aKeyCode == 8) {
            ctrlBits = 6;
        } else {
            if (aKeyCode == 10) {
                ctrlBits = 10;
            } else {
                if (aKeyCode == 14) {
                    ctrlBits = 65536;
                } else {
                    if (aKeyCode == 16) {
                        ctrlBits = 131072;
                    }
                }
            }
        }
        if (ctrlBits != 0) {
            iCtrlKeyP |= ctrlBits;
            iCtrlKeyC &= ~ctrlBits;
            iCtrlKeyPU &= ~ctrlBits;
        } else {
            super.OnKeyPress(aKeyCode);
        }
    }

    @Override
    public void OnKeyRelease(int aKeyCode) {

        int ctrlMask = 0;
        // The mask is a complement, so it is never 0 for the four mapped keys, and 0 marks every
        // other code. A release clears that key's bits from all three masks.
        if (aKeyCode == 8) {
            ctrlMask = ~6;
        } else {
            if (aKeyCode == 10) {
                ctrlMask = ~10;
            } else {
                if (aKeyCode == 14) {
                    ctrlMask = ~65536;
                } else {
                    if (aKeyCode == 16) {
                        ctrlMask = ~131072;
                    }
                }
            }
        }
        if (ctrlMask != 0) {
            iCtrlKeyP &= ctrlMask;
            iCtrlKeyC &= ctrlMask;
            iCtrlKeyPU &= ctrlMask;

        } else {
            super.OnKeyRelease(aKeyCode);
        }

    }

    @Override
    public void OnPointerPress(int x, int y) {


        switch (iState) {
            case 0:

                if (vkImg != null) {
                    lastPointedKey = returnTouchedKey(x, y);
                    OnKeyPress(lastPointedKey);
                }

                break;

            case 128:


                if (getSoftComdsIn(x, y) == 1) {
                    lastPointedKey = -6;
                    OnKeyPress(lastPointedKey);
                } else {
                    // A touch above the viewer's top minus 4 pixels sends 9, and one below it
                    // sends 15. A touch exactly on that line sends nothing.
                    if (y < iTxtViewer.iPosY - 4) {
                        lastPointedKey = 9;
                        OnKeyPress(lastPointedKey);
                    } else {


                        if (y > iTxtViewer.iPosY - 4) {

                            lastPointedKey = 15;
                            OnKeyPress(lastPointedKey);
                        }

                    }
                }
                break;

            case 256:
                int ixPosHereToPlay = iDlgWinPosX + iDlgWinWidth / 2 -
                        iFont[0].GetTextWidth(iString[9]) / 2;
                // The offset is (38 - font height) * -2 / 2, which is just the negative of (38 -
                // height); with a 14-pixel font the text sits 24 pixels above iDlgWinPosY. The hit
                // box then spans one text height above and below that line.
                int iyPosHereToPlay = iDlgWinPosY + (38 -
                        iFont[0].iHeight) * -2 / 2;
                int iHereToPlayTextWidth = iFont[0].GetTextWidth(iString[9]);
                int iHereToPlayTextHeight = iFont[0].iHeight;
                // a touch on the text starts the game; then falls through to the menu handling
                if (x > ixPosHereToPlay && x < ixPosHereToPlay + iHereToPlayTextWidth && y > iyPosHereToPlay - iHereToPlayTextHeight && y < iyPosHereToPlay + iHereToPlayTextHeight) {
                    lastPointedKey = 12;
                    OnKeyPress(12);
                }
            case 512:
            case 1024:

                switch (getMenuIn(x, y)) {
                    case 0:

                        // In state 1024, the first menu hit sends 9 unless item 3 is selected. In
                        // every other case it sends 12.
                        if (iState == 1024 && iMnuItemId != 3) {
                            lastPointedKey = 9;
                            OnKeyPress(9);

                        } else {
                            lastPointedKey = 12;
                            OnKeyPress(12);
                        }
                        break;
                    case 1:
                        lastPointedKey = 11;
                        OnKeyPress(11);
                        break;
                    case 2:
                        lastPointedKey = 13;
                        OnKeyPress(13);

                }
                break;

            case 2048:
                if (getSoftComdsIn(x, y) == 1) {
                    lastPointedKey = -6;
                    OnKeyPress(lastPointedKey);
                } else {
                    // A touch in the top third sends 9 and one in the bottom third sends 15. The
                    // middle third sends nothing.
                    if (y < KScreenHeight / 3) {
                        lastPointedKey = 9;
                        OnKeyPress(9);
                    } else {


                        if (y > KScreenHeight * 2 / 3) {

                            lastPointedKey = 15;
                            OnKeyPress(15);
                        }

                    }
                }
                break;
            case 4096:
                switch (getSoftComdsIn(x, y)) {
                    case 1: // left cmd
                        lastPointedKey = -6;
                        OnKeyPress(lastPointedKey);

                        break;

                    case 2: // right command
                        lastPointedKey = -7;
                        OnKeyPress(-7);
                }
                break;
            case 16384:
                lastPointedKey = 12;
                OnKeyPress(12);
                break;
        }
    }

    @Override
    public void OnPointerRelease(int x, int y) {

        // Nothing shown sets lastPointedKey to -99999. A touch that maps to no key leaves the
        // previous code, and that code is released again here.
        if (lastPointedKey != -99999) {
            OnKeyRelease(lastPointedKey);
        }
    }

    @Override
    public void OnRelease() {
        // 0x100 is the bit that pointer handling treats as state 256, so sound is kept while that
        // state is set.
        if ((iState & 0x100) == 0) {
            iSoundMng.Release();
        }
    }

    @Override
    public void OnSuspend() {
        super.OnSuspend();
        // 0x7f80 covers every state bit from 128 to 16384, so the pause menu only opens while none
        // of those states is set. If InitMenu throws, the 0x200 bit stays unset and the state is
        // left as it was.
        if ((iState & 0x7f80) == 0) {
            try {
                InitMenu(2, (KScreenHeightGame - 38) / 2,
                        16762475);
                iState |= 0x200;
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void OnInitialize(int aPar1, int aPar2) throws IOException {
        // Starting at -1 makes the first InitializeWorldGfx call load, because iLevelId / 5 never
        // equals -1 for a non-negative level.
        iWorldId = -1;
        iLevelMode = -1;
        iRAWGfxFileId = 40;
        iPlShadowImg = LoadImg(4, 5, 0);

        iRAWGfxFileId = 60;
        iMnuArrowImg[1] = LoadImg(5, 7, 0);
        iMnuArrowImg[3] = LoadImg(5, 7, 1);
        if (aPar1 == 0)
        {

            iSoundMng.Release();
            iLoadLevelFlg = 1;
            iLevelId = iSaveData[0][0];
            StartBckProcess(1, true);
            Sdog.installControls();
        } else

        {
            // This branch calls SaveLevels.loadLevels twice, once for the level and once for
            // iSettings[0].
            iLevelId = SaveLevels.loadLevels();
            iLoadLevelFlg = 2;
            iSettings[0] = SaveLevels.loadLevels();
            StartBckProcess(0, true);
            Sdog.closeControls();

        }

        // The loader sits 77 pixels (38 + 29 + 10) above the menu bar offset from the bottom of
        // the game area.
        iLoaderYPos = KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - 38 - 29 - 10;

    }

    private void InitializePlayerGfx() throws IOException {
        ReleasePlayerGfx();
        if (iLevelMode == 0) {
            iFrSetPlayer = new Image[14];
            for (int i = 0; i < 14; i++) {
                iFrSetPlayer[i] = Image.createImage("gfx_A/" +
                        "PlFrSet" + i + ".png");
            }
        } else {
            // iWorldId indexes this table, so the world graphics must be loaded first; while
            // iWorldId is -1 this throws. Frame i reads file entries 2i and 2i+1.
            iFrSetPlayer = new Image[KFrSetPlM1Dsc[iWorldId].length];
            iRAWGfxFileId = 41 + iWorldId;
            for (int i = 0; i < iFrSetPlayer.length; i++) {
                iFrSetPlayer[i] = LoadImg(i << 1, (i << 1) + 1, 0);
            }
        }
        iSpPlayer = new Sprite(iFrSetPlayer[0]);
    }

    private void ReleasePlayerGfx() {
        iSpPlayer = null;
        iFrSetPlayer = null;
        System.gc();
    }

    private void InitializeWorldGfx() throws IOException {
        // Five levels make a world, so level 7 is world 1. Nothing is reloaded while the world
        // stays the same.
        int worldId = iLevelId / 5;
        if (worldId != iWorldId) {
            ReleaseWorldGfx();
            iWorldId = worldId;
            iRAWGfxFileId = 44;
            iPlFxFrSet[0] = LoadImg(0 + (worldId << 1),
                    (worldId << 1) + 1, 0);
            // These values are written into the static table, which replaces the stored frame
            // size. For example, a 256-pixel strip with 8 frames gives a frame width of 32.
            KPlFxFrSetData[0][1] = (byte) (iPlFxFrSet[0].getWidth() /
                    KPlFxFrSetData[0][3]);
            KPlFxFrSetData[0][2] = (byte) iPlFxFrSet[0].getHeight();
            iRAWGfxFileId = 30 + worldId;
            byte[] worldGfx = KWorldGfxId[worldId];
            iMPImg[0] = LoadImg(worldGfx[0], worldGfx[0] + 1, 0);
            iMPImg[1] = LoadImg(worldGfx[1], worldGfx[1] + 1, 0);
            iDoorImg[0] = LoadImg(worldGfx[5], worldGfx[5] + 1, 0);
            iDoorImg[1] = LoadImg(worldGfx[5] + 2, worldGfx[5] + 3, 0);
            iSwitchImg = LoadImg(worldGfx[6], worldGfx[6] + 1, 0);
            int i = 3;
            while (i-- != 0) {
                // The three frames use entries base+0..base+2, and all of them share base+3 as
                // their second entry.
                iFrSetFallPlat[i] = LoadImg(worldGfx[3] + i,
                        worldGfx[3] + 3, 0);
            }
            i = 3;
            while (i-- != 0) {
                iFrSetSlidePlat[i] = LoadImg(worldGfx[2] + i,
                        worldGfx[2] + 3, 0);
            }
            // -1 means the world has no WP frames, and the slots keep the null left by
            // ReleaseWorldGfx.
            if (worldGfx[4] != -1) {

                iFrSetWP[0] = LoadImg(worldGfx[4], worldGfx[4] + 1, 0);
                iFrSetWP[1] = LoadImg(worldGfx[4] + 2, worldGfx[4] + 3, 0);
            }
            byte decSpTbl[] = KDecSpWorldData[worldId];
            iDecSpImg = new Image[decSpTbl[0] + decSpTbl[1] + decSpTbl[2]];
            if (decSpTbl[2] != 0) // world has flying decoration sprites

            {
                iFlyDecSpMaxWidth = iFlyDecSpMaxHeight = 0;
                iRAWGfxFileId = (worldId << 1) + 1;
                // Only the flying sprites in the last decSpTbl[2] slots load here. With {2, 3, 4}
                // the array holds 9 slots, and slots 5..8 load entry pairs 6/7, 8/9, 10/11 and
                // 12/13.
                i = iDecSpImg.length - decSpTbl[2];
                int y = (decSpTbl[1]) << 1;
                for (int f = iDecSpImg.length; i < f;
                     i++, y += 2) {
                    iDecSpImg[i] = LoadImg(y, y + 1, 0);
                    if (iDecSpImg[i].getWidth() > iFlyDecSpMaxWidth) {
                        iFlyDecSpMaxWidth = iDecSpImg[i].getWidth();
                    }
                    if (iDecSpImg[i].getHeight() > iFlyDecSpMaxHeight) {
                        iFlyDecSpMaxHeight = iDecSpImg[i].getHeight();
                    }
                }
            }
            // A negative value means the world has no mini game; 0 selects entries 12/13 and any
            // other value selects 14/15. i is reassigned on the next statement.
            if ((i = KWorldMiniGame[worldId]) >= 0) {
                iRAWGfxFileId = 40;
                i = (i == 0) ? 12 : 14;
                iMGBarImg = LoadImg(i, i + 1, 0);
            }
            iTlSet = new Image[i = KWorldTileSetId[worldId].length];
            iAnimTlData = new byte[i][][];
            iAnimTlList = new byte[i][];
            int tlSetId;
            int animTlId;
            int animCount;
            while (i-- != 0) {
                iTlSet[i] = Image.createImage(
                        "gfx_A/A/" +
                                "Tls" +
                                (tlSetId = KWorldTileSetId[worldId][i]) +
                                ".png");
                if ((animCount = KTlSetData[tlSetId][0]) != 0) {
                    // Only byte 0 of each three-byte row is filled here. The animated tiles are
                    // consecutive ids starting at KTlSetData[tlSetId][1], and tile sets without
                    // animation keep null rows.
                    iAnimTlData[i] = new byte[animCount][3];
                    iAnimTlList[i] = new byte[animCount];
                    while (animCount-- != 0) {
                        animTlId = KTlSetData[tlSetId][1] + animCount;
                        iAnimTlData[i][animCount][0] = (byte) animTlId;
                        iAnimTlList[i][animCount] = KAnimTlData[animTlId][2];
                    }
                }
            }

            System.gc();
        }
    }

    private void ReleaseWorldGfx() {
        iTlSet = null;
        iAnimTlData = null;
        iAnimTlList = null;
        iPlFxFrSet[0] = null;
        iMGBarImg = null;
        iMPImg[1] = iMPImg[0] = null;
        iDoorImg[1] = iDoorImg[0] = null;
        iDecSpImg = null;
        iSwitchImg = null;
        iFrSetWP[1] = iFrSetWP[0] = null;
        iFrSetFallPlat[2] = iFrSetFallPlat[1] = iFrSetFallPlat[0] = null;
        int i = 3;
        while (i-- != 0) {
            iFrSetSlidePlat[i] = null;
        }
        // Resetting the id forces the next InitializeWorldGfx call to reload.
        iWorldId = -1;
        System.gc();
    }

    private void ReleaseLevel() {
        int i = 3;
        while (i-- != 0) {
            iLvlResScore[i] = null;
        }
        iLvlZoneGameObjList2 = null;
        iLvlZoneGameObjList1 = null;
        // The layer manager is released before its tiled layers are dropped.
        iLayerMng.release();
        iTlLayer = null;
        iDatMap = null;
        iLvlTaskData = null;
        // Only the level-specific slots are cleared: icon 3, bonus 14, status bar 6, the first two
        // decoration tables and each switch image. The arrays themselves stay allocated.
        iIcoImg[3] = null;
        iCheckPointData = null;
        iCheckPointSearchKey = null;
        iTutorImg = null;
        iStaticTutorData = null;
        iHRopeData = null;
        iVRopeData = null;
        iVRopeSearchKey = null;
        iHMPData = null;
        iVMPData = null;
        iHMPSearchKey = iVMPSearchKey = null;
        iWPData = null;
        iWPSearchKey = null;
        iFallPlatData = null;
        iFallPlatSearchKey = null;
        iSlidePlatData = null;
        iSlidePlatGroup = null;
        iDoorData = null;
        iBonusImg[14] = iStBarImg[6] = null;
        iBonusData = null;
        iBonusSearchKey = null;
        iColDecSpPerZoneCnt = null;
        i = 2;
        while (i-- != 0) {
            iDecSpZoneId[i] = null;
            iDecSpData[i] = null;
        }
        iSwitchData = null;
        iSwitchSearchKey = null;
        iSwImgData = null;
        i = iSwImgImg.length;
        while (i-- != 0) {
            iSwImgImg[i] = null;
        }
        iEnemyPathRc = null;
        iEnemyPath = null;
        iEnemy = null;
        iEnemyActList = null;
        iEnemyTutorData = null;
        System.gc();
    }

}
