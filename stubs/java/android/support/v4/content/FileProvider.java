// Stand-in for the Android support library's FileProvider: builds the content:// Uri of a file from the authority and the file's path.
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
