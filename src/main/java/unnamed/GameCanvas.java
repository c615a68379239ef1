/*
 * Pairs a loaded image with its cell size, and holds a shared table of 32 animations that sprites
 * and objects read to pace frames, movement and firing. Each animation is four bytes: frame count,
 * ticks per frame, pixels per tick and ticks between shots.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** GameCanvas：一张精灵图：图像及其动画表。 */
public final class GameCanvas {
    /** 每个动画：帧数、每帧刻数、每刻移动像素、开火间隔刻数。 */
    public static final byte[][] anims = new byte[32][];

    static {
        // By default an animation has 4 frames of 3 ticks, so one pass is 12 ticks, with no
        // movement and no firing.
        for (int i = 0; i < anims.length; i++) {
            anims[i] = new byte[] { 4, 3, 0, 0 };
        }
        // 6 walks, 8 strikes, 9 and 30 fire volleys, 10 holds the barrage, 21 dies.
        anims[6][2] = 2;
        anims[8] = new byte[] { 4, 5, 0, 5 };
        // Both slots point at one array, so a change to either is seen by both.
        anims[9] = anims[30] = new byte[] { 4, 5, 0, 10 };
        anims[10] = new byte[] { 8, 10, 0, 0 };
        anims[21] = new byte[] { 4, 4, 0, 0 };
    }

    /** 图像；一格占满整张图。 */
    public final Image image;

    /** 一格的宽高（像素）。 */
    public final int width, height;

    /** 构造函数：载入图像。 */
    public GameCanvas(String path) {
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            // The unchecked exception carries the path, so a missing image stops the static setup
            // that loads it.
            throw new RuntimeException(path + ": " + e);
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    /** 动画一遍的刻数。 */
    public static int length(int anim) {
        // For anim 8 this is 4 * 5 = 20 ticks, and firing every 5 ticks gives 4 shots per pass.
        return anims[anim][0] * anims[anim][1];
    }
}
