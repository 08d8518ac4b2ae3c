/*
 * Groups several folder records and compares groups by their non-empty paths rather than by list
 * order, caching a summed hash.
 */
package com.elvino.transfer.feature.mediadata.database.entity

data class MultiVideoFolder(
    val folderInfo: List<VideoFolderInfo>
) {
    val folderPaths = folderInfo.filter { !it.path.isNullOrEmpty() }
        .map { it.path!! }

    override fun equals(other: Any?): Boolean {
        if (other !is MultiVideoFolder) {
            return false
        }
        if (other.folderInfo.size != folderInfo.size) {
            return false
        }
        // Order is ignored: each of the other group's paths only needs to appear somewhere in this
        // one.
        other.folderPaths.forEach {
            if (!folderPaths.contains(it)) {
                return false
            }
        }
        return true
    }

    /**
     * -1 marks the hash as not yet computed.
     */
    private var hashCode = -1
    override fun hashCode(): Int {
        if (hashCode == -1) {
            hashCode = 0
            folderPaths.forEach {
                hashCode += it.hashCode()
            }

            if (hashCode == 0) {
                hashCode = super.hashCode()
            }
        }
        return hashCode
    }

}
