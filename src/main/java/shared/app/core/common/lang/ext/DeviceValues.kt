package shared.app.core.common.lang.ext

import app.common.util.getSaveOnSdcard
import app.common.util.getSid

/** This device's sid, as the transfer tasks carry it in fromSid/toSid. */
val sidCode: String
    get() = getSid()

/** 1 when received files are saved on the SD card, else 0. */
val saveOnSdcard: Int
    get() = getSaveOnSdcard()
