/*
 * Adds no members to AndroidViewModel; it only passes the Context through.
 */
package com.elvino.transfer.media

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class MediaPlayerVM(context: Context) : AndroidViewModel(context)
