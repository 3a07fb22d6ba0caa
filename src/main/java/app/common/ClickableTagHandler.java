package app.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import org.xml.sax.XMLReader;

/**
 * Turns each pair of the given tag in Html text into a clickable span. A click reports the tag's
 * 1-based order in the text, so the first tag is index 1.
 */
public class ClickableTagHandler implements Html.TagHandler {

    public interface LinkClickListener {
        void onLinkClick(View view, int index);
    }

    private final String tag;
    private final boolean underline;
    private final LinkClickListener listener;
    private Editable lastOutput;
    private int start = -1;
    private int count;

    public ClickableTagHandler(String tag, boolean underline, LinkClickListener listener) {
        this.tag = tag;
        this.underline = underline;
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String name, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase(name)) {
            return;
        }
        // One handler may serve several texts (title, message): counting restarts with each text.
        if (output != lastOutput) {
            lastOutput = output;
            count = 0;
            start = -1;
        }
        if (opening) {
            start = output.length();
        } else if (start >= 0) {
            final int index = ++count;
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, index);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                }
            }, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = -1;
        }
    }
}
