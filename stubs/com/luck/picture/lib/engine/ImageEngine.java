package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the picker's image engine: how the app loads an image into a view.
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
