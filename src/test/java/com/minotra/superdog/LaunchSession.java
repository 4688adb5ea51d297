package com.minotra.superdog;

import android.view.KeyEvent;

import com.minotra.superdogfree.ESGAPI.Engine;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command's session: runs the app under Robolectric and plays the script that
 * Launcher hands over in the system property "launch.script".
 */
@RunWith(J2meTestRunner.class)
public class LaunchSession {

    @Test
    public void play() throws Exception {
        String[] lines = System.getProperty("launch.script").split("\n");
        String[] size = lines[0].split("x");
        GameDriver game = GameDriver.start(Integer.parseInt(size[0]), Integer.parseInt(size[1]), System.getProperty("launch.lang", ""));
        for (int i = 1; i < lines.length; i++) {
            String[] cmd = lines[i].trim().split("\\s+");
            if (cmd[0].equals("wait")) {
                game.run(Long.parseLong(cmd[1]));
            } else if (cmd[0].equals("tap")) {
                game.tap(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
            } else if (cmd[0].equals("key")) {
                game.key(Integer.parseInt(cmd[1]));
            } else if (cmd[0].equals("back")) {
                game.key(KeyEvent.KEYCODE_BACK);
            } else if (cmd[0].equals("shot")) {
                File file = new File("target/shots/" + cmd[1] + ".png");
                game.shot(file);
                MyEngine engine = game.engine();
                System.out.println("shot " + file + ": " + (engine == null ? "no engine" : engine.getClass().getSimpleName()
                        + " state " + game.state()) + (Engine.iBckProcessState != 0 ? " (loading)" : ""));
            } else {
                throw new IllegalArgumentException("unknown command: " + lines[i]);
            }
        }
        game.stop();
    }
}
