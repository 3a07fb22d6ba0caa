/*
 * Runs the post-compose screen: a title field capped at 48 characters, a cover preview, a progress
 * bar and the buttons that hand user actions to the activity-scoped EditorViewModel. Each title
 * edit re-highlights #topic runs in green and finds the run under the cursor. That term goes
 * through a debounced PublishSubject, which swaps the recommended-topic child fragment for the
 * topic search list. The view model's LiveData drives the screen back: alpha feeds the progress
 * bar, title holds the cover path, and step index is a bit mask saved in stateFlags that gates
 * cover and submit clicks. getTitleJson turns the same topic runs into a JSON list and needs
 * topicFragment, which onActivityCreated creates.
 */
package com.bilibili.bbq.editor.submit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.common.NetworkFragment;
import com.bilibili.qing.R;
import app.common.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.editor.submit.api.bean.TitleExtraBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.facebook.imagepipeline.common.ResizeOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPostFragment extends NetworkFragment {
    /*** 标题长度 ***/
    private int titleLength = 0;
    /**
     * Read from the "title" argument in onCreate and inserted into the field once, in
     * onViewCreated.
     */
    private String initialTitle;
    private EditText titleEdit;
    private ScalableImageView coverImage;
    private ViewGroup coverWrapper;
    private TextView titleCountView;
    private NewPostProgressBar progressBar;
    private ViewGroup listContainer;
    private TopicListFragment topicFragment;
    private RecommendTopicFragment listFragment;
    private TextView submitButton;
    private TextView draftButton;
    private TextView chooseCoverView;
    private TextView muxingView;
    private TextView retryView;
    private TextView hintView;
    private TextView saveButton;
    private TextView dynamicButton;
    /**
     * Carries the topic term under the cursor, or "" when there is none, from afterTextChanged to
     * toggleTopicFragment.
     */
    private PublishSubject<String> textSubject;
    private Disposable textSubscription;
    private EditorViewModel viewModel;

    /**
     * Sent with the post-button click event: "2" when this is 3, otherwise "1".
     */
    private int source;
    // search term start index
    private int hashtagStart = -1;
    // flags for publish state
    private int stateFlags = 0;

    /**
     * The keys "title" and "source" must match the ones onCreate reads back.
     */
    public static NewPostFragment newInstance(int source, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("source", source);
        NewPostFragment fragment = new NewPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to an empty title and source 0.
            initialTitle = args.getString("title", "");
            source = args.getInt("source", 0);
        }
        textSubject = PublishSubject.create();
        // Fast typing such as "#c", "#ca", "#cat" within 200 ms emits only "#cat", and
        // distinctUntilChanged drops a term equal to the last one. observeOn brings results back
        // to the main thread, because debounce emits on its own scheduler and fragment
        // transactions need the main thread.
        textSubscription = textSubject.debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> toggleTopicFragment(s));
        // Scoping to the activity keeps one view model instance for every provider built on that
        // activity, so it outlives this fragment's view.
        viewModel = new ViewModelProvider(getActivity()).get(EditorViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_new_post;
    }

    /**
     * Left empty because every view is looked up in onViewCreated.
     */
    @Override
    protected void initViews(View root, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending debounced term from running a fragment transaction after
        // destruction.
        if (textSubscription != null && !textSubscription.isDisposed()) {
            textSubscription.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.new_post_title);
        coverImage = (ScalableImageView) view.findViewById(R.id.new_post_cover);
        progressBar = (NewPostProgressBar) view.findViewById(R.id.new_post_progress);
        titleCountView = (TextView) view.findViewById(R.id.new_post_title_count);
        listContainer = (ViewGroup) view.findViewById(R.id.new_post_list_container);
        submitButton = (TextView) view.findViewById(R.id.new_post_submmit_button);
        draftButton = (TextView) view.findViewById(R.id.new_post_draft_button);
        chooseCoverView = (TextView) view.findViewById(R.id.new_post_choose_cover);
        muxingView = (TextView) view.findViewById(R.id.new_post_muxing);
        retryView = (TextView) view.findViewById(R.id.new_post_retry);
        hintView = (TextView) view.findViewById(R.id.new_post_hint);
        saveButton = (TextView) view.findViewById(R.id.new_post_save_button);
        dynamicButton = (TextView) view.findViewById(R.id.new_post_dynamic_button);
        coverWrapper = (ViewGroup) view.findViewById(R.id.new_post_cover_wrapper);
        titleCountView.setText(String.valueOf(48 - titleLength));
        // Enforces the 48-character cap that the counter above subtracts from, and shows a toast
        // whenever input is cut.
        titleEdit.setFilters(new InputFilter[]{new LengthLimitFilter(48)});
        // The watcher is attached before the initial title is inserted, so that insert already
        // sets the counter, the highlights and hashtagStart.
        titleEdit.addTextChangedListener(textWatcher);
        titleEdit.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        if (!TextUtils.isEmpty(initialTitle)) {
            titleEdit.getText().insert(0, initialTitle);
        }
        submitButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        coverImage.setOnClickListener(clickListener);
        chooseCoverView.setOnClickListener(clickListener);
        hintView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        // Starts activated, and afterwards follows the toolbarVisible observer below.
        saveButton.setActivated(true);

        // When config sync is off, the dynamic button is hidden, gets no click listener and stays
        // deactivated.
        if (GlobalConfigHelper.getInstance().isSyncBiliDynamic()) {
            dynamicButton.setVisibility(View.VISIBLE);
            dynamicButton.setOnClickListener(clickListener);
            dynamicButton.setActivated(true);
        } else {
            dynamicButton.setVisibility(View.GONE);
            dynamicButton.setActivated(false);
        }

        viewModel.getAlpha().observe(this, p -> updateProgress(p));
        viewModel.getTitle().observe(this, p -> loadCover(p));
        // The step index is a bit mask that updateUploadState compares against the previous
        // stateFlags.
        viewModel.getStepIndex().observe(this, s -> updateUploadState(s));
        viewModel.getToolbarVisible().observe(this, v -> setSaveButtonActivated(v));
        viewModel.getBottomVisible().observe(this, v -> setDynamicButtonActivated(v));

        // Posted so the title's hit rect and the parent's height are measured after layout.
        view.post(() -> setupTouchDelegate());
    }

    /**
     * The Done action clears focus, hides the keyboard and consumes the event. Any other action
     * returns false, so the default handling runs.
     */
    private static boolean handleEditorAction(TextView view, int action, KeyEvent keyEvent) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    private void updateProgress(Float progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Loads only while bit 0x10 is set and the wrapper has a fixed positive size in its layout
     * params, since MATCH_PARENT or WRAP_CONTENT are negative and skip the load. An empty path
     * clears the image whatever the flags are.
     */
    private void loadCover(String coverPath) {
        if (!TextUtils.isEmpty(coverPath)) {
            if ((stateFlags & 0x10) > 0) {
                int width = coverWrapper.getLayoutParams().width;
                int height = coverWrapper.getLayoutParams().height;
                if (width > 0 && height > 0) {
                    ImageLoader.getInstance().loadFile(new File(coverPath), coverImage,
                            new ResizeOptions(width, height));
                }
            }
        } else {
            ImageLoader.getInstance().load(null, coverImage);
        }
    }

    /**
     * Works on transitions by comparing the old stateFlags with the new state. For example, going
     * from 0x04 to 0x18 sets bit 8 for the first time, so it shows the failure toast and logs the
     * event. Bit 0x10 also changes, so the cover is loaded.
     */
    private void updateUploadState(Integer state) {
        if ((stateFlags & 8) == 0) {
            if ((state & 8) > 0) {
                Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_mux_fail, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(toast);
                new TrackEvent.Builder()
                        .setEventId("bbq.post.compose.redo-button.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .build()
                        .send();
            }
        }
        // The cover is reloaded or cleared only when bit 0x10 flips, not on every state update.
        if ((stateFlags & 0x10) != (state & 0x10)) {
            if ((state & 0x10) > 0) {
                String coverPath = viewModel.getTitle().getValue();
                if (!TextUtils.isEmpty(coverPath)) {
                    int width = coverWrapper.getLayoutParams().width;
                    int height = coverWrapper.getLayoutParams().height;
                    if (width > 0 && height > 0) {
                        ImageLoader.getInstance().loadFile(new File(coverPath), coverImage,
                                new ResizeOptions(width, height));
                    }
                } else {
                    ImageLoader.getInstance().load(null, coverImage);
                }
            } else {
                ImageLoader.getInstance().load(null, coverImage);
            }
        }
        chooseCoverView.setVisibility((state & 0x10) > 0 ? View.VISIBLE : View.GONE);
        muxingView.setVisibility((state & 4) > 0 ? View.VISIBLE : View.GONE);
        retryView.setVisibility((state & 8) > 0 ? View.VISIBLE : View.GONE);
        // The same expression is re-evaluated in afterTextChanged, so it follows both the state
        // and the title length. With state 3 and a 5-character title it is false.
        submitButton.setActivated((state & 1) <= 0 || titleLength <= 0);
        submitButton.setEnabled((state & 2) > 0);
        // Stored last so that the transition checks above compare against the previous state.
        stateFlags = state;
    }

    private void setSaveButtonActivated(Boolean visible) {
        saveButton.setActivated(visible);
    }

    private void setDynamicButtonActivated(Boolean activated) {
        dynamicButton.setActivated(activated);
    }

    /**
     * Extends the title's touch area down to the parent's bottom edge, so taps below the field
     * still reach it. A parent holds only one TouchDelegate, so this replaces any earlier one.
     */
    private void setupTouchDelegate() {
        ViewParent parent = titleEdit.getParent();
        if (parent instanceof View) {
            Rect bounds = new Rect();
            titleEdit.getHitRect(bounds);
            View parentView = (View) parent;
            bounds.bottom = parentView.getHeight();
            TouchDelegate touchDelegate = new TouchDelegate(bounds, titleEdit);
            parentView.setTouchDelegate(touchDelegate);
        }
    }

    /**
     * Both children go into the same container with the topic list hidden, and toggleTopicFragment
     * later swaps their visibility. The null checks reuse instances already held in the fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listFragment == null) {
            listFragment = RecommendTopicFragment.newInstance();
        }
        if (topicFragment == null) {
            topicFragment = TopicListFragment.newInstance();
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.new_post_list_container, listFragment);
        ft.add(R.id.new_post_list_container, topicFragment);
        ft.hide(topicFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches the startActivityForResult call for choosing a cover. The
        // returned path goes to setTitle, whose observer calls loadCover.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String path = EditThumbActivity.getThumbPath(data);
            viewModel.setTitle(path);
        }
    }

    /**
     * An empty term shows the recommended list. A non-empty term shows the topic list and searches
     * without the leading '#', so "#cat" searches "cat". Terms from afterTextChanged start at a
     * '#', so "#" alone searches "".
     */
    private void toggleTopicFragment(String term) {
        if (topicFragment != null) {
            if (TextUtils.isEmpty(term)) {
                if (!topicFragment.isHidden()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.hide(topicFragment);
                    ft.show(listFragment).commit();
                }
            } else {
                if (topicFragment.isHidden()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.show(topicFragment);
                    ft.hide(listFragment).commit();
                }
                topicFragment.searchTopics(term.substring(1));
            }
        }
    }

    /**
     * Replaces the current selection, or inserts at the cursor when nothing is selected. The
     * change runs through the text watcher like typed text.
     */
    public void insertText(CharSequence text) {
        Editable editable = titleEdit.getText();
        int start = titleEdit.getSelectionStart();
        int end = titleEdit.getSelectionEnd();
        editable.replace(start, end, text);
    }

    /**
     * Replaces the text from the tracked '#' up to the cursor. For "hi #ca" with the cursor at 6,
     * hashtagStart is 3 and "#ca" is replaced. Nothing happens when no topic is tracked or the
     * cursor sits before hashtagStart.
     */
    public void replaceHashtagText(CharSequence text) {
        Editable editable = titleEdit.getText();
        int start = hashtagStart;
        int end = Selection.getSelectionStart(editable);
        if (start != -1 && end >= start) {
            editable.replace(start, end, text);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The selection start serves as the cursor used to find the topic run being typed.
            int end = Selection.getSelectionStart(editable);
            hashtagStart = highlightTopics(editable, end);
            titleLength = editable.length();
            titleCountView.setText(String.valueOf(48 - titleLength));
            // Mirrors the submit check in updateUploadState so the button updates as soon as the
            // title empties or fills.
            submitButton.setActivated(titleLength <= 0 || (stateFlags & 1) <= 0);
            // Only edits made while the field has focus switch the topic lists, so text set
            // without focus leaves the recommended list showing.
            if (titleEdit.hasFocus()) {
                if (hashtagStart == -1) {
                    textSubject.onNext("");
                } else {
                    textSubject.onNext(editable.subSequence(hashtagStart, end).toString());
                }
            }
        }
    };

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == submitButton.getId()) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.post-button.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(new Object[]{source == 3 ? "2" : "1"})
                        .build()
                        .send();
                // Posting needs bit 1 of the state and a non-empty title. A missing bit shows the
                // mux toast and an empty title shows the title toast.
                if ((stateFlags & 1) > 0) {
                    if (titleLength <= 0) {
                        Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_title_toast, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.show(toast);
                    } else {
                        viewModel.bindView(v);
                    }
                } else {
                    Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_mux_toast, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.show(toast);
                }
            } else if (id == draftButton.getId()) {
                viewModel.destroyView(v);
            } else if (id == coverImage.getId()) {
                // Checked in priority order 8, then 0x10, then 4, so state 0x18 calls showView.
                if ((stateFlags & 8) > 0) {
                    viewModel.showView(v);
                } else if ((stateFlags & 0x10) > 0) {
                    viewModel.hideView(v);
                } else if ((stateFlags & 4) > 0) {
                    Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_mux_toast, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.show(toast);
                }
            } else if (id == chooseCoverView.getId()) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.cover.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send();
                // The description value is the path handed to EditThumbActivity, and an empty one
                // shows the mux toast instead.
                String path = viewModel.getDescription().getValue();
                if (TextUtils.isEmpty(path)) {
                    Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_mux_toast, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.show(toast);
                } else {
                    startActivityForResult(EditThumbActivity.createIntent(getContext(), path),
                            101);
                }
            } else if (id == hintView.getId()) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.add-topic.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send();
                // Typing '#' over the selection leaves the cursor right after it. If the field has
                // focus, the watcher then emits "#" and opens the topic list with an empty search.
                int start = titleEdit.getSelectionStart();
                int end = titleEdit.getSelectionEnd();
                Editable editable = titleEdit.getText();
                editable.replace(start, end, "#");
            } else if (id == saveButton.getId()) {
                // Only the view model is changed here, and its observer then sets the button's
                // activated state.
                viewModel.setToolbarVisible(!v.isActivated());
            } else if (id == dynamicButton.getId()) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.option.bilibili.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(v.isActivated() ? 1 : 0)
                        .build()
                        .send();
                // The event logs the state from before the toggle, and the new value goes to the
                // view model, whose observer updates the button.
                viewModel.setBottomVisible(!v.isActivated());
            }
        }
    };

    /**
     * Removes the old highlights, then scans for runs that start at '#' and end at the next '#',
     * whitespace or the end of the text. A run is coloured only if at least one character follows
     * the '#', so "##" colours nothing. Returns the start of the run that the cursor falls in or
     * ends, or -1. For "a #cat b" with the cursor at 6, it colours 2..6 and returns 2.
     */
    private int highlightTopics(Editable editable, int cursor) {
        int result = -1;
        if (editable != null && editable.length() > 0) {
            int start = -1;
            int end = editable.length();
            HighlightSpan[] spans = editable.getSpans(0, end, HighlightSpan.class);
            if (spans != null) {
                for (HighlightSpan span : spans) {
                    editable.removeSpan(span);
                }
            }
            end = editable.length();
            for (int i = 0; i < end; i++) {
                // Checked before the character at i is handled, so a run that ends exactly at the
                // cursor still counts.
                if (i == cursor) {
                    result = start;
                }
                final char c = editable.charAt(i);
                if (c == '#') {
                    if (start != -1 && i > start + 1) {
                        editable.setSpan(new HighlightSpan(getResources()
                                        .getColor(R.color.bbq_green)),
                                start, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    start = i;
                } else if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    if (start != -1 && i > start + 1) {
                        editable.setSpan(new HighlightSpan(getResources()
                                        .getColor(R.color.bbq_green)),
                                start, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // Whitespace closes the run, so a cursor right after a space gets -1.
                    start = -1;
                }
            }
            // Covers a cursor at the very end, which the loop never reaches.
            if (end == cursor) {
                result = start;
            }
            if (start != -1 && end > start + 1) {
                editable.setSpan(new HighlightSpan(getResources()
                                .getColor(R.color.bbq_green)),
                        start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Repeats the highlightTopics scan on the normalised title. Each entry holds the name without
     * '#', start at the '#' index, end exclusive, and type 1. For "go #cat now" it yields name
     * "cat", start 3, end 7. Since getTitleText keeps the length, these indices match the field.
     */
    public String getTitleJson() {
        String title = getTitleText();
        List<TitleExtraBean> extraList = new ArrayList<>();
        if (!TextUtils.isEmpty(title)) {
            int len = title.length();
            int last = -1;
            for (int i = 0; i < len; i++) {
                char c = title.charAt(i);
                if (c == '#') {
                    if (last != -1 && i > last + 1) {
                        TitleExtraBean extra = new TitleExtraBean();
                        extra.name = title.substring(last + 1, i);
                        extra.type = 1;
                        extra.start = last;
                        extra.end = i;
                        extraList.add(extra);
                    }
                    last = i;
                } else if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    if (last != -1 && i > last + 1) {
                        TitleExtraBean extra = new TitleExtraBean();
                        extra.name = title.substring(last + 1, i);
                        extra.type = 1;
                        extra.start = last;
                        extra.end = i;
                        extraList.add(extra);
                    }
                    last = -1;
                }
            }
            if (last != -1 && len > last + 1) {
                TitleExtraBean extra = new TitleExtraBean();
                extra.name = title.substring(last + 1, len);
                extra.type = 1;
                extra.start = last;
                extra.end = len;
                extraList.add(extra);
            }
        }
        // Needs topicFragment, which onActivityCreated creates. An empty or null title still saves
        // an empty list.
        topicFragment.saveHistory(extraList);
        JSONObject object = new JSONObject();
        object.put("title_extra", extraList);
        // The result has the form {"title_extra":[...]}, even when the list is empty.
        return object.toJSONString();
    }

    /**
     * Replaces each tab, CR or LF with a single space, so the length and all indices stay the
     * same. Returns null before the view exists.
     */
    public String getTitleText() {
        if (titleEdit != null) {
            String title = titleEdit.getText().toString();
            Pattern pattern = Pattern.compile("[\t\r\n]");
            Matcher matcher = pattern.matcher(title);
            return matcher.replaceAll(" ");
        }
        return null;
    }

    /**
     * A subclass of its own lets highlightTopics remove only these spans and leave other colour
     * spans alone.
     */
    private static class HighlightSpan extends ForegroundColorSpan {

        public HighlightSpan(int color) {
            super(color);
        }
    }

    /**
     * Non-static so the toast can use the fragment's context.
     */
    private class LengthLimitFilter extends InputFilter.LengthFilter {
        public LengthLimitFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // LengthFilter returns null when the input fits whole, and returns a cut or empty
            // sequence otherwise. At 46 characters, pasting 5 keeps 2 and shows the toast.
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            if (result != null) {
                Toast toast = Toast.makeText(getContext(), R.string.bbq_new_post_title_limit, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(toast);
            }
            return result;
        }
    }
}
