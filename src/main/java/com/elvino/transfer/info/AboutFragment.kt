/*
 * Shows the About screen with its title, version text and a menu icon that is visible only for the
 * "debug" build type or when DEBUG_SETTING is true in the "spfile" preferences. onViewCreated
 * calls the init methods in order, and each looks views up through requireView, so they only work
 * once the view exists. Clicks go through AboutClickListener by index, which also changes
 * debugCount, while a long press on the menu icon clears the flag and hides the icon.
 */
package com.elvino.transfer.info

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.common.AppContext
import app.common.PackageHelper
import com.elvino.share.transfer.BuildConfig
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

class AboutFragment : BaseFragment(R.layout.frag_about) {
    companion object {
        const val TAG = "PersonalInfoFragment"
        /**
         * Number of logo taps needed to set the flag; AboutClickListener compares against it with
         * >=.
         */
        const val MAX_DEBUG_COUNT = 10

        /**
         * Preference key shared with AboutClickListener; true makes the menu icon visible.
         */
        const val DEBUG_SETTING = "DEBUG_SETTING"
    }


    /**
     * Logo tap counter that AboutClickListener increments and resets. It is not saved, so each new
     * fragment instance starts again at 0.
     */
    var debugCount = 0

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(R.string.about)
        // Formats the current version name into the about version string resource.
        requireView().findViewById<TextView>(R.id.versionTv).text = getString(R.string.text_about_version, PackageHelper.getCurrentVersionName())
        requireView().findViewById<TextView>(R.id.versionTv).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setImageResource(R.mipmap.ic_edit)

        val sp = AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)

        // Visibility is decided once here; after that, only the tap and long-press handlers change
        // it.
        requireView().findViewById<ImageView>(R.id.menuIv).visibility =
            if (BuildConfig.BUILD_TYPE == "debug" || sp.getBoolean(DEBUG_SETTING, false)) View.VISIBLE
            else View.GONE
    }

    private fun initListener() {
        // The indexes must match the branches of AboutClickListener's when.
        requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener(AboutClickListener(0, this))
        requireView().findViewById<TextView>(R.id.policyTv).setOnClickListener(AboutClickListener(1, this))
        requireView().findViewById<ImageView>(R.id.logoIv).setOnClickListener(AboutClickListener(2, this))
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setOnClickListener(AboutClickListener(3, this))
        // Clears the flag with a synchronous commit, so the icon stays hidden when the screen is
        // opened again.
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setOnLongClickListener {
            AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putBoolean(DEBUG_SETTING, false).commit()
            Toast.makeText(requireActivity(), "debug setting hide", Toast.LENGTH_SHORT).show()
            requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.GONE
            // Returning true consumes the long press, so the index 3 click listener does not also
            // navigate.
            true
        }
    }

    private fun initLiveData() {

    }

    private fun initView() {
        requireView().findViewById<View>(R.id.toolbar).setBackgroundColor(AppContext.getColor(R.color.colorPrimaryDark))
    }

    fun hideInput() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
        initLiveData()
    }

    override fun getNavigateId(): Int {
        return R.id.aboutFragment
    }
}
