package com.elvino.transfer.main.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.PhotoFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectedFileAdapterTest {

    @Test
    fun drawerListsSelectedFilesAndItsRemoveButtonReportsAndDeletesTheRow() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val first = PhotoFile(File(dir, "a.jpg").apply { writeBytes(ByteArray(10)) }.path).apply { name = "a.jpg" }
        val second = PhotoFile(File(dir, "b.jpg").apply { writeBytes(ByteArray(10)) }.path).apply { name = "b.jpg" }
        val activity: AppCompatActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(FrameLayout(activity).apply { addView(recycler) })
        val adapter = SelectedFileAdapter()
        val removed = ArrayList<BaseFile>()
        adapter.onItemClickListener = object : ItemClickListener<BaseFile> {
            override fun onItemClick(view: View, position: Int, item: BaseFile) {
                removed.add(item)
                adapter.delete(item)
            }
        }
        recycler.adapter = adapter
        adapter.setData(listOf(first, second))
        fun layout() { recycler.measure(1080, 1920); recycler.layout(0, 0, 1080, 1920); ShadowLooper.idleMainLooper() }
        fun names() = (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.nameTv)?.text?.toString()
        }
        layout()
        assertEquals(listOf("a.jpg", "b.jpg"), names())

        recycler.getChildAt(1).findViewById<View>(R.id.deleteCl).performClick()
        layout()

        assertEquals(listOf<BaseFile>(first), removed)
        assertEquals(listOf("ITEM_SPACE", second), adapter.dataList)
        assertEquals(listOf("b.jpg"), names())
    }
}
