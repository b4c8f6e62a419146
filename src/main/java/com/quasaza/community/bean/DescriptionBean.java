/*
 * A plain holder with a getter and setter for each part of a repair description; it does nothing
 * beyond storing the values.
 */
package com.quasaza.community.bean;

import java.util.ArrayList;

/**
 * The repair description handed back to the page: text, uploaded images and "url,localPath" audio.
 */
public class DescriptionBean {
    private String textDescribe;
    /**
     * Stays null until setSourceImg is called, so readers must allow for no image list at all.
     */
    private ArrayList<ImgBean> sourceImg;
    private String audio;

    public String getTextDescribe() {
        return textDescribe;
    }

    public void setTextDescribe(String textDescribe) {
        this.textDescribe = textDescribe;
    }

    public ArrayList<ImgBean> getSourceImg() {
        return sourceImg;
    }

    public void setSourceImg(ArrayList<ImgBean> sourceImg) {
        this.sourceImg = sourceImg;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
