/*
 * Keeps up to 16 expanding-circle effects in parallel arrays, a slot being free while its time is
 * 0. spawnEffect fills a slot and hurts the player at once, update counts each slot down once per
 * tick, and paint draws the live ones offset by the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Effects：短暂的特效（打击、爆炸）；带伤害的会伤到范围内的玩家。 */
public final class Effects {
    private final int[] x = new int[16], y = new int[16], size = new int[16], time = new int[16];

    /** 在 (px, py)（8.8 定点）生成特效；id 决定大小，朝向使其前移半个大小。 */
    public void spawnEffect(int px, int py, int id, int facing, int damage) {
        // The radius grows with id: id 8 gives 4 + 16 = 20, and facing 1 moves the centre 10
        // pixels forward.
        int r = 4 + id * 2;
        int cx = (px >> 8) + facing * r / 2;
        int cy = py >> 8;
        for (int i = 0; i < time.length; i++) {
            if (time[i] == 0) {
                x[i] = cx;
                y[i] = cy;
                size[i] = r;
                time[i] = 10;
                break;
            }
        }
        // The damage test runs even when every slot is busy and no circle is drawn.
        int[] box = new int[4];
        GameMain.player.aim(1, box);
        if (damage > 0 && MathUtil.near(new int[] { cx - r, cy - r, cx + r, cy + r }, box)) {
            GameMain.player.damage(damage);
        }
    }

    void update() {
        for (int i = 0; i < time.length; i++) {
            if (time[i] > 0) {
                time[i]--;
            }
        }
    }

    /** 圆圈随时间扩大。 */
    void paint(Graphics g) {
        g.setColor(0xffa000);
        for (int i = 0; i < time.length; i++) {
            if (time[i] > 0) {
                // With size 20 the radius grows from 2 at time 10 to 20 at time 1.
                int r = size[i] * (11 - time[i]) / 10;
                g.drawArc(x[i] - r - Camera.viewX, y[i] - r - Camera.viewY, r * 2, r * 2, 0, 360);
            }
        }
    }
}
