/*
 * Integer channel identifiers, with zero standing for an unknown channel.
 */
package com.elvino.transfer.feature.translate.translator

const val CHANNEL_MULTI_UNKNOWN = 0
const val CHANNEL_MULTI_GOOGLE = 5
const val CHANNEL_MULTI_BING = 6
