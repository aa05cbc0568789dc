package com.cw.sdk.update.http

/** The same codes under this package's name. */
typealias HttpCode = com.cw.sdk.update.net.Code
