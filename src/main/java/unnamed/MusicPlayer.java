/*
 * Plays the game's tracks through the MIDP media API, loading each by index from the /bin/
 * resource folder. A single static Player is shared: play stops and closes it before creating,
 * realizing and prefetching the next one, and stop only halts it. Nothing plays until enabled is
 * set to true.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer {

    public static boolean enabled = false;

    /**
     * Indexed by play's audioTrack argument; indices 0 and 2 name the same file.
     */
    private static final String[] trackNames = {
        "1.mid",
        "0.mid",
        "1.mid",
        "2.mid",
        "3.mid",
        "last_boss.mid",
        "gameover.mid",
        "endgame.mid",
    };

    private static final int trackCount = trackNames.length;

    private static Player player;

    /** Index of the currently playing track, -1 when none. */
    public static int currentTrack;

    /**
     * Holds the loop argument of the last play call that created a player.
     */
    public static int loopCount;

    /** 文件扩展名与 MIME 类型的对照表。 */
    private static final String[][] mimeTypes = {
        { "mid", "audio/midi" },
        { "amr", "audio/amr" },
        { "wav", "audio/x-wav" },
        { "aac", "audio/3gp" },

    };

    /** Constructor. */
    public MusicPlayer() {
        currentTrack = -1;
    }

    /**
     * Scans from the last row and matches by filename suffix, so "0.mid" gives "audio/midi". A
     * name with none of the listed endings yields null.
     */
    private static String mimeTypeFor(String filename) {
        for (int i = mimeTypes.length; (--i) >= 0;) {
            if (filename.endsWith(mimeTypes[i][0])) {
                return mimeTypes[i][1];
            }
        }
        return null;
    }

    /**
     * Realizing and prefetching here lets start begin with little delay. Any failure propagates to
     * play, which prints it.
     */
    private static Player createPlayer(int index) throws Exception {
        final InputStream is = ("").getClass().getResourceAsStream(
            "/bin/" + trackNames[index]);

        final Player p = Manager.createPlayer(is, mimeTypeFor(trackNames[index]));
        p.realize();
        p.prefetch();

        return p;
    }

    private static boolean checkTrack(int index) {
        return false;
    }

    public static final void play(int audioTrack) {
        // A loop count of -1 makes the Player repeat the track until it is stopped.
        play(audioTrack, -1);
    }

    public static final void play(int audioTrack, int loop) {
        if (!enabled) {
            return;
        }

        // Indices outside 0 to trackCount - 1 are ignored silently, just as when music is
        // disabled.
        if (!(0 <= audioTrack && audioTrack <= trackCount - 1)) {
            return;
        }

        try {
            if (player != null) {
                if (!checkTrack(audioTrack) && checkTrack(currentTrack)) {
                    return;
                }
            }
            // The old player is stopped and closed before a new one replaces it.
            if (player != null
                && player.getState() == Player.STARTED) {
                player.stop();
            }
            if (player != null) {
                player.close();
            }

            player = createPlayer(audioTrack);
            currentTrack = audioTrack;

            loopCount = loop;
            player.addPlayerListener(new PlayerListener() {
                public final void playerUpdate(Player pp, String event,
                                               Object obj) {
                    if (event.equals(PlayerListener.STOPPED)) {
                        if (isTrackPlaying(currentTrack)) {
                            currentTrack = -1;
                            loopCount = -1;
                        }
                    }
                }
            });

            player.setLoopCount(loop);

            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Halts a started player without closing it; the next play call closes it.
     */
    public static final void stop() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean isTrackPlaying(int audioTrack) {
        return checkTrack(audioTrack);
    }
}
