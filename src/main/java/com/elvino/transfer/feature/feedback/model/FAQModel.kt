/*
 * Mutable data class for an FAQ entry, where isUploadFile is false unless passed.
 */
package com.elvino.transfer.feature.feedback.model

data class FAQModel(var id: String, var title: String, var content: String, var isUploadFile: Boolean = false)
