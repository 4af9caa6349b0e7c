/*
 * Wraps one MIDP media Player for a bundled resource. load releases any previous player, then
 * creates, realizes and prefetches a new one; play starts it, reset stops it and frees its
 * resources but keeps it, and release closes it. Failures are logged through ErrorLogger, not
 * thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
    private Player player = null;

    public String musicPath = null;

    public MusicPlayer(String path, String mediaType, boolean loop) {
        load(path, mediaType, loop);
    }

    public void load(String path, String mediaType, boolean loop) {
        System.out.println("Load music: " + path);
        musicPath = path;

        // Releasing first means a failed load leaves player null, so play then does nothing.
        release();
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(musicPath);
            this.player = Manager.createPlayer(is, mediaType);
            this.player.realize();
            if (loop)
                this.player.setLoopCount(-1);
            else
                this.player.setLoopCount(1);
            this.player.prefetch();
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public void play() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void reset() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED)
                player.stop();
            // The player object is kept, so a later play can start it again.
            player.deallocate();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void release() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED)
                player.stop();
            player.deallocate();
            player.close();
            // Nulled only after close succeeds; if stop or close throws, the old player stays set.
            player = null;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
