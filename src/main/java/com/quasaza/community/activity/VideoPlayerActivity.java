/*
 * Builds a VideoView in code as the whole content, attaches a MediaController for the playback
 * controls, and starts playing the path from the "video_uri" extra at once; onDestroy stops
 * playback before the activity is torn down.
 */
package com.quasaza.community.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video file given in the "video_uri" extra, full screen with playback controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video_uri"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the view's media player, so playback does not outlive the screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
