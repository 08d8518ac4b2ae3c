package com.elvino.transfer

import activation.core.ActivationManager
import app.activation.state.Logger2
import app.config.RemoteConfigManager
import app.data.dao.TransferRecordCleaner
import app.network.NetworkManager
import app.stats.AppContext as StatsContext
import app.transfer.log.LogFileHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    @Test
    fun startSetsUpLoggingDatabaseNetworkStatsConfigAndActivation() {
        val app = RuntimeEnvironment.getApplication() as MainApplication

        assertNotNull(Logger2.logger)
        assertEquals("plog/plog.txt", LogFileHolder.logFile!!.parentFile!!.name + "/" + LogFileHolder.logFile!!.name)
        assertTrue(TransferRecordCleaner.transferObjectDao.queryByToSidAndState("nobody", 2).isEmpty())
        assertEquals("elvino", NetworkManager.getConfig().appIdentity)
        assertEquals(app.packageName, NetworkManager.getCommonParams()["pkg"])
        assertEquals("https://l.appserver.example", StatsContext.getConfig().host)
        assertEquals(10, StatsContext.getConfig().batchSize)
        assertEquals("https://api.appserver.example/api/appconfig", RemoteConfigManager.hostContext!!.serverHost)
        val activation = ActivationManager.getInstance().config
        assertEquals("https://api.appserver.example", activation.host)
        assertEquals("/api/dev/device/get_did2", activation.didUrl)
    }
}
