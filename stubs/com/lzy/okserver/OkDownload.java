// Stand-in for okserver (com.lzy.okserver): the download tasks of this process, by tag.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task for tag: the existing one, else a new one for the request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request.getUrl(), INSTANCE.getFolder());
                INSTANCE.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Tasks for the given records, reusing the tasks this process already has. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (INSTANCE) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    INSTANCE.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    /** Drops the task and its record; the file stays. */
    public synchronized DownloadTask removeTask(String tag) {
        DownloadManager.getInstance().delete(tag);
        return taskMap.remove(tag);
    }

    public synchronized String getFolder() {
        return folder != null ? folder : new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath();
    }

    public synchronized void setFolder(String folder) {
        this.folder = folder;
    }
}
