package com.minotra.superdog;
import javax.microedition.lcdui.Image;

public class GameEngine extends MyEngine {

    /**
     * Column 4 is -1 in rows 0 and 2; it is the only negative value, so code reading that column
     * must handle it.
     */
    private final static byte KWorldGfxId[][] = {
        {0, 2, 4, 8, -1, 12, 16},
        {0, 2, 4, 8, 18, 12, 16},
        {0, 2, 4, 8, -1, 12, 16},
    };

    private final static byte KWorldTileSetId[][] = {
        {0, 1},
        {2, 3},
        {4, 5},
    };

    /**
     * The rows tile an 18 by 21 area with no gaps: two columns 9 wide at x 0 and 9, and two rows
     * at y 0 (10 high) and y 10 (11 high).
     */
    private final static byte KStBarPhotoPartRc[][] =
    {
        {0, 0, 9, 10},
        {9, 0, 9, 10},
        {0,10, 9, 11},
        {9,10, 9, 11}
    };

    private final static byte KTlSetData[][] =
    {
        {0, -1},
        {0, -1},
        {20, 0},
        {0, -1},
        {0, -1},
        {0, -1},
    };

    /**
     * Each row holds two leading bytes and then four values; the first byte, 4, equals that count.
     */
    private final static byte KAnimTlData[][] =
    {
        {0x04, 0x03, 33, 34, 35, 34},
        {0x04, 0x03, 97, 98, 99, 100},
        {0x04, 0x03, 1, 2, 3, 4},
        {0x04, 0x03, 101, 102, 103, 104},
        {0x04, 0x03, 105, 106, 107, 106},
        {0x04, 0x03, 13, 14, 15, 14},
        {0x04, 0x03, 108, 109, 110, 109},
        {0x04, 0x03, 57, 58, 59, 58},
        {0x04, 0x03, 49, 50, 51, 50},
        {0x04, 0x03, 60, 61, 62, 61},
        {0x04, 0x03, 44, 45, 46, 45},
        {0x04, 0x03, 41, 42, 43, 42},
        {0x04, 0x03, 28, 29, 30, 29},
        {0x04, 0x03, 36, 37, 38, 37},
        {0x04, 0x03, 52, 53, 54, 53},
        {0x04, 0x03, 25, 26, 27, 26},
        {0x04, 0x03, 17, 18, 19, 18},
        {0x04, 0x03, 20, 21, 22, 21},
        {0x04, 0x03, 5, 6, 7, 8},
        {0x04, 0x03, 9, 10, 11, 12},
    };

    private final static byte KLevelFile[][] = {
        {0, 0},
        {0, 1},
        {0, 2},
        {1, 0},
        {1, 1},
        {1, 2},
        {2, 0},
        {2, 1},
        {3, 0},
        {4, 0},
        {4, 1},
        {5, 0},
        {5, 1},
        {6, 0},
        {6, 1},
    };

    /**
     * Not final, so the table can be changed at run time. The leading zeros make these octal
     * literals; every value is below 8, so each equals its decimal value, and writing 08 would not
     * compile.
     */
    private static byte[][] KTaskTypeParCnt = new byte[][] {
        {0, 00, 00},
        {3, 02, 01},
        {5, 04, 01},
        {7, 04, 03},
    };

    /**
     * Sixteen x,y pairs stored flat, so point i is at indexes 2*i and 2*i+1.
     */
    private final static byte[] KPlStarPosList = {
        0,6,  3,9,
        6,10, 10,11,
        13,11, 16,11,
        19,10, 22,9,
        25,6, 22,2,
        19,1, 15,0,
        12,0, 9,0,
        6,1, 3,2
    };

    private final static byte KFrSetPlM0Dsc[][] =
    {
        {36,45,15,27,-11,-24, 14, 16},
        {35,47,15,27,-13,-24, 14, 16},
        {28,28,14,11,-13, -11, 12, 15},
        {26, 50, 19, 27, -18, -26, 3, 22},
        {29, 49, 19, 27, -16, -24, 7, 19},
        {38, 38,19,21,-13,-19, 16, 15},
        {35,36,17,16,0,0, 0, 0},
        {36,41,18,28,-20,-26, 19, 12},
        {29,44,12,30,-12,-19,14,13},
        {31,38,13,19,-10,-17,11,17},
        {30,44,15,26,-14,-23,9,16},
        {31,38,16,20,-15,-18,11,16},
        {44,27,29,4,-27, 2, 13, 17}
    };

    private final static byte KFrSetPlM1Dsc[][][] = {
        {
            {45,54,23,33,-18,-29, 16, 20},
            {56,53,14,21,0,-19, 39, 20},
            {51,40,23,19,-18,-18, 21, 20},
            {53,56,41,21,-39,-19, 0, 20}
        },
        {
            {49,49,25,31,-13,-29, 16, 14},
            {44,56,20,34,-10,-32, 19, 20},
            {48,40,25,22,-7,-20, 17, 14}
        },
        {
            {45,48,22,30,-16,-28, 16, 16},
            {48,55,14,26, -1,-20, 27, 16},
            {50,37,22,19,-9,-16, 22, 16},
            {55,48,42,17,-36,-11, 0, 17}
        }
    };

    /**
     * Each row's length here matches the length of the same row in KPlM0StateAnimSeq (2, 6, 4, 4,
     * 4, 4, 2, 4, 2, 1, 2, 1, 1), so keep the two tables in step.
     */
    private final static byte[][][] KPlFrSetMaskData = {
        {{0,8,6},{0,9,7}},
        {{0,8,7},{0,8,7},{0,8,8},{0,8,8},{0,8,6},{0,8,8}},
        {{12,13,1},{13,15,13},{14,4,15},{15,1,3}},
        {{6,1,4},{6,2,4},{6,2,5},{6,2,4}},
        {{2,3,5},{2,3,6},{2,3,5},{2,3,6}},
        {{1,22,4},{1,22,3},{1,22,4},{1,23,5}},
        {{2,9,5},{2,9,13}},
        {{11,10,6},{8,10,6},{9,10,6},{10,10,6}},
        {{5,11,12},{5,11,12}},
        {{4,6,5}},
        {{7,2,4},{7,2,4}},
        {{2,3,5}},
        {{3,4,12}},
    };

    private final static byte KPlM0JumpCtrlSeq[][] = {
        {6,7,1,6,1,4,1,3},
        {4,7,1,6,1,4,1,3},
        {3,7,1,6,1,4,1,3}
    };
    /**
     * The two rows differ in length (8 and 6), unlike the fixed-length rows above.
     */
    private final static byte KPlM1JumpCtrlSeq[][] = {
        {4,7,2,6,1,5,1,3},
        {1,6,1,4,1,3},
    };

    private final static byte[][] KPlFxFrSetData = {
        {2,0,0,4},
        {2,31,29,3},
        {2,27,26,5},
        {1,37,50,4}
    };

    private final static byte KPlConvStType2State[] = {0,9,5,0xb};

    private final static byte[][] KPlM0StateData = {
        {0,5,5,8},
        {1,2,5,8},
        {10,3,5,8},
        {11,5,5,24},
        {12,0,5,8},
        {5,2,5,10},
        {2,2,5,8},
        {3,3,0,4},
        {4,3,3,4},
        {1,2,5,1},
        {2,2,5,1},
        {6,4,0,19},
        {7,2,0,24},
        {7,2,5,17},
        {8,2,0,1},
        {9,12,0,24},
        {9,50,0,24},
        {1,2,0,8},
    };

    private final static byte[][] KPlM1StateData =
    {
        {0,1,0,16},
        {3,1,0,40},
        {1,1,0,64},
        {0,1,0,17},
        {3,1,0,33},
        {1,1,0,65},
        {2,1,0,24},
    };

    private final static byte KPlM1StateDefMoveSpeed[][] = {
            {4,2,5,4,4,4,4},
            {3,0,4,3,0,3,3},
            {4,2,5,4,4,4,4},
        };

    /**
     * Rows have different lengths, so read each row's own length rather than assuming one.
     */
    private final static int KPlM0StateAnimSeq[][] = {
        {0,1},
        {0,1,2,3,4,5},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1},
        {0,1,2,3},
        {0,1},
        {0},
        {0,1},
        {0},
        {0},
    };

    /** variant, seqId, fr subseq **/
    private final static int KPlM1StateAnimSeq[][][] = {
    {
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0}
    },
    {
        {0,1,2,3},
        null,
        {0,1},
        {4},
        null,
        {2},
        {0}
    },
    {
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0}
    }
    };

    private final static byte[][][][] KPlRide2FallPos = {
    {
        {{-16,0}, {14,0}, {-8,0}, {6,0}},
        {{-12,-12}, {9,9}},
        {{-16,0}, {14,0}, {-8,0}, {6,0}},
        {{-12,12}, {9,-9}}
    },
    {
        {{-11,0},{10,0}},
        {{-11,-11},{16,6}},
        {{-11,0},{10,0}}
    },
    {
        {{-15,0},{15,0},{-6,0},{6,0}},
        {{-10,-9},{7,8}},
        {{-15,1},{15,1},{-6,1},{6,1}},
        {{-9,10},{8,-7}}
    }};

    private final static byte KWorldMiniGame[] = {
            0,
            -1,
            1,
    };

    private final static byte[][] KTutorImgData = new byte[][] {
        {16, 5},
        {16, 4},
        {16, 0},
        {18, 0},
        {22, 0},
        {20, 0},
        {16, 2},
        {16, 2},
        {24, 0},
    };

    /**
     * The third value of each entry runs 0 to 8, the row range of the nine-row KTutorImgData. Row
     * 08 holds two entries, and row 10 has a negative fourth value.
     */
    private final static byte[][][] KTutorCData =
    {
    /* 00 */    {{0,0,0,4,1}},
    /* 01 */    {{0,0,1,6,2}},
    /* 02 */    {{0,0,2,2,4}},
    /* 03 */    {{0,0,3,3,6}},
    /* 04 */    {{0,0,4,9,10}},
    /* 05 */    {{0,0,5,8,8}},
    /* 06 */    {{0,0,7,8,8}},
    /* 07 */    {{0,0,6,5,8}},
    /* 08 */    {{0,0,2,2,4},
                 {20,0,6,8,8}},
    /* 09 */    {{0,0,5,5,8}},
    /* 10 */    {{0,0,8,-3,6}}
    };

    /**
     * Colors are 0xRRGGBB with no alpha byte.
     */
    private final static int KRopeWorldColor[][] = {
        {0x867758,0xBEB093},
        {0x867758,0xBEB093},
        {0x375468,0x606981},
    };

    private final static byte KBnsRestId2Type[] = {
        8,
        9,
    };
    /**
     * Declared short because values such as 150 and 200 exceed the byte maximum of 127.
     */
    private final static short KBonusValue[] = {
        80,10,
        150,50,
        200,20,
        0,0,0,0,0,0,0,
        150,150,150,150
    };

    private final static byte KMG1ArrowOffset[] =
    {
        0,0, 2,0, 4,0, 6,0, 8,1,
        10,1, 12,2, 14,3, 16,4,
        18,5, 20,6, 22,8, 24,10,
    };

    private final static byte KBnsFxCtrlSeq1[] = {
        0,0
    };
    private final static byte KBnsFxCtrlSeq2[] = {
        -8,-7, 7, 8, 0, 7, 0, 7,
    };

    private final static byte KDecSpWorldData[][] = {
        {12, 2, 0},
        {12, 2, 3},
        {12, 2, 3},
    };

    private final static byte KColDecSpColRc[][][] = {
        {{1, 1, 28, 23},{1,5,29,26}},
        {{1, 1, 28, 23},{1,5,29,26}},
        {{1, 1, 28, 23},{1,0,28,20}}
    };

    /**
     * Static, so every instance shares this image and these positions.
     */
    public static Image vkImg = null;
    public static int vkPosX = 0, vkPosY = 0, vkBtnW = 0, vkBtnH = 0;
}
