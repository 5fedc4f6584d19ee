// Stand-in for okgo (com.lzy.okgo): the state of one download (sizes, fraction, status, file, the caller's extra).
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public volatile float fraction;
    /** -1 while unknown */
    public volatile long totalSize = -1;
    public volatile long currentSize;
    /** bytes per second */
    public volatile long speed;
    public volatile int status = NONE;
    public int priority;
    public long date;
    public Serializable extra1;
    public volatile Throwable exception;
}
