package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

/**
 * Stand-in for the small video recorder (a camera these machines lack): it hands the recording to
 * the device's own camera app, limited to the configured longest time.
 */
public class MediaRecorderActivity {
    public static void goSmallVideoRecorder(Activity activity, String overGOActivityName, MediaRecorderConfig config) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getRecordTimeMax() / 1000);
        activity.startActivity(intent);
    }
}
