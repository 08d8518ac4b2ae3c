package app.listener

import app.selection.SelectionHolder
import com.elvino.transfer.model.MediaFile
import com.lib.mvvm.vm.BaseViewModel

/**
 * Tells a view model's listeners that the selection of its files changed, with the event
 * "_select_changed" (MediaDetailVM.SELECT_CHANGED).
 */
class ListOnChange(private val vm: BaseViewModel) : SelectionHolder.Callback<MediaFile> {
    override fun onItemsChanged(id: Int, items: List<MediaFile>) {
        vm.fireEvent("_select_changed", items)
    }
}
