package com.sytalor.writer.net

/** 带 HTTP 状态码与错误详情的异常。 */
class ApiException(val status: Int, val detail: String) : Exception("HTTP $status：$detail")
