package app.base.common.stats.event.api

import app.activation.state.Logger2
import app.stats.event.EventBuilder

/** Starts a stats event named [action]; put its fields and send() it. */
fun newEvent(action: String): EventBuilder = Logger2.startEvent(action)
