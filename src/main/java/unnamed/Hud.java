/*
 * Draws the player's two vitals bars at the top left and, while bars[14] is 1, a boss bar near the
 * bottom whose values are pushed in through the setters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Hud：玩家的两条血条与头目血条。 */
public final class Hud {
    /** 显示开关；bars[14] 为 1 时显示头目血条。 */
    public int[] bars = new int[15];

    /**
     * bossMaxHp starts at 1 so the bar has a non-zero scale before it is set.
     */
    private int bossHp, bossMaxHp = 1;

    public void setBossMaxHp(int hp) {
        bossMaxHp = hp;
    }

    public void setBossHp(int hp) {
        bossHp = hp;
    }

    /** 半透明底色加边框的面板。 */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int fillArgb,
                                 int borderColour) {
        MathUtil.fillTranslucentRect(g, x, y, w, h, fillArgb);
        g.setColor(borderColour);
        // drawRect covers w + 1 pixels, so w - 1 keeps the border inside the panel.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** 左上角为玩家的 vitals，底部为头目血条。 */
    void paint(Graphics g, Player player) {
        drawBar(g, 4, 4, 100, player.vitals[0], player.vitals[1], 0xff0000);
        drawBar(g, 4, 12, 100, player.vitals[2], player.vitals[3], 0x0080ff);
        if (bars[14] == 1) {
            drawBar(g, 20, 306, 200, bossHp, bossMaxHp, 0xff00ff);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int w, int value, int max, int colour) {
        g.setColor(0x404040);
        g.fillRect(x, y, w, 5);
        g.setColor(colour);
        // Fill width is value * w / max, with a negative value drawn as empty and max at least 1:
        // 1500 of 2000 over 100 pixels fills 75.
        g.fillRect(x, y, Math.max(0, value) * w / Math.max(1, max), 5);
    }
}
