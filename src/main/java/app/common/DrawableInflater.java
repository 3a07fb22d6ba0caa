/*
 * Contract for building a Drawable from the XML element a parser currently points at, using its
 * attributes.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface DrawableInflater {
    Drawable inflate(Context context, XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException;
}
