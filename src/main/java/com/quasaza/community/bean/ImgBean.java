package com.quasaza.community.bean;

/**
 * One uploaded image, as the server and the page write it: {"source": url}.
 */
public class ImgBean {
    private String source;

    public String getSource() {
        return source;
    }
}
