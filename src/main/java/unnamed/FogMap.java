/*
 * Keeps an explored/unexplored room map for each level and draws it as a full-screen overlay.
 * selectLevel must run first: it sets the current level and the shared row and column counts, and
 * copies that level's flags into cells on first use. revealCell clears the unexplored bit as rooms
 * are entered and notifies Indicator. render reads the same flags to pick each room's color and
 * walls, then draws the pulsing player marker and a legend. handleKeys leaves the map on either of
 * two keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Flag bits, as read here: 8 unexplored, 1 explored; 4, 2, 0x10 and 0x20 choose other fill colors;
 * 0x40, 0x80, 0x100 and 0x200 remove the top, bottom, left or right wall; 0x400, 0x800, 0x1000 and
 * 0x2000 split that wall around a passage. For example, 520 is 0x208: unexplored, with no right
 * wall.
 */
public final class FogMap {

    /** Cell flags of each loaded level. */
    public static int[][] cells = new int[20][];

    /** Map size in rooms. */
    private static int rows, cols;

    /** Map level index. */
    private static int currentLevel = 0;

    /** Per level: rows, columns, then the cell flags row by row. */
    public static int[][] levelData = {
        { 1, 4, 520, 8456, 776, 264 },
        { 3, 17, 0, 0, 0, 0, 0, 0, 0, 0, 520, 8456, 12424, 4744, 392, 680, 424, 0, 0, 0, 0, 0, 0, 0, 648, 392, 0, 0,
            0, 200, 584, 8520, 4712, 8552, 4616, 264, 8200, 4616, 776, 4616, 8456, 4680, 8520, 4616, 776, 8456, 4168, 0,
            0, 0, 0, 0, 0 },
        { 2, 6, 648, 904, 904, 904, 904, 392, 584, 840, 844, 856, 840, 328 },
        { 3, 17, 0, 0, 0, 0, 0, 0, 0, 8202, 12296, 4616, 8456, 8584, 12424, 4616, 8456, 8456, 4120, 8216, 4616, 8456,
            4616, 8456, 4232, 648, 648, 4232, 4616, 8456, 4680, 328, 8264, 4108, 0, 0, 0, 0, 0, 8202, 12296, 12360,
            4680, 8520, 4168, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 3, 17, 0, 0, 0, 0, 0, 8328, 4616, 4616, 4616, 8456, 264, 8456, 12424, 4108, 0, 0, 0, 8216, 4616, 8456,
            4616, 8456, 12488, 4104, 0, 0, 8328, 4616, 8456, 12360, 4616, 8456, 12296, 4106, 0, 0, 0, 8202, 12296,
            12360, 12296, 4104, 0, 8264, 4616, 8456, 4616, 8456, 4648, 8488, 4120 },
        { 3, 17, 0, 680, 424, 8328, 4616, 776, 8456, 4616, 776, 776, 8456, 4616, 776, 8456, 4744, 8584, 4106, 8216,
            4712, 8552, 12360, 4108, 648, 8584, 4616, 8456, 4104, 8202, 4744, 392, 0, 584, 8520, 4232, 8216, 4616, 8456,
            4616, 8456, 4680, 8520, 4616, 8456, 4616, 8456, 4680, 8520, 4616, 776, 8456, 4168 },
        { 4, 16, 8328, 4616, 776, 12296, 4106, 0, 0, 0, 0, 0, 520, 8456, 12424, 4616, 264, 0, 8392, 4616, 8456, 4616,
            8456, 12424, 4616, 8456, 4744, 8584, 4616, 8456, 12360, 4616, 8456, 280, 8264, 4744, 392, 520, 8456, 4168,
            648, 392, 584, 328, 648, 8584, 4616, 8456, 4120, 0, 8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616,
            8456, 4680, 8520, 4108, 0, 0, 0 },
        { 4, 17, 0, 0, 0, 648, 8584, 4616, 8456, 4232, 0, 0, 520, 8456, 4616, 8456, 4744, 8584, 4120, 0, 0, 0, 584,
            8520, 4744, 392, 8264, 4616, 8456, 4744, 8584, 4616, 264, 584, 8520, 4232, 8216, 4648, 8488, 4616, 8456,
            4680, 8520, 4108, 0, 8328, 4680, 328, 0, 0, 648, 8584, 4168, 0, 0, 0, 0, 522, 8456, 4616, 776, 8456, 12360,
            4616, 8456, 4616, 8456, 4680, 8520, 4106 },
        { 4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456, 4744, 8584, 4616, 776, 8456, 4616, 776, 8456, 4120,
            584, 8520, 4232, 0, 0, 0, 0, 0, 584, 8520, 4616, 8456, 4616, 8456, 4106, 0, 0, 648, 8584, 12360, 4616, 776,
            8456, 4106, 8204, 4744, 8584, 4616, 776, 8456, 4106, 680, 424, 0, 584, 8520, 4616, 776, 8456, 4616, 776,
            8456, 4680, 4424, 4616, 8456, 4616, 8456, 4712, 8552, 4120 },
        { 4, 17, 522, 8456, 4616, 8456, 12424, 4616, 776, 8456, 4616, 266, 0, 0, 0, 0, 0, 0, 0, 522, 8456, 4616,
            8456, 12360, 4232, 8328, 4616, 776, 8456, 4616, 776, 8456, 4744, 392, 0, 0, 8216, 4616, 8456, 4616, 8456,
            12360, 4168, 0, 8204, 4744, 8584, 4744, 392, 584, 8520, 4744, 392, 8216, 4616, 8456, 4616, 776, 8456, 4616,
            776, 8456, 4680, 328, 584, 8520, 4616, 8456, 4680, 328 },
        { 4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456, 4744, 8584, 4616, 776, 8456, 4616, 8456, 4106, 0, 584,
            8520, 4232, 0, 0, 0, 0, 8204, 4680, 8520, 4616, 8456, 4616, 8456, 4648, 8488, 4120, 648, 8584, 12360, 4616,
            8456, 4106, 520, 8456, 4744, 392, 8202, 12296, 4616, 8456, 4744, 392, 0, 584, 8520, 4616, 776, 8456, 4616,
            776, 8456, 4680, 8520, 4616, 8456, 4616, 8456, 4680, 8520, 4120 },
        { 4, 16, 0, 0, 0, 0, 0, 8328, 4616, 8456, 4616, 266, 0, 8204, 4232, 680, 424, 0, 8328, 4616, 8456, 4616,
            8456, 12360, 4616, 8456, 4744, 8584, 4616, 8456, 12360, 4712, 8552, 4120, 8264, 4744, 392, 0, 0, 0, 648,
            392, 584, 328, 648, 8584, 4616, 8456, 4106, 0, 8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616, 8456,
            4680, 8520, 4616, 776, 8456, 4120 } };

    /** Screen position of the map's top left cell. */
    public static int offsetX = 50;
    /**
     * Unlike offsetX, which render recomputes on every frame, this stays fixed and also places the
     * panel top at offsetY - 20.
     */
    public static int offsetY = 100;

    /** Length of the wall pieces drawn beside a passage. */
    public static int markerSize = 5;

    /** Radius of the pulsing circle at the player's cell. */
    private static int pulseRadius = 2;

    /**
     * Sets rows, cols and currentLevel, which revealCell, render and drawPulse all read. On a
     * first visit it copies the entries after the two size values into a new rows*cols array in
     * cells, so reveals change only the copy and persist across later visits. A level with more
     * entries than rows*cols would throw ArrayIndexOutOfBoundsException.
     */
    public static final void selectLevel(int level) {
        // The level is already copied, so only the dimensions are restored and earlier reveals are
        // kept.
        if (cells[level] != null) {
            rows = levelData[level][0];
            cols = levelData[level][1];
            currentLevel = level;
            return;
        }

        currentLevel = level;
        rows = levelData[level][0];
        cols = levelData[level][1];
        cells[level] = new int[rows * cols];
        for (int i = 2; i < levelData[level].length; i++) {
            cells[level][i - 2] = levelData[level][i];
        }
    }

    /**
     * x is the column and y the row, and neither is range-checked. Only a cell that still has bit
     * 8 changes, so Indicator counts a room at most once. A reveal outside game states 2 to 11
     * updates the map silently. Example: 8456 (0x2108) becomes 8449 (0x2101), which turns it from
     * gray to purple and keeps its wall bits.
     */
    public static final void revealCell(int x, int y) {
        // Bit 8 marks an unexplored cell, bit 1 an explored one.
        if ((cells[currentLevel][y * cols + x] & 8) != 0) {
            cells[currentLevel][y * cols + x] &= ~8;
            cells[currentLevel][y * cols + x] |= 1;
            if (GameMain.gameState >= 2
                && GameMain.gameState <= 11) {
                Indicator.onCellRevealed();
                // This is checked after the update, but only bits 8 and 1 were touched, so bit 2
                // still holds the level's original value.
                if ((cells[currentLevel][y * cols + x] & 2) != 0) {
                    Indicator.onSecretRoomFound();
                }
            }
        }
    }

    /**
     * When Screen.pendingReturn is set, closing goes to state 20 and screen 0 instead of state 4.
     * The flag is then cleared, so the next close goes to state 4.
     */
    public static final void handleKeys() {
        if (Input.isKeyPressed(8192)
            || Input.isKeyPressed(16)) {
            if (Screen.pendingReturn) {
                GameMain.setGameState(20);
                Screen.show(0);
                Screen.pendingReturn = false;
                return;
            }
            GameMain.setGameState(4);
        }
    }

    /**
     * Shifting the position right by 8 and dividing by 240 or 320 maps each 240 by 320 area to one
     * cell; for example, posX >> 8 of 500 gives column 2. The arc's box starts radius pixels left
     * of and above offsetX + col*11 + 4, so the circle stays centred as it grows. The radius rises
     * by one per call from 2 to 11, then restarts.
     */
    private static void drawPulse(Graphics g) {
        int ox = (GameMain.player.posX >> 8) / 240;
        int oy = (GameMain.player.posY >> 8) / 320;
        ox = offsetX + ox * 11;
        oy = offsetY + oy * 11;
        ox = ox - 1 + 5;
        ox = ox - pulseRadius;
        oy = oy - 1 + 5;
        oy = oy - pulseRadius;
        g.setColor(0xffffff);
        g.drawArc(ox, oy, pulseRadius * 2, pulseRadius * 2, 0, 360);
        pulseRadius++;
        if (pulseRadius >= 12) {
            pulseRadius = 2;
        }
    }

    /**
     * Drawn back to front: cleared screen, translucent overlay and panel, the room grid, the
     * player pulse, then the legend.
     */
    public static final void render(Graphics g) {
        /* Clear background */
        GameMain.clearScreen(g);
        g.setClip(0, 0, 240, 320);

        MathUtil.fillTranslucentRect(g, 0, 0, 240, 320, Integer.MIN_VALUE);
        Hud.drawPanel(g, 15, offsetY - 20, 240 - 15 * 2,
            320 - (offsetY - 20) - 30, Integer.MIN_VALUE, 0);

        // Centres the grid using 10 pixels per column plus one spare column. For example, 17
        // columns give (240 - 180) / 2 = 30, and 4 columns give (240 - 50) / 2 = 95.
        offsetX = (240 - (cols + 1) * 10) / 2;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int ox = offsetX + c * 11;
                int oy = offsetY + r * 11;
                int v = cells[currentLevel][r * cols + c];
                // The first matching bit wins, so an unexplored room stays gray whatever else it
                // marks. A cell with none of the six bits is skipped, walls included.
                if ((v & 8) != 0) {
                    g.setColor(0x808080);
                } else if ((v & 4) != 0) {
                    g.setColor(0xff0000);
                } else if ((v & 2) != 0) {
                    g.setColor(0x00ffff);
                } else if ((v & 0x10) != 0) {
                    g.setColor(0xffff00);
                } else if ((v & 0x20) != 0) {
                    g.setColor(0xff00ff);
                } else if ((v & 1) != 0) {
                    g.setColor(0x8000ff);
                } else {
                    continue;
                }
                // Cells are 11 pixels apart but filled 12 wide from one pixel before their origin,
                // so neighbouring fills overlap by a pixel.
                g.fillRect(ox - 1, oy - 1, 12, 12);
                /* Walls: full when closed, two short pieces when there is a passage */
                g.setColor(0xffffff);

                // When bit 0x40 is clear, a top wall is drawn. With 0x400 set it becomes two
                // markerSize pieces, leaving pixels ox + 3 to ox + 5 open. Otherwise one 13-pixel
                // piece runs from ox - 2 to ox + 10.
                if ((v & 0x40) == 0) {
                    if ((v & 0x400) != 0) {
                        g.fillRect(ox - 2, oy - 2, markerSize, 2);
                        g.fillRect(ox + 10 - markerSize + 1, oy - 2,
                            markerSize, 2);
                    } else {
                        g.fillRect(ox - 2, oy - 2, 12 + 1, 2);
                    }
                }

                // The bottom edge at oy + 9 follows the same pattern, using bits 0x80 and 0x800.
                if ((v & 0x80) == 0) {
                    if ((v & 0x800) != 0) {
                        g.fillRect(ox - 2, oy + 10 - 1, markerSize, 2);
                        g.fillRect(ox + 10 - markerSize + 1, oy + 10 - 1,
                            markerSize, 2);
                    } else {
                        g.fillRect(ox - 2, oy + 10 - 1, 12 + 1, 2);
                    }
                }

                // The left edge at ox - 2 uses bits 0x100 and 0x1000, with the pieces running
                // vertically.
                if ((v & 0x100) == 0) {
                    if ((v & 0x1000) != 0) {
                        g.fillRect(ox - 2, oy - 2, 2, markerSize);
                        g.fillRect(ox - 2, oy + 10 - markerSize + 1, 2,
                            markerSize);
                    } else {
                        g.fillRect(ox - 2, oy - 2, 2, 12 + 1);
                    }
                }

                // The right edge at ox + 9 uses bits 0x200 and 0x2000.
                if ((v & 0x200) == 0) {
                    if ((v & 0x2000) != 0) {
                        g.fillRect(ox + 10 - 1, oy - 2, 2, markerSize);
                        g.fillRect(ox + 10 - 1, oy + 10 - markerSize + 1, 2,
                            markerSize);
                    } else {
                        g.fillRect(ox + 10 - 1, oy - 2, 2, 12 + 1);
                    }
                }
            }
        }

        // Drawn after the grid so the marker sits over the fills, and it uses the offsetX computed
        // above.
        drawPulse(g);

        // The legend reuses the fill colors chosen above, one 16-pixel square beside each label.
        g.setColor(0x00ffff);
        g.fillRect(30, 260, 16, 16);
        g.setColor(0xffffff);
        g.drawString("密室", 50, 260, 0);
        g.setColor(0xff00ff);
        g.fillRect(150, 260, 16, 16);
        g.setColor(0xffffff);
        g.drawString("头目", 150 + 20, 260, 0);
        g.setColor(0xff0000);
        g.fillRect(30, 230, 16, 16);
        g.setColor(0xffffff);
        g.drawString("存档点", 50, 230, 0);
        g.setColor(0xffff00);
        g.fillRect(150, 230, 16, 16);
        g.setColor(0xffffff);
        g.drawString("传送点", 150 + 20, 230, 0);
        g.setColor(0x808080);
        g.fillRect(30, 200, 16, 16);
        g.setColor(0xffffff);
        g.drawString("未探索", 50, 200, 0);
        g.setColor(0x8000ff);
        g.fillRect(150, 200, 16, 16);
        g.setColor(0xffffff);
        g.drawString("已探索", 150 + 20, 200, 0);
        // Anchored at the bottom right corner of the 240 by 320 screen.
        g.drawString("返回", 240, 320,
            Graphics.BOTTOM | Graphics.RIGHT);
    }
}
