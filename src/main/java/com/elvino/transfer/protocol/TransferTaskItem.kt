/*
 * Holds one transfer between a sender and a receiver, with its objects grouped into five category
 * lists, and turns them into a flat list of view items. Each genViewItems call rebuilds the shared
 * view-item list: a main title, then a subtitle and the items for each non-empty category, then a
 * bottom item. getItemSize reads that same list, so its value only reflects the most recent
 * genViewItems call.
 */
package com.elvino.transfer.protocol

import app.transfer.item.BottomViewItem
import app.transfer.item.ImageLayoutItem
import app.transfer.item.MainTitleItem
import app.transfer.item.SubTitleItem
import app.transfer.item.TransferItem
import app.transfer.item.TransferObjectItem
import app.transfer.item.ViewItem

class TransferTaskItem :
    TransferItem() {
    //是否为创建者
    var isSender = false
    //发送者设备id
    lateinit var fromDid: String
    //接受者设备id
    lateinit var toDid: String
    //发送者id
    lateinit var fromSid: String
    //接受者id
    lateinit var toSid: String
    var state = 0

    var totalSize: Long = 0

    /**
     * The outer index is the category number passed to SubTitleItem; init creates categories 0 to
     * 4 as empty lists.
     */
    var itemList = mutableListOf<MutableList<TransferObject>>()

    init {
        itemList.add(arrayListOf())
        itemList.add(arrayListOf())
        itemList.add(arrayListOf())
        itemList.add(arrayListOf())
        itemList.add(arrayListOf())
    }

    // The first category is laid out in rows of image items, the others one item per object
    override fun genViewItems(): List<ViewItem> {
        // Cleared first so that repeated calls rebuild the list instead of appending to the
        // previous items.
        getViewItemList().clear()
        getViewItemList().add(MainTitleItem(isSender, this))

        // Stays true until the first subtitle is added; each SubTitleItem gets its value.
        var isFirst = true
        if (itemList[0].isNotEmpty()) {
            getViewItemList().add(SubTitleItem(isSender, this, true, 0, itemList[0].size))
            isFirst = false
            var index = 0
            loop@ while (true) {
                // Each row covers at most four objects and the end index is inclusive: with six
                // objects the rows are 0..3 and 4..5.
                val endIndex = if (index + 4 >= itemList[0].size) {
                    itemList[0].size - 1
                } else {
                    index + 3
                }
                getViewItemList().add(
                    ImageLayoutItem(
                        isSender,
                        this@TransferTaskItem,
                        itemList[0],
                        index,
                        endIndex
                    )
                )
                if (index + 4 >= itemList[0].size) {
                    break@loop
                } else {
                    index += 4
                }
            }
        }
        itemList.subList(1, itemList.size)
            .filter { it.isNotEmpty() }
            .forEach {
                // Recovers the category number by searching itemList for this list.
                val title = itemList.indexOf(it)
                getViewItemList().add(
                    SubTitleItem(
                        isSender,
                        this,
                        isFirst,
                        title,
                        itemList[title].size
                    )
                )

                itemList[title].forEach { transferObject ->
                    getViewItemList().add(TransferObjectItem(isSender, this, transferObject))
                }
                isFirst = false
            }

        getViewItemList().add(BottomViewItem(isSender))
        return getViewItemList()
    }

    override fun getItemSize() = getViewItemList().size
}
