package com.elvino.transfer.feature.player.base

import androidx.core.content.FileProvider

/**
 * 自定义FileProvider
 */
internal class ShareFileProvider : FileProvider()
