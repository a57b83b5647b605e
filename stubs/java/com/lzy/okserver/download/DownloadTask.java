// Stand-in for OkServer 2's DownloadTask (not served): downloads progress.request into folder/fileName
// over OkHttp on OkDownload's pool, resuming from what is on disk, and reports to the listeners on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    public Progress progress;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean paused;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    public void unRegister(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        paused = false;
        progress.status = Progress.WAITING;
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        paused = true;
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) progress.status = Progress.PAUSE;
    }

    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        if (isDeleteFile && progress.filePath != null) new File(progress.filePath).delete();
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        final Progress p = progress;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : new ArrayList<>(listeners)) l.onRemove(p);
                listeners.clear();
            }
        });
        return this;
    }

    @Override
    public void run() {
        File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        long start = file.exists() ? file.length() : 0;
        progress.currentSize = start;
        progress.status = Progress.LOADING;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : new ArrayList<>(listeners)) l.onStart(progress);
            }
        });
        try {
            progress.request.headers("Range", "bytes=" + start + "-");
            Response response = progress.request.getRawCall().clone().execute();
            int code = response.code();
            ResponseBody body = response.body();
            if (code == 404 || code >= 500 || body == null) {
                error(HttpException.NET_ERROR());
                return;
            }
            if (code != 206) {
                start = 0;
                progress.currentSize = 0;
            }
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : start + length;
            if (progress.totalSize > 0 && start > progress.totalSize) {
                error(OkGoException.BREAKPOINT_EXPIRED());
                return;
            }
            new File(progress.folder).mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = body.byteStream()) {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int n;
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener l : new ArrayList<>(listeners)) l.onProgress(progress);
                        }
                    });
                }
            }
            if (paused) return;
            if (progress.totalSize < 0) progress.totalSize = progress.currentSize;
            progress.status = Progress.FINISH;
            save();
            final File done = file;
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : new ArrayList<>(listeners)) l.onFinish(done, progress);
                }
            });
        } catch (Exception e) {
            error(e);
        }
    }

    private void error(Throwable e) {
        progress.status = Progress.ERROR;
        progress.exception = e;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : new ArrayList<>(listeners)) l.onError(progress);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
