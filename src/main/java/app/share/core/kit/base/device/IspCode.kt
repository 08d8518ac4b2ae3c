package app.share.core.kit.base.device

import app.common.util.getSid

/** This device's sid, as the transfer objects carry it in toSid. */
val ispCode: String
    get() = getSid()
