/*
 * Click listener for the check icon, bound to one file; each click passes that file to the owning
 * fragment's handleCheck.
 */
package e.a.a.explorer

import android.view.View
import app.transfer.file.TransferFile2
import com.elvino.transfer.explorer.ExplorerFragment

/**
 * Click the check icon.
 */
class ExplorerCheckClickListener(
    val owner: ExplorerFragment,
    val file: TransferFile2
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.handleCheck(file)
    }
}
