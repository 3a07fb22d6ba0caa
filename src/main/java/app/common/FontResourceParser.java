/*
 * Reads a font-family XML resource and returns either a downloadable-provider description or a
 * list of local font file entries. parse moves to the first start tag and hands off to
 * parseFontFamily, which requires a font-family element, and parseFamilyBody then reads that
 * element's attributes through Resources.obtainAttributes. If authority, package and query are all
 * present, the child elements are discarded and certificates come from loadProviderCerts;
 * otherwise each font child is read by parseFont. skipElement consumes an element's nested subtree
 * by counting depth, and each TypedArray that is obtained is recycled once its values have been
 * read.
 */
package app.common;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;

import app.common.ResourceIds.Styleable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {

    /**
     * Common return type for both parse outcomes. It declares no methods, so all data lives on the
     * concrete class.
     */
    public interface FontFamilyEntry {

    }

    /**
     * Result when the family names a font provider. parseFamilyBody fills strategy and timeout
     * with 1 and 500 when those attributes are absent.
     */
    public static final class FontProviderFamily implements FontFamilyEntry {
        private final FontProviderConfig provider;
        private final int fetchStrategy;
        private final int fetchTimeout;

        public FontProviderFamily(FontProviderConfig provider,
                                  int fetchStrategy, int fetchTimeout) {
            this.provider = provider;
            this.fetchStrategy = fetchStrategy;
            this.fetchTimeout = fetchTimeout;
        }

        public FontProviderConfig getProvider() { return provider; }
        /**
         * Returns the fetch strategy setting.
         */
        public int getFetchStrategy() { return fetchStrategy; }
        /**
         * Returns the timeout duration in milliseconds.
         */
        public int getFetchTimeout() { return fetchTimeout; }
    }

    /**
     * Result for a family that lists local fonts. The array is stored and returned as passed,
     * without a copy.
     */
    public static final class FontFamilyFonts implements FontFamilyEntry {

        private final FontFile[] fonts;

        public FontFamilyFonts(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }


    /**
     * A class represents single font file entry in XML resource.
     */
    public static final class FontFile {
        /**
         * Holds the string value of the font attribute. It is null when neither the app nor the
         * android font attribute is set.
         */
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        /**
         * Index of the face inside a font collection file; parseFont stores 0 when it is unset.
         */
        private int ttcIndex;
        /**
         * This is 0 when the font attribute does not hold a resource reference.
         */
        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic,
                        String variationSettings, int ttcIndex,
                        int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
        public String getVariationSettings() {
            return variationSettings;
        }
        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Parse the Font resource and returns the font entries.
     *
     * @param parser a xml pull parser.
     * @param resources Resources for the parsing context.
     * @return loaded font entries. null if loading failed.
     */
    public static FontFamilyEntry parse(XmlPullParser parser,
                                        Resources resources) throws XmlPullParserException, IOException {
        int type;
        // Skips leading non-element events until the first element or the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // A document with no element at all ends in an exception, not a null return.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamily(parser, resources);
    }

    private static FontFamilyEntry parseFontFamily(XmlPullParser parser,
                                                   Resources resources) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the parser is on a font-family start tag,
        // so a resource rooted at any other element fails here.
        parser.require(XmlPullParser.START_TAG, null, "font-family");

        if (parser.getName().equals("font-family")) {
            return parseFamilyBody(parser, resources);
        } else {
            skipElement(parser);
        }

        return null;
    }

    /**
     * Expects the parser on the font-family start tag. It returns null when the family neither
     * names a complete provider nor contains any font element.
     */
    private static FontFamilyEntry parseFamilyBody(XmlPullParser parser,
                                                   Resources resources) throws XmlPullParserException, IOException {
        // Attributes are read while the parser is still on the start tag, because the AttributeSet
        // follows the parser's current position. The array is recycled before any child is parsed.
        TypedArray array = resources.obtainAttributes(android.util.Xml.asAttributeSet(parser),
                Styleable.FontFamily);

        final String authority = array.getString(Styleable.FontFamily_fontProviderAuthority);
        final String providerPackage =
                array.getString(Styleable.FontFamily_fontProviderPackage);
        final String query = array.getString(Styleable.FontFamily_fontProviderQuery);
        // A value of 0 means no certificate resource was given, and loadProviderCerts then returns
        // an empty list.
        final int certsId = array.getResourceId(Styleable.FontFamily_fontProviderCerts, 0);
        // When the attributes are missing, the defaults are strategy 1 and a timeout of 500 ms.
        final int strategy = array.getInteger(Styleable.FontFamily_fontProviderFetchStrategy,
                1);
        final int timeoutMs = array.getInteger(Styleable.FontFamily_fontProviderFetchTimeout,
                500);
        array.recycle();

        // All three provider attributes must be set. If any one is missing, the element is read as
        // a list of local fonts and the other provider attributes are ignored.
        if (authority != null && providerPackage != null && query != null) {
            // A provider family does not use its children; they are consumed without being read.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }

            // loadProviderCerts never returns null, so FontProviderConfig always receives a list,
            // which may be empty.
            List<List<byte[]>> certs = loadProviderCerts(resources, certsId);
            FontProviderConfig providerConfig =
                    new FontProviderConfig(authority, providerPackage, query,certs);
            return new FontProviderFamily(providerConfig, strategy, timeoutMs);
        }

        List<FontFile> fonts = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and end events between fonts are passed over; only start tags are dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // font children become FontFile entries in document order, and any other element is
            // skipped together with its subtree.
            if (parser.getName().equals("font")) {
                fonts.add(parseFont(parser, resources));
            } else {
                skipElement(parser);
            }
        }

        // A family with no font children gives null rather than an empty FontFamilyFonts.
        if (fonts.isEmpty()) {
            return null;
        } else {
            return new FontFamilyFonts(fonts.toArray(new FontFile[fonts.size()]));
        }
    }

    /**
     * Returns the TypedValue type code at index. TypedArray.getType exists only from API 21, so
     * older devices read the whole value into a temporary TypedValue and take its type.
     */
    private static int getAttributeType(TypedArray array, int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return array.getType(index);
        } else {
            TypedValue value = new TypedValue();
            array.getValue(index, value);
            return value.type;
        }
    }

    /**
     * Load the certs from resources.
     */
    public static List<List<byte[]>> loadProviderCerts(Resources resources,
                                                       int certsId) {
        // An id of 0 or an empty array gives an empty immutable list. Otherwise the result is a
        // list of certificate sets, each a list of decoded byte arrays.
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certsId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            // If the first item is not a reference, certsId itself is read as one string array
            // forming a single set; for example, two Base64 strings give one set of two byte
            // arrays.
            if (getAttributeType(typedArray, 0) != TypedValue.TYPE_REFERENCE) { // only one array.
                result.add(decodeCerts(resources.getStringArray(certsId)));
            } else {
                // Otherwise each item points to its own string array. Items whose id resolves to 0
                // are dropped, so the result can hold fewer sets than the array has items.
                for (int i = 0; i < typedArray.length(); i++) {
                    int certId = typedArray.getResourceId(i, 0);
                    if (certId != 0) {
                        result.add(decodeCerts(resources.getStringArray(certId)));
                    }
                }
            }
            return result;
        } finally {
            // Recycling in finally releases the array on every return path and when an exception
            // is thrown.
            typedArray.recycle();
        }
    }

    /**
     * Decodes each string in order with default Base64 flags. Base64.decode throws
     * IllegalArgumentException on malformed input, and that exception reaches the caller.
     */
    private static List<byte[]> decodeCerts(String[] certsArray) {
        List<byte[]> result = new ArrayList<>();
        for (String raw : certsArray) {
            result.add(Base64.decode(raw, Base64.DEFAULT));
        }
        return result;
    }

    /**
     * Reads one font element. For each attribute it prefers the unprefixed styleable index and
     * falls back to the android_ one when the first has no value, then consumes the element's
     * children.
     */
    private static FontFile parseFont(XmlPullParser parser,
                                      Resources resources) throws XmlPullParserException, IOException {

        TypedArray array = resources.obtainAttributes(android.util.Xml.asAttributeSet(parser),
                Styleable.FontFamilyFont);

        final int weightAttr = array.hasValue(Styleable.FontFamilyFont_fontWeight)
                ? Styleable.FontFamilyFont_fontWeight
                : Styleable.FontFamilyFont_android_fontWeight;

        // The weight defaults to 400 when neither weight attribute is set.
        int weight = array.getInt(weightAttr, 400);

        final int styleAttr = array.hasValue(Styleable.FontFamilyFont_fontStyle)
                ? Styleable.FontFamilyFont_fontStyle
                : Styleable.FontFamilyFont_android_fontStyle;

        final int ITALIC = 1;
        // Only a style value of 1 gives italic; any other value, including the default 0, gives
        // upright.
        boolean isItalic = (ITALIC == array.getInt(styleAttr, 0));

        final int ttcIndexAttr = array.hasValue(Styleable.FontFamilyFont_ttcIndex)
                ? Styleable.FontFamilyFont_ttcIndex
                : Styleable.FontFamilyFont_android_ttcIndex;

        final int variationAttr = array.hasValue(Styleable.FontFamilyFont_fontVariationSettings)
                ? Styleable.FontFamilyFont_fontVariationSettings
                : Styleable.FontFamilyFont_android_fontVariationSettings;

        String variationSettings = array.getString(variationAttr);

        int ttcIndex = array.getInt(ttcIndexAttr, 0);

        final int resourceAttr = array.hasValue(Styleable.FontFamilyFont_font)
                ? Styleable.FontFamilyFont_font
                : Styleable.FontFamilyFont_android_font;

        // One attribute supplies both the resource id (0 if it is not a reference) and the string
        // form that becomes the file name.
        int resourceId = array.getResourceId(resourceAttr, 0);
        String filename = array.getString(resourceAttr);

        array.recycle();

        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }

        return new FontFile(filename, weight, isItalic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Called with the parser on a start tag. Depth starts at 1, rises on nested start tags and
     * falls on end tags, and other events leave it unchanged. For example, with <a><b/></a> it
     * sees start b (2), end b (1) and end a (0), then returns.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
