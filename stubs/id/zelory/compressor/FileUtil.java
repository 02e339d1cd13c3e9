/*
 * Stand-in for Compressor 1.x's FileUtil (id.zelory.compressor): from(context, uri) copies what
 * the Uri points to into a file named by the Uri's last path segment in the app's cache folder
 * (through a temporary file, so a Uri of that very file is safe) and returns that file.
 */
package id.zelory.compressor;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    public static File from(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot read " + uri);
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "temp";
        File file = new File(context.getCacheDir(), new File(name).getName());
        File temp = File.createTempFile("copy", null, context.getCacheDir());
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        if (!temp.renameTo(file)) throw new IOException("Cannot write " + file);
        return file;
    }
}
