/*
 * Holds a file entry's filePart, name, icon and text colour ints, and a selection flag that starts
 * false.
 */
package com.elvino.transfer.feature.player.ui.model

data class FileInfo(var filePart: String, var name: String, var icon: Int, var textColor: Int, var isSelect : Boolean = false)
