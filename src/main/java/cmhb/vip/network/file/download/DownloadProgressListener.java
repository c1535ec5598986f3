/*
 * Download callbacks; ProgressResponseBody passes onProgress the fraction of the content length
 * read so far.
 */
package cmhb.vip.network.file.download;

/**
 * 文件下载进度监听器
 */

public interface DownloadProgressListener
{
    void onStart();
    void onProgress(double progress);
    void onError(String errorMessage);
    void onFinish();
}
