package com.branerio.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.artifex.mupdfdemo.MuPDFCore;
import com.branerio.pdf.callback.PageRenderCallback;
import com.branerio.pdf.callback.ThumbnailCallback;
import com.branerio.pdf.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An opened PDF for the preview screens. Page images are rendered on one background thread, kept as
 * PNG files in the cache (one folder per file), and handed back on the main thread. While paused,
 * new render jobs wait until resume. The render mode is kept for the screens: 2 while the first
 * page is shown, 1 once the user moves.
 */
public class PdfDocument {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private ExecutorService executor;
    private MuPDFCore core;
    private File file;
    private File imageDir;
    private int pageWidth;
    private int renderMode;
    private boolean paused;

    public void open(Context context, File file) throws Exception {
        open(context, file, null);
    }

    public void open(Context context, File file, String password) throws Exception {
        MuPDFCore opened = new MuPDFCore(context, file.getAbsolutePath());
        if (opened.needsPassword() && !opened.authenticatePassword(password)) {
            opened.onDestroy();
            throw new Exception("wrong password");
        }
        if (opened.countPages() == 0) {
            opened.onDestroy();
            throw new Exception("no pages");
        }
        core = opened;
        this.file = file;
        pageWidth = context.getResources().getDisplayMetrics().widthPixels;
        imageDir = new File(context.getCacheDir(), "pdf_pages/" + HashUtils.hash(file.getAbsolutePath() + file.lastModified() + pageWidth));
        imageDir.mkdirs();
        executor = Executors.newSingleThreadExecutor();
    }

    public int getPageCount() {
        return core == null ? 0 : core.countPages();
    }

    public File getFile() {
        return file;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /** Renders the page (width = screen width) once into the cache and gives back the file and bitmap. */
    public void loadPageImage(Context context, final int page, final ThumbnailCallback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                File image = new File(imageDir, page + ".png");
                Bitmap bitmap = null;
                try {
                    if (!image.exists()) {
                        PointF size = core.getPageSize(page);
                        int height = (int) (pageWidth * size.y / size.x);
                        Bitmap rendered = Bitmap.createBitmap(pageWidth, height, Bitmap.Config.ARGB_8888);
                        rendered.eraseColor(0xFFFFFFFF);
                        core.drawPage(rendered, page, pageWidth, height, 0, 0, pageWidth, height);
                        // written beside and renamed, so another screen on the same file never reads half a PNG
                        File part = new File(imageDir, page + "." + Thread.currentThread().getId() + ".part");
                        FileOutputStream out = new FileOutputStream(part);
                        rendered.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        part.renameTo(image);
                        bitmap = rendered;
                    } else {
                        bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(image.getAbsolutePath(), result);
                    }
                });
            }
        });
    }

    /** Renders area (in the coordinates of the page scaled to zoomedSize) into a bitmap of the area's size. */
    public void renderPageArea(final int page, final Point zoomedSize, final Rect area, final PageRenderCallback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFFFFFFFF);
                    core.drawPage(bitmap, page, zoomedSize.x, zoomedSize.y, area.left, area.top, area.width(), area.height());
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) callback.onRenderComplete(result);
                        else callback.onFailure();
                    }
                });
            }
        });
    }

    private synchronized void submit(Runnable job) {
        if (executor == null || executor.isShutdown()) return;
        if (paused) waiting.add(job);
        else executor.execute(job);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        if (executor != null && !executor.isShutdown()) {
            for (Runnable job : waiting) executor.execute(job);
        }
        waiting.clear();
    }

    public synchronized void close() {
        if (executor != null) executor.shutdownNow();
        waiting.clear();
        if (core != null) core.onDestroy();
        core = null;
    }
}
