/*
 * Carries total length and bytes read so far from ProgressResponseBody to DownloadCallback over
 * RxBus; the constructor takes total first.
 */
package cn.ixdemex.datarecovery.update.download;

public class ProgressInfo {
    long total;
    long current;

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public ProgressInfo(long total, long current) {
        this.total = total;
        this.current = current;
    }
}
