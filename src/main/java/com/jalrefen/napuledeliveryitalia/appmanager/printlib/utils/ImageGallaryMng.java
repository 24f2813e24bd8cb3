/*
 * Decodes an image file at a path into a Bitmap, or null if it cannot be decoded.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageGallaryMng
{
    public static Bitmap getBitmap(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the bitmap at the file's own pixel dimensions.
        options.inScaled = false;
        return  BitmapFactory.decodeFile(path, options);
    }
}
