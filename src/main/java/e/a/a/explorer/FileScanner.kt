package e.a.a.explorer

import app.transfer.file.TransferFile

/**
 * File scanner to scan.
 */
object FileScanner {

    fun scanFiles(file: TransferFile, listener: OnListLimitListener?): List<TransferFile> {
        val files = arrayListOf<TransferFile>()
        collectFiles(file, files, listener)

        if (files.size > 100) {
            listener?.onLimitReached(true)
        }

        return files
    }

    fun collectFiles(file: TransferFile, files: ArrayList<TransferFile>, listener: OnListLimitListener?) {
        if (!file.exists()) return

        val list = file.listFiles(null)
        if (list.isNullOrEmpty()) return

        val innerFiles = file.listFiles(HiddenFileFilter)
        for (inner in innerFiles) {
            // The list reached its limit, stop.
            if (files.size > 100) {
                return
            }

            if (inner.isDirectory()) {
                collectFiles(inner, files, listener)
                continue
            }

            files.add(inner)
        }
    }
}
