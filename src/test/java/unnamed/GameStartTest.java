/*
 * Starts the MIDlet from scratch and checks level 0's first state, then drives the player with
 * held arrow keys. Positions are pixels shifted left by 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(EmulatorRunner.class)
public class GameStartTest {
    @Test
    public void theMidletStartsLevelZeroWithItsObjectsLive() throws Exception {
        GameMidlet midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        TestGame.reset();
        // A new start in this emulator: the earlier game's objects are forgotten first.
        TileMap.activeBits = null;
        midlet.game = null;
        midlet.startApp();
        GameMain game = midlet.game;
        // startApp's game runs its own loop, so it is stopped and given 100 ms to end before any
        // check reads its state.
        game.stop();
        Thread.sleep(100);
        TileMap map = TileMap.getInstance();
        assertEquals(0, game.level);
        assertEquals(4, GameMain.gameState);
        assertEquals(60, map.columns);
        assertEquals(20, map.rows);
        assertTrue(GameMain.player.live);
        for (int id = 4; id <= 7; id++) {
            assertTrue("object " + id, TestGame.object(id).live);
        }
        // Object 10 is one of level 1's objects, not level 0's.
        assertEquals(null, TileMap.objects[10]);
    }

    @Test
    public void arrowKeysMoveThePlayerUntilAWallStopsIt() throws Exception {
        TestGame.reset();
        Player player = GameMain.player;
        int x = player.posX;
        Input.keyChanged(8, true);
        TestGame.tick(10);
        // Holding key 8 for 10 ticks moves the player 20 pixels right, 2 per tick.
        assertEquals(x + (20 << 8), player.posX);
        Input.keyChanged(8, false);
        Input.keyChanged(4, true);
        TestGame.tick(30);
        // The left wall is one 16-pixel tile; the player's body is 12 pixels wide.
        assertEquals(16 + 6, player.posX >> 8);
        Input.keyChanged(4, false);
        assertEquals(304, player.posY >> 8);
    }
}
