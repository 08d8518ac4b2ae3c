/*
 * Edits the user's nickname. It shows a brand-icon avatar, fills the name field from the username
 * LiveData of PersonalInfoViewModel, limits input to 16 UTF-16 characters, and sends clicks on the
 * name row, close and save to PersonalInfoClickListener. A global layout listener treats the first
 * root height it sees as full height and hides the save button whenever the root is shorter;
 * onStop removes it. A back key on the focused root hides the keyboard and, when "needOpenReceive"
 * is set, posts the same open-receiver event as the click listener.
 */
package com.elvino.transfer.info

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.common.AppContext
import app.common.DeviceBrandIcons
import app.common.StatisticsReporter
import app.common.setupToolbar
import app.events.ViewClickHelper
import e.a.a.media.MediaConstants
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import de.hdodenhof.circleimageview.CircleImageView
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.widget.AnimConstraintLayout

class PersonalInfoFragment : BaseFragment(R.layout.frag_personal_info) {
    companion object {
        const val TAG = "PersonalInfoFragment"
    }

    /**
     * The view model is scoped to the activity, so a name set here is shared with other fragments
     * of that activity. Creating it lazily defers requireActivity until first use.
     */
    internal val personalInfoViewModel: PersonalInfoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PersonalInfoViewModel::class.java)
    }

    private fun initData() {
        requireView().findViewById<CircleImageView>(R.id.avatarImage).setImageResource(DeviceBrandIcons.getBrandIconRes())
    }

    private fun initListener() {
        requireView().findViewById<RelativeLayout>(R.id.nameLayout).setOnClickListener(PersonalInfoClickListener(0, this))
        // Registered on every view creation and removed in onStop.
        requireView().findViewById<EditText>(R.id.nameEditText).viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // Assigning the array replaces any filters the layout set on the field.
        requireView().findViewById<EditText>(R.id.nameEditText).filters = arrayOf(MaxLengthInputFilter(16, requireContext()))
        requireView().findViewById<ImageView>(R.id.closeImage).setOnClickListener(PersonalInfoClickListener(1, this))
        requireView().findViewById<TextView>(R.id.saveBtn).setOnClickListener(PersonalInfoClickListener(2, this))

        // The root must be focusable in touch mode and hold focus to receive the key events
        // handled below.
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).isFocusableInTouchMode = true
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).requestFocus()
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideInput()
                    // Sends the same event as the close and save paths, so back behaves like
                    // closing.
                    if (arguments?.getBoolean("needOpenReceive") == true) {
                        ViewClickHelper.channel("open_receiver_fragment").post(MediaConstants())
                    }
                }
            }

            // Returning false leaves the event unconsumed, so the normal back handling still
            // closes the screen.
            false
        }
    }

    private fun initLiveData() {
        personalInfoViewModel.usernameLiveData.safeObserve(viewLifecycleOwner, Observer {
            // Each emission overwrites whatever is currently typed in the field.
            requireView().findViewById<EditText>(R.id.nameEditText).setText(it)
        })
    }

    private fun initView() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(AppContext.getColor(R.color.colorPrimaryDark))
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(AppContext.getColor(R.color.text_color_white))
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), requireActivity(), "", false)
    }

    fun hideInput() {
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(requireActivity().window.peekDecorView().windowToken, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException when no arguments bundle is set, so this
        // screen must be opened with one.
        if (requireArguments().getBoolean("needOpenReceive")) {
            /*important/statistics*/
            StatisticsReporter.reportReceivePage("show_change_name", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()

        requireView().findViewById<EditText>(R.id.nameEditText).viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
        initLiveData()
    }

    /**
     * Root height from the first layout pass; 0 means it has not been recorded yet.
     */
    var maxHeight = 0

    // Hides the save button while the keyboard shrinks the root layout
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot)?.let { relativeLayout ->
            if (maxHeight == 0) {
                maxHeight = relativeLayout.height
            }

            if (relativeLayout.height < maxHeight) {
                requireView().findViewById<TextView>(R.id.saveBtn).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.saveBtn).visibility = View.VISIBLE
            }
        }
    }

    fun showKeyboard() {
        val decorView: View = requireActivity().window.peekDecorView()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(requireView().findViewById<EditText>(R.id.nameEditText), 0)
    }

    override fun getNavigateId(): Int {
        return R.id.personalInfoFragment
    }

    /**
     * Caps the field at maxLength UTF-16 characters. It rejects an insert with a toast when there
     * is no room, trims an insert that does not fit, and never keeps half of a surrogate pair.
     */
    class MaxLengthInputFilter(private val maxLength: Int, private val context: Context) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // Room left after the replaced range dest[dstart, dend) is removed. For example, with
            // maxLength 16, 14 characters present and no selection, keep is 2.
            val keep: Int = maxLength - (dest.length - (dend - dstart))

            // Returning "" discards the whole insert when nothing fits.
            if (keep <= 0) {
                // Spreading an empty array passes no format arguments to getString.
                Toast.makeText(context, context.getString(R.string.toast_name_exceed_size, *emptyArray<Any>()), Toast.LENGTH_SHORT).show()
                return ""
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged.
                return null
            }

            // Index just past the part that fits. For example, typing "abcd" with keep 2 and start
            // 0 gives subIndex 2, so "ab" is kept.
            var subIndex = keep + start
            // If the last kept character is a high surrogate it is dropped; when that is the only
            // kept character, the result is "".
            if (Character.isHighSurrogate(source[subIndex - 1])) {
                // Drop a trailing high surrogate so a surrogate pair is not split
                return if ((subIndex - 1) == start) {
                    ""
                } else {
                    source.subSequence(start, --subIndex)
                }
            }

            return source.subSequence(start, subIndex)
        }
    }
}
