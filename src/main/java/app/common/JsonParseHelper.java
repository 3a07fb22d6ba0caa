/*
 * Parses JSON text into one object of the given class with a fastjson DefaultJSONParser, returning
 * null for null or empty text and using either a private ParserConfig or the global one.
 */
package app.common;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import app.common.StringUtils;

/**
 * 直接使用 DefaultJSONParser 解析；isSupportDefault 为 true 时使用单独的 ParserConfig。
 **/
public class JsonParseHelper {

    private static final ParserConfig config = new ParserConfig();

    @SuppressWarnings("unchecked")
    public static <T> T parse(String text, Class<T> clazz, boolean isSupportDefault) {
        if (StringUtils.isEmpty((CharSequence) text)) {
            return null;
        }

        if (isSupportDefault) {
            // Asks the private config for a deserializer up front, so one is built and cached in
            // that config before parsing.
            config.getDeserializer(clazz);
        }

        ParserConfig localCfg = isSupportDefault ? config : ParserConfig.global;
        DefaultJSONParser parser = new DefaultJSONParser(text, localCfg);
        T result = parser.parseObject(clazz);
        // Resolves pending reference tasks against the result before the parser is closed.
        parser.handleResovleTask(result);
        parser.close();
        return result;
    }
}
