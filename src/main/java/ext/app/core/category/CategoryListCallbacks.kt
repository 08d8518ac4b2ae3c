package ext.app.core.category

import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

/** A category page that shows its empty view once a load finds nothing. */
interface ListEmptyHost {
    fun checkListEmpty()
}

/** After the "All" tab's load, the page checks for an empty list. */
class AllTabCallback(private val host: ListEmptyHost) : BaseRecentFragmentVM.LoadCallback {
    override fun onComplete() = host.checkListEmpty()
}

/** After the "Videos" tab's load, the page checks for an empty list. */
class VideoTabCallback(private val host: ListEmptyHost) : BaseRecentFragmentVM.LoadCallback {
    override fun onComplete() = host.checkListEmpty()
}

/** After the "Music" tab's load, the page checks for an empty list. */
class MusicTabCallback(private val host: ListEmptyHost) : BaseRecentFragmentVM.LoadCallback {
    override fun onComplete() = host.checkListEmpty()
}

/** After the reload that a granted storage permission starts, the page checks for an empty list. */
class RetryLoadCallback(private val host: ListEmptyHost) : BaseRecentFragmentVM.LoadCallback {
    override fun onComplete() = host.checkListEmpty()
}
