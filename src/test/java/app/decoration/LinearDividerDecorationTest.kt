package app.decoration

import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinearDividerDecorationTest {

    @Test
    fun aVerticalListsDividerFitsTheGapBetweenItems() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 2
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(-1, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // a 4x2 divider for a 20 px gap in a 1000 px wide list
        val divider = GradientDrawable().apply { setSize(4, 2) }
        list.addItemDecoration(LinearDividerDecoration(0, 20, divider))
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        list.draw(Canvas())

        val gapTop = list.getChildAt(0).bottom
        assertEquals(gapTop, divider.bounds.top)
        assertEquals(gapTop + 20, divider.bounds.bottom)
        assertEquals(40, divider.bounds.width())
    }
}
