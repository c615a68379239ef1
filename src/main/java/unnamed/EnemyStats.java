package unnamed;

/** EnemyStats：敌人属性随等级变化的三次曲线。 */
public final class EnemyStats {
    /** curves[曲线][属性][a, b, c, d]：a*L³ + b*L² + c*L + d，系数乘以 100；属性 0 生命，4 攻击，5 经验。 */
    public static final int[][][] curves = {
        // 0: common enemies
        { { 0, 100, 1000, 5000 }, {}, {}, {}, { 0, 0, 100, 500 }, { 0, 0, 100, 0 } },
        // 1: bosses
        { { 0, 300, 10000, 300000 }, {}, {}, {}, { 0, 0, 200, 2000 }, { 0, 0, 500, 0 } },
    };
}
