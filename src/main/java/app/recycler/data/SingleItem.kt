/*
 * Declares SingleItem, the one non-list value RecyclerViewBinder diffs into its items.
 */
package app.recycler.data

class SingleItem
