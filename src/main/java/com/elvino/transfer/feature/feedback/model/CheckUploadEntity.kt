/*
 * Holds a filename and a url_put value, both nullable and null until set.
 */
package com.elvino.transfer.feature.feedback.model

class CheckUploadEntity {
     var filename: String? = null

    var url_put: String? = null
}
