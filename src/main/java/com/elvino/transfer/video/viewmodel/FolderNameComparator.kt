/*
 * Orders media folders by name alone, using whatever string comparator the caller supplies.
 */
package com.elvino.transfer.video.viewmodel

import com.elvino.transfer.model.MediaFolder

class FolderNameComparator(private val comparator: Comparator<String>) :
    Comparator<MediaFolder> {

    override fun compare(o1: MediaFolder, o2: MediaFolder) =
        comparator.compare(o1.name, o2.name)

}
