/*
 * Checks rules below the level of rooms: object flag bits, MathUtil helpers, projectile effects on
 * the player, and the player's death. Each test starts from TestGame.reset, so player.vitals[0] is
 * 2000 and exact health changes can be counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class GameRulesTest {
    /**
     * The three masks share their top bit. So after HIT is set, the checks require hasFlag to
     * match a whole mask, and clearing SETUP must leave DYING set.
     */
    private static final int SETUP = 0x40080000, HIT = 0x40100000, DYING = 0x40200000;

    private Player player;

    @Before
    public void start() throws Exception {
        TestGame.reset();
        player = GameMain.player;
    }

    @Test
    public void flagsAreTakenOnceAndNeverMistakenForOneAnother() {
        GameObject2 o = GameObject.create(2);
        o.setFlag(8 | 32 | 16777217);
        assertFalse(o.hasFlag(SETUP) || o.hasFlag(HIT) || o.hasFlag(DYING));
        o.setFlag(HIT);
        assertFalse(o.hasFlag(SETUP) || o.hasFlag(DYING));
        // takeFlag reports a set flag once and clears it.
        assertTrue(o.takeFlag(HIT));
        assertFalse(o.takeFlag(HIT));
        o.setFlag(SETUP);
        o.setFlag(DYING);
        o.clearFlag(SETUP);
        assertTrue(o.hasFlag(DYING));
        assertTrue(o.hasFlag(16777217) && o.hasFlag(8) && o.hasFlag(32));
        o.clearFlag(32);
        assertFalse(o.hasFlag(32));
        assertTrue(o.hasFlag(16777217) && o.hasFlag(DYING));
    }

    @Test
    public void mathUtilRangesDistancesAndWaves() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 1000; i++) {
            int r = MathUtil.randomRange(-1, 1);
            assertTrue(r >= -1 && r <= 1);
            low |= r == -1;
            high |= r == 1;
        }
        assertTrue(low && high);
        // In fixed point, a 3-by-4 offset gives 5, and 240 by 320 pixels, shifted, gives 400
        // pixels. wave is 0 at step 0, peaks at step 64 and dips at step 192.
        assertEquals(5 << 8, MathUtil.distance(3 << 8, -4 << 8));
        assertEquals(102400, MathUtil.distance(61440, 81920));
        assertEquals(0, MathUtil.wave(5120, 0));
        assertEquals(5120, MathUtil.wave(5120, 64));
        assertEquals(-5120, MathUtil.wave(5120, 192));
    }

    @Test
    public void projectilesHurtArePickedUpExpireAndGoOff() {
        int x = player.posX;
        int y = player.posY;
        Projectile.bossActive = true;
        Projectile shot = (Projectile) player.spawn(1, x, y, false);
        // A shot with attack 100 at the player costs 100 health; a type 2 drop picked up there
        // adds 50.
        shot.stats[4] = 100;
        TestGame.tick(1);
        assertEquals(1900, player.vitals[0]);
        assertFalse(shot.live);
        Projectile drop = (Projectile) player.spawn(2, x, y, false);
        TestGame.tick(1);
        assertEquals(1950, player.vitals[0]);
        assertFalse(drop.live);
        // These two start 100 and 150 pixels away, so the player does not pick them up. The timed
        // one ends after 3 ticks, while the bomb keeps its row until tick 5.
        Projectile timed = (Projectile) player.spawn(2, x + (100 << 8), y, false);
        timed.lifetime = 3;
        Projectile bomb = (Projectile) player.spawn(2, x + (150 << 8), y, false);
        bomb.fuse = 1;
        bomb.fuseTime = 5;
        TestGame.tick(3);
        assertFalse(timed.live);
        assertTrue(bomb.live);
        assertEquals(y >> 8, bomb.posY >> 8);
        TestGame.tick(2);
        assertFalse(bomb.live);
    }

    @Test
    public void thePlayersDeathIsAGameOverAndTheLevelStartsAgain() {
        // With 10 health the player dies near object 5 within 40 ticks (state 9). Sixty ticks
        // later a new Player with 2000 health is in state 4.
        player.vitals[0] = 10;
        TestGame.placePlayer(330, 304);
        TestGame.tick(40);
        assertEquals(9, GameMain.gameState);
        TestGame.tick(60);
        assertEquals(4, GameMain.gameState);
        assertNotSame(player, GameMain.player);
        assertEquals(2000, GameMain.player.vitals[0]);
        assertTrue(TestGame.object(5).live);
    }
}
