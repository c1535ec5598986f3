/*
 * Holds a download's state: bytes received so far, total size and an integer progress. The three
 * fields are set independently and nothing here derives progress from the sizes, so callers must
 * keep them consistent. toString lists all three, progress first.
 */
package cmhb.vip.network.file.download;

public class DownloadModel
{
    private long currentFileSize;   // 当前已下载文件大小
    private long totalFileSize;     // 总大小
    private int progress;           // 当前进度

    public long getCurrentFileSize()
    {
        return currentFileSize;
    }

    public int getProgress()
    {
        return progress;
    }

    public long getTotalFileSize()
    {
        return totalFileSize;
    }

    public void setCurrentFileSize(long currentFileSize)
    {
        this.currentFileSize = currentFileSize;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setTotalFileSize(long totalFileSize)
    {
        this.totalFileSize = totalFileSize;
    }

    @Override
    public String toString()
    {
        return "DownloadModel{" +
                "progress=" + progress +
                ", currentFileSize=" + currentFileSize +
                ", totalFileSize=" + totalFileSize +
                '}';
    }
}
