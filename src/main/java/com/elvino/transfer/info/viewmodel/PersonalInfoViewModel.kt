/*
 * Holds the user name as observable data: it is read once when the view model is built, and each
 * change is stored in memory and preferences before observers are notified.
 */
package com.elvino.transfer.info.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import app.common.AppContext
import app.common.core.user.account.data.cachedUsername
import app.common.core.user.account.data.getUsername
import com.elvino.transfer.base.SafeMutableLiveData

class PersonalInfoViewModel : ViewModel() {

    var usernameLiveData: SafeMutableLiveData<String> = SafeMutableLiveData()

    init {
        usernameLiveData.value = getUsername()
    }

    fun setUsername(username: String) {
        cachedUsername = username
        // commit() writes synchronously, so preferences already hold the new name when postValue
        // runs.
        AppContext.getContext()
            .getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .edit()
            .putString("username", username)
            .commit()
        usernameLiveData.postValue(username)
    }
}
