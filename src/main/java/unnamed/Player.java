package unnamed;

/** Player：玩家；左右键移动，上键跳，开火键攻击。 */
public final class Player extends GameObject2 {
    /** 0 生命，1 生命上限，2 第二条，3 其上限。 */
    public int[] vitals = { 2000, 2000, 100, 100 };

    private int hurtTicks;
    private boolean onGround;

    /** 构造函数：攻击力。 */
    public Player() {
        // onCollide subtracts this from objects the strike reaches.
        stats[4] = 2000;
    }

    /** 受伤后 20 刻内不再受伤；返回是否受到伤害。 */
    public boolean damage(int amount) {
        // Amounts of zero or less are ignored and start no invulnerability.
        if (hurtTicks > 0 || amount <= 0) {
            return false;
        }
        vitals[0] -= amount;
        hurtTicks = 20;
        setFlag(HIT);
        refresh();
        return true;
    }

    /** 各条保持在 0 与上限之间。 */
    public void refresh() {
        for (int i = 0; i < 4; i += 2) {
            vitals[i] = Math.max(0, Math.min(vitals[i], vitals[i + 1]));
        }
    }

    public boolean think() {
        // HIT is taken every tick. Game over is checked only on the tick after a hit.
        if (takeFlag(HIT) && vitals[0] <= 0) {
            game.gameOver();
            return false;
        }
        if (hurtTicks > 0) {
            hurtTicks--;
        }
        int dir = ((Input.keys & 8) != 0 ? 1 : 0) - ((Input.keys & 4) != 0 ? 1 : 0);
        if (dir != 0 && dir != facing()) {
            flip();
        }
        // The player walks 2 px per tick (dir << 9 in 8.8).
        move(dir << 9, 0);
        if ((Input.keys & 1) != 0 && onGround) {
            // The jump starts at 9 px per tick upward. With a gravity of 0.5 px per tick, it rises
            // for 18 ticks.
            velY = -9 << 8;
        }
        // Gravity of half a pixel per tick, falling at most 8 pixels per tick.
        velY = Math.min(velY + 128, 8 << 8);
        onGround = false;
        if (!move(0, velY)) {
            // Only a blocked downward move counts as landing. A ceiling stops the rise without
            // grounding.
            onGround = velY > 0;
            velY = 0;
        }
        // Flag 32 marks the tick of a strike; objects it reaches are hit in their collisions.
        clearFlag(32);
        // This uses the new-press latch, so holding fire strikes once.
        if (Input.isKeyPressed(16)) {
            setFlag(32);
            setFrame(8);
        }
        return true;
    }
}
