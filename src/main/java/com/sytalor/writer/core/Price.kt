package com.sytalor.writer.core

/** 单个模型的价格(每百万 token)。 */
data class Price(val inPerM: Double, val outPerM: Double)
