/*
 * Orders ApkFile entries by name with a collator for Locale.CHINA, fetched anew for every
 * comparison.
 */
package com.elvino.transfer.apk.viewmodel

import com.elvino.transfer.model.ApkFile
import java.text.Collator
import java.util.Locale

/**
 * apk按照名称排序
 */
object ApkNameComparator : Comparator<ApkFile> {
    override fun compare(o1: ApkFile, o2: ApkFile): Int {
        return Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
    }
}
