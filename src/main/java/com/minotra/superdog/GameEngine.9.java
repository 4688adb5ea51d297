package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;
import java.io.IOException;

/**
 * Game logic for the side-scrolling player mode, the in-game pause menus and the flying
 * decorations; player bytes live in iPlayerData and mode bits in iPlFlags.
 */
public class GameEngine extends MyEngine
{
    private final static byte[][][] KFrSetPlM1Dsc;
    private final static byte[][]   KPlM1JumpCtrlSeq;
    private final static byte[][]   KPlM1StateData;
    private final static byte[][]   KPlM1StateDefMoveSpeed;
    private final static byte[]     KWorldMiniGame;
    private final static byte[]     KMG1ArrowOffset;
    private final static byte[][]   KDecSpWorldData;

    private int iLevelPixW;

    private int iStBarRedrawFlg;

    public int iWorldId;

    private byte iPlCtrlSeqCnt;
    private byte iPlCtrlSeqPos;
    private byte iPlCtrlSeqId;

    private int iPlTimer;

    private int[]       KLvlSelWorldWidth;
    public int         KVWWidth;

    private int iPlLastColRcBrY;

    private int iPlNewX;
    private int iPlNewY;

    private int iPlFlags;

    private Sprite iSpPlayer;

    private int iMGCurVal;
    private int iVWReqPosX;

    private byte[]  iPlayerData;

    /**
     * Runs one frame of the player: auto-scroll, input, the mini-games, jump stepping, collisions
     * and animation. The current speed is written back to iPlayerData[13] at the end, except on
     * the early return while bit 0x80 is set.
     */
    private void ProcessPlayerM1() throws IOException
    {
        int lVWX;

        int lPlState;
        byte[] FrDsc;

        int         lPlRefPixelX;
        int         lPlRefPixelY;

        int         lPlMoveSpeed;
        int         lPlPixelMoved;

        lPlState = iPlayerData[ 0 ];
        FrDsc = KFrSetPlM1Dsc[iWorldId][ KPlM1StateData[ lPlState ][ 0 ] ];

        lPlRefPixelX = iSpPlayer.getRefPixelX();
        iPlNewX = lPlRefPixelX;
        lPlRefPixelY = iSpPlayer.getRefPixelY();
        iPlNewY = lPlRefPixelY;

        iPlLastColRcBrY = lPlRefPixelY + iPlayerData[ 6 ];

        lPlMoveSpeed = iPlayerData[ 13 ];

        // move speed approaches its maximum by one step every 5 frames
        if ( lPlMoveSpeed != iPlayerData[ 14 ] )
        {
            // iPlayerData[15] counts down only while current and target speed differ, so each
            // one-unit step takes 5 frames.
            if ( --iPlayerData[ 15 ] == 0 )
            {
                byte lMoveSpeedDiff;

                lMoveSpeedDiff = ( byte ) ( iPlayerData[ 14 ] - lPlMoveSpeed < 0 ? -1 : 1 );
                lPlMoveSpeed += lMoveSpeedDiff;

                iPlayerData[ 15 ] = 5;
            }
        }

        if ( ( iPlFlags & 0x80 ) == 0 )
        {
            if ( lPlMoveSpeed != 0 )
            {
                iPlNewX += lPlMoveSpeed;
                LayerManager.iVWX += lPlMoveSpeed;

                // The view is clamped so its right edge never passes the level. With iLevelPixW
                // 1000 and a 240 wide screen, iVWX stops at 760.
                if ( LayerManager.iVWX + KScreenWidth > iLevelPixW )
                {
                    LayerManager.iVWX = iLevelPixW - KScreenWidth;

                    // lVWX is reused here as the sprite's left edge; FrDsc[0] is the frame width
                    // and FrDsc[2] the reference pixel offset.
                    lVWX = iPlNewX - FrDsc[2];

                    if ( lVWX + FrDsc[0] > iLevelPixW )
                    {
                        // States with any of the low three bits of column 3 set are held at the
                        // level edge. Other states end the level, and the result dialog opens only
                        // once the left edge has passed the level width.
                        if ( ( KPlM1StateData[ lPlState ][ 3 ] & 7 ) != 0 )
                        {
                            iPlNewX = iLevelPixW - FrDsc[0] + FrDsc[2];
                        }
                        else
                        {
                            // end of level reached
                            iPlFlags |= 0x4000000;

                            if ( lVWX >= iLevelPixW )
                            {
                                ShowDlgWinLvlRes();
                            }
                        }
                    }
                }

                iVWReqPosX = LayerManager.iVWX;
            }
        }

        // After the end-of-level bit is set, input, collisions and jumping are skipped; only speed
        // and animation keep running.
        if ( ( iPlFlags & 0x4000000 ) == 0 )
        {
            if ( lPlState == 0 || lPlState == 2 )
            {
                if ( IsCtrlKeyPressed( 2 ) )
                {
                    // Probes 16 px above the player and starts a jump only if that spot is free;
                    // the real Y is restored afterwards, so the probe never moves the player.
                    lVWX = iPlNewY;

                    iPlNewY -= 16;

                    if ( PlVerticalMoveUp( lPlRefPixelY ) == 0 )
                    {
                        lPlState = SetPlayerM1JumpState();
                    }

                    iPlNewY = lVWX;
                }
                else if ( IsCtrlKeyPressed( 1 ) )
                {
                    if ( lPlState == 0 )
                    {
                        lPlState = 6;
                        SetPlayerM1State( lPlState );
                    }
                }
            }
            else if ( lPlState == 6 )
            {
                // State 6 lasts only while bit 1 of the key state is held.
                if ( ( iCtrlKeyP & 1 ) == 0 )
                {
                    lPlState = 0;
                    SetPlayerM1State( lPlState );
                }
            }
            else if ( lPlState == 1 )
            {
                if ( KWorldMiniGame[ iWorldId ] == 0 )
                {
                    int     lPlMoveSpeedNew;

                    lPlMoveSpeedNew = iPlayerData[ 14 ];

                    if ( IsCtrlKeyPressed( 16 ) )
                    {
                        iMGCurVal += 5;

                        if ( iMGCurVal > 100 )
                        {
                            iMGCurVal = 100;
                        }

                        if ( iMGCurVal >= 25 )
                        {
                            if ( lPlMoveSpeedNew != KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ] )
                            {
                                lPlMoveSpeedNew = KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ];
                            }
                        }
                    }
                    else
                    {
                        iMGCurVal -= 1;

                        // The value drops by exactly 1 per frame, so the checks for 25 and 0 are
                        // always hit on the way down.
                        if ( iMGCurVal == 25 )
                        {
                            lPlMoveSpeedNew = KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ] - 1;

                            if ( lPlMoveSpeedNew == 0 )
                            {
                                lPlMoveSpeedNew = 1;
                            }
                        }
                        else
                        {
                            if ( iMGCurVal == 0 )
                            {
                                DecPlayerEnergy( true );

                                // Re-read so the rest of the frame uses the state DecPlayerEnergy
                                // leaves in iPlayerData[0].
                                lPlState = iPlayerData[ 0 ];
                            }
                        }
                    }

                    if ( lPlMoveSpeedNew != iPlayerData[ 14 ] )
                    {
                        // If the speed had already reached the old target, the new target applies
                        // at once; otherwise it is reached through the 5-frame ramp.
                        if ( iPlayerData[ 14 ] == lPlMoveSpeed )
                        {
                            lPlMoveSpeed = (byte) lPlMoveSpeedNew;
                        }

                        iPlayerData[ 14 ] = (byte) lPlMoveSpeedNew;
                    }
                }
                else if ( KWorldMiniGame[ iWorldId ] == 1 )
                {
                    if ( iMGCurVal == 0 )
                    {
                        // The timer is post-decremented, so while balanced a tilt event comes
                        // every 11 frames (10 down to 0, then -1, then reset).
                        if ( iPlTimer-- == 0 )
                        {
                            int             lRndInt;
                            final byte      lPlMG1ImpedimentRate = 2;

                            lRndInt = iRnd.nextInt();

                            // Bit 0x4000 is only ever set here, at most once; after that every
                            // event tilts to +2 or -2 with even odds.
                            if ( ( lRndInt & 1 ) == 0 && ( iPlFlags & 0x4000 ) == 0 )
                            {
                                iPlFlags |= 0x4000;
                            }
                            else
                            {
                                iMGCurVal = ( ( lRndInt & 0x7f ) < 64 ? -lPlMG1ImpedimentRate : lPlMG1ImpedimentRate );
                            }

                            iPlTimer = 10;
                        }
                    }
                    else
                    {
                        // Once tilted, the value grows by 2 per frame away from zero until it is
                        // pushed back.
                        iMGCurVal += ( iMGCurVal < 0 ? -2 : 2 );
                    }

                    // Input is taken only while tilted or during the last frames before the next
                    // event.
                    if ( iMGCurVal != 0 || iPlTimer < 4 )
                    {
                        if ( ( iCtrlKeyP & 4 ) != 0 )
                        {
                            if ( iMGCurVal > 0 )
                            {
                                if ( ( iMGCurVal -= 4 ) < 0 )
                                {
                                    iMGCurVal = 0;
                                }
                            }
                            else
                            {
                                --iMGCurVal;
                            }
                        }
                        else if ( ( iCtrlKeyP & 8 ) != 0 )
                        {
                            if ( iMGCurVal < 0 )
                            {
                                if ( ( iMGCurVal +=4 ) > 0 )
                                {
                                    iMGCurVal = 0;
                                }
                            }
                            else
                            {
                                ++iMGCurVal;
                            }
                        }
                    }

                    // balance lost once the arrow leaves the offset table
                    if ( Math.abs( iMGCurVal ) / 3 >= ( KMG1ArrowOffset.length >> 1 ) )
                    {
                        DecPlayerEnergy( true );

                        lPlState = iPlayerData[ 0 ];
                    }
                }
            }

            // Re-fetched because the state may have changed above.
            FrDsc = KFrSetPlM1Dsc[iWorldId][ KPlM1StateData[ lPlState ][ 0 ] ];

            lVWX = iPlFlags;
            // Bits 0x1000 and 0x2000 are cleared every frame and set again below only when a
            // sideways step was not clamped.
            iPlFlags = lVWX & ~0x3000;

            if ( ( KPlM1StateData[ lPlState ][ 3 ] & 8 ) == 0 && ( iPlFlags & 0x80 ) == 0 )
            {
                if ( ( iCtrlKeyP & 8 ) != 0 )
                {
                    // iPlNewX already includes the scroll speed. The 2 px step is capped at 6 px
                    // per frame in total, so speed 5 plus 2 becomes 6.
                    if ( ( iPlNewX += 2 ) - lPlRefPixelX > 6 )
                    {
                        iPlNewX = lPlRefPixelX + 6;
                    }

                    if ( iPlNewX - FrDsc[2] + FrDsc[0] - LayerManager.iVWX > KScreenWidth )
                    {
                        iPlNewX = LayerManager.iVWX + KScreenWidth - FrDsc[0] + FrDsc[2];
                    }
                    else
                    {
                        iPlFlags |= 0x1000;
                    }
                }
                else if ( ( iCtrlKeyP & 4 ) != 0 )
                {
                    // Backing off is allowed only while the view has not reached the level end,
                    // and never behind the view's left edge.
                    if ( LayerManager.iVWX + KScreenWidth < iLevelPixW )
                    {
                        if ( ( iPlNewX -= 2 ) - FrDsc[2] < LayerManager.iVWX )
                        {
                            iPlNewX = LayerManager.iVWX + FrDsc[2];
                        }
                        else
                        {
                            iPlFlags |= 0x2000;
                        }
                    }
                }
            }

            if ( lPlRefPixelX != iPlNewX && PlHorizontalMove( lPlRefPixelX ) != 0 )
            {
                // Being pushed behind the view's left edge by a collision costs energy.
                if ( iPlNewX < LayerManager.iVWX )
                {
                    DecPlayerEnergy( true );

                    lPlState = iPlayerData[ 0 ];
                }
            }

            if ( lPlState >= 3 && lPlState <= 5 )
            {
                lVWX = iPlFlags;

                // step through the jump control sequence: up, then back down in reverse
                if ( ( lVWX & 1 ) != 0 )
                {
                    if ( iPlCtrlSeqCnt-- == 0 )
                    {
                        if ( ( lVWX & 2 ) == 0 )
                        {
                            iPlCtrlSeqPos += 2;

                            if ( iPlCtrlSeqPos == KPlM1JumpCtrlSeq[iPlCtrlSeqId].length )
                            {
                                iPlCtrlSeqPos -= 2;

                                lVWX |= 2;
                                iPlFlags = lVWX;
                            }
                        }
                        else
                        {
                            iPlCtrlSeqPos -= 2;

                            if ( iPlCtrlSeqPos < 0 )
                            {
                                lVWX &= ~1;
                                iPlFlags = lVWX;
                            }
                        }

                        // The position goes to -2 when the descent ends, so the table is not read
                        // then.
                        if ( iPlCtrlSeqPos >= 0 )
                        {
                            iPlCtrlSeqCnt = KPlM1JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos];
                        }
                    }
                }

                if ( ( lVWX & 1 ) != 0 )
                {
                    lPlPixelMoved = KPlM1JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];

                    if ( ( iPlFlags & 2 ) == 0 )
                    {
                        iPlNewY -= lPlPixelMoved;

                        if ( PlVerticalMoveUp( lPlRefPixelY ) != 0 )
                        {
                            iPlFlags |= 2;
                        }
                    }
                    else
                    {
                        // The descent moves one pixel more per frame than the matching ascent.
                        iPlNewY += lPlPixelMoved + 1;
                    }
                }
                else
                {
                    // With no sequence active the player falls 8 px per frame, or 10 px while bit
                    // 0x80 is set. In that case bit 0x20 of iState is raised once the sprite top
                    // is below the view.
                    if ( ( lVWX & 0x80 ) == 0 )
                    {
                        iPlNewY += 8;
                    }
                    else
                    {
                        iPlNewY += 10;

                        if ( iSpPlayer.getY() >= LayerManager.iVWY + LayerManager.iVWH )
                        {
                            iState |= 0x20;
                        }
                    }
                }

                if ( ( iPlFlags & 0x80 ) != 0 )
                {
                    return;
                }
            }

            // Ground collision runs only when the player is not moving up.
            if ( lPlRefPixelY <= iPlNewY )
            {
                PlM1VerticalMoveDown( lPlRefPixelX, lPlRefPixelY );
            }
        }

        if ( iPlayerData[ 11 ]-- == 0 )
        {
            int lPhase;

            // The animation delay is max(0, 6 - dx). At dx 6 the frame changes every frame; at dx
            // 2 it changes every 5th frame.
            lPhase = ( iPlNewX - lPlRefPixelX - 4 );

            lPlPixelMoved = ( 2 - lPhase );

            iPlayerData[ 11 ] = (byte) ( lPlPixelMoved < 0 ? 0 : lPlPixelMoved );

            iSpPlayer.iSprite.nextFrame();
        }

        iPlayerData[ 13 ] = (byte) lPlMoveSpeed;
    }

    /**
     * Bits 0x200, 0x400, 0x800 and 0x1000 of iState select the pause menu, options, text view and
     * confirmation; exactly one is set while paused.
     */
    private void ProcessMenuPause() throws IOException
    {
        int lCurItem;

        Sdog.closeControls();

        if ( ( iState & 0x200 ) != 0 )
        {
            lCurItem = ProcessMenu();

            if ( lCurItem != 0 )
            {
                switch ( iMnuItemId )
                {
                    // Clears all four pause bits, 0x1e00, which resumes the game.
                    case 0:        iState &= ~0x1e00; break;
                    case 1:

                        InitMenu( 1, ( KScreenHeightGame - 38 ) / 2, 16762475 );

                        iMnuItemValId[ 0 ] = iSettings[ 1 ];
                        iMnuItemValId[ 1 ] = iSettings[ 2 ];
                        iMnuItemValId[ 2 ] = iSettings[ 3 ];

                        iState &= ~0x200;
                        iState |= 0x400;
                        break;
                    case 2:

                        InitDlgWin( 10, 20, KDlgDefWidth, KDlgDefHeight, 16776677, -1, iString[ 8 ] );
                        InitSoftCmds( 1, -1, 16762475 );

                        iState &= ~0x200;
                        iState |= 0x800;
                        break;
                    case 3:

                        InitDlgWin( 10, 80, KDlgDefWidth, KDlgSmallDefHeight, 16776677, -1, iString[ 3 ] );
                        iTxtViewer.HCentreLines(true);
                        iTxtViewer.VCentreLines();

                        InitSoftCmds( 1, 0, 16762475 );

                        iState &= ~0x200;
                        iState |= 0x1000;
                        break;
                    default:
                        break;
                }
            }
        }
        else if ( ( iState & 0x400 ) != 0 )
        {
            lCurItem = ProcessMenuOptions();

            if ( lCurItem != 0 )
            {
                InitMenu( 2, ( KScreenHeightGame - 38 ) / 2, 16762475 );
                // Restores the menu cursor to the item that opened the sub-view.
                iMnuItemId = 1;

                iState &= ~0x400;
                iState |= 0x200;
            }
        }
        else if ( ( iState & 0x800 ) != 0 )
        {
            iTxtViewer.Process();

            lCurItem = ProcessSoftCmds();

            if ( lCurItem != 0 )
            {
                InitMenu( 2, ( KScreenHeightGame - 38 ) / 2, 16762475 );
                iMnuItemId = 2;

                iState &= ~0x800;
                iState |= 0x200;

                iStBarRedrawFlg = 128;
            }
        }
        else if ( ( iState & 0x1000 ) != 0 )
        {
            iTxtViewer.Process();

            lCurItem = ProcessSoftCmds();

            if ( lCurItem != 0 )
            {
                if ( lCurItem == 1 )
                {
                    SaveGame();
                    ( (MyCanvas) iCanvas ).StartEngine( 1, 2, 0 );
                }
                else
                {
                    InitMenu( 2, ( KScreenHeightGame - 38 ) / 2, 16762475 );
                    iMnuItemId = 3;

                    iState &= ~0x1000;
                    iState |= 0x200;
                }
            }
        }
    }

    /**
     * Fills a decoration entry. [0] is x, [1] is drift -2..2, [2] is y, [3] is 1 or 2 for drift
     * -1..1 and else 2, and [4] is r mod the world's column 2. Example: r 37 gives drift 0, [3] =
     * 2.
     */
    private void SetFlyingDeco( short[] aData, int aY )
    {
        int r, lTrans;

        r = GetRndInt( KVWWidth );

        aData[ 0 ] = (short) ( r );
        aData[ 2 ] = (short) ( aY );
        aData[ 4 ] = (short) ( r % KDecSpWorldData[ iWorldId ][ 2 ] );

        lTrans = r % 5 - 2;

        aData[ 1 ] = (short) ( lTrans );
        aData[ 3 ] = (short) ( lTrans >= -1 && lTrans <= 1? ( 1 + ( r & 1 ) ) : 2 );
    }

    /**
     * Same as above, but x spans the given world's width in level select.
     */
    private void SetFlyingDeco( short[] aData, int aY, int aWorldId )
    {
        int r, lTrans;

        r = GetRndInt( KLvlSelWorldWidth[ aWorldId ] );

        aData[ 0 ] = (short) ( r );
        aData[ 2 ] = (short) ( aY );
        aData[ 4 ] = (short) ( r % KDecSpWorldData[ aWorldId ][ 2 ] );

        lTrans = r % 5 - 2;

        aData[ 1 ] = (short) ( lTrans );
        aData[ 3 ] = (short) ( lTrans >= -1 && lTrans <= 1? ( 1 + ( r & 1 ) ) : 2 );
    }

    @Override
    public void refreshPaint()
    {
        // Matches only when iState holds exactly one of these values; any extra bit falls to
        // default and nothing is redrawn.
        switch ( iState )
        {
            case 128:
                iDlgWinFlags |= 1;
                iTxtViewer.Redraw();
                break;
            case 512:
            case 1024:
                iDlgWinFlags |= 1;
                break;
            case 2048:
            case 4096:
                iDlgWinFlags |= 1;
                iTxtViewer.Redraw();
                break;
            default:
                break;
        }
    }
}
