/*
 * Holds shared edit-mode state for recent lists: enterEditMode starts false and is changed through
 * enterEditMode(), while pageName and tabName label analytics events.
 */
package com.elvino.transfer.recent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvino.transfer.base.SafeMutableLiveData

open class EditModeViewModel : ViewModel() {

    var pageName: String = ""

    var enterEditMode: MutableLiveData<Boolean> = MutableLiveData(false)

    var hideBottomLayoutLiveData = SafeMutableLiveData<Boolean>()

    var tabName: String = ""

    fun enterEditMode(enter: Boolean) {
        enterEditMode.value = enter
    }

}
