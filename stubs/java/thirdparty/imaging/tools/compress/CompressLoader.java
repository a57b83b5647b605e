/*
 * Stand-in for the Luban image compressor as the app bundled it (thirdparty.imaging.tools.compress,
 * not served): with(ctx).load(path).get() re-encodes each picture as a JPEG (quality 60) in the
 * app's cache folder with Android's Bitmap and returns the new files.
 */
package thirdparty.imaging.tools.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CompressLoader {
    private final Context context;
    private final List<String> paths = new ArrayList<>();

    private CompressLoader(Context context) {
        this.context = context;
    }

    public static CompressLoader with(Context context) {
        return new CompressLoader(context);
    }

    public CompressLoader load(String path) {
        paths.add(path);
        return this;
    }

    public List<File> get() throws IOException {
        List<File> result = new ArrayList<>();
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("not a picture: " + path);
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + result.size() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                os.close();
            }
            result.add(out);
        }
        return result;
    }
}
