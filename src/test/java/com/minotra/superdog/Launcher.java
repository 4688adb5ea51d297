package com.minotra.superdog;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the game under Robolectric. Arguments: the display size WxH (landscape pixels), then
 * script commands, each one argument: "wait MS", "tap X Y", "down X Y", "up X Y", "key CODE",
 * "press CODE", "release CODE" (Android key codes), "back", "name TEXT", "cancel", "leave",
 * "return", "restart", "turn WxH", "shot NAME" (writes target/shots/NAME.png and prints the
 * engine and its state). -Dlaunch.lang=de picks the device language.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("launch.script", String.join("\n", args));
        Result result = JUnitCore.runClasses(LaunchSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
