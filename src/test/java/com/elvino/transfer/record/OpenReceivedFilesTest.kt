package com.elvino.transfer.record

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ApplicationUtils
import app.common.util.JsonUtils
import app.data.dao.TransferRecordCleaner
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.protocol.TransferObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** From the received-files history, a document opens in a viewer and a received APK goes to the installer. */
@RunWith(RobolectricTestRunner::class)
class OpenReceivedFilesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun received(name: String, type: Int, json: (String) -> String): File {
        val file = File(Environment.getExternalStorageDirectory(), "elviNo/$name").apply { parentFile!!.mkdirs(); writeText("x") }
        TransferRecordCleaner.transferObjectDao.insert(TransferObject("peer", "d1", ApplicationUtils.getSid(), "d2",
            "/peer/$name", file.absolutePath, name, type, 1, 1, 2, System.currentTimeMillis(), json(file.absolutePath), 0, null))
        return file
    }

    private fun row(list: RecyclerView, text: String) = awaitRow(list, text, R.id.nameTv, idleMs = 50)

    @Test
    fun historyOpensADocumentAndInstallsAReceivedApk() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The system package installer, as a phone has it.
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/vnd.android.package-archive") })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val pdf = received("report.pdf", 4) { JsonUtils.toJson(LocalFile(null, it)) }
        received("tool.apk", 3) { JsonUtils.toJson(ApkFile(it)) }
        activity.findViewById<View>(R.id.receiveRecordEnterIv).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.receiveRv)

        row(list, "report.pdf").performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        assertEquals("com.elvino.share.transfer.fileProvider", open.data!!.authority)
        assertTrue(open.data!!.path!!.endsWith(pdf.absolutePath.substringAfter(Environment.getExternalStorageDirectory().absolutePath)))

        val install = row(list, "tool.apk").findViewById<TextView>(R.id.operationButton)
        assertEquals("Install", install.text.toString())
        install.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", started.type)
        assertEquals("com.elvino.share.transfer.fileProvider", started.data!!.authority)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun aReceivedVideoSentAsAFileShowsTheDayItWasLastModified() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // last modified 2024-03-05 12:00 UTC
        received("clip.mp4", 4) { JsonUtils.toJson(LocalFile(null, it).apply { lastModified = 1_709_640_000_000L }) }
        activity.findViewById<View>(R.id.receiveRecordEnterIv).performClick()
        ShadowLooper.idleMainLooper()

        val desc = row(activity.findViewById(R.id.receiveRv), "clip.mp4").findViewById<TextView>(R.id.descTv)
        assertTrue(desc.text.toString(), desc.text.startsWith("2024.03.05 | "))
    }

    @Test
    fun aReceivedApkOfAnInstalledAppOpensItANewerOneOffersTheUpdateAndADeletedOneSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Version 5 of the tool is installed, with its launcher page.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.tool"; longVersionCode = 5
            applicationInfo = ApplicationInfo().apply { packageName = "org.tool"; sourceDir = "/data/app/org.tool/base.apk" }
        })
        val launcher = ComponentName("org.tool", "org.tool.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER); addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        fun apk(version: Long) = { path: String -> JsonUtils.toJson(ApkFile(path).apply { packageName = "org.tool"; versionCode = version }) }
        received("same.apk", 3, apk(5))
        val newer = received("newer.apk", 3, apk(6))
        activity.findViewById<View>(R.id.receiveRecordEnterIv).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.receiveRv)

        val open = row(list, "same.apk").findViewById<TextView>(R.id.operationButton)
        assertEquals("Open", open.text.toString())
        open.performClick()
        assertEquals(launcher, shadowOf(app).nextStartedActivity.component)

        val update = row(list, "newer.apk").findViewById<TextView>(R.id.operationButton)
        assertEquals("Update", update.text.toString())
        newer.delete()
        update.performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals("The file was deleted", ShadowToast.getTextOfLatestToast())
    }
}
