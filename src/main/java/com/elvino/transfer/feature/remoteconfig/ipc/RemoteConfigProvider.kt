/*
 * Lets other processes ask this process to refresh its remote config through ContentProvider
 * calls. Both insert and delete call RemoteConfig.fetchConfig() right away. When the URI path
 * contains "fetch_update", they also post a Runnable to ConfigFileUtil.mainHandler that calls
 * RemoteConfigManager.fetchRemoteConfig(). Neither returns any result, and query, update and
 * getType do nothing.
 */
package com.elvino.transfer.feature.remoteconfig.ipc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.activation.state.Logger2
import app.config.RemoteConfigManager
import app.config.ConfigFileUtil
import app.config.remote.RemoteConfig

class RemoteConfigProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        Logger2.d("config", "--IPC--onCreate: RemoteConfigProvider")
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        RemoteConfig.fetchConfig()
        Logger2.d("config", "--IPC--insert: RemoteConfigProvider")
        values?.let {
            Logger2.d(
                "config",
                "update request from ${values.get("from_process_name")} process"
            )
        }
        // A URI with a null or empty path stops after the immediate fetch. For example, a path
        // such as "/fetch_update" also schedules the manager refresh.
        val path: String = uri.path ?: ""
        if (path.isEmpty()) {
            return null
        }
        if (path.contains("fetch_update")) {// 请求更新数据
            // Posting runs the refresh on mainHandler's thread later, so insert returns to the
            // caller without waiting for it.
            ConfigFileUtil.mainHandler.post(InsertUpdateTask)
        }
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {

        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        RemoteConfig.fetchConfig()
        Logger2.d("config", "--IPC--delete: RemoteConfigProvider")
        val path: String = uri.path ?: ""
        if (path.isEmpty()) {
            return 0
        }
        if (path.contains("fetch_update")) {// 请求更新数据
            ConfigFileUtil.mainHandler.post(DeleteUpdateTask)
        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Each of these is a single object, so every request posts the same Runnable instance.
     */
    object InsertUpdateTask : Runnable {
        override fun run() {
            RemoteConfigManager.fetchRemoteConfig()
        }
    }

    object DeleteUpdateTask : Runnable {
        override fun run() {
            RemoteConfigManager.fetchRemoteConfig()
        }
    }
}
