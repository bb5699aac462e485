/*
 * Keeps one prepared MediaPlayer per file path in a process-wide singleton. addStream must run
 * before start, pause, resume or stop can act on a path; for unknown paths those calls do nothing.
 * Every instance method synchronizes on the singleton, and getDuration locks the same object while
 * reading the map. clear releases every player, and addStream must be called again before further
 * playback.
 */
package cn.com.torromex.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 音频播放：每个文件路径一个已准备好的 MediaPlayer。
 */
public class MediaHelper {

    private static MediaHelper mInstance;

    /**
     * Keyed by the exact path string, so two spellings of one file get two players.
     */
    private final Map<String, MediaPlayer> mPlayers = new HashMap<>();

    private MediaHelper() {
    }

    public static synchronized MediaHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaHelper();
        }
        return mInstance;
    }

    /**
     * 准备播放该文件(已添加的不重复准备)
     */
    public synchronized void addStream(String path) {
        if (path == null || mPlayers.containsKey(path)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            mPlayers.put(path, player);
        } catch (Exception e) {
            LogUtils.info("MediaHelper: cannot prepare " + path + ": " + e);
            // A player that failed to prepare is released and never stored, so later calls for
            // this path do nothing.
            player.release();
        }
    }

    /**
     * 从头播放
     */
    public synchronized void start(String path) {
        MediaPlayer player = mPlayers.get(path);
        if (player != null) {
            // Seeking first makes start always play from the beginning, even after a pause.
            player.seekTo(0);
            player.start();
        }
    }

    public synchronized void pause(String path) {
        MediaPlayer player = mPlayers.get(path);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 从暂停处继续
     */
    public synchronized void resume(String path) {
        MediaPlayer player = mPlayers.get(path);
        // This also restarts a player that was stopped, or one that finished, from its current
        // position.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * 停止并回到开头，之后仍可 start
     */
    public synchronized void stop(String path) {
        MediaPlayer player = mPlayers.get(path);
        if (player != null) {
            if (player.isPlaying()) {
                // Pause and seek are used instead of MediaPlayer.stop, which would require another
                // prepare before start could work.
                player.pause();
            }
            player.seekTo(0);
        }
    }

    public synchronized void stop() {
        // The nested stop(path) calls only read the map, so iterating its key set here is not
        // disturbed.
        for (String path : mPlayers.keySet()) {
            stop(path);
        }
    }

    /**
     * 释放全部播放器
     */
    public synchronized void clear() {
        // Released players cannot be reused, so the map is emptied to match.
        for (MediaPlayer player : mPlayers.values()) {
            player.release();
        }
        mPlayers.clear();
    }

    /**
     * 音频时长(毫秒)，读不到时为0
     */
    public static long getDuration(String path) {
        // The lock covers only the map read; the retriever below runs without holding it.
        synchronized (getInstance()) {
            MediaPlayer player = getInstance().mPlayers.get(path);
            if (player != null) {
                // getDuration can report -1 when the duration is unknown, which is clamped to 0.
                return Math.max(player.getDuration(), 0);
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is text in milliseconds; a missing value gives 0, and a parse or
            // data-source error is caught below and also gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release is guarded because it can throw, and that must not replace the result
                // already computed.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
