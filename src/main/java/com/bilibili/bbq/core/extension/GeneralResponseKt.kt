/*
 * Returns the response data when code is 0. That data may be null. Any other code throws
 * BiliApiException with the code and message.
 */
package com.bilibili.bbq.core.extension

import com.bilibili.api.BiliApiException
import com.bilibili.okretro.GeneralResponse

fun <T> GeneralResponse<T>.unbox(): T? {
    if (code != 0) {
        throw BiliApiException(code, message)
    } else {
        return data
    }
}
