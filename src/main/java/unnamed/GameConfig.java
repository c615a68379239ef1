/*
 * Holds fixed tables that connect map records to object classes and images. The static block loads
 * the sheets once and indexes them by type index, the same index used in typeIds.
 */
package unnamed;

/** GameConfig：对象类型、精灵图与关卡数等游戏配置。 */
public final class GameConfig {
    /** 地图文件中对象 ID 的个数。 */
    public static final int maxObjects = 64;

    /** 地图文件中的关卡数。 */
    public static final int levelCount = 4;

    /** 类型序号到类型 ID；1 为玩家，2 为投射物与掉落物，其余由 BossEnemy 处理。 */
    public static final int[] typeIds = { 4, 55, 100, 101, 102, 105, 106, 120, 125, 301, 1, 2 };

    /** 图块图。 */
    public static final GameCanvas tiles = new GameCanvas("/bin/tiles.png");

    /** 按类型序号的精灵图；16 为类型 301 的叠加层。 */
    public static final GameCanvas[] sprites = new GameCanvas[17];

    static {
        GameCanvas enemy = new GameCanvas("/bin/enemy.png");
        GameCanvas boss = new GameCanvas("/bin/boss.png");
        GameCanvas shot = new GameCanvas("/bin/shot.png");
        // Entry i matches typeIds[i]: index 10 (type 1) gets the player sheet, and indexes 0 and
        // 11 share the shot sheet.
        GameCanvas[] byType = { shot, enemy, enemy, enemy, enemy, boss, enemy, boss, boss, boss,
            new GameCanvas("/bin/player.png"), shot };
        // Only slots 0 to 11 are filled here, and slot 16 is set next.
        System.arraycopy(byType, 0, sprites, 0, byType.length);
        sprites[16] = shot;
    }
}
