/*
 * Shows transfer tasks in a RecyclerView by flattening the viewItemList of each TransferItem into
 * one list of rows. getItemCount, getItemViewType and onBindViewHolder each rebuild that flat list
 * from transferItemList on every call, and adapter positions line up because all three build it
 * the same way. One extra spacer row always follows the last task row. In onCreateViewHolder, the
 * view type picks both the layout and the holder class. onBindViewHolder then dispatches on that
 * holder class to cast the row back to the matching item type.
 */
package norrator.hello.filetransfer.protocol

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.transfer.item.BottomViewItem
import app.transfer.item.ImageLayoutItem
import app.transfer.item.MainTitleItem
import app.transfer.item.NoticeViewItem
import app.transfer.item.SpaceItem
import app.transfer.item.SubTitleItem
import app.transfer.item.TransferItem
import app.transfer.item.TransferObjectItem
import app.transfer.item.ViewItem
import com.elvino.share.transfer.R
import com.elvino.transfer.transfer.holder.ReceiverBottomItemHolder
import com.elvino.transfer.transfer.holder.ReceiverImageLayoutItemHolder
import com.elvino.transfer.transfer.holder.ReceiverMainTitleItemHolder
import com.elvino.transfer.transfer.holder.ReceiverSubTitleItemHolder
import com.elvino.transfer.transfer.holder.ReceiverTransferObjectItemHolder
import com.elvino.transfer.transfer.holder.SenderBottomItemHolder
import com.elvino.transfer.transfer.holder.SenderImageLayoutItemHolder
import com.elvino.transfer.transfer.holder.SenderMainTitleItemHolder
import com.elvino.transfer.transfer.holder.SenderSubTitleItemHolder
import com.elvino.transfer.transfer.holder.SenderTransferObjectItemHolder
import com.elvino.transfer.transfer.holder.SpaceHolder

/**
 * fragment is passed only to the two main-title holders. transferItemList is read afresh on every
 * count, type and bind call, so changes to it must be followed by the matching RecyclerView notify
 * call.
 */
class TransferAdapter(
    var fragment: Fragment,
    var transferItemList: MutableList<TransferItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var TYPE_SENDER_TRANSFER_TASK = 0
    val TYPE_RECEIVER_TRANSFER_TASK = 1
    val TYPE_NOTICE=2

    /**
     * Each row kind has a sender code and a receiver code. getItemViewType produces them and
     * onCreateViewHolder maps them back to a layout and holder.
     */
    val TYPE_SENDER_MAIN_TITLE = 3
    val TYPE_SENDER_SUB_TITLE = 4
    val TYPE_SENDER_TRANSFER_OBJECT = 5
    val TYPE_SENDER_IMAGE_OBJECT = 6
    val TYPE_SENDER_BOTTOM_ITEM = 7

    val TYPE_RECEIVER_MAIN_TITLE = 8
    val TYPE_RECEIVER_SUB_TITLE = 9
    val TYPE_RECEIVER_TRANSFER_OBJECT = 10
    val TYPE_RECEIVER_IMAGE_OBJECT = 11
    val TYPE_RECEIVER_BOTTOM_ITEM = 12

    /**
     * Also returned for any ViewItem that matches no other check, and handled by the final else in
     * onCreateViewHolder.
     */
    val TYPE_SPACE = 13


    /**
     * Counts every row of every task plus one for the SpaceItem that getItemViewType appends. For
     * example, tasks with 3 and 4 rows give 8, with position 7 being the spacer.
     */
    override fun getItemCount(): Int {
        var list=mutableListOf<ViewItem>()
        // The loop walks a copy of the outer list, so adding or removing tasks during the loop
        // does not disturb it. Each inner viewItemList is still read directly.
        transferItemList.toMutableList().forEach{
            list.addAll(it.viewItemList)
        }
        //这是为了显示最底下一个Item能完全显示
        return list.size+1
    }

    override fun getItemViewType(position: Int): Int {
        var list = mutableListOf<ViewItem>()
        transferItemList.toMutableList().forEach{
            list.addAll(it.viewItemList)
        }
        // The spacer makes the last position, itemCount - 1, resolve to TYPE_SPACE. Without it,
        // list[position] would throw IndexOutOfBoundsException there.
        list.add(SpaceItem())
        val item = list[position]
        // For each row class, isSender() chooses between the sender code and the receiver code.
        if (item is MainTitleItem) {
            return if (item.isSender()) {
                TYPE_SENDER_MAIN_TITLE
            } else {
                TYPE_RECEIVER_MAIN_TITLE
            }
        }
        if (item is SubTitleItem) {
            return if (item.isSender()) {
                TYPE_SENDER_SUB_TITLE
            } else {
                TYPE_RECEIVER_SUB_TITLE
            }
        }
        if (item is TransferObjectItem) {
            return if (item.isSender()) {
                TYPE_SENDER_TRANSFER_OBJECT
            } else {
                TYPE_RECEIVER_TRANSFER_OBJECT
            }
        }
        if (item is ImageLayoutItem) {
            return if (item.isSender()) {
                TYPE_SENDER_IMAGE_OBJECT
            } else {
                TYPE_RECEIVER_IMAGE_OBJECT
            }
        }
        if (item is BottomViewItem) {
            return if (item.isSender()) {
                TYPE_SENDER_BOTTOM_ITEM
            } else {
                TYPE_RECEIVER_BOTTOM_ITEM
            }
        }
        if(item is NoticeViewItem){
            return TYPE_NOTICE
        }
        if(item is SpaceItem){
            return TYPE_SPACE
        }
        return TYPE_SPACE
    }

    /**
     * This list has no trailing spacer. The spacer position gets a SpaceHolder, which matches none
     * of the branches below, so list[position] is never read for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = mutableListOf<ViewItem>()
        transferItemList.toMutableList().forEach {
            list.addAll(it.viewItemList)
        }
        // Each cast holds because the holder class was chosen in onCreateViewHolder from the view
        // type of the same row. If getItemViewType and this chain disagree, the cast throws
        // ClassCastException.
        if (holder is SenderMainTitleItemHolder) {
            val item = list[position] as MainTitleItem
            holder.updateView(item)
        } else if (holder is SenderSubTitleItemHolder) {
            val item = list[position] as SubTitleItem
            holder.updateView(item)
        } else if (holder is SenderTransferObjectItemHolder) {
            val item = list[position] as TransferObjectItem
            holder.updateView(item)
        } else if (holder is SenderImageLayoutItemHolder) {
            val item = list[position] as ImageLayoutItem
            holder.updateView(item)
        } else if (holder is SenderBottomItemHolder) {
            val item = list[position] as BottomViewItem
            holder.updateView(item)
        } else if (holder is ReceiverMainTitleItemHolder) {
            val item = list[position] as MainTitleItem
            holder.updateView(item)
        } else if (holder is ReceiverSubTitleItemHolder) {
            val item = list[position] as SubTitleItem
            holder.updateView(item)
        } else if (holder is ReceiverTransferObjectItemHolder) {
            val item = list[position] as TransferObjectItem
            holder.updateView(item)
        } else if (holder is ReceiverImageLayoutItemHolder) {
            val item = list[position] as ImageLayoutItem
            holder.updateView(item)
        } else if (holder is ReceiverBottomItemHolder) {
            val item = list[position] as BottomViewItem
            holder.updateView(item)
        }else if(holder is NoticeHolder){
            val item = list[position] as NoticeViewItem
            // The !! throws a NullPointerException if a NoticeViewItem reaches binding with null
            // text.
            holder.noticeTv.text=item.text!!
        }
    }


    /**
     * Every layout is inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_SENDER_MAIN_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sender_transfer_task_item_main_title, parent, false)
            return SenderMainTitleItemHolder(fragment,view)
        } else if (viewType == TYPE_SENDER_SUB_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sender_transfer_task_item_sub_title, parent, false)
            return SenderSubTitleItemHolder(view)
        } else if (viewType == TYPE_SENDER_TRANSFER_OBJECT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sender_transfer_task_item_transfer_object, parent, false)
            return SenderTransferObjectItemHolder(view)
        } else if (viewType == TYPE_SENDER_IMAGE_OBJECT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sender_transfer_task_item_image, parent, false)
            return SenderImageLayoutItemHolder(view)
        } else if (viewType == TYPE_SENDER_BOTTOM_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sender_transfer_task_item_bottom, parent, false)
            return SenderBottomItemHolder(view)
        } else if (viewType == TYPE_RECEIVER_MAIN_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.receiver_transfer_task_item_main_title, parent, false)
            return ReceiverMainTitleItemHolder(fragment,view)
        } else if (viewType == TYPE_RECEIVER_SUB_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.receiver_transfer_task_item_sub_title, parent, false)
            return ReceiverSubTitleItemHolder(view)
        } else if (viewType == TYPE_RECEIVER_TRANSFER_OBJECT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.receiver_transfer_task_item_transfer_object, parent, false)
            return ReceiverTransferObjectItemHolder(view)
        } else if (viewType == TYPE_RECEIVER_IMAGE_OBJECT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.receiver_transfer_task_item_image, parent, false)
            return ReceiverImageLayoutItemHolder(view)
        } else if (viewType == TYPE_RECEIVER_BOTTOM_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.receiver_transfer_task_item_bottom, parent, false)
            return ReceiverBottomItemHolder(view)
        }else if(viewType == TYPE_NOTICE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.notice_item, parent, false)
            return NoticeHolder(view)
        }else{
            // Reached for TYPE_SPACE and for any code not listed above, so an unknown type still
            // gets a harmless spacer view.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.space_item, parent, false)
            return SpaceHolder(view)
        }
    }

    /**
     * Holds the notice text view, looked up once per holder instead of on every bind.
     */
    class NoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var noticeTv: TextView=itemView.findViewById<TextView>(R.id.noticeTv)
    }

}
