/*
 * A view holder for rows whose static layout needs no binding.
 */
package com.elvino.transfer.feature.player.ui.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CastDeviceEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
