/*
 * Runs the game on its own thread at about 20 ticks a second: each tick reads keys, then either
 * advances the world or lets the map, menu or game-over state take the keys, and then repaints.
 * Live objects sit in a 128-slot array chained from firstIndex through nextIndex, and setLive adds
 * or unlinks them. Leaving the map's left or right edge loads the neighbouring level. Crossing
 * into another 240x320 room reveals it, sets bossFight from the level data and revives that room's
 * dormant objects.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** GameMain：游戏画布与主循环：关卡、对象、房间、菜单与地图界面。 */
public final class GameMain extends Canvas implements Runnable {
    /** 游戏状态：2 到 11 在游戏中，4 游玩，6 地图，9 游戏结束，20 菜单。 */
    public static int gameState;
    /** 玩家（对象 0，各关共用）。 */
    public static Player player;
    /** 载入的对象按记录上场。 */
    public static boolean objectFlag = true;

    /**
     * musicFight remembers the bossFight value the current track was chosen for, so updateWorld
     * changes track only when bossFight changes.
     */
    public boolean bossFight;
    public int level, mode;
    /** 世界中的对象：从 firstIndex 起沿 nextIndex 串起，-1 结束。 */
    public GameObject2[] objects = new GameObject2[128];
    public int firstIndex = -1;
    public int[] nextIndex = new int[128];

    private Thread thread;
    private int roomX, roomY, timer;
    private boolean musicFight;

    /** 构造函数：载入第 0 关。 */
    public GameMain() {
        setFullScreenMode(true);
        GameObject2.game = this;
        TileMap.objects = new GameObject[GameConfig.maxObjects];
        new MusicPlayer();
        enterLevel(0, true);
        setGameState(4);
    }

    public static void setGameState(int state) {
        gameState = state;
    }

    public static void clearScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /** 启动主循环。 */
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    /** 停止主循环。 */
    public void stop() {
        thread = null;
    }

    public void run() {
        Thread current = Thread.currentThread();
        // The loop ends once stop clears thread or start puts a new thread in its place.
        while (thread == current) {
            long t = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            try {
                // Each tick gets 50 ms less the time its work took, with a 1 ms minimum; 30 ms of
                // work leaves a 20 ms sleep.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - t)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** 一刻：游玩时更新世界，地图与菜单界面处理按键。 */
    void tick() {
        // Taking the pending presses first lets isKeyPressed see every key pressed since the last
        // tick.
        Input.tick();
        if (gameState == 4) {
            // 8192 is the right soft key and 4096 the left, as mapped in keyBit.
            if (Input.isKeyPressed(8192)) {
                setGameState(20);
                Screen.show(0);
            } else if (Input.isKeyPressed(4096)) {
                setGameState(6);
            } else {
                updateWorld();
            }
        } else if (gameState == 6) {
            FogMap.handleKeys();
        } else if (gameState == 20) {
            Screen.handleKeys();
        } else if (gameState == 9 && --timer == 0) {
            restartLevel();
        }
    }

    private void updateWorld() {
        // next is read before update because update can unlink o. Objects added during the walk go
        // to the head of the chain, so they are first updated on the next tick.
        for (int i = firstIndex, next; i != -1; i = next) {
            next = nextIndex[i];
            GameObject2 o = objects[i];
            o.update();
            if (o instanceof BossEnemy) {
                ((BossEnemy) o).applyCollisions();
            }
        }
        GameObject2.effects.update();
        // posX is 8.8, so the shift gives pixels; a negative value means the player walked off the
        // left edge.
        int x = player.posX >> 8;
        if (x < 0 && level > 0) {
            enterLevel(level - 1, false);
        } else if (x >= TileMap.getInstance().mapWidth && level < GameConfig.levelCount - 1) {
            enterLevel(level + 1, true);
        }
        Camera.follow(player);
        if (Camera.viewX / 240 != roomX || Camera.viewY / 320 != roomY) {
            // Room index is view origin divided by room size: viewX 480 gives room 2.
            enterRoom(Camera.viewX / 240, Camera.viewY / 320);
        }
        if (bossFight != musicFight) {
            musicFight = bossFight;
            MusicPlayer.play(musicTrack());
        }
    }

    /** 当前应播放的曲目：头目战或本关的曲子。 */
    int musicTrack() {
        // Levels 0 to 3 use tracks 1 to 4; a boss fight uses track 5.
        return bossFight ? 5 : level + 1;
    }

    /** 换关：清空地图，载入新关，选定其地图，把玩家放在进入的一侧。 */
    void enterLevel(int newLevel, boolean fromLeft) {
        // Only spawned objects (id -1) are unlinked here. Unlinking leaves nextIndex of the freed
        // slot as it was, so the walk can go on.
        for (int i = firstIndex; i != -1; i = nextIndex[i]) {
            if (objects[i].id < 0) {
                setLive(objects[i], false);
            }
        }
        TileMap map = TileMap.getInstance();
        map.clear(false);
        level = newLevel;
        map.loadLevel(level, "/bin/map.bin");
        FogMap.selectLevel(level);
        player = (Player) TileMap.objects[0];
        int[] data = FogMap.levelData[level];
        // Level data keeps the room-column count at index 1 and room cells row by row from index
        // 2. The search goes down the entry column to its first non-zero room; with 4 columns and
        // entry from the right, x is 3 and cells 5, 9, … are tested.
        int x = fromLeft ? 0 : data[1] - 1;
        int y = 0;
        while (data[2 + y * data[1] + x] == 0) {
            y++;
        }
        // + binds tighter than <<, so this is (x * 240 + 24) << 8. The player stands 24 pixels
        // inside the room and 16 pixels above its bottom.
        player.posX = x * 240 + (fromLeft ? 24 : 216) << 8;
        player.posY = y * 320 + 304 << 8;
        player.velY = 0;
        bossFight = musicFight = false;
        // Clearing bars[14] hides the boss bar.
        GameObject2.hud.bars[14] = 0;
        Camera.follow(player);
        // Called directly so roomX and roomY agree with the camera before the next tick compares
        // them.
        enterRoom(x, y);
        MusicPlayer.play(musicTrack());
    }

    /** 进入房间：标记已探索，头目房开始头目战，在此休眠的对象重生。 */
    private void enterRoom(int x, int y) {
        roomX = x;
        roomY = y;
        FogMap.revealCell(x, y);
        int[] data = FogMap.levelData[level];
        // Bit 0x20 of a room cell marks a boss room.
        bossFight = (data[2 + y * data[1] + x] & 0x20) != 0;
        for (int i = 0; i < GameConfig.maxObjects; i++) {
            GameObject2 o = (GameObject2) TileMap.objects[i];
            // activeBits holds one bit per object in 64-bit words. A dormant object returns only
            // if its bit is set, both flag bits of 16777217 are set, and its start point lies in
            // this room.
            if (o != null && (TileMap.activeBits[i / 64] & 1L << i % 64) != 0
                && o.hasFlag(16777217) && o.startX / 240 == x && o.startY / 320 == y) {
                o.resetState();
                // This is the boolean overload, which puts the object back only when its record
                // allows it.
                o.setFlag(true);
            }
        }
    }

    /** 玩家倒下：播放游戏结束曲，三秒后本关重来。 */
    void gameOver() {
        setGameState(9);
        timer = 60;
        MusicPlayer.play(6, 1);
    }

    /** 本关重来：所有对象重新载入。 */
    void restartLevel() {
        // Each call unlinks the current head, so firstIndex moves on until the chain is empty.
        while (firstIndex != -1) {
            setLive(objects[firstIndex], false);
        }
        TileMap.getInstance().clear(true);
        // While bossActive is false, hostile projectiles remove themselves.
        Projectile.bossActive = false;
        enterLevel(level, true);
        setGameState(4);
    }

    /** 让对象进入或离开世界。 */
    public void setLive(GameObject2 o, boolean on) {
        // The chain is searched first, so an object already linked is never added twice; turning
        // it off unlinks it and frees its slot.
        for (int i = firstIndex, prev = -1; i != -1; prev = i, i = nextIndex[i]) {
            if (objects[i] == o) {
                if (!on) {
                    if (prev == -1) {
                        firstIndex = nextIndex[i];
                    } else {
                        nextIndex[prev] = nextIndex[i];
                    }
                    objects[i] = null;
                    o.live = false;
                }
                return;
            }
        }
        // Only an object not yet linked takes the lowest free slot and becomes the new head. With
        // all 128 slots taken, nothing is added and live stays as it was.
        for (int i = 0; on && i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = o;
                nextIndex[i] = firstIndex;
                firstIndex = i;
                o.live = true;
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        if (gameState == 6) {
            FogMap.render(g);
            return;
        }
        clearScreen(g);
        TileMap map = TileMap.getInstance();
        Image tile = GameConfig.tiles.image;
        // 16-pixel tiles, 15 across by 20 down, cover the 240x320 screen, limited to the map's
        // size. Any cell with a base or overlay tile draws the whole tile image.
        for (int y = Camera.viewY / 16; y < Math.min(map.rows, Camera.viewY / 16 + 20); y++) {
            for (int x = Camera.viewX / 16; x < Math.min(map.columns, Camera.viewX / 16 + 15); x++) {
                int i = y * map.columns + x;
                if (map.baseLayer[i] != 0 || map.overlayLayer[i] != 0) {
                    g.drawImage(tile, x * 16 - Camera.viewX, y * 16 - Camera.viewY, 0);
                }
            }
        }
        // The drawing order sets layering: tiles, objects, effects, HUD, notice, menu, then the
        // game-over text.
        for (int i = firstIndex; i != -1; i = nextIndex[i]) {
            objects[i].paint(g);
        }
        GameObject2.effects.paint(g);
        GameObject2.hud.paint(g, player);
        Indicator.paint(g);
        if (gameState == 20) {
            Screen.paint(g);
        }
        if (gameState == 9) {
            g.setColor(0xffffff);
            g.drawString("游戏结束", 120, 150, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** 软键与方向键、开火键转为 Input 的按键位。 */
    private int keyBit(int keyCode) {
        // The raw soft-key codes are checked before game actions.
        if (keyCode == -6) {
            return 4096;
        } else if (keyCode == -7) {
            return 8192;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        Input.keyChanged(keyBit(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        Input.keyChanged(keyBit(keyCode), false);
    }
}
