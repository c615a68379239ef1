/*
 * Runs the in-game menu, screen 0, with three items: resume, open the map, and toggle music.
 * GameMain calls handleKeys and paint only while the state is 20, and the choices act by changing
 * that state or the music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Screen：游戏内的界面；界面 0 为菜单：继续、地图、音乐开关。 */
public final class Screen {
    /** 地图从菜单打开时为 true，离开地图后回到菜单。 */
    public static boolean pendingReturn;

    private static int current = -1;
    static int item;

    /** 打开界面。 */
    public static void show(int screen) {
        current = screen;
        item = 0;
    }

    /** 上下选择，开火键确认。 */
    static void handleKeys() {
        if (current != 0) {
            return;
        }
        if (Input.isKeyPressed(1)) {
            // Adding 2 modulo 3 moves up with wrap-around: item 0 goes to 2.
            item = (item + 2) % 3;
        } else if (Input.isKeyPressed(2)) {
            item = (item + 1) % 3;
        } else if (Input.isKeyPressed(16)) {
            if (item == 0) {
                GameMain.setGameState(4);
            } else if (item == 1) {
                // pendingReturn sends the player back to this menu when the map closes.
                pendingReturn = true;
                GameMain.setGameState(6);
            } else {
                MusicPlayer.enabled = !MusicPlayer.enabled;
                if (MusicPlayer.enabled) {
                    // Re-enabling music restarts the track for the current level or boss fight.
                    MusicPlayer.play(GameObject2.game.musicTrack());
                } else {
                    MusicPlayer.stop();
                }
            }
        }
    }

    static void paint(Graphics g) {
        if (current != 0) {
            return;
        }
        // A 120x80 panel centred on (120, 150), filled black with alpha 0xc0.
        Hud.drawPanel(g, 60, 110, 120, 80, 0xc0000000, 0xffffff);
        String[] items = { "继续", "地图", MusicPlayer.enabled ? "音乐：开" : "音乐：关" };
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == item ? 0xffff00 : 0xffffff);
            g.drawString(items[i], 120, 118 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
