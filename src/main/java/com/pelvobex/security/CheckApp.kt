/*
 * Stops start-up unless a content provider lists this package at a high enough level; onCreate
 * runs the check at level 0. The query is skipped in DEBUG builds, for levels already passed, and,
 * when debugOnly is true, for apps without FLAG_DEBUGGABLE.
 */
package com.pelvobex.security

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.util.Log
import android.util.SparseBooleanArray

class CheckApp : Application() {
    override fun onCreate() {
        super.onCreate()
        checkLevel(applicationContext)
    }

    companion object {
        //判断是否是调试模式
        fun isDebugMode():Boolean {
            return BuildConfig.DEBUG
        }
        /**
         * Once a level is set to true it stays true, so later calls for that level return at once.
         */
        val passedLevels = SparseBooleanArray()

        fun checkLevel(context: Context, debugOnly: Boolean = true, level: Int = 0) {
            // With the defaults, a non-DEBUG build that is not marked debuggable returns here, and
            // one marked debuggable goes on to the query.
            if (isDebugMode()
                || passedLevels.get(level)
                || (debugOnly && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0)
            ) {
                passedLevels.put(level, true)
                return
            }
            val cursor =
                context.contentResolver.query(
                    Uri.parse("content://com.android.demo.provider/app_info"), null, null, null, null
                )
            val appList = ArrayList<AppInfo>()
            // A null cursor leaves appList empty, so the check below throws.
            cursor?.let {
                if (cursor.moveToFirst()) {
                    do {
                        val id = cursor.getInt(cursor.getColumnIndex("id"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val pkg = cursor.getString(cursor.getColumnIndex("pkg"))
                        val tmpLevel = cursor.getInt(cursor.getColumnIndex("level"))
                        val author = cursor.getString(cursor.getColumnIndex("author"))
                        val app = AppInfo(id, name, pkg, tmpLevel, author)
                        Log.e("CheckApp", app.toString())
                        appList.add(app)
                    } while (cursor.moveToNext())
                }
            }
            val app = appList.find { it.pkg == context.packageName }
            Log.e("CheckApp", "check level=$level find $app")
            // For example, an entry at level 2 passes checks for levels 0 to 2 and fails for level
            // 3.
            if (app == null || app.level < level) {
                throw IllegalStateException("not allow running on this devices, contact tester please!")
            }
            passedLevels.put(level, true)
        }
    }
}
