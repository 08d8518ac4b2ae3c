package app.transfer

import app.common.AppContext
import com.elvino.transfer.protocol.TransferTaskItem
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

    private fun rows() = TransferController.transferManager.transferTaskLiveData.value!!
        .filterIsInstance<TransferTaskItem>().flatMap { it.itemList.flatten() }
}
