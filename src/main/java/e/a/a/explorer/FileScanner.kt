/*
 * Recursively gathers the unhidden files under a directory into one flat list, and stops once the
 * list holds more than 100.
 */
package e.a.a.explorer

import app.transfer.file.TransferFile2

/**
 * File scanner to scan.
 */
object FileScanner {

    fun scanFiles(file: TransferFile2, listener: OnListLimitListener?): List<TransferFile2> {
        val files = arrayListOf<TransferFile2>()
        collectFiles(file, files, listener)

        // A tree with 101 or more files yields exactly 101 files and fires the listener;
        // collectFiles never calls the listener itself.
        if (files.size > 100) {
            listener?.onLimitReached(true)
        }

        return files
    }

    fun collectFiles(file: TransferFile2, files: ArrayList<TransferFile2>, listener: OnListLimitListener?) {
        if (!file.exists()) return

        val list = file.listFiles(null)
        if (list.isNullOrEmpty()) return

        val innerFiles = file.listFiles(HiddenFileFilter)
        for (inner in innerFiles) {
            // The list reached its limit, stop.
            if (files.size > 100) {
                return
            }

            // Directories are recursed into, not added, and the nested calls fill the same shared
            // list.
            if (inner.isDirectory()) {
                collectFiles(inner, files, listener)
                continue
            }

            files.add(inner)
        }
    }
}
