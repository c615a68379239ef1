/*
 * Checks MusicPlayer's track switching, its enabled switch and range checks, and its links to the
 * menu, boss rooms and the MIDlet's pause. player() reads MusicPlayer's private static player
 * field by reflection, so its javax.microedition.media state can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(EmulatorRunner.class)
public class MusicPlayerTest {
    @Before
    public void start() throws Exception {
        TestGame.reset();
        // reset leaves music disabled, and stop keeps a track from carrying over from an earlier
        // test.
        MusicPlayer.stop();
    }

    private static Player player() throws Exception {
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(null);
    }

    @Test
    public void playStartsATrackAndASecondPlaySwitchesTracks() throws Exception {
        MusicPlayer.enabled = true;
        MusicPlayer.play(1);
        Player first = player();
        assertEquals(Player.STARTED, first.getState());
        assertEquals(1, MusicPlayer.currentTrack);
        MusicPlayer.play(6);
        assertEquals(Player.STARTED, player().getState());
        // Switching tracks closes the old player rather than leaving it running.
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(6, MusicPlayer.currentTrack);
    }

    @Test
    public void nothingPlaysWhenDisabledOrOutOfRange() throws Exception {
        Player before = player();
        MusicPlayer.play(1);
        MusicPlayer.enabled = true;
        // A play while disabled, and plays of 8 and -1 while enabled, all keep the same player
        // object.
        MusicPlayer.play(8);
        MusicPlayer.play(-1);
        assertSame(before, player());
    }

    @Test
    public void theMenuTurnsTheLevelsMusicOnAndOff() throws Exception {
        TestGame.press(8192);
        TestGame.tick(1);
        // Up from the first item wraps to the music item.
        TestGame.press(1);
        TestGame.tick(1);
        // Pressing 16 on the music item toggles it: turning it on starts level 0's track 1, and
        // turning it off stops it.
        TestGame.press(16);
        TestGame.tick(1);
        assertTrue(MusicPlayer.enabled);
        assertEquals(Player.STARTED, player().getState());
        assertEquals(1, MusicPlayer.currentTrack);
        TestGame.press(16);
        TestGame.tick(1);
        assertFalse(MusicPlayer.enabled);
        assertTrue(player().getState() != Player.STARTED);
    }

    @Test
    public void aBossRoomPlaysTheBossTrackUntilTheMidletPauses() throws Exception {
        MusicPlayer.enabled = true;
        TestGame.game.enterLevel(1, true);
        assertEquals(2, MusicPlayer.currentTrack);
        // (3240, 624) is boss 12's room and switches to track 5; stepping back to x 2990 restores
        // track 2.
        TestGame.placePlayer(3240, 624);
        assertEquals(5, MusicPlayer.currentTrack);
        TestGame.placePlayer(2990, 624);
        assertEquals(2, MusicPlayer.currentTrack);
        ((GameMidlet) MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertTrue(player().getState() != Player.STARTED);
    }
}
