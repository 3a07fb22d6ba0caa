package com.bilibili.bbq.space.personinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.AppResources;

/**
 * A listener must be set before the dialog is shown; every button click calls it without a null
 * check.
 */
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
        setContentView(AppResources.LayoutIds.bbq_layout_dialog_gender);
        // Outside taps do not dismiss the dialog, so leaving by touch goes through a button and
        // reports a value.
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
        maleView = (TextView) findViewById(AppResources.IdIds.male);
        femaleView = (TextView) findViewById(AppResources.IdIds.famale);
        unknownView = (TextView) findViewById(AppResources.IdIds.unknown);
        cancelView = (TextView) findViewById(AppResources.IdIds.cancel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdIds.male) {
            listener.onGenderSelected(1);
        } else if (v.getId() == AppResources.IdIds.famale) {
            listener.onGenderSelected(2);
        } else if (v.getId() == AppResources.IdIds.unknown) {
            listener.onGenderSelected(0);
        } else if (v.getId() == AppResources.IdIds.cancel) {
            listener.onGenderSelected(3);
        }
    }

    public interface OnGenderSelectListener {
        // 1 男 2 女 0 未选择 3 取消
        void onGenderSelected(int index);
    }

}
