/*
 * Looks up the device advertising id on a worker thread. It tries the Play services client first,
 * then a binder-based lookup, then the HMS client, and asks each source only when the one before
 * returned an empty id. The listener is told when the fetch starts and again with the result, both
 * through ThreadUtils.execute. The result is null or empty when every source fails.
 */
package app.identifier;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.activation.state.Logger2;
import app.common.util.ThreadUtils;
import app.log.file.DefaultLogger;
import app.log.file.LogHelper;
import app.session.contract.AppContextProvider;
import app.stats.event.EventBuilder;

public class AdvertisingIdThread extends Thread {

    public String id = null;
    public IdListener listener;

    @Override
    public void run() {
        super.run();

        ThreadUtils.execute(2, new Runnable() {
            @Override
            public void run() {
                // The listener field is read when each task runs, and a null listener simply drops
                // that notification.
                if (listener != null) {
                    listener.onFetchStarted();
                }
            }
        });

        id = getGaid(getContext());

        //binder
        if (TextUtils.isEmpty(id)) {
            id = getGaidByBinder(getContext());
            if (!TextUtils.isEmpty(id)) {
                // Fallback events record only the id's hashCode as text, along with the source
                // that found it; the first source sends no event.
                EventBuilder event = Logger2.createEvent("gd_fetcher");
                event.addParam("from", "binder");
                event.addParam("val", String.valueOf(id.hashCode()));
                event.send();
            }
        }

        //get gaid from huawei client
        if (TextUtils.isEmpty(id)) {
            id = getGaidFromHuaweiClient(getContext());
            if (!TextUtils.isEmpty(id)) {
                EventBuilder event = Logger2.createEvent("gd_fetcher");
                event.addParam("from", "huawei_client");
                event.addParam("val", String.valueOf(id.hashCode()));
                event.send();
            }
        }


        ThreadUtils.execute(2, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // id is read when this task runs, and it holds the last lookup's result, which
                    // may be null or empty.
                    listener.onIdReceived(id);
                }
            }
        });

    }

    public static Context getContext() {
        return Logger2.getService(AppContextProvider.class).getContext();
    }


    private String getGaid(Context context){
        // Calling this on the main looper thread throws IllegalThreadStateException, and run()
        // does not catch it, so the thread must be started rather than run() being called from the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Can not be called in main thread!");
        } else {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception ex) {
                ex.printStackTrace();
                ((DefaultLogger) LogHelper.logger).log(5, ex, "AdvertisingUtil get gaid exception", new Object[0]);
            }

            String id = null;
            if (adInfo != null) {
                id = adInfo.getId();
                LogHelper.logVerbose("AdvertisingUtil: gaid - %s", new Object[]{id});
            }

            return id;
        }
    }

    private String getGaidByBinder(Context context){
        String id = null;
        // Any exception is caught and yields null, including the one thrown when
        // getAdvertisingIdInfo returns null.
        try {
             id = Logger2.getAdvertisingIdInfo(context).id;
             LogHelper.logVerbose("gaid", new Object[]{"getGaid -- 2 --" + id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }


    private String getGaidFromHuaweiClient(Context context){
        // Uses the same main-thread guard and null-on-failure handling as getGaid, but with the
        // HMS identifier client.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Can not be called in main thread!");
        } else {
            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception ex) {
                ex.printStackTrace();
                ((DefaultLogger) LogHelper.logger).log(5, ex, "AdvertisingUtil get gaid exception", new Object[0]);
            }

            String id = null;
            if (adInfo != null) {
                id = adInfo.getId();
                LogHelper.logVerbose("AdvertisingUtil: gaid - %s", new Object[]{id});
            }

            return id;
        }
    }


    /**
     * Both methods are called only from tasks passed to ThreadUtils.execute.
     */
    public interface IdListener {
        void onFetchStarted();

        void onIdReceived(String gaid);
    }
}
