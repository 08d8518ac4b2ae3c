package com.elvino.transfer.feature.player.ui.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.cast.model.CastDeviceModel
import app.player.notification.listener.ItemActionListener
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The device list's rows: found devices, the searching row while nothing is connected, the connected TV marked. */
@RunWith(RobolectricTestRunner::class)
class CastDeviceListAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val tv = CastDeviceModel(id = "FlingMediaRouteProviderCompat:tv1", name = "Living room TV")
    private val chromecast = CastDeviceModel(id = "cast:1", name = "Kitchen")

    private fun types(adapter: CastDeviceListAdapter) = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }

    private fun nameOf(adapter: CastDeviceListAdapter, position: Int): TextView {
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.itemView.findViewById(R.id.routerDeviceTv)
    }

    @Test
    fun searchingRowOnlyWhileNothingIsConnectedAndTheConnectedDeviceIsMarked() {
        val adapter = CastDeviceListAdapter()
        val tapped = ArrayList<String>()
        adapter.onItemClickListener = object : ItemActionListener<CastDeviceModel> {
            override fun onItemAction(view: View, position: Int, item: CastDeviceModel) {
                tapped.add(item.name)
            }
        }

        adapter.setData(listOf(tv, chromecast), null)
        assertEquals(
            listOf(CastDeviceListAdapter.TYPE_ROUTER, CastDeviceListAdapter.TYPE_ROUTER, CastDeviceListAdapter.TYPE_ROUTER_SCAN),
            types(adapter)
        )
        val row = nameOf(adapter, 1)
        assertEquals("Kitchen", row.text.toString())
        assertEquals(Color.WHITE, row.currentTextColor)
        (row.parent as View).performClick()
        assertEquals(listOf("Kitchen"), tapped)

        adapter.setData(listOf(tv, chromecast), tv.copy())
        assertEquals(listOf(CastDeviceListAdapter.TYPE_ROUTER, CastDeviceListAdapter.TYPE_ROUTER), types(adapter))
        assertEquals(ContextCompat.getColor(context, R.color.player_ui_colorPrimary), nameOf(adapter, 0).currentTextColor)
        assertEquals(Color.WHITE, nameOf(adapter, 1).currentTextColor)

        // Wi-Fi gone: only the searching row stays; a refresh keeps exactly one searching row.
        adapter.showSearchOnly()
        adapter.resetSearchHolder()
        assertEquals(listOf(CastDeviceListAdapter.TYPE_ROUTER_SCAN), types(adapter))
    }
}
