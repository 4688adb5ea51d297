/*
 * Stand-in for the J2ME bridge: MMAPI's volume control, levels 0 to 100.
 */
package javax.microedition.media.control;

public interface VolumeControl {

    int setLevel(int level);
}
