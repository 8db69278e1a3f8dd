package jp.ralnovio.abook.abv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The host's part of the gallery or camera app that puts a picked file into the device's media store (Robolectric's own,
 * whose DATA column is the file's path on the device's storage).
 */
public final class HostMedia {
    /** A file picked in the gallery (or taken with the camera): added to the media store under DCIM, its bytes written through the store; its content Uri. */
    public static Uri add(android.content.Context context, File file) throws java.io.IOException {
        // Null for an unknown extension. Such a file is filed as an image.
        String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        // Under DCIM, where the gallery and camera keep their files.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(type != null && type.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The bytes go through the store's own stream, so they end up where its DATA column
        // points.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        return uri;
    }
}
