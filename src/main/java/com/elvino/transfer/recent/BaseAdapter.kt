package com.elvino.transfer.recent

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.model.FileGroup

/**
 * List adapter of the Files pages: keeps the inflater of the page's context, and takes the file
 * groups it shows through notifyDataSetChanged(dataList).
 */
abstract class BaseAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun notifyDataSetChanged(dataList: List<FileGroup>)
}
