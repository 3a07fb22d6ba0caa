/*
 * Shows the privacy-tips dialog in a Robolectric activity with a ClickableTagHandler whose
 * callback records each tapped index. It then reads the message view's ClickableSpans and taps
 * them out of order, which shows that the reported index belongs to the span and not to the tap
 * sequence.
 */
package com.bilibili.bbq.baseui.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ClickableTagHandler;

import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain platform Application is used, so only the activity and the dialog are created for the
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementLinksTest {

    /** The agreement dialog's tagged names become links; a tap reports the tag's 1-based order, which picks the page. */
    @Test
    public void taggedNamesOpenByTheirOrder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> opened = new ArrayList<>();
        // The callback only appends, so the list's order is the order of the taps.
        BaseAlertDialog dialog = new BaseAlertDialog.Builder(activity)
                .setTitle(R.string.bbq_main_privacy_tips)
                .setMessage(activity.getString(R.string.bbq_main_privacy_content))
                .setTagHandler(new ClickableTagHandler("ab", false, (view, index) -> opened.add(index)))
                .createAndShow();

        TextView message = dialog.findViewById(R.id.alert_dialog_secondary_title);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // The second link is tapped first. If indexes followed the tap sequence, the list would
        // read 1, 2; reading 2, 1 ties each index to its tag.
        links[1].onClick(message);
        links[0].onClick(message);
        assertEquals(List.of(2, 1), opened);
    }
}
