/*
 * Pairs a colour int with whether it is the selected choice.
 */
package com.elvino.transfer.feature.player.ui.model

data class SubtitleColor(var color: Int, var isSelect: Boolean)
