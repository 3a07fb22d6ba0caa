/*
 * Turns Retrofit service methods that return Deferred of GeneralResponse into CompletableDeferred
 * values that are settled by a network call made outside Retrofit's own call. get accepts only
 * that return shape and wraps a DeferredCallAdapter in RegisteredCallAdapter, together with the
 * registry map and the method's annotations. adapt builds an ApiCall from the request of
 * Retrofit's call, the shared client and the cache, then enqueues it. DeferredCallback completes
 * the deferred with the body or with an exception. Cancelling the deferred cancels the ApiCall.
 */
package com.bilibili.okretro.call

import app.common.BiliCache
import com.bilibili.api.BiliApiException
import com.bilibili.okretro.GeneralResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * [Deferred]适配器.
 *
 * 调用接口时转为[Deferred]对象
 */
class DeferredCallAdapterFactory private constructor(
    private val registry: Map<Int, @JvmSuppressWildcards Any?>,
    private val okClient: OkHttpClient,
    private val biliCache: BiliCache,
) : CallAdapter.Factory() {

    /**
     * The private constructor is reached only here: Java callers use the static create and Kotlin
     * callers use invoke.
     */
    companion object Factory {
        @JvmStatic
        @JvmName("create")
        operator fun invoke(
            registration: Map<Int, @JvmSuppressWildcards Any?>,
            okClient: OkHttpClient,
            biliCache: BiliCache,
        ): DeferredCallAdapterFactory {
            return DeferredCallAdapterFactory(registration, okClient, biliCache)
        }
    }

    /**
     * Returning null lets Retrofit try the next registered factory, so a Deferred of String or a
     * plain Call falls through.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // 必须返回Deferred
        if (Deferred::class.java != getRawType(returnType)) return null

        // A raw Deferred with no type argument throws IllegalArgumentException here rather than
        // falling through.
        require(returnType is ParameterizedType) { "Deferred return type must be parameterized" }
        // Wildcards are resolved, so Deferred<out GeneralResponse<X>> yields GeneralResponse<X>.
        val innerType = getParameterUpperBound(0, returnType)

        // 范型必须是GeneralResponse类型
        if (getRawType(innerType) != GeneralResponse::class.java) {
            return null
        }

        // 以RegisteredCallAdapter包装实际的CallAdapter
        return RegisteredCallAdapter(
            DeferredCallAdapter<Any?>(
                innerType,
                okClient,
                biliCache,
                annotations
            ),
            registry,
            annotations
        )
    }

    private class DeferredCallAdapter<T>(
        private val responseType: Type,
        private val okClient: OkHttpClient,
        private val biliCache: BiliCache,
        private val annotations: Array<Annotation>,
    ) : CallAdapter<T, Any> {

        /**
         * Retrofit chooses the body converter from this full GeneralResponse type.
         */
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<T>): Deferred<T> {
            val deferred = CompletableDeferred<T>()
            // Only the request of Retrofit's call is handed on, and ApiCall performs the exchange.
            val wrapper = ApiCall<T>(
                rawCall = call.request(),
                resourceType = responseType,
                annotations = annotations,
                okClient = okClient,
                biliCache = biliCache
            )
            // Deferred被取消时同时取消call
            deferred.invokeOnCompletion {
                // The handler also fires on normal and exceptional completion, so the cancelled
                // check keeps a finished call from being cancelled.
                if (deferred.isCancelled) {
                    wrapper.cancel()
                }
            }

            // Enqueueing is asynchronous, so the deferred is returned at once and is settled later
            // by the callback.
            wrapper.enqueue(DeferredCallback(deferred))
            return deferred
        }
    }

    private class DeferredCallback<T>(private val deferred: CompletableDeferred<T>) : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            deferred.completeExceptionally(t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A null body becomes a BiliApiException, so await never yields a missing body.
            response.body()
                ?.also { deferred.complete(it) }
                ?: deferred.completeExceptionally(BiliApiException("empty response.body"))
        }
    }
}
