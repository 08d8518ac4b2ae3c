/*
 * Builds a new header model for the APK list. Its id is the elapsed-realtime clock reading at the
 * moment it is created, and its title is the apks string.
 */
package com.elvino.transfer.apk.adapter

import android.os.SystemClock
import app.common.AppContext
import com.elvino.share.transfer.R
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel

internal object DefaultHeaderModelFactory : () -> HeaderMainModel<ApkFile> {

    override fun invoke(): HeaderMainModel<ApkFile> {
        return HeaderMainModel<ApkFile>().apply {
            id = SystemClock.elapsedRealtime()
            title = AppContext.getString2(R.string.apks)
        }
    }

}
