/*
 * Loads one level of a tile map from a binary resource into a single shared instance. loadLevel
 * reads two offset tables, the level's three byte layers, one entry from each of two table
 * sections, and one record per object ID. The activeBits set records which objects are loaded, so
 * objects needed by both the old and the new level are kept rather than rebuilt. getTileType and
 * setTileValue then read and write the grids, and clear drops them, optionally with every object.
 */
package unnamed;

import java.io.DataInputStream;

/** TileMap：基于图块的地图，包含三个图层：背景层、覆盖层和图块类型层。 */
public final class TileMap {
    /** 地图尺寸。 */
    public int mapWidth, mapHeight, columns, rows;
    public int mode = 3;

    /** 地图数组。 */
    public byte[] baseLayer, overlayLayer, tileCodes;

    /** 单例实例。 */
    private static TileMap instance;
    /** 地图对象，按对象 ID 索引。 */
    public static GameObject[] objects;
    /** 当前已载入对象 ID 的位集合。 */
    public static long[] activeBits;
    /**
     * This count is a signed byte read from the file, so an entry lists at most 127 IDs. entryIdsA
     * and entryDataA have one slot per ID.
     */
    public byte entryCountA;
    public short[] entryIdsA;
    public short[][] entryDataA;
    public byte[] tableA;
    public byte[] tableB;
    public byte entryCountB;
    public short[] entryIdsB;
    public short[][] entryDataB;
    public byte[] tableC;
    public byte[] tableD;

    /** 图块（网格）大小。 */
    public static byte scaleX, scaleY;

    /** 图块标记。 */
    public static int lastTileFlags;

    /** 构造函数。 */
    private TileMap() {}

    /** 获取 TileMap 实例。 */
    public static final TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    /** 通过读取地图文件设置瓦片地图。 */
    public final void loadLevel(int levelIndex, String mapPath) {
        // objects must already hold at least GameConfig.maxObjects slots, because it is not
        // allocated here. Read errors are caught and printed, not passed to the caller.
        try {
            // Bit i % 64 of word i / 64 stands for object ID i; for example, ID 130 is bit 2 of
            // word 2. The set persists across calls until clear(true) drops it.
            if (activeBits == null) {
                activeBits = new long[GameConfig.maxObjects / 64 + 1];
            }
            final long[] active = new long[activeBits.length];
            final long[] toDestroy = new long[activeBits.length];
            final long[] toCreate = new long[activeBits.length];
            final DataInputStream dis = new DataInputStream(("").getClass()
                    .getResourceAsStream(mapPath));

            // 读取地图文件头。
            byte recordCount = dis.readByte();
            int i, j;
            int[] layerPositions = new int[recordCount + 1];
            for (i = 0; i < layerPositions.length; i++) {
                layerPositions[i] = dis.readInt();
            }

            recordCount = dis.readByte();
            // These offsets are counted from just after this table, so entry n + 1 minus entry n
            // is the size of level n.
            int[] mapPositions = new int[recordCount + 1];
            for (i = 0; i < mapPositions.length; i++) {
                mapPositions[i] = dis.readInt();
            }

            /* 读取图块层 */
            dis.skipBytes(mapPositions[levelIndex]); // 跳到本关数据

            // Each dimension is read as a short but masked to 0..255.
            columns = dis.readShort() & 0xff;
            rows = dis.readShort() & 0xff;
            scaleX = dis.readByte();
            scaleY = dis.readByte();

            mapWidth = columns * scaleX;
            mapHeight = rows * scaleY;

            /* 表 A 与表 B 中本关条目的索引 */
            final int baseLayerIdx = dis.readByte();
            final int overlayLayerIdx = dis.readByte();

            baseLayer = new byte[columns * rows];
            dis.readFully(baseLayer);

            overlayLayer = new byte[columns * rows];
            dis.readFully(overlayLayer);

            tileCodes = new byte[columns * rows];
            dis.readFully(tileCodes);

            // Runs straight after reading, so every later getTileType sees internal codes, not
            // file codes.
            this.remapTileCodes();

            // The stream reaches the end of the map section only if the level used exactly
            // mapPositions[levelIndex + 1] - mapPositions[levelIndex] bytes. For example, with
            // offsets {0, 100, 250, 400}, level 1 skips 100 bytes, reads 150, then skips 150.
            dis.skipBytes(mapPositions[recordCount] - mapPositions[levelIndex + 1]);

            /* 读取表 A */
            recordCount = dis.readByte();
            final int[] tableIndicesA = new int[(recordCount & 0xff) + 1];
            for (i = 0; i < tableIndicesA.length; i++) {
                tableIndicesA[i] = dis.readInt();
            }

            // baseLayerIdx chooses which entry of table A this level uses.
            dis.skipBytes(tableIndicesA[baseLayerIdx]);

            /* 对象 ID 列表及其数据 */
            entryCountA = dis.readByte();
            entryIdsA = new short[entryCountA];
            entryDataA = new short[entryCountA][];
            for (i = 0; i < entryCountA; i++) {
                entryIdsA[i] = dis.readShort();
                // Marks the ID as needed by the new level. An ID listed in both A and B sets the
                // same bit.
                active[entryIdsA[i] / 64] |= 1L << entryIdsA[i] % 64;
            }
            for (i = 0; i < entryCountA; i++) {
                final short len = dis.readShort();
                entryDataA[i] = new short[len];
                for (j = 0; j < len; j++) {
                    entryDataA[i][j] = dis.readShort();
                }
            }

            // The file stores a pair count, so the array holds twice that many bytes.
            tableA = new byte[(dis.readByte() & 0xff) << 1];
            dis.readFully(tableA);

            tableB = new byte[(dis.readByte() & 0xff) << 1];
            dis.readFully(tableB);

            dis.skipBytes(tableIndicesA[recordCount & 0xff] - tableIndicesA[baseLayerIdx + 1]);

            /* 读取表 B */
            recordCount = dis.readByte();
            final int[] tableIndicesB = new int[(recordCount & 0xff) + 1];
            for (i = 0; i < tableIndicesB.length; i++) {
                tableIndicesB[i] = dis.readInt();
            }

            dis.skipBytes(tableIndicesB[overlayLayerIdx]);

            /* 对象 ID 列表及其数据 */
            entryCountB = dis.readByte();
            entryIdsB = new short[entryCountB];
            entryDataB = new short[entryCountB][];
            for (i = 0; i < entryCountB; i++) {
                entryIdsB[i] = dis.readShort();
                active[entryIdsB[i] / 64] |= 1L << entryIdsB[i] % 64;
            }
            for (i = 0; i < entryCountB; i++) {
                final short len = dis.readShort();
                entryDataB[i] = new short[len];
                for (j = 0; j < len; j++) {
                    entryDataB[i][j] = dis.readShort();
                }
            }

            tableC = new byte[(dis.readByte() & 0xff) << 1];
            dis.readFully(tableC);

            tableD = new byte[(dis.readByte() & 0xff) << 1];
            dis.readFully(tableD);

            dis.skipBytes(tableIndicesB[recordCount & 0xff] - tableIndicesB[overlayLayerIdx + 1]);

            /* 读取对象数据偏移表 */
            final int[] entryOffsets = new int[GameConfig.maxObjects + 1];

            for (i = 0; i < entryOffsets.length; i++) {
                entryOffsets[i] = dis.readInt();
            }

            /* 对比已有对象与本关所需对象，得出要释放和要创建的集合 */
            for (i = 0; i < activeBits.length; i++) {

                // Per word, toDestroy = old & ~new and toCreate = new & ~old, and activeBits ends
                // equal to the new set. Example: old 0110 and new 0011 give toDestroy 0100 and
                // toCreate 0001, so ID 1 is left untouched.
                toDestroy[i] = activeBits[i] ^ active[i];
                toDestroy[i] &= activeBits[i]; // from existing, those not in new set

                toCreate[i] = activeBits[i] ^ active[i];
                toCreate[i] &= active[i]; // new, not already existing

                activeBits[i] |= toCreate[i]; // Add new ids to pool, remove old ids from pool
                activeBits[i] &= ~toDestroy[i];
            }

            /* 释放不再使用的对象 */
            for (i = 0; i < GameConfig.maxObjects; i++) {
                // Every release happens before the first new object is read.
                if ((toDestroy[i / 64] & 1L << i % 64) != 0) {
                    objects[i].release();
                }
            }

            /* 创建新加入的对象，其余对象的数据跳过 */
            for (i = 0; i < GameConfig.maxObjects; i++) {
                // Records are stored in ID order, and each is entryOffsets[i + 1] -
                // entryOffsets[i] bytes long. GameObject.load must consume exactly its record, or
                // every later object is read from the wrong position. Objects that are already
                // loaded are skipped the same way as absent ones.
                if ((toCreate[i / 64] & (1L << i % 64)) != 0) {
                    objects[i] = GameObject.load(dis);
                    if (GameMain.objectFlag) {
                        objects[i].setFlag(true);
                    }
                } else {
                    dis.skipBytes(entryOffsets[i + 1] - entryOffsets[i]);
                }
            }

            dis.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /** 将文件中的图块代码转换为内部使用的图块类型值。 */
    public final void remapTileCodes() {
        // Two else-if chains run in order on each byte. In the second chain a byte matches at most
        // one branch, so 10 becomes 12 and 12 becomes 10 without being swapped back. Results above
        // 127 are stored as negative bytes: 20 becomes 134, kept as -122, which matches nothing in
        // the second chain. Unlisted codes stay unchanged.
        for (int i = 0; i < tileCodes.length; i++) {
            if (tileCodes[i] == 6) {
                tileCodes[i] = 6;
            } else if (tileCodes[i] == 5) {
                tileCodes[i] = 5;
            } else if (tileCodes[i] == 4) {
                tileCodes[i] = 4;
            } else if (tileCodes[i] == 20) {
                tileCodes[i] = (byte) 134;
            } else if (tileCodes[i] == 21) {
                tileCodes[i] = (byte) 133;
            } else if (tileCodes[i] == 22) {
                tileCodes[i] = (byte) 132;
            }
            if (tileCodes[i] == 9) {
                tileCodes[i] = 9;
            } else if (tileCodes[i] == 8) {
                tileCodes[i] = 8;
            } else if (tileCodes[i] == 17) {
                tileCodes[i] = (byte) 137;
            } else if (tileCodes[i] == 18) {
                tileCodes[i] = (byte) 136;
            } else if (tileCodes[i] == 10) {
                tileCodes[i] = 12;
            } else if (tileCodes[i] == 19) {
                tileCodes[i] = (byte) 140;
            } else if (tileCodes[i] == 0) {
                tileCodes[i] = 0;
            } else if (tileCodes[i] == 12) {
                tileCodes[i] = 10;
            } else if (tileCodes[i] == 15) {
                tileCodes[i] = 1;
            } else if (tileCodes[i] == 7) {
                tileCodes[i] = 7;
            } else if (tileCodes[i] == 14) {
                tileCodes[i] = 17;
            } else if (tileCodes[i] == 13) {
                tileCodes[i] = 13;
            }
        }
    }

    /**
     * Without clearObjects, the objects array and activeBits survive, so the next loadLevel keeps
     * the objects it shares with the new level. With it, every object is released and activeBits
     * is nulled, so the next load recreates every needed object. scaleX and scaleY keep their
     * values.
     */
    public final void clear(boolean clearObjects) {
        columns = 0;
        rows = 0;

        baseLayer = overlayLayer = tileCodes = null;

        entryIdsA = null;
        tableA = tableB = null;
        entryCountA = 0;

        entryIdsB = null;
        tableC = tableD = null;
        entryCountB = 0;

        if (clearObjects) {
            for (int i = 0; i < TileMap.objects.length; i++) {
                if (TileMap.objects[i] != null) {
                    TileMap.objects[i].release();
                    TileMap.objects[i] = null;
                }
            }
            activeBits = null;
        }

        System.gc();
    }

    /**
     * Outside the grid this returns 15 once a map is loaded, or 0 when none is, and lastTileFlags
     * is not updated. Inside it, lastTileFlags gets the top four bits and the result keeps the low
     * seven. For example, a stored -122 (remapped 134) gives flags 0x80 and type 6.
     */
    public final int getTileType(int x, int y) {
        if ((x < 0) || (x >= columns) || (y < 0) || (y >= rows)) {
            if (tileCodes == null) {
                return 0;
            } else {
                return 15;
            }
        }
        byte tile = tileCodes[(y * columns) + x];
        TileMap.lastTileFlags = tile & 0xf0;
        return tile & 0x7f;
    }

    /**
     * Layer 0 is the base layer, 1 the overlay, 2 the tile codes; returns false when the cell
     * already holds value.
     */
    public final boolean setTileValue(int layer, int px, int py, int value) {
        // Unlike getTileType, px and py are not range-checked, so they must lie inside the grid.
        // An out-of-range px lands in a neighbouring row or throws.
        final int index = (py * columns) + px;

        byte current = 0;
        if (layer == 2) {
            current = tileCodes[index];
        } else if (layer == 0) {
            current = baseLayer[index];
        } else if (layer == 1) {
            current = overlayLayer[index];
        }

        if (current == value) {
            return false;
        }

        if (layer == 2) {
            tileCodes[index] = (byte) value;
        } else if (layer == 0) {
            baseLayer[index] = (byte) value;
        } else if (layer == 1) {
            overlayLayer[index] = (byte) value;
        }

        if (!Settings.recordChanges) {
            return true;
        }
        return true;
    }

}
