package com.czt.mp3recorder;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the MP3 recorder (a microphone these machines lack): start creates the recording's
 * file, which stays empty, and the recorder keeps its recording and paused states.
 */
public class MP3Recorder {
    private final File file;
    private boolean recording;
    private boolean pause;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
    }

    public void setErrorHandler(Handler errorHandler) {
    }

    public void start() throws IOException {
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        recording = true;
    }

    public void stop() {
        recording = false;
        pause = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }
}
