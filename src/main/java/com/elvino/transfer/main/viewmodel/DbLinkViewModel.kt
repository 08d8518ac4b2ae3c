/*
 * Shares a nullable DbLinkEntity between observers, plus an isFirst flag that starts as true.
 */
package com.elvino.transfer.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.deeplink.DbLinkEntity

class DbLinkViewModel : ViewModel() {

    val dbLinkEntityLiveData = MutableLiveData<DbLinkEntity?>()

    val isFirst = MutableLiveData<Boolean>().apply { value = true }
}
