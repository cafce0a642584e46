package com.kotlin.base.data.net

import java.io.IOException

/** 网络不可用时交给 onError 的异常 */
class NetWorkExcept(message: String) : IOException(message)
