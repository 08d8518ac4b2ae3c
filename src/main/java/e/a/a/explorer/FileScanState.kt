/*
 * Holds a scan root plus two counters, total and count, both starting at zero.
 */
package e.a.a.explorer

import app.transfer.file.TransferFile2

/**
 * File scan state.
 */
class FileScanState(val root: TransferFile2) {

    var total = 0

    var count = 0
}
