/*
 * Holds shared global settings: a level cap of 12, and sound switched off by default.
 */
package game.stage;

public final class GameConfig {
    public static byte maxLevel = 12;
    public static boolean soundEnabled = false;
}
