/*
 * Stand-in for the J2ME bridge: MMAPI's Manager, making players for sound files of the app.
 */
package javax.microedition.media;

import java.io.IOException;

public class Manager {

    /** The locator is a sound file's path among the app's assets, such as "sfx_A/A/0.mid". */
    public static Player createPlayer(String locator) throws IOException {
        return new Player(locator);
    }
}
