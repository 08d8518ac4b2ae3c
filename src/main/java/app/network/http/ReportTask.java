/*
 * Runs once for each posted call outcome: it takes the call's CallInfo out of the owner's map and
 * logs its path, its success and failure flags and its duration.
 */
package app.network.http;

import android.util.Log;

import com.elvino.transfer.feature.network.publish.config.NetLogHelper;

import app.network.NetworkManager;
import app.network.http.OkHttpEventListener.CallInfo;
import util.text.StringFormatter;

public class ReportTask implements Runnable {

    public final okhttp3.Call call;
    public final OkHttpEventListener owner;

    public ReportTask(OkHttpEventListener owner, okhttp3.Call call) {
        this.owner = owner;
        this.call = call;
    }

    @Override
    public void run() {
        CallInfo info = owner.callTimings.remove(this.call);
        if (info == null) {
            return;
        }
        NetLogHelper.getInstance().logNet(owner.getRequestTag(call), info.success, info.failed,
                info.endTime > info.startTime ? info.endTime - info.startTime : 0L);
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", StringFormatter.newBuilder("report: ").append(owner.getRequestTag(call)).toString());
        }
    }
}
