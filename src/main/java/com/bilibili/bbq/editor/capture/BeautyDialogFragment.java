/*
 * Shows a bottom-sheet panel of beauty settings (one tab per entry of BeautyViewModel.labels, an
 * on/off switch and an intensity slider) and keeps it in two-way sync with an activity-scoped
 * BeautyViewModel. User input flows out through listeners to the view model's setters. LiveData
 * observers push view-model values back into the widgets, and each observer skips values the
 * widget already shows. Tracking events are sent when the slider is released, when the user
 * toggles the switch and on detach, the last carrying how long the panel stayed attached. The
 * sheet's window and container are made transparent, with no dimming.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import app.common.BeautyViewModel;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

public class BeautyDialogFragment extends BottomSheetDialogFragment {

    private TabLayout tabLayout;
    private AppCompatSeekBar seekBar;
    private TextView valueText;
    private SwitchCompat switchView;

    private BeautyViewModel viewModel;
    /**
     * Wall-clock milliseconds taken in onAttach; onDetach subtracts this from the current time to
     * report how long the panel was attached.
     */
    private long enterTime;

    public static BeautyDialogFragment newInstance(Bundle data) {
        BeautyDialogFragment fragment = new BeautyDialogFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the hosting activity, so this dialog shares one BeautyViewModel instance with
        // anything else in that activity that asks for it; getActivity must be non-null at this
        // point.
        viewModel = new ViewModelProvider(getActivity()).get(BeautyViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_editor_layout_beauty_dialog, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.capture_beauty_tab);
        seekBar = view.findViewById(R.id.capture_beauty_seekbar);
        valueText = view.findViewById(R.id.capture_beauty_value);
        switchView = view.findViewById(R.id.capture_beauty_switch);

        // Sets the initial enabled state before any observer runs; after that,
        // onSwitchStateChanged keeps the slider matching the enabled value.
        seekBar.setEnabled(switchView.isChecked());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards every progress change to the view model, whether it comes from a drag
                // or from setProgress in onBeautyValueChanged.
                viewModel.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar.setOnTouchListener(this::onSeekBarTouch);

        switchView.setOnCheckedChangeListener(this::onSwitchChanged);
        // Adds tabs in label order, so tab position i is the index passed to setTab and the index
        // that onSeekBarTouch switches on.
        for (String label : BeautyViewModel.labels) {
            tabLayout.addTab(tabLayout.newTab().setText(label));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewModel.setTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The observers are tied to the fragment's lifecycle and are registered before
        // syncWithController, so any values published during that call reach the widgets.
        viewModel.getIntensity().observe(this, this::onBeautyValueChanged);
        viewModel.getBeautyEnabled().observe(this, this::onSwitchStateChanged);
        viewModel.getTab().observe(this, this::selectTab);

        viewModel.syncWithController();
    }

    /**
     * Sends a click event only when the finger lifts. The event is named after the current tab
     * (positions 0 to 6 each have their own id) and carries the progress times ten, the same scale
     * the label shows. Returning false leaves the touch unconsumed, so the seek bar still drags
     * normally.
     */
    private boolean onSeekBarTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            String eventName = "";
            switch (viewModel.getTab().getValue()) {
                case 0:
                    eventName = "bbq.video-shot.beauty.whiten.click";
                    break;
                case 1:
                    eventName = "bbq.video-shot.beauty.mopi.click";
                    break;
                case 2:
                    eventName = "bbq.video-shot.beauty.slimface.click";
                    break;
                case 3:
                    eventName = "bbq.video-shot.beauty.bigeye.click";
                    break;
                case 4:
                    eventName = "bbq.video-shot.beauty.kouhong.click";
                    break;
                case 5:
                    eventName = "bbq.video-shot.beauty.saihong.click";
                    break;
                case 6:
                    eventName = "bbq.video-shot.beauty.yanying.click";
                    break;

            }
            new TrackEvent.Builder()
                    .setEventId(eventName)
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(seekBar.getProgress() * 10)
                    .build()
                    .send();
        }
        return false;
    }

    /**
     * The view model is always updated, but the switch event is sent only when the view model
     * reports loaded and the fragment is resumed. A setChecked issued by onSwitchStateChanged
     * before the fragment is resumed is therefore not counted as a user click.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        viewModel.setBeautyEnabled(isChecked);
        if (viewModel.isLoaded() && isResumed()) {
            new TrackEvent.Builder()
                    .setEventId("bbq.video-shot.beauty.switch.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(isChecked ? 1 : 0)
                    .build()
                    .send();
        }
    }

    /**
     * Calls setProgress only when the value differs, so a value that came from the slider is not
     * pushed back into it. The label shows the value times ten (6 becomes "60") and is moved to
     * sit over the thumb.
     */
    private void onBeautyValueChanged(Integer value) {
        if (seekBar.getProgress() != value) {
            seekBar.setProgress(value);
        }
        updateValuePosition();
        valueText.setText(String.valueOf(value * 10));
    }

    /**
     * Copies the enabled state into the switch only when it differs, then enables or disables the
     * slider to match.
     */
    private void onSwitchStateChanged(Boolean checked) {
        if (switchView.isChecked() != checked) {
            switchView.setChecked(checked);
        }
        seekBar.setEnabled(checked);
    }

    /**
     * Selects the tab only when it is not already selected; tab must lie between 0 and the tab
     * count minus one.
     */
    private void selectTab(Integer tab) {
        if (tabLayout.getSelectedTabPosition() != tab) {
            tabLayout.getTabAt(tab).select();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the position is computed after the pending layout, when the seek bar and the
        // label have real widths; before layout both widths are zero.
        valueText.post(new Runnable() {
            @Override
            public void run() {
                updateValuePosition();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The event argument is the attached duration in milliseconds.
        new TrackEvent.Builder()
                .setEventId("bbq.video-shot.tool.beauty.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(System.currentTimeMillis() - enterTime)
                .build()
                .send();
    }

    /**
     * Centres the value label over the thumb. The track length is the seek bar width minus its
     * start and end padding, and the thumb offset is progress/max of that length. The label's x is
     * the seek bar's left plus start padding plus the offset, minus half the label width. Example:
     * width 300 with padding 20 on each side gives a track of 260; progress 5 of max 10 gives an
     * offset of 130; with left 16 and label width 40, x = 16 + 20 + 130 - 20 = 146.
     */
    private void updateValuePosition() {
        float trackLen = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
        float thumbLeft = (float)seekBar.getProgress() / seekBar.getMax() * trackLen;
        float labelPosition = seekBar.getLeft() + seekBar.getPaddingStart() - valueText.getWidth() / 2.0f + thumbLeft;
        valueText.setX(labelPosition);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clears the window background and turns dimming off, so the screen behind the sheet
            // stays visible and is not darkened.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Also makes the view that hosts this fragment's layout transparent; both the fragment
        // view and its parent are checked for null first.
        if (getView() != null && ((View)getView().getParent()) != null) {
            ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
