package es.sw.quiosko20minutos.shared;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage checks and the app's private downloads folder, where every edition's PDF is
 * stored under the edition id.
 */
public class SDUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Makes the folder when it is missing. Returns null when it can't be had.
     */
    public static File getPrivateDownloadsStorageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs()))
            return null;

        return dir;
    }
}
