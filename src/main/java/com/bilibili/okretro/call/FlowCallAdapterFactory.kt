/*
 * Turns Retrofit service methods that return Flow of GeneralResponse into cold Flows. get accepts
 * the same shapes as the Deferred factory and wraps the adapter in RegisteredCallAdapter in the
 * same way. Each collection of the Flow runs the callbackFlow block. That block builds a new
 * ApiCall from the request of Retrofit's call and enqueues it. It emits at most one body before
 * the channel closes, and closing the channel for any reason cancels both calls.
 */
package com.bilibili.okretro.call

import app.common.BiliCache
import com.bilibili.api.BiliApiException
import com.bilibili.okretro.GeneralResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * [Flow]适配器.
 *
 * 调用接口时转为[Flow]对象
 */
class FlowCallAdapterFactory private constructor(
    private val registry: Map<Int, @JvmSuppressWildcards Any?>,
    private val okClient: OkHttpClient,
    private val biliCache: BiliCache,
) : CallAdapter.Factory() {

    companion object Factory {
        @JvmStatic
        @JvmName("create")
        operator fun invoke(
            registration: Map<Int, @JvmSuppressWildcards Any?>,
            okClient: OkHttpClient,
            biliCache: BiliCache,
        ): FlowCallAdapterFactory {
            return FlowCallAdapterFactory(registration, okClient, biliCache)
        }
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // 必须返回Flow
        if (Flow::class.java != getRawType(returnType)) return null

        // A raw Flow with no type argument throws IllegalArgumentException here instead of
        // returning null.
        require(returnType is ParameterizedType) { "Flow return type must be parameterized" }
        // Wildcards are resolved, so Flow<out GeneralResponse<X>> yields GeneralResponse<X>.
        val innerType = getParameterUpperBound(0, returnType)

        // 范型必须是GeneralResponse类型
        if (getRawType(innerType) != GeneralResponse::class.java) {
            return null
        }

        // 以RegisteredCallAdapter包装实际的CallAdapter
        return RegisteredCallAdapter(
            FlowCallAdapter<Any?>(
                innerType,
                okClient,
                biliCache,
                annotations
            ),
            registry,
            annotations
        )
    }

    private class FlowCallAdapter<T>(
        private val responseType: Type,
        private val okClient: OkHttpClient,
        private val biliCache: BiliCache,
        private val annotations: Array<Annotation>,
    ) : CallAdapter<T, Flow<T>> {

        /**
         * Retrofit uses this GeneralResponse type to pick the converter for the body.
         */
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<T>): Flow<T> {
            // Nothing runs until the Flow is collected, and two collectors send two separate
            // requests.
            return callbackFlow {
                val wrapper = ApiCall<T>(
                    rawCall = call.request(),
                    resourceType = responseType,
                    annotations = annotations,
                    okClient = okClient,
                    biliCache = biliCache
                )

                wrapper.enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        // Closing with t makes the collector's collect call throw t.
                        close(t)
                    }

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        // A null body closes the channel with BiliApiException; a non-null body is
                        // offered and the channel is then closed.
                        response.body()
                            ?.let { trySend(it); close() }
                            ?: close(BiliApiException("empty response.body"))
                    }
                })

                // The producer stays suspended here until the callback closes the channel or the
                // collector is cancelled. Without awaitClose, callbackFlow fails with
                // IllegalStateException.
                awaitClose {
                    // 通道关闭后取消call
                    wrapper.cancel()
                    call.cancel()
                }
            }
        }
    }
}
