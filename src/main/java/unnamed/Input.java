/*
 * Tracks device keys statically and per-object action signals in instances. Key events set bits in
 * keys and pending, and each tick moves pending into hits, so a press lasts exactly one tick.
 */
package unnamed;

/** Input：按键状态。静态部分为设备按键，实例部分为对象的动作信号。 */
public final class Input {
    /** 按住的设备按键位（1 上、2 下、4 左、8 右、16 开火、4096 左软键、8192 右软键），与本刻新按下的位。 */
    public static int keys, hits;
    private static int pending;

    /** 对象的信号位：4 为当前动画已播完。 */
    private int bits;

    /** 该设备按键是否在本刻按下。 */
    public static boolean isKeyPressed(int key) {
        return (hits & key) != 0;
    }

    /** 记下设备按键的按下与松开。 */
    static void keyChanged(int key, boolean down) {
        if (down) {
            keys |= key;
            // A key pressed and released within one tick still reaches hits.
            pending |= key;
        } else {
            keys &= ~key;
        }
    }

    /** 每刻开始时取出新按下的键。 */
    static void tick() {
        hits = pending;
        pending = 0;
    }

    public boolean isPressed(int bit) {
        return (bits & bit) != 0;
    }

    public void press(int bit) {
        bits |= bit;
    }

    public void release(int bit) {
        bits &= ~bit;
    }
}
