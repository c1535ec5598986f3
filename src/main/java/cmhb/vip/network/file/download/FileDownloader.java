package cmhb.vip.network.file.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file; the listener hears the start on the calling thread, the progress on the io
 * thread while the body is read and written, and the end (error or finish) on the main thread.
 */
public class FileDownloader {
    private final DownloadProgressListener listener;
    private final OkHttpClient client;

    public FileDownloader(DownloadProgressListener listener) {
        this.listener = listener;
        // A network interceptor runs for requests that reach the network, not for answers served
        // from cache.
        this.client = new OkHttpClient.Builder().addNetworkInterceptor(new ProgressInterceptor(listener)).build();
    }

    /**
     * Writes the body at url to path off the main thread; the observer then gets, on the main
     * thread, the body's stream (already read to the end and closed by writeFile) and completes.
     */
    public void download(final String url, final String path, Observer<InputStream> observer) {
        // Runs on the caller's thread, before any network work.
        listener.onStart();
        Observable.fromCallable(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                // A blocking call; subscribeOn puts it on an io thread.
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    // Closes the failed response before throwing so that its connection is
                    // released.
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                // The body is left open for doOnNext, which reads it to the end and closes it.
                return response.body().byteStream();
            }
        }).subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream in) throws Exception {
                        // Runs on the io thread, before observeOn, so the file is completely
                        // written before the main thread hears anything.
                        writeFile(in, new File(path));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The message gets a fixed prefix. The observer still receives the error
                        // after this.
                        listener.onError("下载失败：" + e.getMessage());
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Runs before the observer's onComplete.
                        listener.onFinish();
                    }
                })
                .subscribe(observer);
    }

    /**
     * Copies in to file (making its folder when missing) in 8192-byte chunks and closes in.
     */
    public static void writeFile(InputStream in, File file) throws IOException {
        // The result is ignored; a folder that could not be made shows up when the stream opens.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams, even when a write fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream. Only the bytes actually read are written.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
