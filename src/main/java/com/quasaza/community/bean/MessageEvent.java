package com.quasaza.community.bean;

/**
 * Posted by the image viewer: which file type, whether it was deleted, and at which position.
 */
public class MessageEvent {
    private int mFileType;
    private boolean delete;
    private int position;
    private String path;

    public void setmFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }
}
