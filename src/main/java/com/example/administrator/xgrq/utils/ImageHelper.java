/*
 * Static helper that decodes the image file at a path into a Bitmap through BitmapFactory.
 */
package com.example.administrator.xgrq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    /**
     * 读取存储中的图片，没有时返回null
     */
    public static Bitmap getImageFromStore(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
