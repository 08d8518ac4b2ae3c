package com.pelvobex.security

/** One row of the tester provider's app_info table. */
data class AppInfo(val id: Int, val name: String?, val pkg: String?, val level: Int, val author: String?)
