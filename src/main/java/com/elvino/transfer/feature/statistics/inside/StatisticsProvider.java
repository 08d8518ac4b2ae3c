package com.elvino.transfer.feature.statistics.inside;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stats.AppContext;
import thirdparty.analytics.client.core.stats.logger.DeregisterUserListenerArgs;
import thirdparty.analytics.client.core.stats.logger.LogCore;
import app.stats.runtime.StatsHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

/**
 * Content provider used as an IPC entry for statistics. Only insert does any work; the other
 * operations return empty results.
 */
public class StatisticsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Debug builds handle the insert on the calling thread. Otherwise it is queued on
        // StatsHelper.workHandler and handled after insert returns. Either way the result is null.
        if (AppContext.debug) {
            // 直接在当前线程处理
            handleInsert(uri, values);
        } else {
            // 投递到工作线程处理
            DeregisterUserListenerArgs task = new DeregisterUserListenerArgs(this, uri, values);
            StatsHelper.workHandler.post(task);
        }
        return null;
    }

    /**
     * Static entry that runs handleInsert on the given provider, so a queued task can reach it.
     */
    public static void dispatchInsert(StatisticsProvider provider, Uri uri, ContentValues values) {
        provider.handleInsert(uri, values);
    }

    /**
     * Dispatches by substring of the URI path, checked in order: "addlog", then "repair", then
     * "flush". A path containing several keywords takes the first match. An empty path is ignored.
     */
    public final void handleInsert(@NonNull Uri uri, @Nullable ContentValues values) {
        String path = uri.getPath();

        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.contains("addlog")) {
            if (values == null) {
                return;
            }

            StatsHelper.logError("--IPC--insert-get-add-log");
            // 优先通过反射取 ContentValues 内部的 map，取不到时逐个拷贝
            HashMap<String, Object> param;
            // Through reflection, param is the map inside values itself, so removing the priority
            // key below also changes values.
            try {
                Field field = ContentValues.class.getDeclaredField("mValues");
                field.setAccessible(true);
                param = (HashMap<String, Object>) field.get(values);
            } catch (Exception e) {
                param = null;
            }
            if (param == null) {
                param = new HashMap<>(8);
            }
            // The fallback copy turns every value into a string with getAsString.
            if (param.isEmpty()) {
                Set<String> keys = values.keySet();
                for (String key : keys) {
                    param.put(key, values.getAsString(key));
                }
            }

            int priority = 0;
            // The priority value must be a numeric string. Without the key, priority is 0.
            if (param.containsKey("KEY_LOG_PRIORITY")) {
                priority = Integer.valueOf((String) param.remove("KEY_LOG_PRIORITY"));
            }
            LogCore.Holder.INSTANCE.addLog(param, priority);
        } else if (path.contains("repair")) {
            // The repair path only logs.
            StatsHelper.logError("--IPC--insert-get-repair-log-param");
        } else if (path.contains("flush")) {
            StatsHelper.logError("--IPC--insert-get-flush");
            LogCore.Holder.INSTANCE.flush();
        }
    }

}
