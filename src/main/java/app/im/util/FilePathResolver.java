/*
 * Turns an Android content or file Uri into a filesystem path by reading the MediaStore data
 * column. On KitKat and later, document Uris from the media and downloads providers are first
 * mapped to a queryable content Uri. Plain content Uris are queried directly, and file Uris return
 * their own path. Older releases send every Uri straight to the query. Any case it cannot resolve
 * yields null.
 */
package app.im.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public class FilePathResolver {

    public static String getPath(final Context context, final Uri uri) {
        // Document Uris exist only from API 19, so older releases skip the document branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
            return getPathFromDocument(context, uri);
        } else { // pre-KitKat
            return getPathLegacy(context, uri);
        }
    }

    @SuppressLint("NewApi")
    public static String getPathFromDocument(final Context context, final Uri uri) {
        String path = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {

            String docId = DocumentsContract.getDocumentId(uri);

            if (isMediaDocument(uri)) { // MediaProvider
                // Media document ids have the form type:id, so "video:42" selects the video table
                // with _id=42. Any type other than video or audio falls back to the images table.
                String[] split = docId.split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String selectionArgs[] = new String[]{split[1]};
                path = queryDataColumn(context, contentUri, selection, selectionArgs);

            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // For "raw:/storage/x.pdf", substring(4) drops the four-character prefix and
                // returns /storage/x.pdf without any query.
                if (docId.startsWith("raw:")) { // the id holds the file's path
                    path = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    // A numeric id is appended to the public downloads content Uri and that row is
                    // queried. Ids of any other form leave path null.
                    path = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                }

            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) { // MediaStore
            // Content Uris that are not documents, such as MediaStore item Uris, are queried
            // directly for the data column.
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) { // File
            path = uri.getPath();
        }
        return path;
    }

    public static String getPathLegacy(final Context context, final Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    public static String queryDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        // Only the single data column is projected, and the value from its first row is returned.
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(column_index);
            }
        } catch (Exception ex) {
            // query failed, fall through and return null
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header to fill outMimeType and the size without
        // allocating pixels. A file that cannot be decoded fails the type and size checks, so the
        // result is false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return !TextUtils.isEmpty(options.outMimeType) && options.outMimeType.startsWith("image") && options.outWidth > 0 && options.outHeight > 0;
    }
}
