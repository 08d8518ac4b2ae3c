package e.a.a.explorer

import app.transfer.file.TransferFile

/**
 * File scan state.
 */
class FileScanState(val root: TransferFile) {

    var total = 0

    var count = 0
}
