package com.minotra.superdog;
import com.minotra.superdogfree.ESGAPI.Sprite;
import java.io.IOException;

public class GameEngine extends MyEngine {
    public static int plState;

    private static final byte[][] KPlM0JumpCtrlSeq;
    private static final byte[][] KPlM0StateData;
    private int iCurHRopeId;
    private int iCurVRopeId;
    private int iCurWPId;
    private short[][] iHMPData;
    private short[][] iHRopeData;
    private int iLevelPixW;
    private byte iLvlExitDir;
    private int iStBarRedrawFlg;
    private short[][] iVMPData;
    private short[][] iVRopeData;
    private byte iWPCurFrameId;
    private short[][] iWPData;
    private int KVWMaxOffsetY;
    private short[] iPlM0JumpLen;
    private byte[] iPlayerData;
    private short[] iCurVMPData;
    private short[] iCurHMPData;
    private Sprite iSpPlayer;
    // Player M0 vars
    private int iPlNewX, iPlNewY,
            iVRopeLastPlGripPos, iPlLastColRcBrY, iPlFlags, iPlEnergy, iPlTimer, iPlBnsSpeedTmr;
    private byte iPlCurJumpLen, iPlCtrlSeqId, iPlCtrlSeqPos, iPlCtrlSeqCnt;
    private int iVWOffsetY;


    private void ProcessPlayerM0() throws IOException {
        int i, d, agSeqLen;
        // 0 - no animation, bit 0 set - next frame, otherwise previous frame
        int animDir = 1;
        // We need to get initial values before any object coords are updated
        plState = iPlayerData[0];
        int plMoveDir = iPlayerData[1];
        // 0x200 is set again only by idle frames. Near the end, a frame without it clears 0x400,
        // so the idle countdown restarts after any other activity.
        iPlFlags &= ~0x200;
        int x1 = iSpPlayer.getRefPixelX();
        iPlNewX = x1;
        int y1 = iSpPlayer.getRefPixelY();
        iPlNewY = y1;
        // Correct player coords if he/she was carried by an object
        if ((iPlFlags & 0x1c00000) != 0) {
            if ((iPlFlags & 0x400000) != 0) {
                y1 = iVMPData[iCurVMPData[0]][5];
                iPlNewY = y1;
            } else {
                if ((iPlFlags & 0x800000) != 0) {
                    x1 = iPlNewX + (iHMPData[iCurHMPData[0]][5] - iHMPData[iCurHMPData[0]][6]);
                    iPlNewX = x1;
                } else {
                    y1 = iWPData[iCurWPId][1] - 6;
                    if (iWPCurFrameId != 0) {
                        y1++;
                    }
                    iPlNewY = y1;
                }
            }
        }
        // Bottom player's collision point
        iPlLastColRcBrY = iPlayerData[6] + y1;
        if ((iPlFlags & 0x80) == 0) {
            // Handle player's horizontal movement
            d = KPlM0StateData[plState][2];
            if (iPlBnsSpeedTmr != 0) {
                // The status bar redraws every frame during the last 75 frames of the bonus. At 0
                // the bonus is restored.
                if (--iPlBnsSpeedTmr <= 75) {
                    iStBarRedrawFlg |= 0x10;
                }
                if (iPlBnsSpeedTmr == 0) {
                    RestoreBonus(1);
                }
                // The speed bonus scales by 1.5 with truncation, e.g. 4 becomes 6 and 3 becomes 4.
                d += d >> 1;
            }
            if (d != 0) {
                // && binds tighter than ||. State 6 uses keys 0x30000 for direction, every other
                // state uses 0xc.
                if (plState != 6 && (iCtrlKeyP & 0xc) != 0
                        || plState == 6 && (iCtrlKeyP & 0x30000) != 0) {
                    // Keys 0x4 and 0x10000 mean left: negative speed, direction 1.
                    if ((iCtrlKeyP & 0x10004) != 0) {
                        d = -d;
                        plMoveDir = 1;
                    } else {
                        plMoveDir = 2;
                    }
                    if (plState <= 5) {
                        plState = 1;
                    }
                    SetPlayerM0State(plState, plMoveDir);
                } else {
                    if (plState == 1 || plState == 6) {
                        plState = 0;
                        SetPlayerM0State(plState, plMoveDir);
                    }
                    d = 0;
                }
                // Acceleration or slowing down
                if ((iPlFlags & 0x8000000) != 0 && d != iPlayerData[13]) {
                    byte b;
                    if (--iPlayerData[15] == 0) {
                        iPlayerData[15] = 4;
                        b = iPlayerData[13];
                        b += d > iPlayerData[13] ? 1 : -1;
                        iPlayerData[13] = b;
                    }
                    d = iPlayerData[13];
                }
                if (d != 0) {
                    iPlNewX += d;
                    PlHorizontalMove(x1);
                }
                // The speed is stored even without acceleration, so acceleration always starts
                // from last frame's speed.
                iPlayerData[13] = (byte) d;
            }
            // The state may change by the fall test before the following checks
            if (plState <= 5 && (plState = PlM0VerticalMoveDown(x1, y1)) <= 5) {
                if (plState != 5) {
                    if (IsCtrlKeyPressed(16)) {
                        plState = 12;
                        SetPlayerM0State(plState, plMoveDir);
                    } else if (plState == 0) {
                        if (IsCtrlKeyPressed(1)) {
                            // 0x10000000 is cleared at the end of every frame, so it only chooses
                            // between 8 and 0x1000 on the frame it was set.
                            if ((iPlFlags & 0x10000000) != 0) {
                                iPlFlags |= 8;
                            } else {
                                iPlFlags |= 0x1000;
                            }
                        } else if (IsCtrlKeyPressed(196608)) {
                            plMoveDir &= ~3;
                            plMoveDir |= IsCtrlKeyPressed(65536) ? 1 : 2;
                            plState = 6;
                            SetPlayerM0State(plState, plMoveDir);
                        } else if (iKeyCode == 0) {
                            // Idle player
                            if ((iPlFlags & 0x400) == 0) {
                                iPlFlags |= 0x400;
                                // Idle cycle: 125 frames in state 0, then 25 in state 2, repeated.
                                // When this counter of 3 runs out, state 3 plays and then changes
                                // to state 4.
                                iPlayerData[12] = 3;
                                iPlTimer = 125;
                            }
                            iPlFlags |= 0x200;
                            if (--iPlTimer == 0) {
                                plState = 2;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 25;
                            }
                        }
                    } else if (plState == 2) {
                        iPlFlags |= 0x200;
                        if (--iPlTimer == 0) {
                            if (--iPlayerData[12] == 0) {
                                plState = 3;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 25;
                            } else {
                                plState = 0;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 125;
                            }
                        }
                    } else if (plState == 4 && --iPlTimer == 0) {
                        // The timer left over from state 3 carries into state 4, which then flips
                        // 0x800 every 25 frames.
                        iPlTimer = 25;
                        if ((iPlFlags & 0x800) == 0) {
                            iPlFlags |= 0x800;
                        } else {
                            iPlFlags &= ~0x800;
                        }
                    }
                }
                // The up key is consumed before the probe. The probe checks 16 px above, then
                // iPlNewY is restored, so it moves nothing.
                if ((iCtrlKeyP & 2) != 0) {
                    // Start a jump if there is room above the player
                    iCtrlKeyC |= 2;
                    i = iPlNewY;
                    iPlNewY -= 16;
                    if (PlVerticalMoveUp(y1) == 0) {
                        plState = 9;
                        SetPlayerM0JumpState(plState, plMoveDir);
                    }
                    iPlNewY = i;
                }
            } else if (plState == 6) {
                plState = PlM0VerticalMoveDown(x1, y1);
            } else if (plState == 7) {
                // Player is on the vertical rope
                if ((iPlFlags & 4) != 0 && IsCtrlKeyPressed(1)) {
                    iCtrlKeyC |= 1;
                    plState = 9;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 2;
                } else {
                    if ((iCtrlKeyP & 2) != 0) {
                        // Player is going up
                        if (IsCtrlKeyPressed(12)) {
                            iCtrlKeyC |= (iCtrlKeyP & 0xe);
                            plMoveDir &= ~3;
                            plState = 9;
                            if ((iCtrlKeyP & 4) != 0) {
                                plMoveDir |= 1;
                            } else {
                                plMoveDir |= 2;
                            }
                            SetPlayerM0JumpState(plState, plMoveDir);
                            iCtrlKeyC |= (iCtrlKeyP & 0xe);
                        } else {
                            if (iPlBnsSpeedTmr == 0) {
                                d = 3;
                            } else {
                                d = 4;
                            }
                            iPlNewY -= d;
                            i = iVRopeData[iCurVRopeId][1];
                            // Climbing stops 18 px below the rope top. Descending stops 15 px
                            // above the rope bottom.
                            if (iPlNewY - 18 < i) {
                                iPlNewY = i + 18;
                            }
                            iPlFlags &= ~4;
                        }
                    } else if ((iCtrlKeyP & 1) != 0) {
                        // Player is going down
                        animDir = 2;
                        if (iPlBnsSpeedTmr == 0) {
                            d = 3;
                        } else {
                            d = 4;
                        }
                        iPlNewY += d;
                        i = iVRopeData[iCurVRopeId][2];
                        if (iPlNewY + 15 > i) {
                            iPlNewY = i - 15;
                            // Player has reached the bottom end of the rope
                            iPlFlags |= 4;
                            iCtrlKeyPU |= 1;
                        }
                    } else if (IsCtrlKeyPressed(4)) {
                        // A side key first turns the player to face that side. Pressed again while
                        // facing it, the player jumps off.
                        if ((plMoveDir & 2) != 0) {
                            plMoveDir = (plMoveDir & ~2) | 1;
                            SetPlayerM0State(7, plMoveDir);
                        } else {
                            plState = 9;
                            SetPlayerM0JumpState(plState, 1);
                        }
                    } else if (IsCtrlKeyPressed(8)) {
                        if ((plMoveDir & 1) != 0) {
                            plMoveDir = (plMoveDir & ~1) | 2;
                            SetPlayerM0State(7, plMoveDir);
                        } else {
                            plState = 9;
                            SetPlayerM0JumpState(plState, 2);
                        }
                    }
                    if (plState == 7) {
                        // The climbing animation freezes when the position did not change.
                        if (iPlNewY == y1) {
                            animDir = 0;
                        }
                    }
                }
            } else if (plState == 8) {
                // Player is on the horizontal rope
                if (x1 < iPlNewX) {
                    d = iPlNewX + 8;
                    i = iHRopeData[iCurHRopeId][2];
                    if (d > i) {
                        iPlNewX = i - 8;
                    }
                } else if (x1 > iPlNewX) {
                    d = iPlNewX - 8;
                    i = iHRopeData[iCurHRopeId][1];
                    if (d < i) {
                        iPlNewX = i + 8;
                    }
                }
                // 196609 is 0x30001: down or either 0x30000 key drops off the rope.
                if (IsCtrlKeyPressed(196609)) {
                    iCtrlKeyC |= (iCtrlKeyP & 1);
                    plState = 9;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 2;
                } else if (x1 == iPlNewX) {
                    animDir = 0;
                }
            } else if (plState == 17) {
                // Player is leaving the level
                if (iLvlExitDir == 2) {
                    iPlNewX += 5;
                    // The 15 px margin ends the level only once the player is fully past the edge.
                    if (iPlNewX - 15 >= iLevelPixW) {
                        ShowDlgWinLvlRes();
                    }
                } else {
                    iPlNewX -= 5;
                    if (iPlNewX + 15 <= 0) {
                        ShowDlgWinLvlRes();
                    }
                }
            } else if ((plState == 12 || plState == 13) && IsCtrlKeyPressed(16)) {
                iPlFlags |= 0x100;
            }
            // Show speed bonus effect while running
            if (iPlBnsSpeedTmr != 0 && (iCounter & 1) == 0) {
                if (plState == 1 || plState == 6) {
                    ShowPlFx(2, iPlNewX + (((plMoveDir & 2) != 0) ? -16 : 16),
                            iPlNewY + 16 - 6);
                }
            }
            // Player is jumping or falling
            if ((iPlFlags & 3) != 0) {
                if (plState == 9 && IsCtrlKeyPressed(16)) {
                    plState = 13;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 0x10;
                } else if (plState != 13 && IsCtrlKeyPressed(1)) {
                    plState = 14;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags &= ~1;
                    // 0x42 forces falling and sets 0x40, which is cleared when state 15's
                    // animation ends.
                    iPlFlags |= 0x42;
                }
                // Step through the jump control sequence (pairs of duration and vertical step)
                if ((iPlFlags & 1) != 0 && (iPlCtrlSeqCnt--) == 0) {
                    if ((iPlFlags & 2) == 0) {
                        if ((iPlCtrlSeqPos += 2) == KPlM0JumpCtrlSeq[iPlCtrlSeqId].length) {
                            iPlCtrlSeqPos -= 2;
                            iPlFlags |= 2;
                        }
                    } else {
                        if ((iPlCtrlSeqPos -= 2) < 0) {
                            iPlFlags &= ~1;
                        }
                    }
                    // Once falling has walked past the first pair the position is -2, so this
                    // guard keeps the table from being read at a negative index.
                    if (iPlCtrlSeqPos >= 0) {
                        iPlCtrlSeqCnt = KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos];
                    }
                }
                if ((iPlFlags & 2) == 0) {
                    i = KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];
                    iPlNewY -= i;
                    iPlCurJumpLen += i;
                    if (PlVerticalMoveUp(y1) != 0) {
                        iPlFlags |= 2;
                    } else if (plState == 9 && IsCtrlKeyPressed(2)
                            && (iPlFlags & 0x10) == 0) {
                        // Holding up during a plain jump stretches the current step by the unused
                        // jump height divided by 7, e.g. (70 - 28) / 7 = 6 extra frames. It is
                        // skipped once 0x10 marks a roll started in the air.
                        i = (iPlM0JumpLen[iPlCtrlSeqId] - iPlCurJumpLen) / 7;
                        plState = 10;
                        SetPlayerM0JumpState(plState, plMoveDir);
                        iPlCtrlSeqCnt += i;
                    }
                } else {
                    if ((iPlFlags & 1) != 0) {
                        iPlNewY += KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];
                    } else {
                        // Once the sequence is over, falling is a fixed 7 px per frame, or 10 in
                        // state 14.
                        iPlNewY += (plState != 14) ? 7 : 10;
                    }
                    plState = PlM0VerticalMoveDown(x1, y1);
                }
                if (plState == 9 || plState == 10 || plState == 13) {
                    if (plState == 9 && iPlNewX == x1) {
                        animDir = 0;
                        // A jump with no horizontal movement shows a fixed frame 4.
                        iSpPlayer.iSprite.setFrame(4);
                    }
                    // Test if player is catched at the rope or not
                    plState = TestRopeGripping(x1, y1);
                }
            }
        } else {
            // Player is dead
            if (plState == 11) {
                if (!iSpPlayer.isVisible()) {
                    animDir = 0;
                    if (--iPlTimer == 0) {
                        // All delays after death have elapsed
                        iState |= iPlEnergy != 0 ? 64 : 32;
                    }
                }
            } else if (plState != 16) {
                // fall down
                iPlNewY += 7;
                plState = PlM0VerticalMoveDown(x1, y1);
            }
        }
        // Slot 11 is a per-frame delay counter, reloaded from column 1 of the state table. It only
        // ticks while animation is enabled.
        if (animDir != 0 && iPlayerData[11] > 0) {
            if (--iPlayerData[11] == 0) {
                iPlayerData[11] = KPlM0StateData[plState][1];
                // Column 3 bit 0x10 marks animations that play once and stop on their last frame.
                if ((KPlM0StateData[plState][3] & 0x10) != 0
                        && iSpPlayer.iSprite.getFrame() == iSpPlayer.iSprite.getFrameSequenceLength() - 1) {
                    // The last frame of a one-shot animation has been reached
                    if (plState == 11) {
                        iSpPlayer.setVisible(false);
                        iPlTimer = 12;
                    } else if (plState == 12 || plState == 13) {
                        // Holding key 16 during 12/13 sets 0x100, which replays the animation from
                        // frame 0.
                        if ((iPlFlags & 0x100) != 0) {
                            iPlFlags &= ~0x100;
                            iSpPlayer.iSprite.setFrame(0);
                        } else {
                            SetPlayerM0State((plState == 12) ? 0 : 9, plMoveDir);
                        }
                    } else if (plState == 15) {
                        plState = 0;
                        SetPlayerM0State(plState, plMoveDir);
                        iPlFlags &= ~0x40;
                    } else if (plState == 16) {
                        iState |= 0x20;
                    } else if (plState == 3) {
                        plState = 4;
                        SetPlayerM0State(plState, plMoveDir);
                    }
                } else if ((animDir & 1) != 0) {
                    iSpPlayer.iSprite.nextFrame();
                } else {
                    iSpPlayer.iSprite.prevFrame();
                }
            }
        }
        // Scroll the view down while the player looks down
        if ((iPlFlags & 0x1000) != 0) {
            if ((iCtrlKeyP & 1) != 0) {
                if (iVWOffsetY != KVWMaxOffsetY) {
                    iVWOffsetY += 8;
                    if (iVWOffsetY >= KVWMaxOffsetY) {
                        iVWOffsetY = KVWMaxOffsetY;
                    }
                }
            } else {
                iPlFlags &= ~0x1000;
            }
        } else {
            if (iVWOffsetY != 0) {
                iVWOffsetY -= 24;
                if (iVWOffsetY < 0) {
                    iVWOffsetY = 0;
                }
            }
        }
        if ((iPlFlags & 0x200) == 0) {
            iPlFlags &= ~0x400;
        }
        iPlFlags &= ~0x10000000;
        // The last grip position is offset 10 px in the facing direction.
        if (iPlayerData[2] == 2) {
            agSeqLen = 10;
        } else {
            agSeqLen = -10;
        }
        iVRopeLastPlGripPos = iPlNewX + agSeqLen;
    }
}
