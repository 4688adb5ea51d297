/*
 * Runs one scripted session against the app: the first script line gives the display size, and
 * each later line is one command that becomes a GameDriver call, an activity lifecycle step or a
 * dialog button click. Commands run strictly in script order, each followed by a short run of the
 * app so the game thread sees it. An unknown command, or name/cancel with no dialog showing,
 * throws and fails the test, and the game is stopped after the last line.
 */
package com.minotra.superdog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.minotra.superdogdeluxe.R;
import com.minotra.superdogfree.ESGAPI.Engine;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command's session: runs the app under Robolectric and plays the script that
 * Launcher hands over in the system property "launch.script".
 */
@RunWith(J2meTestRunner.class)
public class LaunchSession {

    @Test
    public void play() throws Exception {
        // Launcher joins its arguments with "\n", so each script command is one line here; the
        // property must be set before the test runs.
        String[] lines = System.getProperty("launch.script").split("\n");
        // "480x320" gives width 480 and height 320; launch.lang defaults to "", the device's
        // default language.
        String[] size = lines[0].split("x");
        GameDriver game = GameDriver.start(Integer.parseInt(size[0]), Integer.parseInt(size[1]), System.getProperty("launch.lang", ""));
        for (int i = 1; i < lines.length; i++) {
            // Trimming and splitting on runs of whitespace tolerates extra spaces; cmd[0] is the
            // verb and the rest are parsed as integers where a command needs them.
            String[] cmd = lines[i].trim().split("\\s+");
            if (cmd[0].equals("wait")) {
                game.run(Long.parseLong(cmd[1]));
            } else if (cmd[0].equals("tap")) {
                game.tap(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
            } else if (cmd[0].equals("key")) {
                game.key(Integer.parseInt(cmd[1]));
            } else if (cmd[0].equals("press")) {
                game.press(Integer.parseInt(cmd[1]));
            } else if (cmd[0].equals("release")) {
                game.release(Integer.parseInt(cmd[1]));
            } else if (cmd[0].equals("down") || cmd[0].equals("up")) {
                // down and up send one touch event each, so a held touch or a drag can be
                // scripted, unlike tap, which always sends both.
                game.touch(cmd[0].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                game.run(120);
            } else if (cmd[0].equals("back")) {
                game.key(KeyEvent.KEYCODE_BACK);
            } else if (cmd[0].equals("name") || cmd[0].equals("cancel")) {
                // Both commands act on the latest alert dialog, and only if it is still showing.
                AlertDialog dialog = openDialog();
                if (dialog == null) {
                    throw new IllegalStateException("no dialog is open: " + lines[i]);
                }
                // For name, the text after the first four characters of the trimmed line goes into
                // the field, so it may contain spaces: "name  REX " gives "REX".
                if (cmd[0].equals("name")) {
                    ((EditText) dialog.findViewById(R.id.editText)).setText(lines[i].trim().substring(4).trim());
                }
                dialog.getButton(cmd[0].equals("name") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                game.run(120);
            } else if (cmd[0].equals("leave")) {
                // leave only pauses and stops, so the activity stays alive in the background;
                // return brings it back with restart and resume.
                game.controller.pause().stop();
                game.run(120);
            } else if (cmd[0].equals("return")) {
                game.controller.restart().resume();
                game.run(120);
            } else if (cmd[0].equals("restart")) {
                // The old driver is stopped and statics are cleared, so later commands must use
                // the new driver.
                game = game.restart();
            } else if (cmd[0].equals("turn")) {
                String[] turn = cmd[1].split("x");
                int w = Integer.parseInt(turn[0]);
                int h = Integer.parseInt(turn[1]);
                // The leading "+" adds to the current qualifiers; w < h picks portrait, so "turn
                // 240x320" gives port.
                RuntimeEnvironment.setQualifiers("+w" + w + "dp-h" + h + "dp-" + (w < h ? "port" : "land"));
                game.controller.configurationChange();
                game.run(120);
            } else if (cmd[0].equals("shot")) {
                File file = new File("target/shots/" + cmd[1] + ".png");
                game.shot(file);
                MyEngine engine = game.engine();
                // Reports the engine and state, "(loading)" while the background process state is
                // nonzero, whether the app is finishing, an open dialog, and the current play list
                // id.
                System.out.println("shot " + file + ": " + (engine == null ? "no engine" : engine.getClass().getSimpleName()
                        + " state " + game.state()) + (Engine.iBckProcessState != 0 ? " (loading)" : "")
                        + (game.activity.isFinishing() || MIDlet.DEFAULT_MIDLET.isDestroyed() ? ", app finished" : "")
                        + (openDialog() != null ? ", dialog open" : "") + ", play list " + MyEngine.iSfxCurPlListId);
            } else {
                throw new IllegalArgumentException("unknown command: " + lines[i]);
            }
        }
        // Waits up to 5 seconds for the game thread, so it does not outlive the session.
        game.stop();
    }

    /** The dialog on show, or null. */
    private static AlertDialog openDialog() {
        // The latest dialog may already be dismissed; only one still showing counts as open.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
