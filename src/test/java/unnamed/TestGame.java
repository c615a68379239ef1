package unnamed;

import org.microemu.MIDletBridge;

/** The running game as the tests drive it: its own loop stopped, ticked by hand. */
final class TestGame {
    static GameMain game;

    /** Stops the game's loop and starts level 0 afresh, in play. */
    static GameMain reset() throws InterruptedException {
        game = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).game;
        // The game's loop is stopped so that only tick moves the world.
        game.stop();
        // Lets the loop see that it has stopped.
        Thread.sleep(100);
        // Clearing the keys and running Input.tick drops any key held from the previous test.
        Input.keys = 0;
        Input.tick();
        // A new array forgets every explored room.
        FogMap.cells = new int[20][];
        BossEnemy.active = true;
        MusicPlayer.enabled = false;
        game.level = 0;
        // Level 0 is reloaded from scratch, in play.
        game.restartLevel();
        return game;
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    /** A key pressed and let go before the next tick. */
    static void press(int key) {
        // Down and up happen before any tick; the tests count on the press still reaching the next
        // tick.
        Input.keyChanged(key, true);
        Input.keyChanged(key, false);
    }

    static GameObject2 object(int id) {
        return (GameObject2) TileMap.objects[id];
    }

    /** Puts the player at (x, y) pixels and lets the world catch up. */
    static void placePlayer(int x, int y) {
        // Positions are 8.8 fixed point, so pixels are shifted left by 8.
        GameMain.player.posX = x << 8;
        GameMain.player.posY = y << 8;
        tick(1);
    }
}
