/*
 * Hosts an editor for the profile signature that prefills the field, shows a live character
 * counter, and enforces a limit of 140 characters and at most 8 line breaks through a TextWatcher.
 * Text that breaks a limit is rolled back and a toast is shown. The host reads the result through
 * getSignatureText and hasChanged.
 */
package com.bilibili.bbq.space.personinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.NetworkFragment;
import com.bilibili.qing.R;
import app.common.ToastUtils;

public class SignatureEditFragment extends NetworkFragment {
    private EditText signatureEdit;
    private String currentSignature;
    private String originalSignature;
    private TextView signatureCountView;


    /**
     * The signature travels under the "name" key, and initViews reads it back from there.
     */
    public static SignatureEditFragment newInstance(final String signature) {
        Bundle args = new Bundle();
        args.putString("name", signature);
        SignatureEditFragment fragment = new SignatureEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_perinfo_modify_signature;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        signatureEdit = (EditText) view.findViewById(R.id.signature_edit);
        signatureCountView = (TextView) view.findViewById(R.id.signature_edit_count);
        // Arguments are expected to come from newInstance; the default of null marks "no
        // signature".
        currentSignature = getArguments().getString("name", null);
        originalSignature = currentSignature;
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The pre-edit text is saved so afterTextChanged can restore it when the line
                // limit is exceeded.
                currentSignature = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                signatureCountView.setText(signatureEdit.length() + "/140");
                int lineCount = countOccurrences(s.toString(), "\n");
                // More than 8 newlines means more than 9 lines; the snapshot is restored, and that
                // setText runs the watcher again on the restored text.
                if (lineCount > 8) {
                    ToastUtils.showToast(getActivity(), R.string.person_info_signature_lines_out);
                    signatureEdit.setText(currentSignature);
                    signatureEdit.setSelection(signatureEdit.length());
                }

                // Only the last character is cut, but setText re-enters this watcher, so a paste
                // reaching 143 characters is trimmed one character per nested pass until it is
                // 140.
                if (s.toString().length() > 140) {
                    ToastUtils.showToast(getActivity(), R.string.person_info_signature_num_out);
                    signatureEdit.setText(s.toString().substring(0, s.toString().length() - 1));
                    signatureEdit.setSelection(signatureEdit.length());
                }
            }
        });
        // With an empty signature the field stays blank and shows a hint instead.
        if (!TextUtils.isEmpty(currentSignature)) {
            signatureEdit.setText(currentSignature);
        } else {
            signatureEdit.setHint(R.string.person_info_edit_signature);
        }
        signatureEdit.requestFocus();
        toggleSoftInput(true, signatureEdit);
    }

    public void hideKeyboard() {
        toggleSoftInput(false, signatureEdit);
    }

    /**
     * Matches are counted without overlap by skipping past each one; for example "a\n\nb" gives 2.
     */
    private int countOccurrences(String s, String target) {
        int index = 0, count = 0;
        while (true) {
            index = s.indexOf(target, index);
            if (index != -1) {
                ++count;
                index += target.length();
            } else {
                break;
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null original always counts as changed, even when the field is still empty.
     */
    public boolean hasChanged() {
        return originalSignature == null
                || !originalSignature.equals(signatureEdit.getText().toString());
    }

    public String getSignatureText() {
        return signatureEdit.getText().toString();
    }
}
