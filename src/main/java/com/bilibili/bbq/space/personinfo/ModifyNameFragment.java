/*
 * Edits the nickname in one EditText with a live counter. The original name comes from the "name"
 * argument. A TextWatcher updates the counter, enables or disables the host's save action, and
 * cuts input that grows too long. The host activity uses isModified and getName to decide whether
 * to save or to confirm a discard.
 */
package com.bilibili.bbq.space.personinfo;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.NetworkFragment;
import app.common.ToastUtils;

public class ModifyNameFragment extends NetworkFragment {

    private EditText nameEdit;
    private TextView nameCount;
    private SaveStateListener listener;

    private String originalName;

    public static ModifyNameFragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        ModifyNameFragment fragment = new ModifyNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_perinfo_modify_name;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        bindViews(root);
        // The host activity must implement SaveStateListener, or this cast throws
        // ClassCastException.
        listener = (SaveStateListener) getActivity();
        originalName = getArguments().getString("name", null);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameCount.setText(nameEdit.length() + "/16");
                // Clearing the field, for example, turns the save action off; typing one character
                // turns it back on.
                if (s.length() > 0) {
                    listener.onSaveEnabled();
                } else {
                    listener.onSaveDisabled();
                }
                // Drop the last character once the name exceeds 16 chars or 30 bytes
                if (s.toString().length() > 16
                        || s.toString().trim().getBytes().length > 30) {
                    // Removing one character through setText fires this watcher again, so
                    // oversized input shrinks one step per pass, with a toast each time. A pasted
                    // 20-character name ends at 16, shown as "16/16". Eleven three-byte
                    // characters, 33 bytes in UTF-8, end at ten, which is exactly 30 bytes.
                    ToastUtils.show(getActivity(), R.string.person_info_name_long);
                    String toastStr = s.toString();
                    toastStr = toastStr.substring(0, toastStr.length() - 1);
                    nameEdit.setText(toastStr);
                    // Puts the cursor back at the end of the shortened text after the replacement.
                    nameEdit.setSelection(nameEdit.length());
                }
            }
        });
        // Setting the original name also runs the watcher, so the counter and save state match it
        // from the start.
        if (!TextUtils.isEmpty(originalName)) {
            nameEdit.setText(originalName);
        }
        nameEdit.requestFocus();
        toggleSoftInput(true, nameEdit);
    }

    public void hideKeyboard() {
        toggleSoftInput(false, nameEdit);
    }

    private void bindViews(View root) {
        nameEdit = (EditText) root.findViewById(R.id.name_edit);
        nameCount = (TextView) root.findViewById(R.id.name_edit_count);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean isModified() {
        // With no original name, any non-empty text counts as a change. Otherwise the comparison
        // is exact, so a single added trailing space counts as well.
        return originalName == null
                ? !TextUtils.isEmpty(nameEdit.getText())
                : !originalName.equals(nameEdit.getText().toString());

    }

    public String getName() {
        return nameEdit.getText().toString();
    }

}
