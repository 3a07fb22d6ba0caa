package app.common;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A body parser an ApiCall can be given (ApiCall.parseWith), and the reading of an executed
 * call's answer: the payload of a code-0 answer, else the failure as an exception.
 */
public abstract class ResponseParser<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        return parse(responseBody);
    }

    public abstract T parse(ResponseBody responseBody) throws IOException;

    /**
     * The data of a code-0 answer. A non-2xx answer throws HttpException, an empty body
     * BiliApiParseException, any other code BiliApiException with the server's code and message.
     */
    public static <T> T parse(Response<GeneralResponse<T>> response) throws BiliApiParseException, BiliApiException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        GeneralResponse<T> body = response.body();
        if (body == null) {
            throw new BiliApiParseException(new IllegalStateException("empty body"));
        }
        if (body.code != 0) {
            throw new BiliApiException(body.code, body.message);
        }
        return body.data;
    }
}
