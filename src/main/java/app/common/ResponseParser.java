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
 * Body converter that a call can be told to parse with; parse(Response) takes the data out of an
 * executed call's GeneralResponse.
 */
public abstract class ResponseParser<T> implements Converter<ResponseBody, T> {

    public abstract T parse(ResponseBody body) throws IOException, RuntimeException;

    @Override
    public T convert(ResponseBody body) throws IOException {
        return parse(body);
    }

    /**
     * The data of a successful response with code 0. A failed HTTP status throws HttpException, a
     * missing body BiliApiParseException, and a non-zero code BiliApiException with that code and
     * message.
     */
    public static <T> T parse(Response<GeneralResponse<T>> response) throws BiliApiParseException, HttpException, BiliApiException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        GeneralResponse<T> body = response.body();
        if (body == null) {
            throw new BiliApiParseException(new IllegalStateException("empty response body"));
        }
        if (body.code != 0) {
            throw new BiliApiException(body.code, body.message);
        }
        return body.data;
    }
}
