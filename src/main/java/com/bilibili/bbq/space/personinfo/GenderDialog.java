/*
 * Shows a dialog with male, female, unknown and cancel options and reports the choice as an int
 * through OnGenderSelectListener. onCreate inflates the layout, then looks up the four views and
 * makes this dialog their click listener. setOnGenderSelectListener must therefore be called
 * before any option is tapped.
 */
package com.bilibili.bbq.space.personinfo;

import com.bilibili.qing.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


public class GenderDialog extends Dialog implements View.OnClickListener {

    TextView maleView;
    TextView femaleView;
    TextView unknownView;
    TextView cancelView;

    OnGenderSelectListener listener;

    public void setOnGenderSelectListener(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    public GenderDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_layout_dialog_gender);
        // Taps outside do not close the dialog; the cancel option reports its choice as 3 instead.
        setCanceledOnTouchOutside(false);
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        unknownView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void findViews() {
        maleView = (TextView) findViewById(R.id.male);
        femaleView = (TextView) findViewById(R.id.famale);
        unknownView = (TextView) findViewById(R.id.unknown);
        cancelView = (TextView) findViewById(R.id.cancel);
    }

    /**
     * Maps the tapped view to a code: male 1, female 2, unknown 0, cancel 3. The dialog is not
     * dismissed here, so closing it is left to the listener's owner.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.male) {
            listener.onGenderSelected(1);
        } else if (v.getId() == R.id.famale) {
            listener.onGenderSelected(2);
        } else if (v.getId() == R.id.unknown) {
            listener.onGenderSelected(0);
        } else if (v.getId() == R.id.cancel) {
            listener.onGenderSelected(3);
        }
    }

    public interface OnGenderSelectListener {
        // 1 男 2 女 0 未选择 3 取消
        void onGenderSelected(int index);
    }

}
