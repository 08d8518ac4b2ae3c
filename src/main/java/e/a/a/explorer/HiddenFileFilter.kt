/*
 * Rejects files whose names start with a dot or end in ".vm" or ".vm.au".
 */
package e.a.a.explorer

import java.io.File
import java.io.FileFilter

object HiddenFileFilter : FileFilter {

    override fun accept(file: File): Boolean {
        return !(file.name.startsWith(".") || file.name.endsWith(".vm") || file.name.endsWith(".vm.au"))
    }
}
