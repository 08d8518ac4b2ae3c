/*
 * Bundles a subtitle text size and a colour as ints.
 */
package com.elvino.transfer.feature.player.ui.model

data class SubtitleCustomization(var textSize: Int, var color: Int)
