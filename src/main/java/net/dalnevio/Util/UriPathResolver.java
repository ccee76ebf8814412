package net.dalnevio.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file behind a file: or content: Uri. A content: Uri with no file of its own is copied into
 * the cache, and that copy's path is given.
 */
public class UriPathResolver {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppUtil.PrintLogInfo("getRealPath: " + e.getMessage());
        }
        File file = new File(context.getCacheDir(), AppUtil.GetFilename(uri.getPath()));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            AppUtil.PrintLogInfo("getRealPath: " + e.getMessage());
            return null;
        }
        return file.getPath();
    }
}
