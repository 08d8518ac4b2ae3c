/*
 * Room row for share_entity keyed by id; the defaults give Room a no-argument constructor.
 */
package com.elvino.transfer.datasource.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "share_entity")
data class ShareEntity(
    @PrimaryKey
    var id: String = "",
    var name: String = "",
    var content: String = ""
)
