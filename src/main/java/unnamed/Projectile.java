/*
 * Runs one projectile or pickup per tick. On its first think it picks a value and a motion, then
 * it expires, explodes, moves, and hurts or feeds the player. It is hostile when its attack stat
 * is positive; otherwise touching it adds to a player vitals bar.
 */
package unnamed;

/** Projectile：投射物与掉落物：飞行、下落、到时消失、引爆、伤害玩家或被拾取。 */
public final class Projectile extends GameObject2 {
    /** 头目战中为 true；头目倒下后其投射物消失。 */
    public static boolean bossActive;

    /** 剩余存在刻数（0 为不限）、引信、引爆倒计时、数值、齐射序号与其中的位置。 */
    public int lifetime, fuse, fuseTime, damage, variant, slot;

    private boolean launched;

    /** 参数：16399 为 1 时朝玩家飞出，16400 拾取时补充的 vitals 下标，16401 拾取的数值。 */
    public boolean think() {
        boolean hostile = stats[4] > 0;
        if (!launched) {
            launched = true;
            // A value set before the first think is kept; otherwise param 16401 supplies it.
            damage = damage == 0 ? param(16401) : damage;
            if (param(16399) == 1) {
                // A volley of variant + 3 shots fans out towards the player, slot by slot.
                velX = (game.player.posX < posX ? -3 : 3) << 8;
                // In half pixels: variant 0 gives slots 0 to 2 vertical speeds of -1, 0 and +1
                // pixels per tick.
                velY = (slot * 2 - variant - 2) << 7;
            } else if (accY == 0) {
                // Unless one was preset, a non-aimed drop falls at half a pixel per tick per tick.
                accY = 128;
            }
        }
        // && binds first: lifetime 0 never runs out, and hostile shots vanish once bossActive is
        // false.
        if (lifetime > 0 && --lifetime == 0 || hostile && !bossActive) {
            kill();
            return false;
        }
        if (fuse != 0 && --fuseTime <= 0) {
            // Id 8 with facing 0 gives a radius-20 blast centred on the fuse point.
            effects.spawnEffect(posX, posY, 8, 0, damage);
            kill();
            return false;
        }
        if (!move(velX, velY)) {
            // Hitting a wall removes a hostile shot, while a pickup just stops and rests.
            if (hostile) {
                kill();
                return false;
            }
            velX = velY = accY = 0;
        }
        velX += accX;
        velY += accY;
        if (touching(game.player)) {
            if (hostile) {
                game.player.damage(stats[4]);
            } else {
                game.player.vitals[param(16400)] += damage;
                // refresh clamps the bar that was topped up to its maximum.
                game.player.refresh();
            }
            kill();
        }
        return true;
    }
}
