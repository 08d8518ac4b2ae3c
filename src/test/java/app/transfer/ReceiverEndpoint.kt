package app.transfer

import app.common.AppContext
import app.data.dao.FileSocketManager
import com.elvino.transfer.protocol.TransferTaskItem
import java.net.ServerSocket
import java.util.function.Function
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.robolectric.RuntimeEnvironment

/**
 * The receiving phone of TransferProtocolTest. The test loads it in a class loader of its own, so
 * that it runs its own copy of the engine's singletons; only JDK types cross over.
 */
class ReceiverEndpoint : Function<String, Any?> {

    private val viewModel = UserProfileViewModel()

    override fun apply(command: String): Any? = when (command) {
        "start" -> {
            AppContext.context = RuntimeEnvironment.getApplication()
            viewModel.fromSid = "receiver-sid"
            viewModel.fromDid = "receiver-did"
            viewModel.username = "Receiver"
            TransferController.initProtocol(viewModel)
            awaitListening()
            null
        }
        // name, state, toPath of every received file
        "received" -> rows().map { listOf(it.displayName, it.state, it.toPath) }
        // the user taps cancel on the rows that stream
        "cancel" -> TransferController.TaskManager.cancel(rows().filter { it.state == 1 }, true)
        "peers" -> viewModel.userProfiles.map { it.sid }
        "stop" -> TransferController.cancelTask("test_end")
        else -> throw IllegalArgumentException(command)
    }

    /**
     * The engine binds its two server ports on pool threads, and the sending phone that the test starts
     * next binds the same ports: the receiver must hold them first, or the sender would reach itself.
     */
    private fun awaitListening() {
        val threads = FileSocketManager::class.java.getDeclaredField("threads").apply { isAccessible = true }
            .get(null) as List<*>
        fun bound(thread: Any?) = (thread!!.javaClass.getDeclaredField("serverSocket").apply { isAccessible = true }
            .get(thread) as ServerSocket?)?.isBound == true
        val deadline = System.currentTimeMillis() + 10_000
        while (!threads.all(::bound)) {
            check(System.currentTimeMillis() < deadline) { "the receiver's servers did not start" }
            Thread.sleep(10)
        }
    }

    private fun rows() = TransferController.transferManager.transferTaskLiveData.value!!
        .filterIsInstance<TransferTaskItem>().flatMap { it.itemList.flatten() }
}
