/*
 * MusicManager is a static front for one MidiPlayer with four song slots. loadSongs must run
 * first, since play, stop, halt and setVolume all call the player it creates. play honours the
 * enabled flag, which is false until set, and turns the loop choice into an endless or single loop
 * count.
 */
package sound2;

import unnamed.Static;

public final class MusicManager
{
        /**
         * Null until loadSongs runs and again after clears.
         */
        private static MidiPlayer player;
        public static boolean enabled;
        public static int currentSong;
        

        /**
         * A failed file stops the loading of later ones; their slots stay empty and playing them
         * does nothing.
         */
        public static void loadSongs()
        {
                player = new MidiPlayer(4);
                try
                {
                        player.loadSong(0, "/midi/main.mid");
                        player.loadSong(1, "/midi/zhucheng.mid");
                        player.loadSong(2, "/midi/1.mid");
                        player.loadSong(3, "/midi/2.mid");
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        public static void play(int songIndex, boolean loop)
        {
                // While disabled, a play request stops any current song instead.
                if (!enabled)
                {
                        MusicManager.stop();
                        return;
                }
                // Recorded before the call, so it changes even if playback fails.
                currentSong = songIndex;
                try
                {
                        // true gives -1, endless play, and false gives a single play; errors are
                        // dropped without a trace.
                        player.playSong(songIndex, loop ? -1 : 1);
                }
                catch (Exception ex) {}
        }

        public static void stop()
        {
                try
                {
                        player.stopPlayback();
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        /**
         * Does the same as stop, calling stopPlayback and printing any error.
         */
        public static void halt()
        {
                try
                {
                        player.stopPlayback();
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        public static void setVolume(int volume)
        {
                try
                {
                        player.setVolume(volume);
                }
                catch (Exception ex) {}
        }

        static
        {
                Static.regClass(14);
                MusicManager.cinitclone();
        }

        /**
         * Sets enabled to false, so music stays off until a caller turns it on.
         */
        public static void cinitclone()
        {
                enabled = false;
        }

        /**
         * Drops the player as well, so loadSongs must run again before any other call.
         */
        public static void clears()
        {
                player = null;
                enabled = false;
                currentSong = 0;
        }
}
