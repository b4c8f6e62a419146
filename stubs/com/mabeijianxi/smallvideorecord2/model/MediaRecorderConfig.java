package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stand-in for the video recorder's settings; the stand-in recorder uses the longest time only.
 */
public class MediaRecorderConfig {
    private final int recordTimeMax;

    private MediaRecorderConfig(Buidler builder) {
        recordTimeMax = builder.recordTimeMax;
    }

    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    public static class Buidler {
        private int recordTimeMax;

        /**
         * Only recordTimeMax is kept; this and the other setters drop their argument, which the
         * recorder library stores for recording.
         */
        public Buidler fullScreen(boolean fullScreen) {
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            return this;
        }

        public Buidler recordTimeMax(int recordTimeMax) {
            this.recordTimeMax = recordTimeMax;
            return this;
        }

        public Buidler recordTimeMin(int recordTimeMin) {
            return this;
        }

        public Buidler maxFrameRate(int maxFrameRate) {
            return this;
        }

        public Buidler videoBitrate(int videoBitrate) {
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
