package com.sytalor.writer.core

/** 提炼标题取材:消息正文前 600 字 */
internal val refineTitleText: (Msg) -> CharSequence = { it.content.take(600) }
