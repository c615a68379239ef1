/*
 * Runs enemy and boss objects of the game tick by tick and checks their timing, damage, death and
 * return. Each test starts from TestGame.reset, with level 0 and 2000 health in player.vitals[0].
 * Positions are pixels shifted left by 8, and stats[0] is the current health the helpers poll.
 * meetBoss brings in the level 1 bosses and gives each one tick of setup before any stat is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BossEnemyTest {
    private GameMain game;
    private Player player;

    @Before
    public void start() throws Exception {
        game = TestGame.reset();
        player = GameMain.player;
    }

    /** Fire until the object is struck to death or the ticks run out. */
    private static void strikeUntilDead(GameObject2 o, int ticks) {
        // Stops once health reaches zero, so no strike lands after death; the assertion fails if
        // the tick budget runs out first.
        for (int i = 0; i < ticks && o.stats[0] > 0; i++) {
            TestGame.press(16);
            TestGame.tick(1);
        }
        assertTrue(o.stats[0] <= 0);
    }

    private int spawned() {
        int count = 0;
        // Follows the chain of live objects from firstIndex through nextIndex until -1, counting
        // those with a negative id.
        for (int i = game.firstIndex; i != -1; i = game.nextIndex[i]) {
            count += game.objects[i].id < 0 ? 1 : 0;
        }
        return count;
    }

    /** Enters level 1, puts the player in boss id's room and lets its setup run. */
    private GameObject2 meetBoss(int id, int x, int y) {
        game.enterLevel(1, true);
        GameObject2 boss = TestGame.object(id);
        TestGame.placePlayer(x, y);
        // placePlayer's own tick moves the player; this second tick lets the boss set itself up.
        TestGame.tick(1);
        return boss;
    }

    @Test
    public void type4LeavesAfterTenSeconds() {
        GameObject2 o = TestGame.object(4);
        // Ticking 199 and then one more pins the exact tick the object leaves on, the 200th.
        TestGame.tick(199);
        assertTrue(o.live);
        TestGame.tick(1);
        assertFalse(o.live);
    }

    @Test
    public void type55HurtsThePlayerInRangeWhileOpen() {
        TestGame.placePlayer(610, 304);
        TestGame.tick(15);
        assertEquals(2000 - 60, player.vitals[0]);
        assertEquals(1, TestGame.object(6).frame);
    }

    @Test
    public void type100ChasesStrikesDiesDropsAndComesBackWithTheRoom() {
        GameObject2 o = TestGame.object(5);
        TestGame.placePlayer(330, 304);
        TestGame.tick(40);
        assertEquals(3, o.state);
        assertTrue(player.vitals[0] < 2000);
        strikeUntilDead(o, 20);
        // Twenty ticks after the kill it is gone, leaving 3 negative-id objects.
        TestGame.tick(20);
        assertFalse(o.live);
        assertEquals(3, spawned());
        // Stepping out to x 100 and back, one tick each, brings it back live, and the next tick
        // gives it 125 health again.
        TestGame.placePlayer(100, 304);
        TestGame.placePlayer(330, 304);
        assertTrue(o.live);
        TestGame.tick(1);
        assertEquals(125, o.stats[0]);
    }

    @Test
    public void type101ChargesThroughThePlayerAndParksOffScreen() {
        GameObject2 o = TestGame.object(7);
        TestGame.placePlayer(800, 304);
        TestGame.tick(60);
        assertTrue(player.vitals[0] < 2000);
        // posX is compared raw here, not shifted, because -50 is its parked value. The loop waits
        // up to 250 ticks for that value to change, and the object comes back at 760 pixels.
        assertEquals(-50, o.posX);
        for (int i = 0; i < 250 && o.posX == -50; i++) {
            TestGame.tick(1);
        }
        assertEquals(760 << 8, o.posX);
    }

    @Test
    public void type102PairDrainsBothBars() {
        game.enterLevel(1, true);
        TestGame.placePlayer(300, 944);
        TestGame.tick(90);
        // Ninety ticks take 4 × 50 from vitals[0] and 4 × 2 from vitals[2], which starts at 100.
        assertEquals(2000 - 4 * 50, player.vitals[0]);
        assertEquals(100 - 4 * 2, player.vitals[2]);
        assertEquals(271 << 8, TestGame.object(22).posX);
    }

    @Test
    public void type105WithItsTentaclesIsFoughtToItsDeath() {
        GameObject2 boss = meetBoss(14, 3300, 304);
        GameObject2 tentacle = TestGame.object(20);
        assertEquals(1, GameObject2.hud.bars[14]);
        TestGame.press(16);
        TestGame.tick(3);
        // One strike and 3 ticks leave tentacle 20 in state 3 with 30000 health, while
        // hud.bars[14] reads 1 during the fight.
        assertEquals(3, tentacle.state);
        assertEquals(30000, tentacle.stats[0]);
        TestGame.placePlayer(3318, 304);
        strikeUntilDead(boss, 10);
        TestGame.tick(1);
        assertFalse(boss.live);
        assertFalse(game.bossFight);
        assertEquals(0, GameObject2.hud.bars[14]);
    }

    @Test
    public void type120KeepsItsHealthAndDoublesItsAttackOnceInPhaseTwo() {
        GameObject2 boss = meetBoss(12, 3240, 624);
        assertEquals(11500, boss.stats[0]);
        // Dropping health from 11500 to 3000 sets attack to 260 within 5 ticks.
        boss.stats[0] = 3000;
        TestGame.tick(5);
        assertEquals(260, boss.stats[4]);
        strikeUntilDead(boss, 200);
        TestGame.tick(30);
        assertFalse(boss.live);
        assertFalse(game.bossFight);
    }

    @Test
    public void type125EntersItsSecondStageOnce() {
        GameObject2 boss = meetBoss(13, 3420, 624);
        assertEquals(19000, boss.stats[1]);
        // Health cut to 6000 gives state 100 on the next tick; attack reads 450 after 12 ticks and
        // again 40 ticks later.
        boss.stats[0] = 6000;
        TestGame.tick(1);
        assertEquals(100, boss.state);
        TestGame.tick(12);
        assertEquals(450, boss.stats[4]);
        TestGame.tick(40);
        assertEquals(450, boss.stats[4]);
    }

    @Test
    public void bossHealthStopsAtTheTopOfAShortAtHighLevels() {
        game.enterLevel(1, true);
        int[][] rooms = { { 12, 3240, 624 }, { 13, 3420, 624 }, { 11, 3500, 304 } };
        for (int i = 0; i < rooms.length; i++) {
            GameObject2 boss = TestGame.object(rooms[i][0]);
            TestGame.placePlayer(rooms[i][1], rooms[i][2]);
            // The boss sets itself up on this tick, as if it stood in level 7.
            game.level = 7;
            TestGame.tick(1);
            game.level = 1;
            // 32767 is the largest value a short holds.
            assertEquals("object " + rooms[i][0], 32767, boss.stats[0]);
        }
    }

    @Test
    public void type301TakesItsStatsFromTheBossCurveAndEndsTheFight() {
        GameObject2 boss = meetBoss(11, 3500, 304);
        // Curve 1 at level 10 + 40: 3 * 50^2 + 100 * 50 + 3000 health, 2 * 50 + 20 attack.
        assertEquals(15500, boss.stats[1]);
        assertEquals(120, boss.stats[4]);
        assertTrue(game.bossFight);
        strikeUntilDead(boss, 80);
        TestGame.tick(20);
        assertFalse(boss.live);
        assertFalse(game.bossFight);
        assertEquals(0, GameObject2.hud.bars[14]);
    }
}
