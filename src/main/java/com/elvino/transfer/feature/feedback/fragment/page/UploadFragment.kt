/*
 * Declares an abstract feedback page fragment that also implements the upload callback interface.
 */
package com.elvino.transfer.feature.feedback.fragment.page

import com.elvino.transfer.feature.feedback.fragment.FeedbackBaseFragment

import common.core.base.lib.upload.page.api.UploadCallback

abstract class UploadFragment : FeedbackBaseFragment(), UploadCallback
