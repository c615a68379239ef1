/*
 * Connects the MIDlet lifecycle to the game: the canvas is built on first start, shown, and its
 * loop is started on every start. Pause and destroy stop the loop and the music.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** GameMidlet：启动游戏：创建画布、显示并开始主循环。 */
public final class GameMidlet extends MIDlet {
    GameMain game;

    protected void startApp() {
        // The canvas is kept across pause and resume, so game state survives.
        if (game == null) {
            game = new GameMain();
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        // stop only clears the thread reference, so the loop ends after the tick in progress.
        game.stop();
        MusicPlayer.stop();
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
        MusicPlayer.stop();
    }
}
