package unnamed;

/** Camera：视野左上角（像素）；一屏即一个 240x320 的房间。 */
public final class Camera {
    public static int viewX, viewY;

    /** 与 viewX、viewY 相同的视野。 */
    public static final int[] pos = new int[2];

    /** 视野移到对象所在的房间。 */
    static void follow(GameObject2 o) {
        // Integer division snaps to the room grid. For example, pixel x 500 gives 500 / 240 * 240
        // = 480.
        pos[0] = viewX = (o.posX >> 8) / 240 * 240;
        pos[1] = viewY = (o.posY >> 8) / 320 * 320;
    }
}
