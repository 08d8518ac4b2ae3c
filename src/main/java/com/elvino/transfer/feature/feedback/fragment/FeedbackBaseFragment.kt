package com.elvino.transfer.feature.feedback.fragment

import androidx.fragment.app.Fragment

/** The base of the feedback pages. */
abstract class FeedbackBaseFragment : Fragment()
