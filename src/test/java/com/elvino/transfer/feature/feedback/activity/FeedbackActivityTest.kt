package com.elvino.transfer.feature.feedback.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Images
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.navigation.fragment.NavHostFragment
import app.apk.MediaStoreTestProvider
import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.fragment.FeedbackFragment
import com.elvino.transfer.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServerRule
import java.io.ByteArrayInputStream
import java.io.File
import com.elvino.share.transfer.R as AppR

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @get:Rule
    val appServer = AppServerRule()

    @Test
    fun feedbackWithAPictureWrittenFromTheMeTabIsPostedAndThePageCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<BottomNavigationView>(AppR.id.bottomTabBv).selectedItemId = AppR.id.mineFragment
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(AppR.id.feedbackRelativeLayout).performClick()
        ShadowLooper.idleMainLooper()
        val nav = (activity.supportFragmentManager.findFragmentById(AppR.id.bottomContainerFcv) as NavHostFragment).navController
        assertEquals(AppR.id.feedbackFragment, nav.currentDestination?.id)

        val submit = activity.findViewById<View>(R.id.btnSubmit)
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.etDes).setText("  ")
        assertFalse(submit.isEnabled)

        // A picture from the gallery is uploaded at once
        MediaStoreTestProvider.install()
        MediaStoreTestProvider.add(Images.Media.EXTERNAL_CONTENT_URI, File(activity.cacheDir, "shot.png"), "image/png", 0)
        ShadowLooper.idleMainLooper()
        activity.findViewById<LinearLayout>(R.id.llImage).getChildAt(0).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, 1)))
        val server = appServer.server
        appServer.waitFor { server.uploads.isNotEmpty() && activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        val picture = server.uploads.keys.single()

        activity.findViewById<EditText>(R.id.etDes).setText("Sending stops at 50%")
        activity.findViewById<EditText>(R.id.etContactInfo).setText("+100")
        assertTrue(submit.isEnabled)
        submit.performClick()

        appServer.waitFor(10_000) { server.feedbacks.isNotEmpty() }
        val feedback = server.feedbacks.single()
        assertEquals("Sending stops at 50%", feedback["msg"])
        assertTrue(feedback["ext_content"]!!.contains(picture))
        assertEquals("+100", feedback["whatsappid"])
        assertEquals(AppR.id.mineFragment, nav.currentDestination?.id)
    }

    @Test
    fun aPictureFromAnAppThatGivesNoFilePathIsCopiedAndUploaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val picture = ByteArray(64) { (it * 3).toByte() }
        val shared = Uri.parse("content://${SharedPictures.AUTHORITY}/shot.png")
        Robolectric.setupContentProvider(SharedPictures::class.java, SharedPictures.AUTHORITY)
        shadowOf(activity.contentResolver).registerInputStream(shared, ByteArrayInputStream(picture))

        activity.findViewById<LinearLayout>(R.id.llImage).getChildAt(0).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(shared))
        val server = appServer.server
        appServer.waitFor { server.uploads.isNotEmpty() }
        assertTrue(server.uploads.values.single().contentEquals(picture))
    }

    @Test
    fun afterARotationTheFeedbackPageShowsOnce() {
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is FeedbackFragment })
    }
}

/** An app that shares a picture the way FileProvider does: its name and size, but no file path column. */
class SharedPictures : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val known = (projection ?: arrayOf("_display_name", "_size")).filter { it == "_display_name" || it == "_size" }
        return MatrixCursor(known.toTypedArray()).apply {
            addRow(known.map { if (it == "_size") 64 else uri.lastPathSegment })
        }
    }
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.example.gallery.files"
    }
}
