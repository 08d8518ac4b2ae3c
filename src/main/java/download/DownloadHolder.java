/*
 * Single shared instance exposing one DownloadManager, created when the class loads.
 */
package download;

public class DownloadHolder {
    public static final DownloadHolder INSTANCE = new DownloadHolder();

    public DownloadManager downloadManager = new DownloadManager();
}
