package com.sytalor.writer.net

import java.io.File

/** 一次合成的结果：实际送去合成的切片文本 + 本地音频文件。 */
class TtsClip(val text: String, val file: File)
