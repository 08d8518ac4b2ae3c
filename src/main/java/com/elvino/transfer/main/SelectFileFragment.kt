/*
 * Lists the files chosen for sending, in reverse of the selection order, and keeps them in step
 * with the selection held in the activity-scoped view model. onViewCreated sizes and attaches the
 * list, wires the clicks, then loads the files and fills the count and size title. Removing one
 * item or confirming delete-all changes both the adapter and the view model, then refreshes the
 * title. After delete-all the host is asked through onRemoveFragmentListener to close this panel.
 * A tap on the background outside the title area also asks the host to close it.
 */
package com.elvino.transfer.main

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import app.transfer.permission.ItemClickListener
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import com.elvino.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.adapter.SelectedFileAdapter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import java.io.File
import java.util.Collections

class SelectFileFragment : Fragment() {
    /**
     * Replaced by a new instance in initData, so its listener must be set after that call, which
     * is why initListener runs second.
     */
    private var selectedFileAdapter = SelectedFileAdapter()
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }

    var onRemoveFragmentListener: MainFragment.OnRemoveFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.elvino.share.transfer.R.layout.fra_selected_file_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()

        val selectFileList: List<BaseFile> = senderFileSelectedViewModel.selectFileList

        // A copy is made even for zero or one item, so the adapter never holds the view model's
        // own list; for example, [a, b, c] is shown as c, b, a.
        val newPathList = if (selectFileList.size <= 1) {
            selectFileList.toList()
        } else {
            val result: MutableList<BaseFile> = selectFileList.toMutableList()
            Collections.reverse(result)
            result
        }

        selectedFileAdapter.setData(newPathList)
        updateFileListTopContent()
    }

    private fun initData() {
        // If the display size cannot be read, both values fall back to 0, and so does the height
        // cap.
        val screenHeightArr = try {
            val wm =
                AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point().apply {
                wm.defaultDisplay.getRealSize(this)
            }
            intArrayOf(point.x, point.y)
        } catch (e: Exception) {
            e.printStackTrace()
            intArrayOf(0, 0)
        }

        //屏幕高度
        val screenHeight = screenHeightArr[1]
        //列表最大高度为屏幕高度的55%
        val offsetHeight = (0.55f * screenHeight).toInt()
        // On a 2400 px tall display the cap is (0.55 * 2400).toInt() = 1320 px; getRealSize
        // measures the whole display, system bars included.
        val layoutRecycler = requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView)
        val layoutParams = layoutRecycler.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxHeight = offsetHeight
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).layoutParams = layoutParams

        selectedFileAdapter = SelectedFileAdapter()
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).adapter = selectedFileAdapter
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
    }

    private fun initListener() {
        // A tap on the root closes the panel; the empty handler below makes the title area consume
        // its own taps so they never reach the root.
        requireView().findViewById<ConstraintLayout>(R.id.rootCl).setOnClickListener {
            onRemoveFragmentListener?.onRemove()
        }
        requireView().findViewById<ConstraintLayout>(R.id.titleAreaCl).setOnClickListener {
        }
        requireView().findViewById<AppCompatImageView>(R.id.deleteAllIv).setOnClickListener {
            StatisticsReporter.reportClick(
                "send_clear_selected_file", "select_file", null
            )
            // Only the confirm action clears the selection; the cancel callback is empty.
            val dialog =
                CustomDialog.createFromResources(com.elvino.share.transfer.R.string.delete_all,
                    com.elvino.share.transfer.R.string.delete_all_content,
                    com.elvino.share.transfer.R.string.submit, com.elvino.share.transfer.R.string.cancel, {
                        handleDeleteAll()
                    }, {
                    })

            dialog.show(childFragmentManager, "SelectFileDeleteAllDialog")
        }

        selectedFileAdapter.onItemClickListener = object : ItemClickListener<BaseFile> {
            override fun onItemClick(v: View, position: Int, data: BaseFile) {
                // The adapter and the view model are updated separately, so both must drop the
                // item for the list and the title to agree.
                selectedFileAdapter.delete(data)
                senderFileSelectedViewModel.unSelectFile(data)
                updateFileListTopContent()
                if (selectedFileAdapter.dataList.size == 1) {
                    handleDeleteAll()
                }

                // Refreshes for the removed file's type only, while delete-all refreshes without a
                // type.
                senderFileSelectedViewModel.refreshGlobal(data.fileType)

                StatisticsReporter.reportClick(
                    "send_remove_selected_file", "select_file", null
                )
            }
        }
    }

    /**
     * The selection is cleared first, so the global refresh afterwards runs on an empty selection.
     */
    private fun handleDeleteAll() {
        senderFileSelectedViewModel.clearSelectFileList()
        onRemoveFragmentListener?.onRemove()
        senderFileSelectedViewModel.refreshGlobal()
    }

    private fun updateFileListTopContent() {
        val selectFileList = senderFileSelectedViewModel.selectFileList

        // Only non-directory entries are summed, so a selected folder adds nothing; a 2 MB file
        // plus a folder shows 2 MB. An empty selection passes 0 to formatBytes, and a null result
        // is shown as empty text.
        var totalLength = 0L
        selectFileList.forEach {
            val file = File(it.filePath)
            if (!file.isDirectory) {
                totalLength += FileUtils.pathLength(it.filePath)
            }
        }
        val totalSize = FileUtils.formatBytes(totalLength.toDouble()) ?: ""

        requireView().findViewById<AppCompatTextView>(R.id.selectedTitleTv).text =
            AppContext.getFormattedString(com.elvino.share.transfer.R.string.files_selected_desc, selectFileList.size,
                totalSize)
    }
}
