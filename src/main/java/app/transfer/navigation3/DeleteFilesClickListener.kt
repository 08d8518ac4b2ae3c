/*
 * Handles a click that deletes the fragment's selected files. It logs the deletion first, then in
 * a coroutine deletes the files, leaves edit mode, refreshes the shared recent list and shows a
 * toast chosen by how many files were removed.
 */
package app.transfer.navigation3

import android.view.View
import androidx.lifecycle.lifecycleScope
import util.text.StringFormatter
import app.transfer.navigation.FileAnalytics
import com.elvino.share.transfer.R
import com.elvino.transfer.main.DeleteClickListener
import com.elvino.transfer.main.RecentFragment
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import kotlinx.coroutines.launch

class DeleteFilesClickListener(mListener: DeleteClickListener):View.OnClickListener{

    private val listener = mListener

    override fun onClick(v: View?) {

        FileAnalytics.instance.reportSelectFileDelete(listener.fragment.senderFileSelectedViewModel,listener.fragment.pageName())
        // Runs in the view lifecycle scope, so the work is cancelled if the fragment's view is
        // destroyed before it finishes.
        listener.fragment.viewLifecycleOwner.lifecycleScope.launch {
            val count = listener.fragment.senderFileSelectedViewModel.deleteSelectedFiles() //删除选中文件
            listener.fragment.mainViewModel.enterEditMode(false) //退出编辑模式
            // The cast and !! throw if the view model is not a RecentFragmentVM or the list has no
            // value yet.
            RecentFragment.mAdapter?.notifyDataSetChanged((listener.fragment.baseRecentFragmentVM as RecentFragmentVM).dataListLiveData.value!!) //通知刷新数据

            //无文件删除
            if (count == 0){

                // requireContext throws if the fragment has been detached by the time the deletion
                // returns.
                StringFormatter.showToast(R.string.num_files_delete_no_file,listener.fragment.requireContext(),0)
            }
            //单选
            else if (count == 1){
                StringFormatter.showToast(R.string.num_files_delete_single,arrayOf<Any>(),listener.fragment.requireContext(),0)
            }
            //多选
            else{
                StringFormatter.showToast(R.string.num_files_delete_multi,arrayOf<Any>(),listener.fragment.requireContext(),0)
            }
        }
    }
}
