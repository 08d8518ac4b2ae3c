package e.a.a.tabs.click

/**
 * An adapter whose header rows stay pinned at the top of the list while their section scrolls
 * (StickyHeadersLinearLayoutManager, StickyHeadersGridLayoutManager).
 */
interface StickyHeaderAdapter {
    fun isStickyHeader(position: Int): Boolean
}
