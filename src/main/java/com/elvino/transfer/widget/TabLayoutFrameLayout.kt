/*
 * Builds a row of tabs from titles and icon lists, and slides tabs left by one title width as the
 * pager scrolls or a tab is selected. Callers fill titles, selectImages and unSelectImages, then
 * call refreshTabs, which inflates one view per title, places it by start margin and keeps it in
 * tabViewList. selectTab and onPageScrolled both set tab translations and share translationDirty,
 * scrollPosition and the last scroll position and offset. updateTabIcons records the selection and
 * swaps icons to match.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import e.a.a.tabs.click.TabClickListener
import app.common.util.lazyValue
import com.elvino.share.transfer.R
import kotlin.math.max

class TabLayoutFrameLayout : FrameLayout {
    private var scrollPosition: Int = 0 //点击选中的tab位置
    private var lastPosition: Int = 0 //上一次滚动的postion值
    private var lastOffset: Float = 0.0f //上一次滚动的offset
    var selectedPosition = 0
    /**
     * This is the tab whose translation follows the scroll offset in onPageScrolled; it is capped
     * at the last tab index.
     */
    private var nextTabIndex: Int = 1
    private var tabSpace = 0
    /**
     * While this is false, onPageScrolled leaves translations alone. selectTab sets it from its
     * dirty argument, and onPageScrolled can only set it back to true.
     */
    private var translationDirty = true
    val titles = ArrayList<String>() // 标题
    val selectImages = ArrayList<Int>() // tab选中的icon
    val unSelectImages = ArrayList<Int>() // tab未选中的icon
    private var onItemTabListener: OnItemTabListener? = null

    fun setOnItemTabListener(listener: OnItemTabListener?) {
        onItemTabListener = listener
    }

    interface OnItemTabListener {
        fun onItemTabClick(view: View, position: Int)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Titles are still empty here, so no tabs are added until refreshTabs runs again with
        // titles set.
        refreshTabs()
    }

    private fun getScreenWidth(): Int {
        val manager: WindowManager =
            context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Rebuilds all tab views from titles and must be called again after titles or icons change.
     * The width left after the fixed widths is spread over the gaps. With one pixel per dp, 4
     * titles and a 360 px screen, content width is 28+8+64+3*28 = 184, so tabSpace = (2*16 + 176)
     * / 3 = 69.
     */
    fun refreshTabs() {
        removeAllViews()
        tabViewList.clear()
        if (titles.isEmpty()) return
        val itemSize = titles.size
        val totalW = getScreenWidth()
        val itemTotalW =
            itemIconWidth + itemTitleMarStart + itemTitleWidth + (itemSize - 1) * itemIconWidth
        val space = (totalW - itemTotalW)
        val itemTabSpace = itemDefaultSpace
        // max keeps the divisor at 1 when there is a single title.
        tabSpace = ((itemTabSpace * 2 + space) / max(1, itemSize - 1))
        for (i in titles.indices) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_main_tab, null, false)
            val startSpace = view.findViewById<View>(R.id.itemStartSpace)
            val endSpace = view.findViewById<View>(R.id.itemEndSpace)
            when (i) {
                0 -> {
                    startSpace.layoutParams.width = itemDefaultSpace
                    endSpace.layoutParams.width = 0
                }
                titles.size - 1 -> {
                    startSpace.layoutParams.width = tabSpace
                    endSpace.layoutParams.width = itemTabSpace
                }
                else -> {
                    startSpace.layoutParams.width = tabSpace
                    endSpace.layoutParams.width = 0
                }
            }
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            //计算tab的起始边距，第一个tab为0
            val marginStart =
                if (i > 0) itemIconWidth + itemTitleMarStart + itemTitleWidth +//第一个跨度
                        itemTabSpace + (tabSpace * (i - 1) + itemIconWidth * (i - 1)) else 0//其他随着count增加
            layoutParams.setMarginStart(marginStart)
            view.layoutParams = layoutParams
            val isSelected = selectedPosition == i
            val itemTabIconIv = view.findViewById<ImageView>(R.id.itemTabIconIv)
            val itemTabTitleTv = view.findViewById<TextView>(R.id.itemTabTitleTv)
            getTabIconRes(i, isSelected).let {
                if (it != -1) {
                    itemTabIconIv.setImageResource(it)
                }
            }
            itemTabTitleTv.text = titles[i]
            view.setOnClickListener(TabClickListener(this, i, view))
            tabViewList.add(view)
            addView(view)
        }

        // This is a solid strip one icon wide and full height, added last so it draws above the
        // tabs. It is placed one default space before the screen's right edge, at 344 px in the
        // example.
        val itemV = View(context)
        itemV.setBackgroundColor(Color.parseColor("#FF080D12"))
        val layoutParams = LayoutParams(
            itemIconWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.marginStart = getScreenWidth() - itemTabSpace
        itemV.layoutParams = layoutParams
        addView(itemV)
    }

    /**
     * The views are in the same order as titles. The list is empty before refreshTabs and after
     * detaching, and then scrolling, selecting and icon updates change no views.
     */
    val tabViewList = ArrayList<View>()

    override fun onDetachedFromWindow() {
        tabViewList.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Pixel sizes come from dimension resources and are truncated to Int. The worked figures
     * assume one pixel per dp.
     */
    private val itemDefaultSpace by lazyValue {
        context.resources.getDimension(R.dimen.dp16).toInt()
    }

    private val itemIconWidth by lazyValue {
        context.resources.getDimension(R.dimen.dp28).toInt()
    }

    private val itemTitleMarStart by lazyValue {
        context.resources.getDimension(R.dimen.dp8).toInt()
    }

    private val itemTitleWidth by lazyValue {
        context.resources.getDimension(R.dimen.dp64).toInt()
    }

    /**
     * The width is always measured exactly one title width wider than offered, for example 424 px
     * when 360 is given, whatever the incoming mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //宽度为测量宽度再加上一个标题宽度
        val minWidth = View.MeasureSpec.getSize(widthMeasureSpec) + itemTitleWidth
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }

    /**
     * Returns -1 when the list for that state has no entry at position. Callers then skip
     * setImageResource, so the icon already shown stays.
     */
    fun getTabIconRes(position: Int, selected: Boolean): Int {
        val iconResId = if (selected && position < selectImages.size) {
            selectImages[position]
        } else if (!selected && position < unSelectImages.size) {
            unSelectImages[position]
        } else {
            -1
        }
        return iconResId
    }

    /**
     * Only a change of position touches state. With dirty false, tab 0 stays put, tabs 1 to
     * position move left by one title width, and later tabs reset. selectedPosition is not changed
     * here, and the listener is called even when the position is unchanged.
     */
    fun selectTab(
        position: Int,
        view: View,
        dirty: Boolean = false
    ) {
        //处理滚动坐标特殊点
        if (position != selectedPosition) {
            translationDirty = dirty
            scrollPosition = position
            if (tabViewList.isNotEmpty() && !translationDirty) {
                for ((index, view) in tabViewList.withIndex()) {
                    if (index <= 0) continue
                    if (index <= position) {
                        view.translationX = -itemTitleWidth.toFloat()
                    } else if (index > position) {
                        view.translationX = 0f
                    }
                }
            }
        }
        onItemTabListener?.onItemTabClick(view, position)
    }

    /**
     * Marks translations dirty when the scroll moves past the last reported point in the direction
     * given by scrollPosition, or whenever the offset is 0. Once dirty, it lays the tabs out
     * around nextTabIndex.
     */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        //滑向更小的position
        if (scrollPosition - position > 0) {
            //position减小，需要更新translation
            if (lastPosition > position) {
                translationDirty = true
            }
            //未发生position改变，只是offset减小
            //位于边缘焦点情况，[0,1]到[0,0]
            if (lastPosition == position && lastOffset > positionOffset) {
                translationDirty = true
            }
        } else {
            if (lastPosition < position) {
                translationDirty = true
            }
            //未发生position改变，只是offset增大
            //位于边缘焦点情况，[0,0]到[0,1]
            if (lastPosition == position && lastOffset < positionOffset) {
                translationDirty = true
            }
        }
        //特殊点处理，offset为0时强制更新
        if (positionOffset == 0f) {
            translationDirty = true
        }
        //当前转移dirty，开始滚动
        if (translationDirty && tabViewList.isNotEmpty()) {
            // With 4 titles, position 1 and offset 0.4, nextTabIndex is 2. Tab 1 shifts a full 64
            // px, tab 2 shifts 25.6 px and tab 3 does not move. At position 3 the cap gives
            // nextTabIndex 3, which the last branch shifts fully.
            val tabSize = titles.size - 1
            //守护边界，nextTabIndex不超过最后一个tab
            nextTabIndex = if (tabSize > (position + 1)) {
                (position + 1)
            } else {
                tabSize
            }
            for ((index, view) in tabViewList.withIndex()) {
                if (index <= 0) continue
                when {
                    index < nextTabIndex -> {//左
                        view.translationX = -itemTitleWidth.toFloat()
                    }
                    index > nextTabIndex -> {//右
                        view.translationX = 0f
                    }
                    index == nextTabIndex && nextTabIndex != position -> {//优先级提高，不是选中的tab呈现近远景动态translation
                        view.translationX = -positionOffset * itemTitleWidth
                    }
                    index == nextTabIndex && nextTabIndex == position && position == titles.size - 1 -> {//最后一个tab点击至选中
                        view.translationX = -itemTitleWidth.toFloat()
                    }
                }
            }
        }
        // These values are stored after the update, so the next call compares against this one.
        lastPosition = position//赋位置
        lastOffset = positionOffset//offset
    }

    /**
     * Records the new selection and reloads each tab's icon. A tab with no matching entry keeps
     * its current image.
     */
    fun updateTabIcons(position: Int) {
        this.selectedPosition = position
        if (tabViewList.isNotEmpty()) {
            for ((index, view) in tabViewList.withIndex()) {
                getTabIconRes(index, selectedPosition == index).let {
                    if (it != -1) {
                        view.findViewById<ImageView>(R.id.itemTabIconIv).setImageResource(it)
                    }
                }
            }
        }
    }


}
