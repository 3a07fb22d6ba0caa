/*
 * Builds a ColorStateList from selector XML: it advances to the root tag, requires it to be a
 * selector, and turns each direct item child into a state spec and a color. Items keep document
 * order, so when the list is queried the first item whose states match wins.
 */
package app.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListInflater {
	
	public static ColorStateList createFromXml(Resources r, XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
		final AttributeSet attrs = Xml.asAttributeSet(parser);

		int type;
		// Skips anything before the first element; input with no element at all ends at
		// END_DOCUMENT and is rejected below.
		while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		return createFromXmlInner(r, parser, attrs, theme);
	}
	
	public static ColorStateList createFromXmlInner(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
		final String name = parser.getName();
		if (!name.equals("selector")) {
			throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
		}

		return parseSelector(r, parser, attrs, theme);
	}
	
	private static ColorStateList parseSelector(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
			throws IOException, XmlPullParserException {
		// Items sit one level below the selector; the loop stops at the selector's own closing tag
		// or at the end of the document.
		final int innerDepth = parser.getDepth() + 1;
		int depth;
		int type;

		int[][] stateSpecList = new int[20][];
		int[]   colorList     = new int[stateSpecList.length];
		int     listSize      = 0;

		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
			if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
				continue;
			}

			TypedArray a = obtainAttributes(r, theme, attrs, AppConfig.Styleable.ColorStateListItem);
			
			int        baseColor = a.getColor(AppConfig.Styleable.ColorStateListItem_android_color, 0xFFFF00FF);
			float      alphaMod  = 1.0f;

			// The platform alpha attribute wins over the app's own alpha attribute; with neither,
			// the multiplier stays 1.0 and the color's alpha is unchanged.
			if (a.hasValue(AppConfig.Styleable.ColorStateListItem_android_alpha)) {
				alphaMod = a.getFloat(AppConfig.Styleable.ColorStateListItem_android_alpha, 1.0f);
			} else if (a.hasValue(AppConfig.Styleable.ColorStateListItem_alpha)) {
				alphaMod = a.getFloat(AppConfig.Styleable.ColorStateListItem_alpha, 1.0f);
			}

			a.recycle();

			final int           numAttrs = attrs.getAttributeCount();
			final int[]         stateSpec  = new int[numAttrs];
			int                 j         = 0;
			for (int i = 0; i < numAttrs; i++) {
				final int stateResId = attrs.getAttributeNameResource(i);

				if (stateResId == android.R.attr.color || stateResId == android.R.attr.alpha || stateResId == AppConfig.Attr.alpha) {
					continue;
				}
				
				final boolean stateSet = attrs.getAttributeBooleanValue(i, false);
				// A state set to true is stored as its attribute id and a false one as the negated
				// id, e.g. state_pressed=false becomes the negative of that id.
				stateSpec[j++] = stateSet ? stateResId : -stateResId;
			}
			// Trims the slots reserved for the skipped color and alpha attributes; an item with no
			// states gets an empty spec, which matches every state.
			final int[] stateSpec2 = StateSet.trimStateSet(stateSpec, j);

			// Reassigned because append may return a larger array once the 20 initial slots fill.
			colorList = ArrayUtils2.append(colorList, listSize, modulateColor(baseColor, alphaMod));
			stateSpecList = ArrayUtils2.append(stateSpecList, listSize, stateSpec2);
			
			listSize++;
		}

		int[] colors = new int[listSize];
		int[][] stateSpecs = new int[listSize][];
		
		System.arraycopy(colorList, 0, colors, 0, listSize);
		System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);

		return new ColorStateList(stateSpecs, colors);
	}
	
	private static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
		if (theme == null) {
			return res.obtainAttributes(set, attrs);
		}
		return theme.obtainStyledAttributes(set, attrs, 0, 0);
	}
	
	// scales the color's alpha channel by alphaMod
	private static int modulateColor(int color, float alphaMod) {
		// The unsigned shift gives alpha in 0 to 255; e.g. 0x80FF0000 with alphaMod 0.5 gives 128
		// * 0.5 = 64, so the result is 0x40FF0000.
		int alpha = color >>> 24;
		alpha = Math.round(alpha * alphaMod);
		return (color & 0xFFFFFF) | (alpha << 24);
	}
}
