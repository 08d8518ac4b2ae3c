/*
 * Mutable data class pairing a path and success flag with a nullable netPath.
 */
package com.elvino.transfer.feature.feedback.model

data class UploadModel(var path: String, var isSuccess: Boolean, var netPath: String?)
