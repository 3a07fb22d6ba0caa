/*
 * Retrofit converter factory on fastjson that parses response text into the method's declared
 * return type and serializes request bodies to UTF-8 JSON. The response converter is also public
 * as bodyConverter, so other code can parse a ResponseBody the same way.
 */
package com.bilibili.okretro.converter;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads bodies with fastjson into the declared type (so the beans' @JSONField names apply) and
 * writes @Body arguments as JSON. A String type gets the body text as it is.
 */
public final class FastJsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=UTF-8");

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @SuppressWarnings("unchecked")
    public static <T> Converter<ResponseBody, T> bodyConverter(final Type type) {
        // The whole body is read as a string first. A String type returns it unparsed, a Void type
        // or an empty body gives null, and any other type goes to JSON.parseObject with the full
        // generic Type, so a List<Foo> keeps its element type.
        return body -> {
            String text = body.string();
            if (type == String.class) {
                return (T) text;
            }
            if (type == Void.class || text.isEmpty()) {
                return null;
            }
            return JSON.parseObject(text, type);
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return bodyConverter(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // A value that is already a RequestBody passes through as it is; any other value becomes
        // fastjson bytes sent as application/json.
        return value -> value instanceof RequestBody ? (RequestBody) value
                : RequestBody.create(JSON_TYPE, JSON.toJSONBytes(value));
    }
}
