package com.elvino.transfer.record.viewmodel

import android.os.Looper
import androidx.room.Room
import app.activation.ActivationPrefs
import app.common.AppContext
import app.data.dao.TransferRecordCleaner
import com.elvino.transfer.protocol.TransferObject
import java.util.concurrent.TimeUnit
import norrator.hello.filetransfer.protocol.TransferObjectDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Received-files history: the files this device received in full, newest first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReceiveRecordViewModelTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        TransferRecordCleaner.transferObjectDatabase =
            Room.inMemoryDatabaseBuilder(app, TransferObjectDatabase::class.java).allowMainThreadQueries().build()
        TransferRecordCleaner.transferObjectDao = TransferRecordCleaner.transferObjectDatabase.transferObjectDao()
        ActivationPrefs.saveString("sid", "me")
    }

    private fun record(name: String, toSid: String, state: Int, time: Long) =
        TransferRecordCleaner.transferObjectDao.insert(TransferObject("peer", "d1", toSid, "d2", "/peer/$name",
            "/sdcard/elviNo/$name", name, 0, 10, 10, state, time, null, 0, null))

    @Test
    fun historyListsFilesReceivedInFullNewestFirst() {
        record("old.jpg", "me", 2, 1_000)
        record("new.mp4", "me", 2, 2_000)
        record("half.zip", "me", 1, 3_000)
        record("sent.pdf", "peer", 2, 4_000)
        val vm = ReceiveRecordViewModel()

        val live = vm.queryReceiveRecords()
        var names: List<String>? = null
        live.observeForever { names = it.map { o -> o.displayName } }
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (names == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf("new.mp4", "old.jpg"), names)
    }
}
