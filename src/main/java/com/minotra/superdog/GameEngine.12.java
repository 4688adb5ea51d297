package com.minotra.superdog;
import com.minotra.superdogfree.ESGAPI.Sprite;

public class GameEngine extends MyEngine {
    /* collision result type (0..3) to player state conversion */
    private static final byte[] KPlConvStType2State;

    /* player state table, column 3 (bits 0-2) holds the collision result type of the state */
    private static final byte[][] KPlM0StateData;
    private static final byte[][] KPlM1StateData;

    /* collision check points per world and animation state */
    private static final byte[][][][] KPlRide2FallPos;

    private static final byte[] KWorldMiniGame;

    // reference data
    private byte[]
        iPlayerData;
    private int
        iPlFlags;

    private int
        iPlNewX, iPlNewY;

    private short[]
        iCurVMPData,
        iCurHMPData;

    /* VW data */
    private int
        iVWReqPosX, iVWReqPosY,
        iVWOffsetY;

    private Sprite
        iSpPlayer;

    // vertical rope data
    private short[]
        iVRopeSearchKey;
    private short[][]
        iVRopeData;
    private int
        iCurVRopeId,
        iCurVRopeIdTileId,
        iVRopeLastPlGripPos;

    // horizontal rope data
    private short[]
        iHRopeSearchKey;
    private short[][]
        iHRopeData;
    private int
        iCurHRopeId,
        iCurHRopeIdTileId;

    /* level map data */
    private short[]
        iDatMap;
    private int
        iLevelW,
        iLevelPixW, iLevelPixH;

    // view window move offsets
    private int[]
        KVWMoveOffset;

    // horizontal moving platforms
    private short[][]
        iHMPData;
    private short[]
        iHMPSearchKey;

    // vertical moving platforms
    private short[][]
        iVMPData;
    private short[]
        iVMPSearchKey;

    // fall platform
    private short[][]
        iFallPlatData;
    private int
        iFallPlatActCnt;
    private byte[]
        iFallPlatActList;
    private short[]
        iFallPlatSearchKey;
    private int
        iFallPlatLastSearchKey;

    // moving water platform
    private short[]
        iWPSearchKey;
    private short[][]
        iWPData;
    private int
        iCurWPId,
        iCurWPIdTileId;

    // mini game value
    private int
        iMGCurVal;

    // world id and level mode
    public int
        iWorldId, iLevelMode;

    public int
        KStBarHeight;


    /**
     * aX, aY are the position before this step. iPlNewX and iPlNewY hold the new position and are
     * corrected in place. res is a collision result type 0..3 indexing KPlConvStType2State, and
     * the player state is returned.
     */
    private int PlM0VerticalMoveDown(int aX, int aY) {
        int[] mapDat = new int[2];
        int[] plMapX = new int[2];
        int plMapY1 = iPlNewY / 32;
        int plMapY2 = aY / 32;
        int plRotation = iPlayerData[2];
        int res = 0;
        int limitPosLX = 0;
        int limitPosRX = 0;
        boolean testWobble = false;
        boolean isOnIce = (iPlFlags & 0x8000000) != 0;
        // The ice flag is cleared on every call and set again only while on ice. isOnIce keeps the
        // previous value, so iPlayerData[15] is set to 4 only on the first frame on ice.
        iPlFlags &= ~0x8000000;

        // player bottom borders
        int plLX = iPlNewX - 8;
        int plRX = iPlNewX + 8;
        int flags = iPlFlags;

        search: {
            /** PART 1: keep contact with the platform the player stands on **/
            if ((flags & 0x400000) != 0) {
                // vertical moving platform
                limitPosLX = iVMPData[iCurVMPData[0]][0];
                limitPosRX = limitPosLX + 32;
                testWobble = true;
                // Contact is kept when there is no horizontal move or the feet span (center ±8)
                // still overlaps the platform. Otherwise the flag is dropped and the step goes on
                // to the floor test.
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x400000;
            } else if ((flags & 0x800000) != 0) {
                // horizontal moving platform
                limitPosLX = iHMPData[iCurHMPData[0]][5];
                limitPosRX = limitPosLX + 32;
                testWobble = true;
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x800000;
            } else if ((flags & 0x1000000) != 0) {
                // water platform
                limitPosLX = iWPData[iCurWPId][0] - 12;
                limitPosRX = limitPosLX + 25;
                testWobble = true;
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x1000000;
            } else {
                int rideOn = flags & 0x300000;
                if (rideOn == 0) {
                    // look for a slope under the player
                    int tileX = iPlNewX / 32;
                    // With no vertical move the row above is also checked, so walking up onto a
                    // slope finds it.
                    for (int tileY = aY != iPlNewY ? plMapY2 : plMapY2 - 1; tileY <= plMapY1; tileY++) {
                        int mapId = tileX + iLevelW * tileY;
                        if ((iDatMap[mapId] & 0xc) != 0) {
                            // The surface height follows the X offset inside the tile, and bit 4
                            // mirrors it. For x 70 in row 3, offX is 6, which gives slopeY 102, or
                            // 96+25=121 with bit 4.
                            int offX = iPlNewX % 32;
                            int slopeLeft = iDatMap[mapId] & 4;
                            if (slopeLeft != 0) {
                                offX = 32 - offX - 1;
                            }
                            int slopeY = tileY * 32 + offX;
                            // While moving down, the player keeps falling until the new Y reaches
                            // the slope surface.
                            if (aY != iPlNewY && iPlNewY < slopeY) {
                                res = 1;
                                break search;
                            }
                            iPlNewY = slopeY;
                            iPlFlags |= slopeLeft != 0 ? 0x100000 : 0x200000;
                            break search;
                        }
                    }
                } else {
                    // slide along the slope
                    if (aX == iPlNewX) {
                        break search;
                    }
                    boolean rideRight = (rideOn & 0x100000) != 0;
                    // On a slope Y changes by the horizontal distance moved, one pixel per pixel,
                    // with the sign chosen by the ride flag.
                    iPlNewY += rideRight ? aX - iPlNewX : iPlNewX - aX;
                    plMapY1 = iPlNewY / 32;
                    if (((rideRight ? 4 : 8) & iDatMap[iPlNewX / 32 + iLevelW * plMapY1]) != 0) {
                        break search;
                    }
                    // slope left, continue as regular move
                    iPlFlags &= ~0x300000;
                    // After leaving the slope, Y snaps to a row boundary, one row lower if the
                    // player moved up. aY is set equal so that the floor test below runs on that
                    // row.
                    if (iPlNewY < aY) {
                        plMapY1++;
                    }
                    plMapY2 = plMapY1;
                    aY = plMapY1 * 32;
                    iPlNewY = aY;
                }
            }

            /** PART 2: test floor **/
            testWobble = true;
            plMapX[0] = plLX / 32;
            plMapX[1] = plRX / 32;
            int rowOffset = plMapY1 * iLevelW;
            mapDat[0] = iDatMap[plMapX[0] + rowOffset];
            mapDat[1] = iDatMap[plMapX[1] + rowOffset];

            // The floor is tested only when the move crosses into a new tile row or the feet are
            // exactly on a row boundary.
            if (plMapY1 != plMapY2 || iPlNewY % 32 == 0) {
                int floorL = mapDat[0] & 0x4003;
                int floorR = mapDat[1] & 0x4003;
                if (floorL != 0 || floorR != 0) {
                    iPlNewY = plMapY1 * 32;
                    // When standing still over a single solid tile, the edge limits shrink to that
                    // tile. If only the right tile is solid, the left limit is its left pixel. If
                    // only the left tile is solid, the right limit is its last pixel
                    // (column*32+31).
                    if (aX == iPlNewX) {
                        if (floorL == 0) {
                            limitPosLX = plMapX[1] * 32;
                        } else if (floorR == 0) {
                            limitPosRX = plMapX[0] * 32 + 31;
                        }
                    }
                    // 0x4001 marks a fall platform tile. Any other floor only checks for ice,
                    // which needs both bits of 0x402 on one of the two tiles.
                    if (floorL != 0x4001 && floorR != 0x4001) {
                        // ice floor
                        if ((mapDat[0] & 0x402) != 0x402 && (mapDat[1] & 0x402) != 0x402) {
                            break search;
                        }
                        if (!isOnIce) {
                            iPlayerData[15] = 4;
                        }
                        iPlFlags |= 0x8000000;
                        break search;
                    }
                    // fall platform - activate it
                    if (iFallPlatActCnt != 4) {
                        // The key packs the tile column and row as (column << 7) + row, so a row
                        // must stay below 128 to keep keys distinct. The left tile is used when it
                        // is the fall platform, otherwise the right one.
                        int searchKey = (plMapX[floorL == 0x4001 ? 0 : 1] << 7) + plMapY1;
                        // The last key is remembered so that standing on the same fall platform
                        // tile does not search for it again every frame.
                        if (iFallPlatLastSearchKey != searchKey) {
                            iFallPlatLastSearchKey = searchKey;
                            int platId = BinarySearchB(iFallPlatSearchKey, (short) searchKey);
                            // 999 marks an inactive platform and 25 is its first activation time.
                            // A free slot in iFallPlatActList is one holding a negative value,
                            // searched from slot 3 down. The count check above keeps at most 4
                            // platforms active.
                            if (iFallPlatData[platId][2] == 999) {
                                int slot = 3;
                                while (slot >= 0 && iFallPlatActList[slot] >= 0) {
                                    slot--;
                                }
                                iFallPlatActList[slot] = (byte) platId;
                                iFallPlatActCnt++;
                                // set first activation time
                                iFallPlatData[platId][2] = 25;
                            }
                        }
                    }
                    break search;
                }
            }

            /** PART 3: test moving platforms **/
            int cols = plMapX[0] == plMapX[1] ? 1 : 2;

            // vertical moving platforms
            for (int col = cols - 1; col >= 0; col--) {
                // Both feet edges in one tile column give cols 1. Each loop checks the right
                // column first.
                if ((mapDat[col] & 0x40) != 0) {
                    // iCurVMPData caches the platform index, its tile column and its tile row
                    // range, so the binary search runs only outside that range. This key is
                    // (column << 7) + row, while the horizontal platform key is (row << 7) +
                    // column.
                    if (iCurVMPData[1] != plMapX[col] || plMapY1 < iCurVMPData[2] || plMapY1 > iCurVMPData[3]) {
                        iCurVMPData[0] = (short) BinarySearchB(iVMPSearchKey, (short) ((plMapX[col] << 7) + plMapY1));
                        short[] found = iVMPData[iCurVMPData[0]];
                        iCurVMPData[1] = (short) (found[0] / 32);
                        iCurVMPData[2] = (short) (found[1] / 32);
                        iCurVMPData[3] = (short) (found[2] / 32);
                    }
                    short[] data = iVMPData[iCurVMPData[0]];
                    int platX = data[0];
                    // Overlap means the platform's left edge lies within the feet span, or the
                    // feet's left edge lies within the 32-pixel platform.
                    if (platX >= plLX && platX <= plRX || plLX > platX && plLX < platX + 32) {
                        // Landing requires data[5] or data[6] to lie between the old and new Y,
                        // that is, to have been crossed during this step.
                        if (data[5] >= aY && data[5] <= iPlNewY || data[6] >= aY && data[6] <= iPlNewY) {
                            iPlNewY = data[5];
                            iPlFlags |= 0x400000;
                            limitPosLX = data[0];
                            limitPosRX = limitPosLX + 32;
                            break search;
                        }
                    }
                }
            }

            // horizontal moving platforms
            for (int col = cols - 1; col >= 0; col--) {
                if ((mapDat[col] & 0x80) != 0) {
                    if (iCurHMPData[1] != plMapY1 || plMapX[col] < iCurHMPData[2] || plMapX[col] > iCurHMPData[3]) {
                        iCurHMPData[0] = (short) BinarySearchB(iHMPSearchKey, (short) ((plMapY1 << 7) + plMapX[col]));
                        short[] found = iHMPData[iCurHMPData[0]];
                        iCurHMPData[1] = (short) (found[0] / 32);
                        iCurHMPData[2] = (short) (found[1] / 32);
                        iCurHMPData[3] = (short) (found[2] / 32);
                    }
                    short[] data = iHMPData[iCurHMPData[0]];
                    int platX = data[5];
                    if (platX >= plLX && platX <= plRX || plLX > platX && plLX < platX + 32) {
                        if (data[0] >= aY && data[0] <= iPlNewY) {
                            iPlNewY = data[0];
                            iPlFlags |= 0x800000;
                            limitPosLX = data[5];
                            limitPosRX = limitPosLX + 32;
                            break search;
                        }
                    }
                }
            }

            // water platforms
            for (int col = cols - 1; col >= 0; col--) {
                if ((mapDat[col] & 0x100) != 0) {
                    int mapId = plMapX[col] + iLevelW * plMapY1;
                    if (iCurWPIdTileId != mapId) {
                        iCurWPIdTileId = mapId;
                        iCurWPId = BinarySearchB(iWPSearchKey, (short) ((plMapX[col] << 7) + plMapY1));
                    }
                    short[] data = iWPData[iCurWPId];
                    int platLX = data[0] - 12;
                    if (platLX >= plLX && platLX <= plRX || plLX > platLX && plLX < platLX + 25) {
                        int platY = data[1] - 6;
                        // The surface is 6 pixels above data[1] and is caught up to 7 pixels below
                        // the new Y.
                        if (platY >= aY && platY < iPlNewY + 7) {
                            iPlNewY = platY;
                            iPlFlags |= 0x1000000;
                            limitPosLX = data[0] - 12;
                            limitPosRX = limitPosLX + 25;
                            break search;
                        }
                    }
                }
            }

            // nothing under the player - falling or deadly tile
            if ((mapDat[0] & 0x400) == 0 && (mapDat[1] & 0x400) == 0) {
                // With no 0x400 bit on either tile the player falls. Otherwise res 3 snaps Y to
                // the row and turns off the wobble test.
                res = 1;
            } else {
                res = 3;
                testWobble = false;
                iPlNewY = plMapY1 * 32;
            }
        }

        // player stands on the edge
        if (testWobble && aX == iPlNewX) {
            // A limit of 0 means no edge is known, so an edge at pixel 0 never starts the wobble.
            // The center must be at least 4 pixels past the edge: a left limit of 64 with a center
            // at 60 gives res 2 and rotation 1.
            if (limitPosLX != 0 && aX + 4 <= limitPosLX) {
                res = 2;
                plRotation = 1;
            }
            if (limitPosRX != 0 && aX - 4 >= limitPosRX) {
                res = 2;
                plRotation = 2;
            }
        }

        // state changed, update animation state and direction
        int state = iPlayerData[0];
        // Column 3 of the state table holds the collision result type, and only a change of type
        // switches state. The two low direction bits are replaced by plRotation.
        int oldRes = KPlM0StateData[state][3] & 7;
        if (oldRes != res) {
            if (oldRes == 1) {
                iPlFlags &= ~0x13;
            }
            int newState = KPlConvStType2State[res];
            if (newState == 11) {
                SetPlayerM0State(11, iPlayerData[1] & ~3 | plRotation);
                DecPlayerEnergy(true);
                state = 11;
            } else {
                if (newState == 9) {
                    iPlFlags |= 2;
                    // 0x1c00000 combines the three platform contact flags.
                    iPlFlags &= ~0x1c00000;
                    if (state == 6) {
                        newState = 10;
                    }
                } else {
                    if (oldRes == 1) {
                        ShowPlFx(0, iPlNewX, iPlNewY + 16);
                    }
                    if ((iPlFlags & 0x80) != 0) {
                        newState = 16;
                    } else if (state == 14) {
                        newState = 15;
                        iSoundMng.Play(7, 1);
                    }
                }
                state = newState;
                SetPlayerM0State(newState, iPlayerData[1] & ~3 | plRotation);
            }
        }
        return state;
    }

    private int PlM1VerticalMoveDown(int aX, int aY) {
        int[] mapDat = new int[2];
        int plMapY1 = iPlNewY / 32;
        int plMapY2 = aY / 32;
        int res = iPlayerData[0];
        int rideOn = iPlFlags & 0x300000;

        if (rideOn == 0) {
            // look for a slope under the player
            int tileX = iPlNewX / 32;
            for (int tileY = aY != iPlNewY ? plMapY2 : plMapY2 - 1; tileY <= plMapY1; tileY++) {
                int mapId = tileX + iLevelW * tileY;
                if ((iDatMap[mapId] & 0xc) != 0) {
                    int offX = iPlNewX % 32;
                    int slopeLeft = iDatMap[mapId] & 4;
                    int slopeY = tileY * 32 + (slopeLeft != 0 ? 32 - offX - 1 : offX);
                    // Once a slope tile is found the method returns, even if Y is still above the
                    // surface.
                    if (aY == iPlNewY || iPlNewY >= slopeY) {
                        iPlNewY = slopeY;
                        if (slopeLeft != 0) {
                            iPlFlags |= 0x100000;
                            res = 1;
                            SetPlayerM1State(res);
                            // iMGCurVal starts at 50 when this world's KWorldMiniGame entry is 0,
                            // otherwise at 0.
                            iMGCurVal = KWorldMiniGame[iWorldId] == 0 ? 50 : 0;
                        } else {
                            iPlFlags |= 0x200000;
                            res = 2;
                            SetPlayerM1State(res);
                        }
                    }
                    return res;
                }
            }

            // test the collision points of the current animation state
            byte[][] pos = KPlRide2FallPos[iWorldId][KPlM1StateData[res][0]];
            // Points 0 and 1 test the floor. Points 2 and 3 pair with them, so energy is lost only
            // when both points of a pair hit a 0x400 tile.
            for (int point = 1; point >= 0; point--) {
                mapDat[point] = iDatMap[(iPlNewX + pos[point][0]) / 32 + (iPlNewY + pos[point][1]) / 32 * iLevelW];
                if ((mapDat[point] & 3) != 0) {
                    if ((KPlM1StateData[res][3] & 7) != 0) {
                        // landed
                        res = 0;
                        SetPlayerM1State(res);
                        // Y snaps to the top of the tile row holding the point, without
                        // subtracting the point offset. Y 100 with offset 10 gives 96.
                        iPlNewY = (iPlNewY + pos[point][1]) / 32 * 32;
                        iPlFlags &= ~3;
                    }
                } else if ((mapDat[point] & 0x400) != 0 && (iDatMap[(iPlNewX + pos[point + 2][0]) / 32
                        + (iPlNewY + pos[point + 2][1]) / 32 * iLevelW] & 0x400) != 0) {
                    DecPlayerEnergy(true);
                    res = iPlayerData[0];
                    return res;
                }
            }
            // no floor - start falling
            if ((KPlM1StateData[res][3] & 7) == 0 && (mapDat[0] & 3) == 0 && (mapDat[1] & 3) == 0) {
                // Falling starts only from a state of type 0 with neither point on a solid tile.
                res = 3;
                SetPlayerM1State(res);
                iPlFlags |= 2;
            }
            return res;
        }

        // slide along the slope
        boolean rideRight = (rideOn & 0x100000) != 0;
        iPlNewY += rideRight ? aX - iPlNewX : iPlNewX - aX;
        plMapY1 = iPlNewY / 32;
        int slopeMask = rideRight ? 4 : 8;
        int tile = iDatMap[iPlNewX / 32 + iLevelW * plMapY1];
        if ((tile & slopeMask) == 0) {
            // slope left
            iPlFlags &= ~0x300000;
            // Leaving a slope with mask 8 and no solid tile starts the fall in state 5. Otherwise
            // Y snaps to the row and the player stands.
            if (slopeMask == 8 && (tile & 3) == 0) {
                SetPlayerM1State(5);
                iPlFlags |= 2;
                res = 5;
            } else {
                if (iPlNewY < aY) {
                    plMapY1++;
                }
                iPlNewY = plMapY1 * 32;
                SetPlayerM1State(0);
                res = 0;
            }
        }
        return res;
    }

    private int TestRopeGripping(int aX, int aY) {
        int plRotation = iPlayerData[2];

        // 1. test vertical rope at the player's hand
        int y1 = iPlNewY - 18;
        // The rope must span from 18 pixels above to 15 below the player Y. The hand is 10 pixels
        // ahead of the center.
        int y2 = iPlNewY + 15;
        int tlPosB = y2 / 32;
        int handOffX = plRotation == 2 ? 10 : -10;
        int x1 = iPlNewX + handOffX;
        int tlPosA1 = x1 / 32;
        int tlPosA2 = (aX + handOffX) / 32;
        // Columns between the old and new hand position are scanned in ascending order.
        if (tlPosA2 < tlPosA1) {
            int tmp = tlPosA1;
            tlPosA1 = tlPosA2;
            tlPosA2 = tmp;
        }
        // step tile by tile
        for (; tlPosA1 <= tlPosA2; tlPosA1++) {
            if ((iDatMap[y1 / 32 * iLevelW + tlPosA1] & 0x20) != 0) {
                int mapId = tlPosA1 + iLevelW * tlPosB;
                if ((iDatMap[mapId] & 0x20) != 0) {
                    // both positions have ropes - read the rope
                    if (iCurVRopeIdTileId != mapId) {
                        iCurVRopeId = BinarySearchB(iVRopeSearchKey, (short) ((tlPosA1 << 7) + tlPosB));
                        iCurVRopeIdTileId = mapId;
                    }
                    short[] data = iVRopeData[iCurVRopeId];
                    if (data[1] <= y1 && data[2] >= y2) {
                        // With rotation 1, the hand must be at or left of the rope while the last
                        // grip position is right of it. The other rotation mirrors this.
                        int ropePos = data[0];
                        // grip only when the rope was crossed in the move direction
                        if (plRotation == 1 ? x1 <= ropePos && iVRopeLastPlGripPos > ropePos
                                : x1 >= ropePos && iVRopeLastPlGripPos < ropePos) {
                            iPlNewX = ropePos;
                            iPlFlags &= ~0x17;
                            SetPlayerM0State(7, iPlayerData[1]);
                            iCtrlKeyPU |= iCtrlKeyP;
                            return 7;
                        }
                    }
                }
            }
        }

        // 2. now check horizontal rope
        int x2;
        if (plRotation == 2) {
            x1 = iPlNewX - 8;
            x2 = iPlNewX + 8;
        } else {
            x1 = iPlNewX - 8;
            x2 = iPlNewX + 8;
        }
        tlPosB = x2 / 32;
        y1 = iPlNewY - 7;
        tlPosA1 = y1 / 32;
        y2 = aY - 7;
        tlPosA2 = y2 / 32;
        if (tlPosA2 < tlPosA1) {
            int tmp = tlPosA1;
            tlPosA1 = tlPosA2;
            tlPosA2 = tmp;
        }
        // step tile by tile
        for (; tlPosA1 <= tlPosA2; tlPosA1++) {
            int mapId = tlPosA1 * iLevelW;
            if ((iDatMap[x1 / 32 + mapId] & 0x10) != 0) {
                mapId += tlPosB;
                if ((iDatMap[mapId] & 0x10) != 0) {
                    // both positions have ropes - read the rope
                    if (iCurHRopeIdTileId != mapId) {
                        iCurHRopeIdTileId = mapId;
                        iCurHRopeId = BinarySearchB(iHRopeSearchKey, (short) ((tlPosA1 << 7) + tlPosB));
                    }
                    short[] data = iHRopeData[iCurHRopeId];
                    int ropePos = data[0];
                    if ((y2 >= y1 || y2 < ropePos && y1 >= ropePos) && (y2 <= y1 || y2 > ropePos && y1 <= ropePos)
                            && data[1] <= x1 && data[2] >= x2) {
                        // The player hangs 8 pixels below the rope.
                        iPlNewY = data[0] + 8;
                        iPlFlags &= ~0x17;
                        SetPlayerM0State(8, iPlayerData[1]);
                        return 8;
                    }
                }
            }
        }
        return iPlayerData[0];
    }


    private void SetViewWindowPos() {
        // get player direction
        int mDir = iPlayerData[1];
        int tX, tY;

        // Only level mode 0 scrolls horizontally; otherwise iVWReqPosX keeps its value.
        if (iLevelMode == 0) {
            // view window X must be recalculated
            tX = iSpPlayer.getRefPixelX();
            // get direction
            if ((mDir & 1) == 0) {
                // center shift
                if ((mDir & 2) != 0) {
                    tX -= KVWMoveOffset[2];
                } else {
                    tX -= KVWMoveOffset[0];
                }
            } else {
                tX -= KVWMoveOffset[1];
            }

            // now check X to see if there is a need to set it

            if (tX < 0) {
                iVWReqPosX = 0;
            } else if (tX > (iLevelPixW - KScreenWidth)) {
                iVWReqPosX = iLevelPixW - KScreenWidth;
            } else {
                iVWReqPosX = tX;
            }
        }

        tX = iSpPlayer.getRefPixelY();

        // get direction
        if ((mDir & 4) != 0) {
            tX -= KVWMoveOffset[4];
        } else if ((mDir & 8) != 0) {
            tX -= KVWMoveOffset[5];
        } else {
            tX -= KVWMoveOffset[3];
        }

        // add the vertical offset
        tY = tX + iVWOffsetY;
        // keep the view window inside the level
        if (tY < 0) {
            iVWReqPosY = 0;
        } else if (tY > (iLevelPixH - KScreenHeightGame + KStBarHeight)) {
            iVWReqPosY = iLevelPixH - KScreenHeightGame + KStBarHeight;
        } else {
            iVWReqPosY = tY;
        }

    }

}
