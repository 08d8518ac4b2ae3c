/*
 * Pairs a Filter value with a list of items of any type.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import app.video.scope.media.data.state.Filter

data class DataStatus<T>(
    val status: Filter,
    val datas: List<T>
)
