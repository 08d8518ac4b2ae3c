package com.elvino.transfer.explorer

import android.os.Environment
import android.os.Looper
import app.common.AppContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** File explorer: browse the storage, folders first, hidden files left out, and back up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExplorerVMTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
    }

    private fun write(relative: String) = File(root, relative).apply { parentFile!!.mkdirs(); writeText("x") }

    @Test
    fun browseIntoAFolderAndBack() {
        write("Music/b.mp3")
        write("Music/a.mp3")
        write("DCIM/x.jpg")
        write("notes.txt")
        write(".hidden")
        write("movie.vm")
        val vm = ExplorerVM(RuntimeEnvironment.getApplication())

        vm.initData(0)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("DCIM", "Music", "notes.txt"), vm.dataList.map { it.getName() })
        val music = vm.dataList[1]
        vm.forward(music)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a.mp3", "b.mp3"), vm.dataList.map { it.getName() })
        assertEquals(2, vm.historyTrack.size)

        assertTrue(vm.back())
        assertEquals(listOf("DCIM", "Music", "notes.txt"), vm.dataList.map { it.getName() })
        assertFalse(vm.back(vm.getLastTrack()))
    }

    @Test
    fun typeFilterKeepsFoldersAndMatchingFiles() {
        write("DCIM/x.jpg")
        write("a.mp3")
        write("b.pdf")
        val vm = ExplorerVM(RuntimeEnvironment.getApplication())

        vm.initData(4)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("DCIM", "a.mp3"), vm.dataList.map { it.getName() })
    }
}
