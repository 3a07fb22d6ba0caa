/*
 * Builds a ColorStateList from a color resource id. A plain color value becomes a single-color
 * list, while an XML file is opened, advanced to its root tag and parsed as a selector whose item
 * children each supply a state set and a color. parseColorStateList resolves the resource,
 * parseSelector checks the root tag name, parseSelectorItems walks the items, and extractStateSet
 * turns each item's attributes into the signed state array the list needs. I/O and XML parse
 * failures are logged and turned into null.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ColorStateListInflater2 {

    static ColorStateList parseColorStateList(Context context, int color) {
        // Ids of zero or below count as no color and yield null without touching resources.
        if (color <= 0) {
            return null;
        }
        TypedValue tv = new TypedValue();
        // The final true resolves references, so tv describes the resource the id finally points
        // to.
        context.getResources().getValue(color, tv, true);
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // A color value becomes a list with one color for all states, using what
            // ColorUtils.resolveColor returns for the value's resourceId.
            int resolved = ColorUtils.resolveColor(context, tv.resourceId);
            return ColorStateList.valueOf(resolved);
        } else {
            String file = tv.string.toString();
            try {
                // Only file names ending in xml are parsed; any other file value falls through to
                // return null.
                if (file.endsWith("xml")) {
                    XmlResourceParser xml = context.getResources().getAssets()
                            .openXmlResourceParser(tv.assetCookie, file);
                    try {
                    AttributeSet attrs = Xml.asAttributeSet(xml);
                    int type;
                    // Seek parser to start tag.
                    while ((type = xml.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                        // Empty loop
                    }
                    // Reaching END_DOCUMENT without a start tag means the file holds no element to
                    // parse.
                    if (type != XmlPullParser.START_TAG) {
                        throw new XmlPullParserException("No start tag found");
                    }
                    return parseSelector(context, xml, attrs);
                    } finally {
                        // The parser is closed on every path, including exceptions thrown while
                        // parsing.
                        xml.close();
                    }
                }
            } catch (IOException e) {
                // there is no way to recover from this exception, so simply log it and
                // fall through to return null
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static ColorStateList parseSelector(Context context, XmlPullParser parser,
                                        AttributeSet attrs) throws IOException, XmlPullParserException {
        String tagName = parser.getName();
        // Only a selector root is accepted; anything else raises an exception that
        // parseColorStateList logs and turns into null.
        if (!tagName.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": invalid color state list tag " + tagName);
        }
        return parseSelectorItems(context, parser, attrs);
    }

    static ColorStateList parseSelectorItems(Context context,
                                             XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException {
        // Item elements sit one level below the selector, so only start tags at exactly this depth
        // are read as items.
        int depth = parser.getDepth() + 1;
        List<int[]> stateStack = new LinkedList<>();
        List<Integer> colorStack = new LinkedList<>();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            int depthItem = parser.getDepth();
            // An end tag shallower than the items is the selector's own closing tag, which ends
            // the scan.
            if (depthItem < depth && type == XmlPullParser.END_TAG) {
                break;
            }
            // Text, end tags, deeper nested elements and sibling tags not named item are skipped.
            if (type != XmlPullParser.START_TAG || depthItem > depth || !parser.getName().equals("item")) {
                continue;
            }
            // get the color
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
            // The same constant serves as the fallback color and as the sentinel meaning the color
            // attribute held no resource id.
            int color = 0xffff00ff;
            final int baseColor = a.getResourceId(0, 0xffff00ff);
            if (baseColor != 0xffff00ff) {
                color = ColorUtils.resolveColor(context, baseColor);
            }
            a.recycle();

            // get the alpha
            a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.alpha});
            // Alpha defaults to 1.0, which leaves the color unchanged.
            final float alpha = a.getFloat(0, 1.0f);
            a.recycle();

            if (alpha != 1.0f) {
                // The alpha scales the color's own alpha: an opaque color (255) with alpha 0.5
                // gets round(127.5) = 128.
                color = ColorBlend.withAlpha(color, Math.round(Color.alpha(color) * alpha));
            }

            // Colors and state sets are appended in document order, so both lists stay aligned by
            // index and earlier items win when a ColorStateList matches states.
            colorStack.add(color);
            stateStack.add(extractStateSet(attrs));
        }
        // A selector with no item yields null rather than an empty list.
        if (stateStack.size() > 0 && stateStack.size() == colorStack.size()) {
            int[] colors = new int[colorStack.size()];
            for (int i = 0; i < colorStack.size(); i++) {
                colors[i] = colorStack.get(i);
            }
            return new ColorStateList(stateStack.toArray(new int[stateStack.size()][]), colors);
        }
        return null;
    }

    /**
     * Each framework attribute other than color and alpha is a state, stored as its positive
     * resource id when the value is true and negative when false. For state_pressed="true" and
     * state_enabled="false" the result is {pressed, -enabled}.
     */
    protected static int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
        int numAttrs = attrs.getAttributeCount();
        int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++) {
            final int stateResId = attrs.getAttributeNameResource(i);
            // Attributes with no resource id are ignored.
            if (stateResId == 0) continue;
            if (stateResId == android.R.attr.color || stateResId == android.R.attr.alpha) {
                // Recognized attribute, ignore. This is dealt with elsewhere
            } else {
                // Extract the state and stateMask
                states[j++] = (attrs.getAttributeBooleanValue(i, false) ? stateResId : -stateResId);
            }
        }
        // The array was sized for every attribute, so it is cut down to the j states actually
        // written.
        return StateSet.trimStateSet(states, j);
    }
}
