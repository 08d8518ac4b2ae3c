/*
 * Runs a file search screen. Text typed in the search box is held back for a short delay and then
 * searched through the fragment's own SearchViewModel, which feeds results into SearchAdapter
 * inside a sticky-header list. A label under the box shows whether results exist for the current
 * text. A bottom bar follows the selected-file list in the activity-scoped
 * SenderFileSelectedViewModel: it animates when files are added, enables the send button, and can
 * open SelectFileFragment as a child panel. Setup in onActivityCreated runs in a fixed order
 * (launcher callbacks, views, listeners, then LiveData observers), because the observers use the
 * adapter that initView builds.
 */
package com.elvino.transfer.search

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import com.airbnb.lottie.LottieAnimationView
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.MainFragment
import com.elvino.transfer.main.SelectFileFragment
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.search.adapter.SearchAdapter
import com.elvino.transfer.search.viewmodel.SearchViewModel
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import app.connectivity.NormalPermissionHelper
import app.transfer.receive.ReceiveSettingLauncher
import app.sender.nav.SenderSettingLauncher
import app.common.StatisticsReporter
import app.common.AppContext
import app.activation.state.Logger2
import app.search.nav.SearchToPermissionAction
import app.transfer.navigation3.TransferStateHolder
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchFragment : BaseFragment(R.layout.frag_search) {

    /**
     * Built in initView. Every use goes through ?., so calls made before initView has run do
     * nothing.
     */
    var searchAdapter: SearchAdapter? = null
    /**
     * Tracks whether the child selection panel is open. Null means closed; showSelectFileFragment
     * uses it as toggle state and removeSelectFileFragment resets it.
     */
    private var selectFileFragment: SelectFileFragment? = null
    /**
     * Limits the focus and soft-keyboard pop in initView to the first view this instance builds.
     * The field lives as long as the fragment object does, so a rebuilt view does not raise the
     * keyboard again.
     */
    var isFirst = true

    /**
     * Storage read/write permissions are checked once in onActivityCreated, and again whenever the
     * helper's LiveData reports anything other than true.
     */
    private val normalPermissionHelper = NormalPermissionHelper(this)
    private val permissionArray by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Activity-scoped, so sender-mode state is shared with any other fragment of the same
     * activity. It is lazy because requireActivity throws before the fragment is attached.
     */
    private val senderModeViewModel: SenderModeViewModel by lazy {
        ViewModelProvider(this.requireActivity())[SenderModeViewModel::class.java]
    }

    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(this.requireActivity())[MainViewModel::class.java]
    }
    private val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(this.requireActivity())[ClickSendOrReceiveVM::class.java]
    }
    /**
     * Scoped to this fragment, unlike the other view models, so keyword, result and first-result
     * state end with this fragment. It is internal so the nested listener classes can reach it.
     */
    internal val searchViewModel: SearchViewModel by lazy {
        ViewModelProvider(this)[SearchViewModel::class.java]
    }
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(this.requireActivity())[SenderFileSelectedViewModel::class.java]
    }

    private val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(
            this.requireActivity()
        )[UserProfileViewModel::class.java]
    }

    /**
     * The count seen by the previous updateFileCount call. Going from 0 to 2 plays the animation
     * and enters sender mode; going from 2 to 1 does neither.
     */
    var lastFileCount = 0

    override fun getNavigateId() = R.id.searchFragment

    override fun pageName() = "search"

    /**
     * Handed to SelectFileFragment so the child panel can ask this fragment to close it. It
     * reports the close click, then removes the panel by its tag.
     */
    private val onRemoveFragmentListener = object : MainFragment.OnRemoveFragmentListener {

        override fun onRemove() {
            StatisticsReporter.reportClick("send_close_selected_file", pageName(), null)
            removeSelectFileFragment()
        }

    }

    /**
     * Navigation is wrapped in launchWhenResumed, so it waits until this fragment is resumed
     * again, for example after a settings dialog closes. It goes to the permission page whatever
     * checkSettingEnable holds.
     */
    class ReceiveSettingListener(private val fragment: SearchFragment) :
        ReceiveSettingLauncher.ResultCallback {
        override fun onResult(checkSettingEnable: Boolean) {
            fragment.lifecycleScope.launchWhenResumed { fragment.handleReceiveToPermissionPage() }
        }
    }

    /**
     * Its listener is attached in onActivityCreated. The sender branch of the send button starts
     * the check, and SenderSettingListener receives the result.
     */
    private val senderSettingLauncher = SenderSettingLauncher(this)
    private val onSenderSettingLaunchListener = SenderSettingListener(this)

    /**
     * Like ReceiveSettingListener: the result value is not read, and the move to the permission
     * page waits for the resumed state.
     */
    class SenderSettingListener(private val fragment: SearchFragment) :
        SenderSettingLauncher.SettingCheckListener {
        override fun onCheckResult(checkSettingEnable: Boolean) {
            fragment.lifecycleScope.launchWhenResumed { fragment.handleSenderToPermissionPage() }
        }
    }

    private val receiveSettingLauncher = ReceiveSettingLauncher(this)
    private val onReceiveSettingLaunchListener = ReceiveSettingListener(this)

    /**
     * Records the click on the shared VM and reports it. It then stores
     * SystemClock.elapsedRealtime, a monotonic clock unaffected by wall-clock changes, as the
     * receive click time before navigating.
     */
    internal fun handleReceiveToPermissionPage() {
        clickSendOrReceiveVM.sorClick()
        StatisticsReporter.reportReceivePage(
            "click_receive",
            linkedMapOf("item_type" to "search_receive")
        )
        MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
        navigate(SearchToPermissionAction("TYPE_RECEIVE", "STATE_NORMAL"))
    }

    /**
     * Uses the same "TYPE_SEARCH_SENDER" type that the send button passes to checkSettingLaunch.
     */
    internal fun handleSenderToPermissionPage() {
        navigate(SearchToPermissionAction("TYPE_SEARCH_SENDER", "STATE_NORMAL"))
    }

    private fun initListener() {
        requireView().findViewById<EditText>(R.id.searchEdt)
            .addTextChangedListener(SearchTextWatcher(this))
        requireView().findViewById<ImageView>(R.id.clearIv)
            .setOnClickListener(SearchClickListener(0, this))
        requireView().findViewById<TextView>(R.id.cancelTv)
            .setOnClickListener(SearchClickListener(1, this))
        // The send button has three branches. In sender mode but not in the transfer view, it runs
        // the settings check. In sender mode and in the transfer view, it sends at once. Outside
        // sender mode, it only switches sender mode on.
        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setOnClickListener {
            if (senderModeViewModel.isInSenderMode() && !senderModeViewModel.isEnterTransferView()) {
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    // The transfer holder gets the count and is enabled only when its default type
                    // is "TYPE_MAIN_PAGE"; otherwise it is left untouched and the settings check
                    // still runs.
                    if (TransferStateHolder.defaultType == "TYPE_MAIN_PAGE") {
                        TransferStateHolder.count = senderFileSelectedViewModel.getFileCount()
                        TransferStateHolder.enabled = true
                        StatisticsReporter.reportSenderPage("click_sender", null)
                    }

                    // The answer comes back through SenderSettingListener, which moves to the
                    // permission page with the same type string.
                    senderSettingLauncher.checkSettingLaunch(
                        childFragmentManager,
                        "TYPE_SEARCH_SENDER",
                        pageName = pageName()
                    )
                } else {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.text_please_select_file),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (senderModeViewModel.isInSenderMode() && senderModeViewModel.isEnterTransferView()) {
                // Already in the transfer view, so the settings check is skipped and files go
                // straight to every user in the profile VM.
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {

                    if (TransferStateHolder.defaultType == "TYPE_MAIN_PAGE") {
                        TransferStateHolder.count = senderFileSelectedViewModel.getFileCount()
                        TransferStateHolder.enabled = true
                        StatisticsReporter.reportSenderPage("click_sender", null)
                    }
                    // Send on the IO dispatcher, then report the result and move to the transfer page on the main thread
                    GlobalScope.launch {
                        launch(Dispatchers.IO) {
                            val result =
                                senderFileSelectedViewModel.sendFileToAllUser(userProfileViewModel)
                            launch(Dispatchers.Main) {
                                // The send can finish after this fragment has been detached. In
                                // that case requireContext and getString would throw, so the
                                // main-thread part stops here.
                                if (!isAdded) return@launch
                                // An empty file or an empty user list only shows a toast.
                                // Execution then falls through to the navigation below.
                                if (result == SenderFileSelectedViewModel.SEND_FAIL_EMPTY_FILE) {
                                    Toast.makeText(
                                        requireContext(),
                                        getString(R.string.toast_cannot_send_empty_file),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else if (result == SenderFileSelectedViewModel.SEND_FAIL_EMPTY_USER) {
                                    Toast.makeText(
                                        requireContext(),
                                        getString(R.string.toast_cannot_send_empty_user),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // Reached on success and on both failure codes alike, so the
                                // transfer page opens even after a failure toast.
                                navigate(ActionOnlyNavDirections(R.id.action_search_to_transfer))
                            }
                        }
                    }

                } else {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.text_please_select_file),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The same event name is also used for the out-of-sender-mode branch below.
                    StatisticsReporter.reportClick("send_no_select_file", pageName(), null)
                }
            } else {
                // Outside sender mode, a tap only switches it on; nothing is sent or checked.
                senderModeViewModel.enterSenderMode(this)
                StatisticsReporter.reportClick("send_no_select_file", pageName(), null)
            }
        }
        // Kind 2 of SearchClickListener opens or closes the selection panel, and only while the
        // selection is non-empty.
        requireView().findViewById<View>(R.id.boxClickAreaView)
            .setOnClickListener(SearchClickListener(2, this))
    }

    private fun initLiveData() {
        // Any value other than true, whether false or null, triggers another permission check, so
        // each denial reported here leads to asking again.
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, {
            if (it != true) {
                normalPermissionHelper.checkPermission(permissionArray)
            }
        })
        // The first non-empty result passes true to setSearchHeadData and clears the flag in the
        // fragment-scoped VM, so later results pass false.
        searchViewModel.getSearchLiveData().safeObserve(viewLifecycleOwner, {
            if (it.isNullOrEmpty().not()) {
                if (searchViewModel.isFirst().value == true) {
                    searchAdapter?.setSearchHeadData(it, true)
                    searchViewModel.isFirst().value = false
                } else {
                    searchAdapter?.setSearchHeadData(it, false)
                }

            }
            // With an empty result and non-empty box text, the label shows no_data formatted with
            // that text. With empty text, the label is hidden instead.
            if (it.isEmpty()) {
                if (requireView().findViewById<EditText>(R.id.searchEdt).text.toString().isNotEmpty()
                ) {
                    requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.noDataTv).text =
                        AppContext.getFormattedString(
                            R.string.no_data,
                            requireView().findViewById<EditText>(R.id.searchEdt).text.toString()
                        )
                } else {
                    requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.noDataTv).text =
                        AppContext.getFormattedString(
                            R.string.searching,
                            requireView().findViewById<EditText>(R.id.searchEdt).text.toString()
                        )
                }
            } else {
                // With results present, the label is hidden. Its text is reset to the searching
                // message for the current keyword.
                requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noDataTv).text =
                    AppContext.getFormattedString(
                        R.string.searching,
                        requireView().findViewById<EditText>(R.id.searchEdt).text.toString()
                    )
            }
        })

        // Redraws every row whenever the selection view model signals a refresh.
        senderFileSelectedViewModel.getRefreshLiveData().observe(viewLifecycleOwner, {
            searchAdapter?.notifyDataSetChanged()
        })
        // Registers the file-count observer. It must run after the view exists, since it is bound
        // to viewLifecycleOwner.
        switchBottomView()
    }

    /**
     * Looks the panel up by tag rather than using the field, so a child restored by the fragment
     * manager is still found. Returns true only if something was removed. commitAllowingStateLoss
     * lets this run after state is saved, though the removal may then be lost on restore.
     */
    private fun removeSelectFileFragment(): Boolean {
        val fragment = childFragmentManager.findFragmentByTag("SelectFileFragment")
        return if (fragment != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
                .remove(fragment)
                .commitAllowingStateLoss()
            // Resetting the field is what lets the next showSelectFileFragment call open the panel
            // again.
            selectFileFragment = null
            true
        } else {
            false
        }
    }

    /**
     * Called from the delayed keyword runnable, which can fire after the view is destroyed. In
     * that case view is null and the method returns without touching anything.
     */
    internal fun showSearching() {
        if (view?.findViewById<TextView>(R.id.noDataTv) == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.VISIBLE
        // Sets the plain searching string. The observer above uses the keyword-formatted version
        // instead.
        requireView().findViewById<TextView>(R.id.noDataTv).text =
            AppContext.getString(R.string.searching)

    }

    /**
     * Toggles the panel. With no panel it shows the container, attaches a new child and reports an
     * open; otherwise it removes the child and reports a close.
     */
    private fun showSelectFileFragment() {
        if (selectFileFragment == null) {
            requireView().findViewById<FrameLayout>(R.id.bottomUpFl).visibility = View.VISIBLE
            // The tag given here must match the lookup in removeSelectFileFragment.
            val selectFileFragment =
                SelectFileFragment().apply {
                    onRemoveFragmentListener = this@SearchFragment.onRemoveFragmentListener
                }
            this.selectFileFragment = selectFileFragment
            childFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out
                )
                .replace(R.id.bottomUpFl, selectFileFragment, "SelectFileFragment")
                .commitAllowingStateLoss()
            StatisticsReporter.reportClick("send_open_selected_file", pageName(), null)
        } else {
            removeSelectFileFragment()
            StatisticsReporter.reportClick("send_close_selected_file", pageName(), null)
        }
    }

    /**
     * Does nothing when no files are selected. Otherwise it toggles the panel and hides the
     * keyboard, so the panel is not covered.
     */
    internal fun showSelectedFileListFragment() {
        if (senderFileSelectedViewModel.getSelectFileList().isNotEmpty()) {
            showSelectFileFragment()
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                requireView().findViewById<EditText>(R.id.searchEdt).windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Null lists are skipped, so the bottom bar keeps its last count until a real list arrives.
     */
    private fun switchBottomView() {
        senderFileSelectedViewModel.getBaseFileListLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                updateFileCount(it.size)
            }
        }
    }

    /**
     * Going from 3 to 5 with the normal bar visible plays the animation, shows "5", sets full
     * alpha on the icon and the send button, and stores 5.
     */
    private fun updateFileCount(fileCount: Int) {
        // The animation plays only when the count grows and it is not already running, so rapid
        // additions do not restart it.
        if (fileCount > lastFileCount) {
            if (requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).isAnimating.not()) {
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha = 1f
            }

        }
        // Entering sender mode happens only on the step up from zero. It does not repeat for later
        // growth.
        if (fileCount > 0 && lastFileCount == 0) {
            senderModeViewModel.enterSenderMode(this)
        }
        val fileCountText = fileCount.toString()

        // The count label and icon alpha change only while the normal bottom bar is visible.
        // lastFileCount and the send-button style below update either way.
        if (requireView().findViewById<View>(R.id.normalBottomCl).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.selectFileCountTv).visibility =
                if (fileCount > 0) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<TextView>(R.id.selectFileCountTv).text = fileCountText
            Logger2.d("fileCount", "fileCount:$fileCount ,fileCountText:$fileCountText")

            requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha =
                if (fileCount > 0) 1f else 0.3f

            requireView().findViewById<View>(R.id.normalBottomCl).requestLayout()
        }

        // Stored after both comparisons above, so they compare against the previous call's count.
        lastFileCount = fileCount

        // With at least one file the send button is full alpha on the enabled background. At zero
        // it drops to 0.4 alpha on the disabled background.
        if (fileCount > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    // kind 0: clear the keyword, 1: cancel the search, 2: open the selected file list
    class SearchClickListener(internal val kind: Int, internal val fragment: SearchFragment) :
        View.OnClickListener {
        /**
         * Dispatches on the kind given at construction; the comment above lists the kinds.
         */
        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    StatisticsReporter.reportClick("search_clear", fragment.pageName(), null)
                    // Clearing the text also fires SearchTextWatcher.afterTextChanged with blank
                    // text, which hides the label and clears the adapter as well.
                    fragment.requireView().findViewById<EditText>(R.id.searchEdt).setText("")
                    fragment.searchAdapter?.clearData()
                    fragment.requireView().findViewById<ImageView>(R.id.clearIv).visibility =
                        View.GONE
                }
                1 -> {
                    StatisticsReporter.reportClick("search_cancel", fragment.pageName(), null)
                    // Leaves the screen through BaseFragment's back handling after reporting the
                    // cancel.
                    fragment.onBackPressed()
                }
                2 -> {
                    fragment.showSelectedFileListFragment()
                }
                else -> throw NullPointerException()
            }
        }

    }

    /**
     * Only afterTextChanged does any work. The other two callbacks are empty.
     */
    class SearchTextWatcher(internal val fragment: SearchFragment) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            Logger2.i(TAG, editable.toString())
            // Every edit resets the label text to the plain searching string, but leaves its
            // visibility alone.
            val noDataTv = fragment.requireView().findViewById<TextView>(R.id.noDataTv)
            noDataTv.text = AppContext.getString(R.string.searching)

            // Whitespace-only text such as "   " counts as empty. It hides the clear icon and the
            // label, clears results and posts no search.
            if (editable.toString().trim().isBlank()) {
                fragment.requireView().findViewById<ImageView>(R.id.clearIv).visibility =
                    View.GONE
                fragment.requireView().findViewById<TextView>(R.id.noDataTv).visibility =
                    View.GONE
                fragment.searchAdapter?.clearData()
            } else {
                fragment.requireView().findViewById<ImageView>(R.id.clearIv).visibility =
                    View.VISIBLE
                // Stores the untrimmed text as the current keyword before the delayed search is
                // posted.
                fragment.searchViewModel.getCurrentKeyword().value = editable?.toString()
                // Debounce: search only once typing has paused
                fragment.searchViewModel.getHandler().postDelayed(
                    SearchKeywordRunnable(editable, this),
                    SEARCH_TICK
                )
            }
        }

        /**
         * Holds the Editable itself, a mutable buffer, so toString in run reads the box as it is
         * when the runnable fires, not when it was posted.
         */
        class SearchKeywordRunnable(
            private val text: Editable?,
            private val watcher: SearchTextWatcher
        ) : Runnable {
            override fun run() {
                val lastKeyword = watcher.fragment.searchViewModel.getLastKeyword()
                // Searches only when the text differs from the view model's last keyword. It then
                // clears old rows and shows the searching label first.
                if (text.toString() != lastKeyword.value) {
                    watcher.fragment.searchAdapter?.clearData()
                    watcher.fragment.showSearching()
                    // If the fragment is detached by the time this fires, context is null and no
                    // search is started.
                    watcher.fragment.context?.let {
                        watcher.fragment.searchViewModel.search(
                            it,
                            text.toString()
                        )
                    }
                }
            }
        }

    }

    /**
     * Creates the adapter before any observer can feed it. The sticky-header layout manager is
     * typed on SearchAdapter.
     */
    fun initView() {
        searchAdapter = SearchAdapter(searchViewModel, senderFileSelectedViewModel, this)
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.searchResultRv).layoutManager =
            StickyHeadersLinearLayoutManager<SearchAdapter>(requireContext())
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.searchResultRv).adapter =
            searchAdapter
        if (isFirst) {
            requireView().findViewById<EditText>(R.id.searchEdt).requestFocus()
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Focus is requested first, so the keyboard opens on the search box.
            imm.showSoftInput(
                requireView().findViewById<EditText>(R.id.searchEdt),
                0
            )

            isFirst = false
        }
    }

    /**
     * Both launcher callbacks are attached before initListener, so any check started from a click
     * already has a listener to report to.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        receiveSettingLauncher.resultCallback = onReceiveSettingLaunchListener
        initView()
        initListener()
        initLiveData()
        // Only a granted result is logged here. A denied one is handled through the helper's
        // LiveData observer registered in initLiveData.
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            Logger2.i(TAG, "search permission success")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Hides the keyboard when the screen stops, so it does not stay up over the next screen. This
     * relies on the view still existing at this point.
     */
    override fun onStop() {
        super.onStop()
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.searchEdt).windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    companion object {
        const val TAG = "SearchFragment"
        /**
         * Delay in milliseconds between a text change and running its keyword search.
         */
        const val SEARCH_TICK = 500L

        @JvmStatic
        fun newInstance() = SearchFragment()
    }
}
