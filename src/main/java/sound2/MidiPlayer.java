/*
 * MidiPlayer keeps MIDI files as byte arrays in numbered slots and plays one at a time through a
 * single MMAPI Player. Songs are copied in with loadSong, and playSong either restarts the current
 * player in place or hands the request to a background thread, whose run calls startPlayback to
 * build, prefetch and start a new player. The running flag allows one such thread at a time, and a
 * request made while one runs is dropped. The volatile fields are shared between the caller's
 * thread and that thread.
 */
package sound2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
        implements Runnable
{
        private byte[][] songData = null;
        /**
         * One stream per slot over that slot's data, reset to its start before each new player is
         * created.
         */
        private ByteArrayInputStream[] songStreams = null;
        private volatile boolean enabled = true;
        /**
         * -1 means no song is playing, and stopPlayback does nothing while it holds -1.
         */
        private volatile int currentIndex = -1;
        private volatile int loopCount = 0;
        private volatile int volume = 50;
        private volatile Player midiPlayer = null;
        /**
         * The pending fields carry the request from schedulePlayback to run on the new thread.
         */
        private volatile int pendingIndex = -1;
        private volatile int pendingLoops = 0;
        private volatile int pendingAction = 0;
        private volatile long lastTime = 0L;
        /**
         * True from schedulePlayback until run finishes, and blocks further scheduling meanwhile.
         */
        private volatile boolean running = false;
 

        public MidiPlayer(int maxSongs)
        {
                this.songData = new byte[maxSongs][];
                this.songStreams = new ByteArrayInputStream[maxSongs];
        }

        public final void run()
        {
                switch (this.pendingAction)
                {
                        case 1:
                                this.startPlayback(this.pendingIndex, this.pendingLoops);
                                break;
                        case 2:
                                if (0L > 0L)
                                {
                                        try
                                        {
                                                Thread.sleep(0L);
                                        }
                                        catch (Exception ex)
                                        {
                                                ex.printStackTrace();
                                        }
                                }
                                if (this.currentIndex != -1 && this.enabled)
                                {
                                        this.startPlayback(this.currentIndex, this.loopCount);
                                }
                                break;
                }
                this.running = false;
        }

        /**
         * Reads the resource in 512-byte chunks, growing the buffer to the exact size after each
         * chunk, so a 1300-byte file grows through 512, 1024 and 1300 bytes before being copied
         * into the slot.
         */
        public final void loadSong(int index, String filePath)
                throws IOException
        {
                InputStream is = this.getClass().getResourceAsStream(filePath);
                byte[] buffer = new byte[512];
                byte[] result = null;
                for (int bytesRead = is.read(buffer); bytesRead > 0; bytesRead = is.read(buffer))
                {
                        int oldLen = len(result);
                        int newLen = len(result) + bytesRead;
                        result = expand(result, newLen);
                        System.arraycopy(buffer, 0, result, oldLen, bytesRead);
                }
                is.close();
                System.gc();
                this.setData(index, result, result.length, 0);
        }

        private static int len(byte[] arr)
        {
                if (arr == null)
                {
                        return 0;
                }
                return arr.length;
        }

        /**
         * Returns arr unchanged when newLen is zero or less or equals its length; otherwise
         * returns a new array of newLen with the old bytes copied, truncating when it shrinks.
         */
        private static byte[] expand(byte[] arr, int newLen)
        {
                if (newLen <= 0)
                {
                        return arr;
                }
                if (arr != null)
                {
                        if (newLen == arr.length)
                        {
                                return arr;
                        }
                        byte[] newArr = new byte[newLen];
                        int copyLen = newLen;
                        if (copyLen > arr.length)
                        {
                                copyLen = arr.length;
                        }
                        System.arraycopy(arr, 0, newArr, 0, copyLen);
                        return newArr;
                }
                return new byte[newLen];
        }

        /**
         * Copies at most totalLen bytes from offset into a new array for the slot, capped at the
         * source length, and wraps it in a fresh stream.
         */
        private void setData(int index, byte[] source, int totalLen, int offset)
        {
                if (this.songData == null)
                {
                        throw new NullPointerException();
                }
                // The exception carries the slot index even when it is offset or totalLen that is
                // out of range.
                if (index >= this.songData.length || index < 0 || offset >= source.length || totalLen <= 0)
                {
                        throw new ArrayIndexOutOfBoundsException(index);
                }
                if (source == null)
                {
                        this.songData[index] = null;
                        this.songStreams[index] = null;
                        System.gc();
                }
                else
                {
                        int actualLen = totalLen;
                        if (actualLen > source.length)
                        {
                                actualLen = source.length;
                        }
                        // The old array and stream are dropped and garbage is collected before the
                        // new array is allocated, so both need not be held at once.
                        this.songData[index] = null;
                        this.songStreams[index] = null;
                        System.gc();
                        this.songData[index] = new byte[actualLen];
                        System.arraycopy(source, offset, this.songData[index], 0, actualLen);
                        this.songStreams[index] = new ByteArrayInputStream(this.songData[index]);
                }
                System.gc();
        }

        /**
         * loops of -1 means endless play under MMAPI and 1 means once; 0 or a disabled player
         * makes the call do nothing.
         */
        public final void playSong(int index, int loops)
                throws MediaException
        {
                if (!this.enabled || loops == 0)
                {
                        return;
                }
                if (index < 0 || index >= this.songData.length)
                {
                        throw new ArrayIndexOutOfBoundsException();
                }
                // Replaying the current song reuses its player on this thread; a different song or
                // a missing player goes through schedulePlayback.
                if (index == this.currentIndex)
                {
                        if (this.midiPlayer == null)
                        {
                                this.schedulePlayback(1, index, loops);
                                return;
                        }
                        int state = this.midiPlayer.getState();
                        switch (state)
                        {
                                case Player.STARTED:
                                        // Player.stop pauses without rewinding, so start resumes
                                        // from the current media time with the new loop count; in
                                        // any state other than STARTED or PREFETCHED nothing
                                        // happens.
                                        this.midiPlayer.stop();
                                        this.midiPlayer.setLoopCount(loops);
                                        this.setVolume(this.volume);
                                        this.midiPlayer.start();
                                        this.loopCount = loops;
                                        break;
                                case Player.PREFETCHED:
                                        this.midiPlayer.setLoopCount(loops);
                                        this.setVolume(this.volume);
                                        this.midiPlayer.start();
                                        this.loopCount = loops;
                                        break;
                        }
                        return;
                }
                this.schedulePlayback(1, index, loops);
        }

        /**
         * Runs on the scheduled thread; slots never filled by loadSong are skipped.
         */
        private void startPlayback(int index, int loops)
        {
                if (!this.enabled)
                {
                        return;
                }
                if (index < 0 || index >= this.songData.length || loops == 0 || this.songData[index] == null)
                {
                        return;
                }
                if (this.midiPlayer != null)
                {
                        try
                        {
                                this.stopPlayback();
                        }
                        catch (Exception ex)
                        {
                                ex.printStackTrace();
                        }
                }
                // Any failure here closes the half-built player and marks nothing as playing, so
                // the next request starts fresh.
                try
                {
                        this.songStreams[index].reset();
                        this.midiPlayer = Manager.createPlayer(this.songStreams[index], "audio/midi");
                        if (this.midiPlayer != null)
                        {
                                // Prefetch comes before the VolumeControl lookup and start so the
                                // stored volume is set before sound begins.
                                this.midiPlayer.prefetch();
                                VolumeControl vc = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
                                vc.setLevel(this.volume);
                                this.midiPlayer.setLoopCount(loops);
                                this.midiPlayer.start();
                                this.currentIndex = index;
                                this.loopCount = loops;
                        }
                }
                catch (Exception ex)
                {
                        if (this.midiPlayer != null)
                        {
                                this.midiPlayer.close();
                                this.midiPlayer = null;
                        }
                        this.currentIndex = -1;
                        this.loopCount = 0;
                        ex.printStackTrace();
                }
        }

        /**
         * Stops, deallocates and closes the player in that order, and clears the current song
         * before touching the player.
         */
        public final void stopPlayback()
                throws MediaException
        {
                if (this.currentIndex == -1 || !this.enabled)
                {
                        return;
                }
                this.currentIndex = -1;
                this.loopCount = 0;
                if (this.midiPlayer != null)
                {
                        this.midiPlayer.stop();
                        this.midiPlayer.deallocate();
                        this.midiPlayer.close();
                        this.midiPlayer = null;
                }
        }

        /**
         * The delay argument is not read; the new thread starts at once.
         */
        private void schedulePlayback(int delay, int songIndex, int loops)
        {
                if (this.running)
                {
                        return;
                }
                this.running = true;
                this.pendingAction = 1;
                this.pendingIndex = songIndex;
                this.pendingLoops = loops;
                (new Thread(this)).start();
        }

        /**
         * Clamps to 0 to 100, so 150 becomes 100, and stores the level even when it cannot be
         * applied now, so the next startPlayback uses it.
         */
        public final void setVolume(int level)
        {
                if (level < 0)
                {
                        level = 0;
                }
                if (level > 100)
                {
                        level = 100;
                }
                this.volume = level;
                if (this.midiPlayer != null && this.enabled)
                {
                        int state = this.midiPlayer.getState();
                        // The level is set only in states where the player can give its controls.
                        if (state == Player.PREFETCHED || state == Player.REALIZED || state == Player.STARTED)
                        {
                                VolumeControl vc = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
                                vc.setLevel(this.volume);
                        }
                }
        }
}
