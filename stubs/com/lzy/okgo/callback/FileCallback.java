// Stand-in for OkGo's FileCallback: saves the response body into the public Downloads folder under
// the URL's last path segment, reporting downloadProgress on the main thread as bytes arrive.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public abstract class FileCallback implements Callback<File> {

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        List<String> segments = response.request().url().pathSegments();
        File file = new File(dir, segments.get(segments.size() - 1));

        Handler mainHandler = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength();
        long read = 0;
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                read += count;
                final Progress progress = new Progress();
                progress.fraction = (float) read / total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(progress);
                    }
                });
            }
        } finally {
            out.close();
        }
        return file;
    }
}
