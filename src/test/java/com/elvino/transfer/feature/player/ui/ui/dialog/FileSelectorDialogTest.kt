package com.elvino.transfer.feature.player.ui.ui.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.feature.player.ui.ui.adapter.FileSelectorAdapter
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileSelectorDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val root = File(activity.cacheDir, "videos").apply {
        File(this, "subs").mkdirs()
        File(this, "movie.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nHello\n")
        File(this, "notes.txt").writeText("not a subtitle")
        File(this, "subs/other.srt").writeText("")
    }

    private fun listOf(dialog: FileSelectorDialog): List<String> {
        val recycler = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = recycler.adapter as FileSelectorAdapter
        // The listing is read on the IO dispatcher and shown on the main thread.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val path = dialog.findViewById<TextView>(R.id.tvCurPath)!!.text.toString()
            // The rows of the folder left stay until the new folder's listing replaces them.
            if (path.isNotEmpty() && adapter.data.isNotEmpty() && adapter.data.all { File(it.filePart).parent == path }) {
                return adapter.data.map { it.name }.sorted()
            }
            Thread.sleep(20)
        }
        return adapter.data.map { it.name }.sorted()
    }

    private fun tap(dialog: FileSelectorDialog, name: String) {
        val recycler = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = recycler.adapter as FileSelectorAdapter
        val position = adapter.data.indexOfFirst { it.name == name }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 600, 1200)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
    }

    @Test
    fun pickingASubtitleFileHandsItOverAndCloses() {
        var picked: File? = null
        val dialog = FileSelectorDialog(activity, root.absolutePath, null, arrayOf(".srt")) { picked = it }
        dialog.show()

        // Folders and files with a listed extension show; other files do not.
        assertEquals(listOf("movie.srt", "subs"), listOf(dialog))

        tap(dialog, "movie.srt")
        assertEquals(File(root, "movie.srt").absolutePath, picked!!.absolutePath)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun foldersOpenAndFolderUpReturnsToTheParent() {
        val dialog = FileSelectorDialog(activity, root.absolutePath, null, arrayOf(".srt")) { }
        dialog.show()
        listOf(dialog)
        tap(dialog, "subs")
        assertEquals(listOf("other.srt"), listOf(dialog))
        assertEquals(File(root, "subs").absolutePath, dialog.findViewById<TextView>(R.id.tvCurPath)!!.text.toString())

        dialog.findViewById<TextView>(R.id.tvFloderUp)!!.performClick()
        assertEquals(listOf("movie.srt", "subs"), listOf(dialog))
        assertTrue(dialog.isShowing)
    }
}
