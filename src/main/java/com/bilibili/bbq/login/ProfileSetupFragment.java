/*
 * Runs the new-profile setup page. It fetches a suggested nickname, avatar URL and sync note into
 * a ProfileGuideBean and shows them. The user can then edit the nickname, pick a local avatar
 * image, or fetch a new name and face with the random button. A text watcher keeps the nickname
 * trimmed and within 16 chars and 30 bytes, and the start button is clickable only while the field
 * has text. On start, a picked image is uploaded first and its URL stored as the face.
 * submitProfile then sends the name and the Base64-encoded face URL and opens the recommend page.
 * profileBean is the one shared record: loadProfile replaces it, the random fetch overwrites its
 * name and face, and start writes the typed name into it.
 */
package com.bilibili.bbq.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.ApiCallback;
import app.common.NetworkFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileGuideBean;
import com.bilibili.bbq.baseui.avatar.ImageChooseHelper;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;
import com.bilibili.qing.R;
import com.facebook.drawee.view.StaticImageView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

public class ProfileSetupFragment extends NetworkFragment {

    private TextView subtitleView;
    private StaticImageView avatarView;
    private EditText nickNameInput;
    private View randomButton;
    private View startButton;

    /**
     * Holds the local file path of a picked image until the upload succeeds, then the uploaded
     * URL.
     */
    private String avatarPath;
    /**
     * True while a picked image has not been uploaded yet. It is cleared after an upload and when
     * the random fetch replaces the face.
     */
    private boolean avatarChanged = false;
    /**
     * Replaced by the fetched bean when a load succeeds. Until then it is the empty bean from
     * initViews, whose empty face makes submitProfile stop.
     */
    private ProfileGuideBean profileBean;

    public static ProfileSetupFragment newInstance(Bundle args) {
        ProfileSetupFragment fragment = new ProfileSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        subtitleView = (TextView) contentView.findViewById(R.id.profile_subtitle);
        avatarView = (StaticImageView) contentView.findViewById(R.id.profile_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TrackEvent.Builder().setEventId("bbq.profile-new.photo.upload.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send();
                // A picked image is only shown locally and marked as changed here; the upload
                // happens when start is tapped.
                ImageChooseHelper.startImageChoose(ProfileSetupFragment.this, new ImageChooseHelper.ResultCallback() {
                    @Override
                    public void onSuccess(String path) {
                        avatarChanged = true;
                        avatarPath = path;
                        if (!TextUtils.isEmpty(avatarPath) && avatarView != null) {
                            // Loads the file resized to the avatar view's current width and
                            // height.
                            ImageLoader.getInstance().loadFile(new File(avatarPath), avatarView,
                                    new ResizeOptions(avatarView.getWidth(), avatarView.getHeight()));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });
        nickNameInput = (EditText) contentView.findViewById(R.id.profile_nick_name);
        nickNameInput.addTextChangedListener(new TextWatcher() {
            // Set just before this watcher's own setText. The nested afterTextChanged that setText
            // triggers then only moves the cursor to the end, without checking the text again.
            boolean suppressNextChange = false;
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, restored if the edit breaks the limits.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressNextChange) {
                    suppressNextChange = false;
                    nickNameInput.setSelection(nickNameInput.getText().length());
                } else {
                    String trimStr = s.toString().trim();
                    // Limits apply to the trimmed text: at most 16 chars and 30 bytes in the
                    // default charset, which is UTF-8 on Android. Example: 11 CJK chars take 33
                    // bytes and are rejected, though they are under 16 chars.
                    if (trimStr.length() > 16
                            || trimStr.getBytes().length > 30) {
                        ToastUtils.show(getActivity(), R.string.person_info_name_long);
                        suppressNextChange = true;
                        nickNameInput.setText(previousText);
                    } else {
                        // Leading or trailing spaces are removed by writing the trimmed text back,
                        // which runs the watcher once more.
                        if (!s.toString().equals(trimStr)) {
                            suppressNextChange = true;
                            nickNameInput.setText(trimStr);
                        }
                    }
                }

                // Runs on both the outer and the nested call, so the button follows the final
                // text.
                updateStartButton();
            }
        });
        // Only sends a tracking event; the tap does not change the text.
        nickNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TrackEvent.Builder().setEventId("bbq.profile-new.nickname.modify.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send();
            }
        });
        randomButton = contentView.findViewById(R.id.profile_random_button);
        randomButton.setOnClickListener(randomClickListener);
        startButton = contentView.findViewById(R.id.profile_start_button);
        startButton.setOnClickListener(startClickListener);
        // Starts dimmed. updateStartButton later sets alpha and clickability together.
        startButton.setAlpha(0.5f);

        profileBean = new ProfileGuideBean();
        // Runs after all views and listeners exist, because showProfile writes into them.
        loadProfile();
    }

    private void loadProfile() {
        // On an error, or a response without data, nothing is shown and profileBean keeps its
        // current value.
        ProfileManager.getInstance().fetchProfileGuide(new ApiCallback<ProfileGuideBean>() {

            @Override
            public void onSuccess(ApiCall apiCall, GeneralResponse<ProfileGuideBean> generalResponse) {
                if (generalResponse != null && generalResponse.data != null) {
                    profileBean = generalResponse.data;
                    showProfile();
                }
            }

            @Override
            public void onError(ApiCall apiCall, ApiError error) {

            }
        });
    }

    private void uploadAvatar(String url) {
        // A null face is sent as the Base64 of an empty string.
        String urlStr = Base64.encodeToString((url == null ? "" : url).getBytes(), Base64.DEFAULT);
        ProfileManager.getInstance().fetchIdentity(urlStr, new ApiCallback<ProfileGuideBean>() {

            @Override
            public void onSuccess(ApiCall apiCall, GeneralResponse<ProfileGuideBean> generalResponse) {
                if (generalResponse != null && generalResponse.data != null) {
                    // Only name and face are copied; syncInfo and the other fields of the current
                    // bean are kept.
                    profileBean.uname =  generalResponse.data.uname;
                    profileBean.face = generalResponse.data.face;
                    // Cleared so that an earlier local pick is not uploaded over the new face when
                    // start is tapped.
                    avatarChanged = false;
                    showProfile();
                }
            }

            @Override
            public void onError(ApiCall apiCall, ApiError error) {
                ToastUtils.show(getActivity(), error.message);
            }
        });
    }

    private void submitProfile() {
        // Without a face nothing is sent. The start button, which the caller made unclickable, is
        // re-enabled.
        if (TextUtils.isEmpty(profileBean.face)) {
            startButton.setClickable(true);
            ToastUtils.show(getActivity(), "请设置头像");
            return;
        }
        // The face URL is Base64-encoded, while the name is sent as is.
        String faceStr = Base64.encodeToString(profileBean.face.getBytes(), Base64.DEFAULT);
        ProfileManager.getInstance().submitGuideInfo(profileBean.uname, faceStr, new ProfileManager.ProfileCallback() {
            @Override
            public void onSuccess(String successUrl) {
                // Success opens the recommend page and closes this activity; successUrl is not
                // used.
                Router.getGlobal().with(getActivity()).open("activity://bbq/user/recommend");
                getActivity().finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtils.show(getActivity(), msg);
                // Re-enabling lets the user retry after a failed submit.
                startButton.setClickable(true);
            }
        });
    }

    private void showProfile() {
        // An empty syncInfo hides the subtitle but keeps its space, since it uses INVISIBLE rather
        // than GONE.
        if (!TextUtils.isEmpty(profileBean.syncInfo)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(profileBean.syncInfo);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(profileBean.uname)) {
            // Cut to the watcher's 30-byte and 16-char limits. setText still runs the watcher.
            String uname = truncateToBytes(profileBean.uname.trim(), 30);
            if (uname.length() > 16) {
                // Example: 20 ASCII letters are 20 bytes, so the byte cut keeps all of them and
                // this cut keeps 16. If char 15 is the first half of a surrogate pair, only 15 are
                // kept so the pair is not split.
                int end = Character.isHighSurrogate(uname.charAt(15)) ? 15 : 16;
                uname = uname.substring(0, end);
            }
            nickNameInput.setText(uname);
            // Puts the cursor at the end after the text is set programmatically.
            nickNameInput.setSelection(nickNameInput.getText().length());
        }
        if (!TextUtils.isEmpty(profileBean.face)) {
            ImageLoader.getInstance().load(profileBean.face, avatarView);
        }
        // Sent on each showProfile call, that is, after a load or a random fetch.
        new TrackEvent.Builder().setEventId("bbq.profile-new.random.0.show")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build().send();
        randomButton.setVisibility(View.VISIBLE);
        // Also runs here for the case where the name was empty and setText, and with it the
        // watcher, was skipped.
        updateStartButton();
    }

    private void updateStartButton() {
        // Only emptiness counts here; the watcher and isNameValid enforce the length limits.
        boolean avaliable = nickNameInput.getText().length() != 0;
        startButton.setAlpha(avaliable ? 1.0f : 0.5f);
        startButton.setClickable(avaliable);
    }


    private View.OnClickListener randomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new TrackEvent.Builder().setEventId("bbq.profile-new.random.0.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
            // Sends the current face URL and gets a new name and face back.
            uploadAvatar(profileBean.face);
        }
    };

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid name shows a toast and stops here, but the click event below is still
            // sent.
            if (isNameValid(nickNameInput.getText())) {
                profileBean.uname = nickNameInput.getText().toString();
                // A picked image is uploaded first and its URL becomes the face. Otherwise the
                // existing face URL is submitted.
                if (avatarChanged && !TextUtils.isEmpty(avatarPath)) {
                    // Stays unclickable until a failure path re-enables it, or until success
                    // finishes the activity. This blocks double submits.
                    startButton.setClickable(false);
                    ImageChooseHelper.uploadImage(getContext(), avatarPath, new ImageChooseHelper.ToastUploadListener() {
                        @Override
                        public void onUploadSuccess(Context context, String url) {
                            avatarPath = url;
                            avatarChanged = false;
                            profileBean.face = avatarPath;
                            submitProfile();
                        }

                        @Override
                        public void onUploadFailed(Context context) {
                            // The base listener's failure handling runs before the button is
                            // restored.
                            super.onUploadFailed(context);
                            startButton.setClickable(true);
                        }
                    });
                } else {
                    startButton.setClickable(false);
                    submitProfile();
                }
            }
            new TrackEvent.Builder().setEventId("bbq." + "profile-new" + ".option.finish.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
        }
    };

    /**
     * Applies the same trimmed 16-char and 30-byte limits as the watcher. An empty field fails
     * with the short-name message. Each failure shows its own toast.
     */
    public boolean isNameValid(Editable name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getActivity(), R.string.person_info_name_short);
            return false;
        }
        String trimStr = name.toString().trim();
        if (trimStr.length() > 16
                || trimStr.getBytes().length > 30) {
            ToastUtils.show(getActivity(), R.string.person_info_name_long);
            return false;
        }
        return true;
    }

    /**
     * Returns the longest prefix made of whole code points whose byte length stays within
     * maxBytes. Null or empty input comes back unchanged.
     */
    private String truncateToBytes(String original, int maxBytes) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        int allLen = original.getBytes().length;
        // Strings already within the limit skip the loop and are returned whole.
        if (allLen > maxBytes) {
            int i = 0;
            int j = 0;
            while (i < original.length()) {
                // Each code point is measured separately, and the running byte total is kept in
                // j.
                int cpLen = Character.charCount(original.codePointAt(i));
                String codePoint = original.substring(i, i + cpLen);
                byte[] codePointBytes = codePoint.getBytes();
                int len = codePointBytes.length;
                // The first code point that would overflow ends the prefix. Example with maxBytes
                // 30: ten 3-byte chars bring j to 30, so the eleventh stops the loop with i at 10.
                if (j + len <= maxBytes) {
                    j += len;
                    i += cpLen;
                } else {
                    return original.substring(0, i);
                }
            }
        }
        return original;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_fragment_new_profile;
    }
}
