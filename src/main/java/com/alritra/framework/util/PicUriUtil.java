/*
 * Turns a picked image Uri into a file path. It tries a file Uri first, then a document Uri on
 * primary storage or from the images table, and finally a content query for the data column. Every
 * miss or failure yields "", so callers test for emptiness, not null.
 */
package com.alritra.framework.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Resolves a picked image Uri to a file path. */
public class PicUriUtil {

    /** Returns the file path behind uri, or "" when it cannot be resolved (never null). */
    public static String getPath(Context ctx, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Limit 2 keeps any later colons in the id part, so "primary:a:b.jpg" splits into
            // "primary" and "a:b.jpg".
            String[] split = docId.split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if (split.length == 2 && "image".equals(split[0])) {
                // For an "image" document id, the second part is the row id, matched against _ID
                // in the external images table.
                return queryData(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[] {split[1]});
            }
        }
        // Document Uris that matched neither branch above also land here and are queried directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(ctx, uri, null, null);
        }
        return "";
    }

    private static String queryData(Context ctx, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    if (path != null) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // Any provider failure, such as a denied permission or a bad Uri, reads as unresolved.
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
