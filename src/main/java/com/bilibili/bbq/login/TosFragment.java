/*
 * Shows a text document from the app's assets under a title, both named in the arguments bundle.
 * onViewCreated reads "title", "filename" and "from". A "from" of "setting" gives a back arrow;
 * any other value, or none, gives a close icon and close label. The file is read in full during
 * onViewCreated, on the main thread. Each resume hides the soft keyboard for the fragment's
 * window.
 */
package com.bilibili.bbq.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.qing.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TosFragment extends BaseLoginFragment {

    private TextView contentView;

    public static TosFragment newInstance(Bundle args) {
        TosFragment fragment = new TosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bbq_user_fragment_tos, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view.findViewById(R.id.tos_content);
        final ImageView ivBack = view.findViewById(R.id.actionbar_back);
        Bundle data = getArguments();
        // Without arguments, the title, the icon and the content keep their layout defaults.
        if (data != null) {
            String title = data.getString("title");
            String filename = data.getString("filename");
            String from = data.getString("from");
            // The isEmpty check guards equals against a null "from" value.
            if (!TextUtils.isEmpty(from) && from.equals("setting")) {
                ivBack.setImageResource(R.drawable.bbq_baseui_nav_back);
            } else {
                ivBack.setImageResource(R.drawable.bbq_baseui_nav_close);
                ((TextView) view.findViewById(R.id.actionbar_back_label)).setText(R.string.label_close);
            }
            setTitleText(title);
            loadContent(filename);
        }
    }

    /**
     * Runs on every resume, not only the first, and does nothing when the view or the input
     * service is unavailable.
     */
    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) rootView
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads the asset in 1024-char chunks into one string and sets it on the text view.
     * InputStreamReader is built without a charset, so it uses the platform default. A missing
     * file raises an IOException, which is logged and leaves the text unset.
     */
    private void loadContent(String filename) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    getContext().getAssets().open(filename)));
            char chars[] = new char[1024];
            int size = 0;
            StringBuilder content = new StringBuilder();
            // read returns -1 at end of stream, which ends the loop.
            while ((size = reader.read(chars)) > 0) {
                content.append(chars, 0, size);
            }
            contentView.setText(content.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on success and on failure; a failed close is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
