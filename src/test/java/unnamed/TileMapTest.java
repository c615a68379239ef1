/*
 * Writes a small map file in the layout TileMap.loadLevel reads, loads it, and checks sizes,
 * layers, tile codes and how objects carry across levels; the last test walks the game's own map.
 * The file goes to target/test-classes, where loadLevel finds it as the resource /test-map.bin.
 * After clear(true) a load creates all of a level's objects; after clear(false) the objects the
 * new level also lists are kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TileMapTest {
    private TileMap map;

    /** Writes a map of two levels, 3x2 and 2x2 tiles; level 0 lists objects 0 to 2, level 1 lists 0 and 3. */
    @Before
    public void writeMap() throws Exception {
        TestGame.reset();
        map = TileMap.getInstance();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeInt(0);
        byte[][] levels = {
            level(0, 3, 2, new byte[] { 1, 2, 3, 4, 5, 6 }, new byte[] { 0, 0, 1, 0, 0, 1 },
                new byte[] { 15, 10, 12, 20, 0, 14 }),
            level(1, 2, 2, new byte[4], new byte[4], new byte[4]) };
        section(out, levels);
        // Object id tables for each level: ids 1 and 2 for level 0, and 3 for level 1. The next
        // section lists id 0 for both levels, which makes object 0 shared.
        section(out, new byte[][] { table(new int[] { 1, 2 }), table(new int[] { 3 }) });
        section(out, new byte[][] { table(new int[] { 0 }), table(new int[] { 0 }) });
        byte[] record = { 0, 0, 0, 0, 40, 0, 40, 2, 0, 0 };
        // One offset for each id from 0 to maxObjects. Record i starts at 10 × min(i, 4), so ids 0
        // to 3 get the four 10-byte records below, and every later id gets an empty record at
        // offset 40.
        for (int i = 0; i <= GameConfig.maxObjects; i++) {
            out.writeInt(record.length * Math.min(i, 4));
        }
        for (int id = 0; id < 4; id++) {
            // Byte 2 of each record carries its object id.
            record[2] = (byte) id;
            out.write(record);
        }
        FileOutputStream file = new FileOutputStream("target/test-classes/test-map.bin");
        file.write(bytes.toByteArray());
        file.close();
        map.clear(true);
        map.loadLevel(0, "/test-map.bin");
    }

    private static byte[] level(int index, int columns, int rows, byte[] base, byte[] overlay,
                                byte[] codes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Columns and rows as shorts, then bytes 16, 16 and the level index twice, then base,
        // overlay and code layers of columns × rows bytes each; mapWidth comes out as 3 × 16 = 48.
        out.writeShort(columns);
        out.writeShort(rows);
        out.write(new byte[] { 16, 16, (byte) index, (byte) index });
        out.write(base);
        out.write(overlay);
        out.write(codes);
        return bytes.toByteArray();
    }

    private static byte[] table(int[] ids) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A count byte, each id as a short, one zero short per id, and a closing zero short.
        out.writeByte(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeShort(ids[i]);
        }
        for (int i = 0; i < ids.length; i++) {
            out.writeShort(0);
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /** A count, the parts' offsets and the parts, as loadLevel skips through them. */
    private static void section(DataOutputStream out, byte[][] parts) throws IOException {
        // The offsets are the count plus one running ends, starting at 0; parts of 5 and 7 bytes
        // give 0, 5, 12.
        out.writeByte(parts.length);
        int offset = 0;
        out.writeInt(0);
        for (int i = 0; i < parts.length; i++) {
            offset += parts[i].length;
            out.writeInt(offset);
        }
        for (int i = 0; i < parts.length; i++) {
            out.write(parts[i]);
        }
    }

    @Test
    public void loadLevelReadsSizesLayersAndRemappedCodes() {
        assertEquals(3, map.columns);
        assertEquals(2, map.rows);
        assertEquals(48, map.mapWidth);
        // Layers are row-major, so index 5 is column 2 of row 1 in a 3-column map.
        assertEquals(6, map.baseLayer[5]);
        assertEquals(1, map.overlayLayer[2]);
        // getTileType returns a remapped code: stored 15, 10, 12 and 20 read as 1, 12, 10 and 6.
        // Reading (0, 1) leaves lastTileFlags at 0x80.
        assertEquals(1, map.getTileType(0, 0));
        assertEquals(12, map.getTileType(1, 0));
        assertEquals(10, map.getTileType(2, 0));
        assertEquals(6, map.getTileType(0, 1));
        assertEquals(0x80, TileMap.lastTileFlags);
        assertEquals(17, map.getTileType(2, 1));
    }

    @Test
    public void getTileTypeOutsideTheMapIsFifteenOnlyWhileAMapIsLoaded() {
        assertEquals(15, map.getTileType(-1, 0));
        // (3, 1) is one column past the right edge.
        assertEquals(15, map.getTileType(3, 1));
        map.clear(false);
        assertEquals(0, map.getTileType(3, 1));
    }

    @Test
    public void setTileValueChangesEachLayerOnce() {
        for (int layer = 0; layer < 3; layer++) {
            // setTileValue returns true only when the value changes. Layer 2 is the code layer
            // getTileType reads, and index 4 is tile (1, 1).
            assertTrue(map.setTileValue(layer, 1, 1, 9));
            assertFalse(map.setTileValue(layer, 1, 1, 9));
        }
        assertEquals(9, map.baseLayer[4]);
        assertEquals(9, map.overlayLayer[4]);
        assertEquals(9, map.getTileType(1, 1));
    }

    @Test
    public void aNewLevelKeepsSharedObjectsReleasesDroppedOnesAndCreatesNewOnes() {
        GameObject2 shared = TestGame.object(0);
        GameObject2 dropped = TestGame.object(1);
        assertTrue(shared.live && dropped.live);
        map.clear(false);
        map.loadLevel(1, "/test-map.bin");
        assertEquals(2, map.columns);
        // Object 0, listed for both levels, stays the same instance, while object 1, listed only
        // for level 0, is released.
        assertSame(shared, TileMap.objects[0]);
        assertTrue(shared.live);
        assertFalse(dropped.live);
        assertTrue(TestGame.object(3).live);
    }

    @Test
    public void aLevelLoadedAfterClearingTheObjectsCreatesAllOfItsOwn() {
        map.clear(true);
        map.loadLevel(1, "/test-map.bin");
        assertTrue(TestGame.object(0).live);
        assertTrue(TestGame.object(3).live);
    }

    @Test
    public void walkingThroughTheEdgeChangesLevelAndBack() throws Exception {
        GameMain game = TestGame.reset();
        // Level 0 is 60 tiles of 16 pixels, 960 wide. So walking right from x 940 for 12 ticks
        // enters level 1, with 255 columns, reveals its room (0, 2) and swaps object 5 for object
        // 10.
        TestGame.placePlayer(940, 304);
        Input.keyChanged(8, true);
        TestGame.tick(12);
        Input.keyChanged(8, false);
        assertEquals(1, game.level);
        assertEquals(255, TileMap.getInstance().columns);
        assertEquals(1, FogMap.cells[1][2 * 17] & 1);
        assertTrue(TestGame.object(10).live);
        assertFalse(TestGame.object(5).live);
        Input.keyChanged(4, true);
        TestGame.tick(20);
        Input.keyChanged(4, false);
        assertEquals(0, game.level);
        // Back in level 0 the player stands in room column 3 (x / 240), and that room's fog cell
        // is revealed.
        assertEquals(3, (GameMain.player.posX >> 8) / 240);
        assertEquals(1, FogMap.cells[0][3] & 1);
        assertTrue(TestGame.object(5).live);
        assertFalse(TestGame.object(10).live);
    }
}
