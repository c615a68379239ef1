/*
 * Shows one short notice at a time across the screen top; each new notice replaces the text and
 * restarts the countdown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Indicator：游戏画面上的简短提示。 */
public final class Indicator {
    static String text;
    private static int time;

    /** 新探索到一个房间。 */
    public static void onCellRevealed() {
        show("发现新房间");
    }

    /** 找到密室。 */
    public static void onSecretRoomFound() {
        show("发现密室！");
    }

    private static void show(String notice) {
        text = notice;
        // 40 painted frames is about two seconds at 50 ms a tick.
        time = 40;
    }

    /** 提示显示约两秒。 */
    static void paint(Graphics g) {
        if (time > 0) {
            // The countdown runs only when a frame is painted, so it pauses while the map screen
            // is shown.
            time--;
            g.setColor(0xffffff);
            g.drawString(text, 120, 30, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
