package thirdparty.analytics.client.core.stats.logger;

import android.content.ContentValues;
import android.net.Uri;

import com.elvino.transfer.feature.statistics.inside.StatisticsProvider;

/** A statistics insert queued for the stats worker thread. */
public class DeregisterUserListenerArgs implements Runnable {
    private final StatisticsProvider provider;
    private final Uri uri;
    private final ContentValues values;

    public DeregisterUserListenerArgs(StatisticsProvider provider, Uri uri, ContentValues values) {
        this.provider = provider;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public void run() {
        StatisticsProvider.dispatchInsert(provider, uri, values);
    }
}
