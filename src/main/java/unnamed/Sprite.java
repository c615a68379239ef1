/*
 * Adds an x, y position to SpriteBase and draws the current frame of its frame set there, flipped
 * horizontally when facing is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Sprite：带位置坐标的精灵封装。 */
public final class Sprite extends SpriteBase {
    /** 精灵定位。 */
    public int x, y;

    /** 构造函数。 */
    public Sprite(GameCanvas canvas) {
        super(canvas);
    }

    /** 构造函数。 */
    public Sprite(GameCanvas canvas, int x, int y) {
        super(canvas);

        this.x = x;
        this.y = y;
    }

    /** 构造函数。 */
    public Sprite(GameCanvas canvas, int x, int y, int action) {
        super(canvas);
        this.x = x;
        this.y = y;

        setAction(action);
    }

    /** 设置精灵位置。 */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** 按镜头偏移绘制精灵，并附带颜色数据。 */
    public final void draw(Graphics g, short[] argb) {
        // Subtracting the camera view turns world coordinates into screen coordinates. The other
        // draw treats x and y as screen coordinates and passes no color data.
        boolean mirrored = facing == -1;
        drawFrame(g, frameSet, frameIndex, x - Camera.viewX,
                y - Camera.viewY, mirrored, argb);
    }

    /** 在原始坐标处绘制精灵。 */
    public final void draw(Graphics g) {
        boolean mirrored = facing == -1;
        drawFrame(g, frameSet, frameIndex, x, y, mirrored, null);
    }
}
