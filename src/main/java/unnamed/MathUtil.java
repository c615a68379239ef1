/*
 * Small static helpers shared by the game: random ranges, rectangle overlap, integer distance, a
 * 256-step sine, and drawing a translucent rectangle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** MathUtil：随机数、距离、波形与半透明填充。 */
public final class MathUtil {
    private static final Random random = new Random();

    /** min 到 max 之间的随机整数，两端都包括。 */
    public static int randomRange(int min, int max) {
        // nextInt needs a positive bound, so max must not be below min; (3, 5) gives 3 +
        // nextInt(3).
        return min + random.nextInt(max - min + 1);
    }

    /** 两个矩形 {左, 上, 右, 下} 是否重叠。 */
    public static boolean near(int[] a, int[] b) {
        // Edges that only touch do not count as overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** 向量 (dx, dy) 的长度。 */
    public static int distance(int dx, int dy) {
        // Doubles keep the squares of 8.8 offsets from overflowing int.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** 正弦波：phase 每 256 为一周。 */
    public static int wave(int amplitude, int phase) {
        // Phase 64 gives sin(pi / 2), so the full amplitude.
        return (int) (amplitude * Math.sin(phase * Math.PI / 128));
    }

    /** 以带透明度的 ARGB 颜色填充矩形。 */
    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // One row of pixels is drawn h times with alpha processing on.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
}
