package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the wave view library's player (not served by any registry), on MediaPlayer. It
 * tells its handler: 2 with the duration once prepared, 1 with the position while playing, 0
 * when playing is done.
 */
public class AudioPlayer {
    private final Handler handler;
    private MediaPlayer mediaPlayer;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.sendMessage(Message.obtain(handler, 1, mediaPlayer.getCurrentPosition()));
                handler.postDelayed(this, 500);
            }
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    public void playUrl(String url) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            handler.sendMessage(Message.obtain(handler, 2, player.getDuration()));
            player.start();
            progress.run();
        });
        mediaPlayer.setOnCompletionListener(player -> handler.sendEmptyMessage(0));
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
