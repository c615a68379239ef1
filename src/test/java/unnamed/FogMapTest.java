/*
 * Checks how visiting rooms updates FogMap.cells and Indicator.text, and how key presses move
 * GameMain.gameState between play (4), the map (6) and the menu (20). Rooms are 240 by 320 pixels.
 * Masked with 9, a cell reads 8 before its first visit and 1 after.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FogMapTest {
    @Before
    public void start() throws Exception {
        TestGame.reset();
        // Cleared so that each test sees only the text its own visits set.
        Indicator.text = null;
    }

    @Test
    public void walkingIntoANewRoomRevealsItAndTellsThePlayer() {
        assertEquals(8, FogMap.cells[0][1] & 9);
        // x 250 lies in room column 1 of level 0, so the cell is cells[0][1].
        TestGame.placePlayer(250, 304);
        assertEquals(1, FogMap.cells[0][1] & 9);
        assertEquals("发现新房间", Indicator.text);
        // Level 3's room (3, 2) is a secret room.
        TestGame.game.enterLevel(3, true);
        TestGame.placePlayer(3 * 240 + 120, 2 * 320 + 304);
        assertEquals("发现密室！", Indicator.text);
    }

    @Test
    public void revealCellTellsIndicatorOnceAndOnlyInPlayStates() {
        // Level 3's room (7, 0) is a secret room, (8, 0) a plain one.
        FogMap.selectLevel(3);
        FogMap.revealCell(7, 0);
        assertEquals(1, FogMap.cells[3][7] & 9);
        assertEquals("发现密室！", Indicator.text);
        Indicator.text = null;
        FogMap.revealCell(7, 0);
        assertNull(Indicator.text);
        // In state 20 a visit still reveals the room but sets no text.
        GameMain.setGameState(20);
        FogMap.revealCell(8, 0);
        assertEquals(1, FogMap.cells[3][8] & 9);
        assertNull(Indicator.text);
    }

    @Test
    public void theMapOpensFromPlayAndFromTheMenuAndLeavesToWhereItCameFrom() {
        // 4096 opens the map from play, and 16 returns to play. 8192 opens the menu, where key 2
        // and then 16 reach the map and set pendingReturn. From there, 8192 goes back to the menu
        // at item 0.
        TestGame.press(4096);
        TestGame.tick(1);
        assertEquals(6, GameMain.gameState);
        TestGame.press(16);
        TestGame.tick(1);
        assertEquals(4, GameMain.gameState);
        TestGame.press(8192);
        TestGame.tick(1);
        assertEquals(20, GameMain.gameState);
        TestGame.press(2);
        TestGame.tick(1);
        TestGame.press(16);
        TestGame.tick(1);
        assertEquals(6, GameMain.gameState);
        assertTrue(Screen.pendingReturn);
        TestGame.press(8192);
        TestGame.tick(1);
        assertEquals(20, GameMain.gameState);
        assertFalse(Screen.pendingReturn);
        assertEquals(0, Screen.item);
    }

    @Test
    public void aLevelSelectedAgainKeepsItsExploredRooms() {
        FogMap.selectLevel(1);
        FogMap.revealCell(0, 2);
        FogMap.selectLevel(0);
        FogMap.selectLevel(1);
        // Room (0, 2) of level 1 is index 2 × 17, so that level's rows are 17 cells wide.
        assertEquals(1, FogMap.cells[1][2 * 17] & 9);
    }
}
