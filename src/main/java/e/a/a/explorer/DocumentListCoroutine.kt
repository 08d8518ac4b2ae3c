package e.a.a.explorer

import com.elvino.transfer.explorer.CategoryDocumentFragment

internal suspend fun CategoryDocumentFragment.documentListCoroutine(
    event: u.h
) {
    handleDocumentList(event)
}
