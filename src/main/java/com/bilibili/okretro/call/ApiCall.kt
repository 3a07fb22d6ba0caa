/*
 * Wraps one Retrofit-built request as a Call that can be sent only once. newCall marks the call
 * executed under the object lock and builds the OkHttp call, and both execute and enqueue go
 * through it. parse turns the OkHttp response into a Retrofit Response. enqueue posts each outcome
 * to the main thread through deliver, which drops it if the call or an ApiCallback has been
 * cancelled.
 */
package com.bilibili.okretro.call

import android.os.Handler
import android.os.Looper
import app.common.ApiCallback
import app.common.BiliCache
import com.bilibili.okretro.BiliApiParseException
import com.bilibili.okretro.converter.FastJsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * The call every service method returns: runs the request built by Retrofit through the app's
 * client, after the method's parameter provider has added the common and signed parameters, and
 * reads the body with fastjson into the declared type. enqueue answers on the main thread.
 */
class ApiCall<T>(
    private val rawCall: Request,
    private val resourceType: Type,
    private val annotations: Array<Annotation>,
    private val okClient: OkHttpClient,
    private val biliCache: BiliCache,
) : Call<T> {

    /**
     * Volatile because cancel() may run on any thread while deliver reads it on the main thread.
     */
    @Volatile
    private var canceled = false
    private var executed = false
    private var call: okhttp3.Call? = null
    private var parser: Converter<ResponseBody, T>? = null

    /** Reads the body with the given parser instead of the default fastjson one. */
    fun parseWith(parser: Converter<ResponseBody, T>): ApiCall<T> {
        this.parser = parser
        return this
    }

    override fun request(): Request = RequestInterceptors.intercept(annotations, rawCall)

    @Synchronized
    private fun newCall(): okhttp3.Call {
        // A second execute or enqueue throws IllegalStateException; clone() gives a fresh call
        // that can be sent.
        check(!executed) { "Already executed." }
        executed = true
        val c = biliCache.client(okClient).newCall(request())
        call = c
        // Covers a cancel() that ran before the OkHttp call existed, when it had nothing to
        // cancel.
        if (canceled) c.cancel()
        return c
    }

    @Throws(IOException::class)
    override fun execute(): Response<T> = parse(newCall().execute())

    override fun enqueue(callback: Callback<T>) {
        val c = try {
            newCall()
        } catch (t: Throwable) {
            // Errors raised before sending, such as a second enqueue, reach onFailure on the main
            // thread instead of being thrown from enqueue.
            deliver(callback) { callback.onFailure(this, t) }
            return
        }
        c.enqueue(object : okhttp3.Callback {
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val parsed = try {
                    parse(response)
                } catch (t: Throwable) {
                    deliver(callback) { callback.onFailure(this@ApiCall, t) }
                    return
                }
                deliver(callback) { callback.onResponse(this@ApiCall, parsed) }
            }

            override fun onFailure(call: okhttp3.Call, e: IOException) {
                deliver(callback) { callback.onFailure(this@ApiCall, e) }
            }
        })
    }

    private fun deliver(callback: Callback<T>, block: () -> Unit) {
        MAIN.post {
            // The check runs when the posted block runs, so a cancel between the network answer
            // and delivery still drops the answer, and onFailure is not called either.
            if (canceled) return@post
            if (callback is ApiCallback<*> && callback.isCancel) return@post
            block()
        }
    }

    private fun parse(raw: okhttp3.Response): Response<T> {
        val body = raw.body()!!
        val stripped = raw.newBuilder().body(null).build()
        if (!raw.isSuccessful) {
            // A non-2xx body is read fully into memory and closed, which releases the connection,
            // and it is not converted.
            return body.use { Response.error(ResponseBody.create(it.contentType(), it.bytes()), stripped) }
        }
        // 204 and 205 answers carry no content, so the converter is skipped and the success value
        // is null.
        if (raw.code() == 204 || raw.code() == 205) {
            body.close()
            return Response.success(null, stripped)
        }
        return body.use {
            try {
                @Suppress("UNCHECKED_CAST")
                val value = (parser ?: FastJsonConverterFactory.bodyConverter<T>(resourceType)).convert(it)
                Response.success(value, stripped)
            } catch (e: IOException) {
                throw e
            } catch (e: RuntimeException) {
                // A RuntimeException from the converter, such as a fastjson parse error, becomes a
                // BiliApiParseException. That is an IOException, so it reaches the caller the same
                // way a network failure does.
                throw BiliApiParseException(e)
            }
        }
    }

    override fun isExecuted(): Boolean = synchronized(this) { executed }

    override fun cancel() {
        canceled = true
        synchronized(this) { call }?.cancel()
    }

    override fun isCanceled(): Boolean = canceled

    /**
     * Copies the constructor arguments and the parser but not executed, canceled or call, so the
     * copy can be sent again.
     */
    override fun clone(): ApiCall<T> =
        ApiCall<T>(rawCall, resourceType, annotations, okClient, biliCache).also { it.parser = parser }

    override fun timeout(): Timeout = call?.timeout() ?: Timeout.NONE

    private companion object {
        val MAIN = Handler(Looper.getMainLooper())
    }
}
