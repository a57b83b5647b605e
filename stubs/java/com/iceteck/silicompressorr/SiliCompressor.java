/*
 * Stand-in for SiliCompressor (com.iceteck.silicompressor, not served). Re-encoding needs the
 * device's video codec, which this host lacks, so compressVideo writes the video unchanged into
 * the destination folder as <source name>_<width>x<height>.mp4 and returns that path.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {
    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context.getApplicationContext());
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate) throws IOException {
        File dir = new File(destinationDir);
        dir.mkdirs();
        String name = new File(videoFilePath).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + outWidth + "x" + outHeight + ".mp4");
        InputStream in = new FileInputStream(videoFilePath);
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
        return out.getAbsolutePath();
    }
}
