package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PictureSelector library (not served by any registry): the gallery is Android's
 * own media picker, and the chosen items come back as files. A file the picker hands over as
 * content is copied into the app's cache. When compression was asked for, each image's
 * compressed copy is the file itself.
 */
public class PictureSelector {
    static Context appContext;
    static boolean compress;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * Reads the picker's ClipData or data URI rather than the library's own result list, and needs
     * create() to have run first, since appContext is only set there.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        ContentResolver resolver = appContext.getContentResolver();
        for (Uri uri : uris) {
            LocalMedia media = new LocalMedia();
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copyToCache(resolver, uri);
            String type = resolver.getType(uri);
            media.setPath(path);
            media.setMimeType(type != null ? type : URLConnection.guessContentTypeFromName(path));
            if (compress && PictureMimeType.isHasImage(media.getMimeType())) {
                media.setCompressPath(path);
            }
            result.add(media);
        }
        return result;
    }

    private static String copyToCache(ContentResolver resolver, Uri uri) {
        File file = new File(appContext.getCacheDir(), System.nanoTime() + "_" + uri.getLastPathSegment());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
