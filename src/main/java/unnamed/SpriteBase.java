/*
 * Plays and draws animations from one sheet. Playback reads the GameCanvas table: time counts
 * ticks, nextFrame derives the frame and reports each finished pass. drawFrame places a cell by
 * its foot centre, mirrored on request, or fills the cell's box with a flat colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SpriteBase：精灵图上的动画播放与绘制。 */
public class SpriteBase {
    /** 所用的精灵图。 */
    protected final GameCanvas canvas;
    /** 朝向，-1 为镜像。 */
    public int facing = 1;
    /** 当前动画与其中的帧。 */
    public int frameSet, frameIndex;
    /** 当前动画已播放的刻数。 */
    public int time;

    /** 构造函数。 */
    public SpriteBase(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** 切换动画并从头播放。 */
    public final void setAnimation(int set) {
        frameSet = set;
        frameIndex = 0;
        time = 0;
    }

    /** 切换动画；正在播放同一动画时不重播。 */
    public final void setAction(int set) {
        // Calling this each tick with the same animation does not restart it.
        if (set != frameSet) {
            setAnimation(set);
        }
    }

    /** 前进一刻；播完一遍时返回 true，动画从头循环。 */
    public final boolean nextFrame() {
        byte[] anim = GameCanvas.anims[frameSet];
        time++;
        // Frame is elapsed ticks over ticks per frame, wrapped: with 4 frames of 3 ticks, time 7
        // gives frame 2.
        frameIndex = time / anim[1] % anim[0];
        // time keeps growing, so this is true at every multiple of the length: 12, 24, and so on.
        return time % GameCanvas.length(frameSet) == 0;
    }

    /** 以脚下中点 x、y 绘制一格；argb 不为空时以其中的 4444 颜色填充该格。 */
    public final void drawFrame(Graphics g, int set, int index, int x, int y,
                                boolean mirrored, short[] argb) {
        int w = canvas.width;
        int h = canvas.height;
        if (argb != null) {
            int c = argb[0];
            // Only argb[0] is used; each 4-bit channel times 0x11 gives 8 bits, so 0xF becomes
            // 0xFF, and the top nibble is ignored.
            g.setColor((c >> 8 & 15) * 0x110000 + (c >> 4 & 15) * 0x1100 + (c & 15) * 0x11);
            g.fillRect(x - w / 2, y - h, w, h);
            return;
        }
        Image image = canvas.image;
        // The sheet holds cells of w by h: frames across, animations down.
        g.drawRegion(image, index % (image.getWidth() / w) * w, set % (image.getHeight() / h) * h,
            w, h, mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
