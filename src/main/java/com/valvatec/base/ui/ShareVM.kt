/*
 * Holds Recyclable objects keyed by their id() for the ViewModel's lifetime, and recycles any that
 * remain in onCleared.
 */
package com.valvatec.base.ui

import androidx.lifecycle.ViewModel
import app.transfer.recycle.Recyclable

class ShareVM : ViewModel() {

    private val dataMap = HashMap<String, Recyclable>()

    fun share(data: Recyclable) {
        dataMap[data.id()] = data
    }

    fun obtain(id: String) = dataMap[id]

    fun delete(id: String) {
        // delete recycles the removed object, while poll hands it to the caller unrecycled; share
        // replaces an existing entry with the same id without recycling it.
        dataMap.remove(id)?.recycle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <Data : Recyclable> get(id: String) = dataMap[id] as? Data

    @Suppress("UNCHECKED_CAST")
    fun <Data : Recyclable> poll(id: String) = dataMap.remove(id) as? Data

    fun has(id: String) = dataMap.containsKey(id)

    fun delete(data: Recyclable) {
        dataMap.remove(data.id())?.recycle()
    }

    override fun onCleared() {
        super.onCleared()
        val it = dataMap.iterator()
        while (it.hasNext()) {
            val value = it.next().value
            value.recycle()
            it.remove()
        }
    }
}
