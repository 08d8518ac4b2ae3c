package app.shared.core.common.util.helper

import app.activation.state.Logger2

fun log(tag: String, msg: String) = Logger2.log(tag, msg)
