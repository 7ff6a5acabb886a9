/*
 * Runs one streaming completion and appends answer and reasoning chunks into the caller's
 * builders. It publishes their text to the stream state at throttled intervals. It tries the
 * provider's non-blank key pool, or the given key when the pool is empty. It moves to the next key
 * only while no answer text has arrived. Full, partial or failed output ends in finishStream, or
 * in a reset or error state when nothing usable streamed.
 */
package com.sytalor.writer.core

import com.sytalor.writer.net.Api
import com.sytalor.writer.net.ApiMsg
import com.sytalor.writer.net.TokenUsage
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

suspend fun startStreamCoroutine(
    provider: Provider,
    model: String,
    built: List<ApiMsg>,
    thinkingEffort: String,
    sb: StringBuilder,
    lastEmit: Ref.LongRef,
    session: Session,
    rb: StringBuilder,
    apiKey: String,
) {
    // Stays zero unless a stream call returns, so partial or error saves record no usage.
    var usage = TokenUsage(0, 0, 0)
    try {
        // 多密钥轮换 —— 有多个密钥时:若已流出部分内容则不重试,直接报错;
        // 尚未流出任何内容才换下一个密钥重试
        val poolKeys = provider.keys.filter { it.isNotBlank() }
        val keysToTry = if (poolKeys.isEmpty()) listOf(apiKey) else poolKeys
        for (ki in keysToTry.indices) {
            try {
                usage = Api.stream(
                    provider.baseUrl, keysToTry[ki], model, built, AppState._settings.value.temperature,
                    AppState._settings.value.streamUsage, thinkingEffort,
                    onDelta = { d ->
                        sb.append(d)
                        val now = System.currentTimeMillis()
                        if (now - lastEmit.element > 60) {
                            lastEmit.element = now
                            AppState._stream.value = AppState._stream.value.copy(
                                text = sb.toString(), reasoning = rb.toString())
                        }
                    },
                    onReasoning = { r ->
                        rb.append(r)
                        val now = System.currentTimeMillis()
                        if (now - lastEmit.element > 120) {         // reasoning 流节流
                            lastEmit.element = now
                            AppState._stream.value = AppState._stream.value.copy(
                                text = sb.toString(), reasoning = rb.toString())
                        }
                    },
                )
                break
            } catch (e: Exception) {
                if (e is CancellationException) throw e               // 让 outer catch 处理 stop
                // With three keys, a failure on key two before any answer text moves on to key
                // three; a failure on key three is rethrown.
                if (sb.isNotEmpty() || ki == keysToTry.size - 1) throw e   // 已出内容或最后一个 key:不重试
                lastEmit.element = 0L  // 重置节流计时
                rb.setLength(0)  // 换 key 重试：丢弃失败请求已流出的思考
            }
        }
        AppState.finishStream(session, model, sb.toString(), rb.toString(), usage)
    } catch (ce: kotlinx.coroutines.CancellationException) {   // 取消 → 部分保存
        val content = sb.toString()
        if (content.isNotBlank()) {
            AppState.finishStream(session, model, content, rb.toString(), usage, partial = true)
        } else {
            AppState._stream.value = StreamState()
        }
    } catch (e: Exception) {
        val friendly = AppState.describe(e)
        val content = sb.toString()
        // Streamed text is saved with the error attached; with nothing streamed, the error goes to
        // the stream state and a toast.
        if (content.isNotEmpty()) {
            AppState.finishStream(session, model, content, rb.toString(), usage, streamError = friendly)
        } else {
            AppState._stream.value = AppState._stream.value.copy(running = false, error = friendly)
            AppState.toast(friendly)
        }
    }
}
