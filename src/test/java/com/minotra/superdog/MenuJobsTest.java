/*
 * Tests the menus from a cold start of the app, using GameDriver keys, canvas taps and lifecycle
 * calls. Results are read from MyEngine's static state (menu cursor, settings, high-score table,
 * text viewer) and from Robolectric's shadow dialogs and media players. The music player is read
 * from SoundManager's private player array. Some tests call restart to check that settings and
 * high scores survive in storage. tearDown stops whichever driver the test left in game, including
 * one that restart replaced.
 */
package com.minotra.superdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.minotra.superdogdeluxe.R;
import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.SoundManager;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The menus' jobs, through the app as the launcher starts it. */
@RunWith(J2meTestRunner.class)
public class MenuJobsTest {

    /**
     * The main menu's state number. The other states are written as numbers: 3 options, 5
     * instructions, 6 high scores, 7 quit.
     */
    private static final int KMainMenu = MenuEngine.EStateMainMnu;
    private GameDriver game;

    @After
    public void tearDown() {
        game.stop();
    }

    private void startAtMainMenu(int w, int h, String language) {
        // The first start can take a while, so the test allows up to 20 s for the main menu.
        game = GameDriver.start(w, h, language);
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 20000));
    }

    /** Moves the main menu's cursor to an item with the right key and opens it. */
    private void open(int item) {
        // The item must be one that the right key reaches, since this loop has no limit.
        while (MyEngine.iMnuItemId != item) {
            game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void theLogoFallsBouncesAndLeavesThenTheMainMenuShowsWithContinueDisabled() {
        game = GameDriver.start(320, 240, "");
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateLogo, 5000));
        MenuEngine menu = (MenuEngine) game.engine();
        int bottom = MyEngine.KScreenHeight / 2;
        // The logo falls to half the screen height (iFallFxPos equals bottom). Then it must rise
        // above it again, which is the bounce, before the main menu comes.
        assertTrue(game.waitFor(() -> menu.iFallFxPos == bottom, 5000));
        assertTrue(game.waitFor(() -> menu.iFallFxPos < bottom, 2000));
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 10000));
        assertEquals(1, MyEngine.iMnuItemId);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The cursor starts on item 1. With nothing to continue, left goes from 1 to 5 and skips
        // item 0.
        assertEquals("Continue is skipped", 5, MyEngine.iMnuItemId);
    }

    @Test
    public void theMainMenuBrowsesWithKeysArrowsAndTheMiddleInAnotherLanguage() {
        startAtMainMenu(480, 320, "de");
        assertEquals(480, MyEngine.KScreenWidth);
        assertEquals("de", MyEngine.KSupportedLanguages[MyEngine.KLanguageId]);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, MyEngine.iMnuItemId);
        // Taps are made at the vertical middle of the menu bar. A tap near the right edge steps
        // forward, one near the left edge steps back, and one in the centre opens the item. For
        // example, item 2 opens high scores, state 6.
        int y = MyEngine.iDlgWinPosY + MyEngine.KMnuBarHeight / 2;
        game.tapCanvas(MyEngine.iDlgWinPosX + MyEngine.iDlgWinWidth - 16, y);
        assertEquals(3, MyEngine.iMnuItemId);
        game.tapCanvas(MyEngine.iDlgWinPosX + 16, y);
        assertEquals(2, MyEngine.iMnuItemId);
        game.tapCanvas(MyEngine.KScreenWidth / 2, y);
        assertTrue(game.waitForState(MenuEngine.class, 6, 2000));
    }

    @Test
    public void highScoresShowTheTableAndGoBack() {
        startAtMainMenu(320, 240, "");
        open(2);
        assertTrue(game.waitForState(MenuEngine.class, 6, 2000));
        // A fresh table starts with the name PLAYER in row 0.
        assertEquals("PLAYER", MyEngine.iHSTable.iListName[0]);
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 2000));
        assertEquals(2, MyEngine.iMnuItemId);
    }

    @Test
    public void optionsSetVolumesAndVibrationsWhichWrapAndBackStoresThem() {
        // Gives every media source a 60 s length, so that Robolectric's players can prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startAtMainMenu(320, 240, "");
        assertTrue(game.waitFor(MenuJobsTest::musicPlays, 2000));
        Player playing = music();
        open(3);
        assertTrue(game.waitForState(MenuEngine.class, 3, 2000));
        assertEquals(2, MyEngine.iSettings[MyEngine.ESetSfxVolume]);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        // Two up presses take the effect volume from 2 to 0. That can only happen by wrapping past
        // the top value.
        assertEquals("values wrap", 0, MyEngine.iSettings[MyEngine.ESetSfxVolume]);
        assertEquals(0, MyEngine.iSoundMng.GetVolume(0));
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, MyEngine.iSettings[MyEngine.ESetMusicVolume]);
        // Music level 1 gives channel 1 a volume of 33. The player already playing picks it up
        // through its private iLevel.
        assertEquals(33, MyEngine.iSoundMng.GetVolume(1));
        assertEquals("the playing music turned down", 33, GameDriver.field(Player.class, playing, "iLevel"));
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Music at 0 stops the player, which is left REALIZED, and empties the music slot.
        assertEquals("music off stops and frees it", Player.REALIZED, playing.getState());
        assertEquals(null, music());
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("and on again plays it", game.waitFor(MenuJobsTest::musicPlays, 2000));
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, MyEngine.iSettings[MyEngine.ESetVibrations]);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves to the last item of the options, and the centre key leaves them. Leaving
        // stores the values, and the restart below reads them back.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 2000));

        game = game.restart();
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 20000));
        assertEquals(0, MyEngine.iSettings[MyEngine.ESetSfxVolume]);
        assertEquals(1, MyEngine.iSettings[MyEngine.ESetMusicVolume]);
        assertEquals(1, MyEngine.iSettings[MyEngine.ESetVibrations]);
    }

    @Test
    public void instructionsScrollAndGoBack() {
        startAtMainMenu(320, 240, "");
        open(4);
        assertTrue(game.waitForState(MenuEngine.class, 5, 2000));
        // The viewer opens at the top, so it cannot scroll up. One down press makes up possible.
        assertFalse(MyEngine.iTxtViewer.CanScrollUp());
        assertTrue(MyEngine.iTxtViewer.CanScrollDown());
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(MyEngine.iTxtViewer.CanScrollUp());
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 2000));
    }

    @Test
    public void quitAsksNoReturnsAndYesEndsTheApp() {
        startAtMainMenu(320, 240, "");
        open(5);
        assertTrue(game.waitForState(MenuEngine.class, 7, 2000));
        // In the quit question, back returns to the main menu and menu confirms, which ends the
        // activity and destroys the MIDlet.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 2000));
        open(5);
        assertTrue(game.waitForState(MenuEngine.class, 7, 2000));
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitFor(() -> game.activity.isFinishing(), 3000));
        assertTrue(MIDlet.DEFAULT_MIDLET.isDestroyed());
    }

    /** Opens the name dialog for a new score, types the name and confirms it; returns its row. */
    private int enterName(int score, String name) {
        // Puts the score into the table first and keeps the row it returns. Then it opens the same
        // name dialog directly, filled with "Player", and runs 100 ms so that the dialog shows.
        int row = MyEngine.iHSTable.InsertScore(score);
        InlogicMidletActivity.openDialog_textEntry("Enter name", "Player", MyCanvas.menuEngine);
        game.run(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.editText);
        assertEquals("Player", text.getText().toString());
        text.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(game.waitForState(MenuEngine.class, 6, 2000));
        return row;
    }

    @Test
    public void theNameDialogStoresTheNameOnOkAndKeepsTheOldOneOnCancel() {
        startAtMainMenu(320, 240, "");
        int row = enterName(9000, "REX");
        // On a fresh table, 9000 goes into row 0.
        assertEquals(0, row);
        assertEquals("REX", MyEngine.iHSTable.iListName[row]);

        InlogicMidletActivity.openDialog_textEntry("Enter name", "Player", MyCanvas.menuEngine);
        game.run(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("ZED");
        // Cancel keeps the name already in that row, even though other text was typed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.run(200);
        assertEquals("REX", MyEngine.iHSTable.iListName[row]);

        game = game.restart();
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 20000));
        assertEquals("the confirmed name was saved", "REX", MyEngine.iHSTable.iListName[0]);
        assertEquals(9000, MyEngine.iHSTable.iListScore[0]);

        // Stores an empty name and saves the table. After a restart reads it back, the test checks
        // that a later score is still saved.
        enterName(8000, "");
        game = game.restart();
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 20000));
        row = enterName(7000, "MAX");
        game = game.restart();
        assertTrue(game.waitForState(MenuEngine.class, KMainMenu, 20000));
        assertEquals("a table read back with an empty name is saved again", "MAX", MyEngine.iHSTable.iListName[row]);
        assertEquals(7000, MyEngine.iHSTable.iListScore[row]);
    }

    @Test
    public void turningToAnotherWidthShowsTheRotateScreenAndTurningBackResumes() {
        startAtMainMenu(320, 240, "");
        // Turns the device to portrait 240 by 320. The rotate picture must cover the centre pixel,
        // and Engine.iCounter, the frame counter, must stop.
        RuntimeEnvironment.setQualifiers("w240dp-h320dp-port");
        game.controller.configurationChange();
        game.run(300);
        assertNotEquals("the rotate picture in the middle of the turned screen", 0, LevelMoves.frame().getPixel(120, 160) & 0xffffff);
        int frame = Engine.iCounter;
        game.run(300);
        assertEquals("paused", frame, Engine.iCounter);
        game.controller.pause();
        // A pause and resume while still turned must not restart the game. Only turning back does.
        game.controller.resume();
        game.run(300);
        assertEquals("still paused after coming back to the app turned", frame, Engine.iCounter);
        RuntimeEnvironment.setQualifiers("w320dp-h240dp-land");
        game.controller.configurationChange();
        game.run(300);
        assertTrue("running again", Engine.iCounter > frame);

        RuntimeEnvironment.setQualifiers("w240dp-h320dp-port");
        game.controller.configurationChange();
        game.run(300);
        // The second run turns back while in the background. The game must stay stopped until
        // resume shows the app.
        game.controller.pause();
        RuntimeEnvironment.setQualifiers("w320dp-h240dp-land");
        game.controller.configurationChange();
        game.run(300);
        frame = Engine.iCounter;
        game.run(300);
        assertEquals("turned back while in the background: paused until the app shows", frame, Engine.iCounter);
        game.controller.resume();
        game.run(300);
        assertTrue("running again", Engine.iCounter > frame);
    }

    @Test
    public void pausingReleasesTheSoundAndResumingRestartsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startAtMainMenu(320, 240, "");
        assertTrue(game.waitFor(MenuJobsTest::musicPlays, 2000));
        game.controller.pause();
        game.run(100);
        assertEquals(null, music());
        // Pausing frees the music player but keeps play list 0, which is how resume knows what to
        // start again.
        assertEquals("the play list is kept for the resume", 0, MyEngine.iSfxCurPlListId);
        game.controller.resume();
        assertTrue(game.waitFor(MenuJobsTest::musicPlays, 2000));
    }

    /** The player on the music channel. */
    private static Player music() {
        // Channel 1 is the music channel, the same index that GetVolume(1) reads. The entry is
        // null while no music player exists.
        return ((Player[]) GameDriver.field(SoundManager.class, MyEngine.iSoundMng, "iPlayer"))[1];
    }

    private static boolean musicPlays() {
        // Reads the slot twice. Between the reads the slot is not changed by this code.
        return music() != null && music().getState() == Player.STARTED;
    }
}
