package unnamed;

/** Settings：游戏设置。 */
public final class Settings {
    /** 是否记录地图图块的改动。 */
    public static boolean recordChanges = false;
}
