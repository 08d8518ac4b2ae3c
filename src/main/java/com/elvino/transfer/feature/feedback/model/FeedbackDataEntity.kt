package com.elvino.transfer.feature.feedback.model

/** The "data" of the add-feedback answer: the id the log and file uploads are filed under. */
class FeedbackDataEntity {
    var feedback_id: String? = null
}
