// Stand-in for the ByteDance ad SDK's TTImage: one ad picture, kept as a solid-colour PNG in the app's cache.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class TTImage {
    private final File file;

    TTImage(Context context, String name, int width, int height, int color) {
        file = new File(new File(context.getCacheDir(), "ttad"), name + ".png");
        if (file.length() == 0 && width > 0 && height > 0) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isValid() {
        return file.length() > 0;
    }

    /**
     * In this stub the URL is a file URI for the cached solid PNG, whereas the SDK gives the
     * picture's web address.
     */
    public String getImageUrl() {
        return Uri.fromFile(file).toString();
    }
}
