/*
 * Adds to a map record the live state of a world object: 8.8 position and speed, animation, two
 * flag words, stats and a target. update advances the sprite and then calls think, which
 * subclasses override and which returns whether the object may act. The helpers for boxes, tiles
 * and movement share static scratch arrays, so a call overwrites boxes left by an earlier call.
 * Spawned objects copy a template record and join the world at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** GameObject2：世界中的活动对象：位置、动画、状态与标志。 */
public class GameObject2 extends GameObject {
    /** 首次行动前的设置与被击中；第 30 位的标志另存，互不混淆。 */
    public static final int SETUP = 0x40080000, HIT = 0x40100000;

    public static GameMain game;
    public static final Hud hud = new Hud();
    public static final Effects effects = new Effects();
    public static final Camera camera = new Camera();
    /** 共用的矩形或点。 */
    public static final int[] posA = new int[4], posB = new int[4];
    /**
     * Scratch rectangles reused by touching, onCollide and blocked.
     */
    private static final int[] boxA = new int[4], boxB = new int[4];

    /** 位置、速度、加速度（8.8 定点），位置为脚下中点。 */
    public int posX, posY, velX, velY, accX, accY, pushX;
    /** 状态与当前动画。 */
    public int state, frame;
    /** moveAlong 遇到墙或边缘时为 true。 */
    public boolean animDone;
    /** 普通标志位。 */
    public int flags;
    /** 0 生命，1 生命上限，4 攻击，5 经验。 */
    public short[] stats = new short[6];
    public int[] childIds = new int[12];
    /** 碰撞已处理，think 运行后清除。 */
    public boolean handled;
    /** 动作信号。 */
    public Input input = new Input();

    /** 绘制用的精灵。 */
    Sprite body;
    /** 是否在世界中。 */
    boolean live;
    /**
     * marks is the second flag word; age is the counter for timeExpired.
     */
    private int marks, age;
    private boolean flipped;
    private GameObject2 target;

    /** 每刻：动画前进，播完时发出信号 4，然后行动。 */
    public void update() {
        // Signal 4 is set at the end of each pass and stays set until initAnim clears it.
        if (body.nextFrame()) {
            input.press(4);
        }
        think();
    }

    /** 在世界中且它或它的出生点在视野所在房间时才行动。 */
    public boolean think() {
        // startX and startY are pixels, so they are shifted into 8.8 before the room test.
        return live && (inView(posX, posY) || inView(startX << 8, startY << 8));
    }

    private static boolean inView(int x, int y) {
        // A pixel x of 300 falls in room 1 because 300 / 240 is 1.
        return (x >> 8) / 240 == Camera.viewX / 240 && (y >> 8) / 320 == Camera.viewY / 320;
    }

    public boolean setState(int newState) {
        state = newState;
        return true;
    }

    /** 在镜头偏移处绘制。 */
    public void paint(Graphics g) {
        body.setPosition(posX >> 8, posY >> 8);
        body.facing = facing();
        body.draw(g, null);
    }

    public boolean hasFlag(int f) {
        if ((f & 0x40000000) != 0) {
            // True only when every given bit is set; for HIT this tests marks & 0x100000.
            return (marks & f & 0x3fffffff) == (f & 0x3fffffff);
        }
        return (flags & f) == f;
    }

    public void setFlag(int f) {
        if ((f & 0x40000000) != 0) {
            marks |= f & 0x3fffffff;
        } else {
            flags |= f;
        }
    }

    public void clearFlag(int f) {
        if ((f & 0x40000000) != 0) {
            marks &= ~(f & 0x3fffffff);
        } else {
            flags &= ~f;
        }
    }

    /** 取走标志：有则清除并返回 true。 */
    public boolean takeFlag(int f) {
        boolean had = hasFlag(f);
        clearFlag(f);
        return had;
    }

    /** 回到记录中的位置与朝向，等待设置。 */
    public void resetState() {
        flags = 0;
        // Leaves only the SETUP mark, which clears HIT.
        marks = SETUP & 0x3fffffff;
        posX = startX << 8;
        posY = startY << 8;
        velX = velY = accX = accY = 0;
        flipped = (recordFlags & 1) != 0;
        age = 0;
        state = 0;
        // setFrame also restarts the sprite and clears signal 4.
        setFrame(0);
    }

    /** 离开世界。 */
    public void kill() {
        game.setLive(this, false);
    }

    /** true：重置后休眠，玩家再进入其房间时重生；false：离开世界。 */
    public void setActive(boolean on) {
        if (on) {
            setFlag(8);
        } else {
            kill();
        }
    }

    /** 参数 16399 起，对应记录中的参数表。 */
    public short param(int id) {
        // Ids are offset by 16399: param(16399) is params[0] and param(16401) is params[2].
        return params[id - 16399];
    }

    /** 以对象 id 的记录为模板，在 (x, y)（8.8 定点）生成新对象。 */
    public GameObject2 spawn(int id, int x, int y, boolean flip) {
        GameObject t = TileMap.objects[id];
        GameObject2 o = create(t.typeIndex);
        o.animId = t.animId;
        // The template's parameter array is shared, not copied.
        o.params = t.params;
        // Start is kept in whole pixels, so resetState puts the object at (x, y) rounded down. Its
        // id stays -1, so enterLevel removes it.
        o.startX = x >> 8;
        o.startY = y >> 8;
        o.recordFlags = flip ? 1 : 0;
        o.resetState();
        game.setLive(o, true);
        return o;
    }

    public GameObject2 findObject(int id) {
        return (GameObject2) TileMap.objects[id];
    }

    public void setFrame(int anim) {
        frame = anim;
        initAnim();
    }

    /** 当前动画从头播放。 */
    public void initAnim() {
        body.setAnimation(frame);
        input.release(4);
    }

    /** 保持面向目标。 */
    public void idle() {
        if (target != null) {
            flipped = target.posX < posX;
        }
    }

    public void flip() {
        flipped = !flipped;
    }

    public int facing() {
        return flipped ? -1 : 1;
    }

    /** 1：身体矩形 {左, 上, 右, 下}；2：开火点 {x, y}；单位像素。 */
    public void aim(int what, int[] out) {
        int x = posX >> 8;
        int y = posY >> 8;
        int w = body.canvas.width;
        int h = body.canvas.height;
        if (what == 1) {
            // With feet at (100, 200) and a 32x48 cell this gives {84, 152, 116, 200}.
            out[0] = x - w / 2;
            out[1] = y - h;
            out[2] = x + w / 2;
            out[3] = y;
        } else {
            // Same example, facing right: the fire point is (116, 176).
            out[0] = x + facing() * w / 2;
            out[1] = y - h / 2;
        }
    }

    /** 设定目标并转向它。 */
    public void setTarget(GameObject2 o) {
        target = o;
        idle();
    }

    public boolean touching(GameObject2 o) {
        aim(1, boxA);
        o.aim(1, boxB);
        return MathUtil.near(boxA, boxB);
    }

    /** 相距 40 像素以内。 */
    public boolean inRangeOf(GameObject2 o) {
        // 40 << 8 because positions are 8.8.
        return MathUtil.distance(o.posX - posX, o.posY - posY) <= 40 << 8;
    }

    /** 当前动画在本刻开火。 */
    public boolean fireReady() {
        int every = GameCanvas.anims[frame][3];
        // Anim 8, which fires every 5 ticks, fires when the sprite time is 5, 10, 15 or 20.
        return every > 0 && body.time % every == 0;
    }

    /** 本遍动画还剩的开火次数。 */
    public int shotsLeft() {
        int every = GameCanvas.anims[frame][3];
        int len = GameCanvas.length(frame);
        // Anim 9 lasts 20 ticks and fires every 10; at time 5 this gives (20 - 5) / 10 = 1.
        return every > 0 ? (len - body.time % len) / every : 0;
    }

    /** 计时：满 time 乘 rate 刻后返回 true。 */
    public boolean timeExpired(int time, int rate) {
        // age counts calls, not ticks, and resetState sets it back to 0.
        return ++age >= time * rate;
    }

    /** 沿 dir 方向移动 velX，再纵向移动 dy；前方是墙或脚下悬空时不动并置 animDone。 */
    public void moveAlong(int[] box, int dir, int dy) {
        // The probe column lies just past the leading edge. Movement stops at a solid tile at foot
        // height or at no solid tile under the feet, and is tested only while velX is non-zero.
        int x = dir > 0 ? box[2] : box[0] - 1;
        animDone = velX != 0 && (solidAt(x, box[3] - 1) || !solidAt(x, box[3]));
        if (!animDone) {
            posX += velX;
        }
        // dy is applied even when horizontal movement is blocked.
        posY += dy;
    }

    /** 按当前动画的步长设定横向速度。 */
    public void updateMove() {
        // The step is shifted into 8.8: anim 6 (2 pixels) facing left gives -512.
        velX = facing() * GameCanvas.anims[frame][2] << 8;
    }

    /** 被出招的玩家打到：还活着时扣血并置击中标志。 */
    public void onCollide() {
        handled = true;
        Player p = game.player;
        p.aim(1, boxB);
        // The player's box is pushed 12 pixels forward to stand for the strike's reach.
        boxB[0] += p.facing() * 12;
        boxB[2] += p.facing() * 12;
        aim(1, boxA);
        if (stats[0] > 0 && MathUtil.near(boxA, boxB)) {
            stats[0] -= p.stats[4];
            setFlag(HIT);
        }
    }

    /** 像素点处是否为实心图块（类型 1）。 */
    static boolean solidAt(int x, int y) {
        return TileMap.getInstance().getTileType(x / TileMap.scaleX, y / TileMap.scaleY) == 1;
    }

    /** 身体是否压到实心图块。 */
    boolean blocked() {
        aim(1, boxA);
        // Samples every 16 pixels, clamped to the last inside pixel: for x from 84 to 116 it tests
        // 84, 100 and 115.
        for (int x = boxA[0]; x < boxA[2] + 15; x += 16) {
            for (int y = boxA[1]; y < boxA[3] + 15; y += 16) {
                if (solidAt(Math.min(x, boxA[2] - 1), Math.min(y, boxA[3] - 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 按 8.8 位移逐像素移动，碰到实心图块即停；走完返回 true。 */
    boolean move(int dx, int dy) {
        while (dx != 0 || dy != 0) {
            // Each pass moves at most one pixel per axis. When blocked it undoes that pass and
            // returns false, so both axes stop together.
            int sx = Math.max(-256, Math.min(256, dx));
            int sy = Math.max(-256, Math.min(256, dy));
            posX += sx;
            posY += sy;
            if (blocked()) {
                posX -= sx;
                posY -= sy;
                return false;
            }
            dx -= sx;
            dy -= sy;
        }
        return true;
    }
}
