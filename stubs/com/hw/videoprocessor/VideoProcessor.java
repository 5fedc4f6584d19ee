// Stand-in for VideoProcessor (com.hw.videoprocessor): re-encoding is not rebuilt. process() copies the input file to
// the output file on the calling thread, reporting progress by bytes copied; the bitrate is kept but not applied.
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {

        private final Context context;
        private String input;
        private String output;
        private int bitrate;
        private VideoProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws IOException {
            if (input == null || output == null) {
                throw new IllegalStateException("input and output must be set");
            }
            File in = new File(input);
            long total = in.length();
            long done = 0;
            InputStream is = new FileInputStream(in);
            try {
                OutputStream os = new FileOutputStream(output);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                        done += read;
                        if (listener != null && total > 0) {
                            listener.onProgress(done * 1f / total);
                        }
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            if (listener != null) {
                listener.onProgress(1f);
            }
        }
    }
}
