// Stand-in for okserver (com.lzy.okserver): one download. start() fetches the URL with OkHttp into a file on a worker
// thread (resuming with a Range request after a pause), and reports start, progress, finish, error and removal to the
// registered listeners on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static OkHttpClient client;

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile boolean pauseRequested;

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
        progress.status = Progress.NONE;
        progress.date = System.currentTimeMillis();
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Keeps the task's record in DownloadManager. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** One listener per tag: a listener with the tag of an earlier one replaces it. */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener.tag);
        }
    }

    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        if (progress.url == null) {
            progress.status = Progress.ERROR;
            progress.exception = new IllegalStateException("no url");
            postError();
            return;
        }
        pauseRequested = false;
        progress.exception = null;
        progress.status = Progress.WAITING;
        postProgress();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    public void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            pauseRequested = true;
            if (progress.status == Progress.WAITING) {
                progress.status = Progress.PAUSE;
                postProgress();
            }
        } else if (progress.status != Progress.FINISH && progress.status != Progress.ERROR) {
            progress.status = Progress.PAUSE;
            postProgress();
        }
    }

    /** Stops the task, drops it and its record, deletes the file if asked, then reports onRemove. */
    public void remove(boolean isDeleteFile) {
        pauseRequested = true;
        OkDownload.getInstance().removeTask(progress.tag);
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        final List<DownloadListener> targets = snapshot();
        main().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    listener.onRemove(progress);
                }
            }
        });
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private void download() {
        if (pauseRequested) {
            return;
        }
        Response response = null;
        try {
            File folder = new File(progress.folder);
            if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("cannot create " + folder);
            }
            if (progress.fileName == null) {
                progress.fileName = fileNameOf(progress.url, progress.tag);
                progress.filePath = new File(folder, progress.fileName).getAbsolutePath();
            }
            File file = new File(progress.filePath);
            long start = file.exists() ? file.length() : 0;
            if (start != progress.currentSize) {
                start = 0;
            }
            Request.Builder builder = new Request.Builder().url(progress.url);
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            response = client().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            progress.currentSize = start;
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.status = Progress.LOADING;
            postStart();
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = SystemClock.uptimeMillis();
                long bytesSinceReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (pauseRequested) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    progress.currentSize += read;
                    bytesSinceReport += read;
                    if (progress.totalSize > 0) {
                        progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                    }
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 300) {
                        progress.speed = bytesSinceReport * 1000 / Math.max(1, now - lastReport);
                        lastReport = now;
                        bytesSinceReport = 0;
                        postProgress();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (pauseRequested) {
                progress.status = Progress.PAUSE;
                progress.speed = 0;
                postProgress();
                return;
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1.0f;
            progress.speed = 0;
            progress.status = Progress.FINISH;
            postProgress();
            final File finished = file;
            final List<DownloadListener> targets = snapshot();
            main().post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : targets) {
                        listener.onFinish(finished, progress);
                    }
                }
            });
        } catch (Exception e) {
            progress.status = Progress.ERROR;
            progress.speed = 0;
            progress.exception = e;
            postProgress();
            postError();
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static String fileNameOf(String url, String tag) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? tag + ".apk" : name;
    }

    private List<DownloadListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    private void postStart() {
        main().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : snapshot()) {
                    listener.onStart(progress);
                }
            }
        });
    }

    private void postProgress() {
        main().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : snapshot()) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void postError() {
        main().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : snapshot()) {
                    listener.onError(progress);
                }
            }
        });
    }
}
