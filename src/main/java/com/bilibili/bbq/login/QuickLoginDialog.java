/*
 * Shows a one-click login as a bottom sheet over a host activity, and closes that activity when
 * the user leaves or logs in. newInstance stores the operator, phone number, extra bundle and
 * source tag in the arguments. onCreateView caches the views, onCreateDialog sets up the window,
 * and onActivityCreated fills in the texts, picks the login type and terms link, and wires the
 * click listener. onStart finds the sheet and adds a callback that treats hiding as an exit.
 * Logins go through AccountService, while "other login" opens the full login activity and handles
 * its result with request code 100.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class QuickLoginDialog extends BottomSheetDialogFragment {

    /**
     * Opens the full login activity. Its clickable state follows nextButton.
     */
    View otherLoginButton;
    View nextButton;
    /**
     * Source tag from the arguments, sent with every click and exit event. It is null until
     * onActivityCreated runs.
     */
    String fromSource;
    Bundle extraBundle;
    // 登录类型：2 移动，3 联通，4 电信
    int operatorType;
    /**
     * Terms link for the matched carrier. It stays null for an unknown operator or when there is
     * no license config.
     */
    GlobalConfigHelper.LoginLicenseBean.UrlBean operatorTermsUrl;
    GlobalConfigHelper.LoginLicenseBean licenseBean;
    /**
     * Created once in onStart. The close button uses it, and its callback treats the hidden state
     * as an exit.
     */
    BottomSheetBehavior sheetBehavior;

    private TextView phoneNumText;
    private TextView subtitleText;
    private TextView tosText;
    private View closeButton;
    /**
     * Material's bottom sheet container inside the dialog. It is looked up once and cached.
     */
    private View sheetView;

    /**
     * 创建一键登录弹窗，运营商、手机号、附加参数和来源通过 arguments 传入
     */
    public static QuickLoginDialog newInstance(@NonNull String operator, @NonNull String phoneNum,
                                               Bundle extra, String from) {
        Bundle args = new Bundle();

        args.putString("operator", operator);
        args.putString("phoneNum", phoneNum);
        args.putBundle("extra", extra);
        // The from value is only kept for tracking. It is sent with the show, click and exit
        // events.
        args.putString("from", from);

        QuickLoginDialog fragment = new QuickLoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caches the views here so onActivityCreated and the listener can use them. Attaching them
        // to the dialog is left to the base class.
        View view = inflater.inflate(R.layout.bbq_user_dialog_quick_login, container, false);

        phoneNumText = view.findViewById(R.id.login_phone_num);
        subtitleText = view.findViewById(R.id.login_subtitle);
        nextButton = view.findViewById(R.id.login_next_button);
        otherLoginButton = view.findViewById(R.id.login_other_button);
        tosText = view.findViewById(R.id.login_tos_text);
        closeButton = view.findViewById(R.id.login_close);
        return view;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent, and a dim amount of 0 keeps the content
            // behind the sheet undimmed.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0f);
            window.setWindowAnimations(R.style.AnimationStyleSlideBottom);
        }


        // Runs when the dialog is built, so it is sent once per dialog instance and not on each
        // onStart. fromSource is not read yet here, so the source comes from the arguments.
        new TrackEvent.Builder().setEventId("bbq.general.one-click-login.0.show").setType(EventType.EVENT_TYPE_SHOW)
                .withArgs(getArguments() != null ? getArguments().getString("from", null) : null).build().send();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or a tap outside cancels the dialog. The exit is tracked, and the host
        // activity is closed as well.
        super.onCancel(dialog);
        trackExitClick();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes the container that holds the content view transparent, so only the inflated
        // layout's own background shows.
        if (getView() != null) {
            View parent = ((View) (getView().getParent()));
            if (parent != null) {
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // design_bottom_sheet is the id Material gives to the sheet container of a bottom sheet
        // dialog.
        if (sheetView == null) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                sheetView = dialog.findViewById(R.id.design_bottom_sheet);
            }
        }
        // This null check adds the callback only once, even though onStart runs every time the
        // dialog starts.
        if (sheetBehavior == null) {
            sheetBehavior = BottomSheetBehavior.from(sheetView);
            sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int state) {
                    // Hiding the sheet, whether by swiping down or by the close button, tracks the
                    // exit and finishes the host activity.
                    if (state == BottomSheetBehavior.STATE_HIDDEN) {
                        trackExitClick();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View view, float v) {

                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, the buttons get no listeners and all texts stay as inflated.
        if (arguments == null) {
            return;
        }

        // Fetched before the operator branch so that branch can take a terms link from it.
        licenseBean = GlobalConfigHelper.getInstance().getLoginLicense();
        String phoneNum = arguments.getString("phoneNum", null);
        String operator = arguments.getString("operator", null);
        extraBundle = arguments.getBundle("extra");
        fromSource = arguments.getString("from", null);

        // 默认厂商名称使用空格
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumText.setText(phoneNum);
        }

        // Turns the operator key into a display name, a login type and a terms link. For example,
        // "telecom" gives type 4 and licenseBean.terms.telecom. Any other key leaves the name as a
        // space and operatorType at 0.
        if (!TextUtils.isEmpty(operator)) {
            String name = " ";
            if (operator.equals("cmcc")) {
                name = getString(R.string.bbq_user_cmcc);
                operatorType = 2;
                if (licenseBean != null) {
                    operatorTermsUrl = licenseBean.terms.mobile;
                }
            } else if (operator.equals("unicom")) {
                name = getString(R.string.bbq_user_unicom);
                operatorType = 3;
                if (licenseBean != null) {
                    operatorTermsUrl = licenseBean.terms.unicom;
                }
            } else if (operator.equals("telecom")) {
                name = getString(R.string.bbq_user_telecom);
                operatorType = 4;
                if (licenseBean != null) {
                    operatorTermsUrl = licenseBean.terms.telecom;
                }
            }
            subtitleText.setText(String.format(getString(R.string.bbq_user_provider), name));
        }

        // All three buttons share one listener, which tells them apart by view id.
        nextButton.setOnClickListener(clickListener);
        otherLoginButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        if (licenseBean != null) {
            // Builds the agreement label, a space, the user agreement link, the separator and the
            // privacy link. When a terms link exists, it then adds a space, the join word, a space
            // and the terms link.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getString(R.string.bbq_user_login_agreement)).append(" ");

            SpannableString ss = new SpannableString(licenseBean.userAgreement.key);
            ss.setSpan(new QuickLoginLinkSpan() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("qing://web").buildUpon().appendQueryParameter("url",
                            licenseBean.userAgreement.url).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ss);

            sb.append(getString(R.string.bbq_user_login_separate));

            SpannableString ssPrivacy = new SpannableString(licenseBean.privacyPolicy.key);
            ssPrivacy.setSpan(new QuickLoginLinkSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse("qing://web").buildUpon().appendQueryParameter("url",
                            licenseBean.privacyPolicy.url).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, 0, ssPrivacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ssPrivacy);

            if (operatorTermsUrl != null) {
                sb.append(" ").append(getString(R.string.bbq_user_login_join)).append(" ");

                SpannableString ssTerms = new SpannableString(operatorTermsUrl.key);
                ssTerms.setSpan(new QuickLoginLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        Uri uri = Uri.parse("qing://web").buildUpon().appendQueryParameter("url",
                                operatorTermsUrl.url).build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }, 0, ssTerms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(ssTerms);
            }

            tosText.setText(sb);
            // The link spans only get taps when the TextView uses LinkMovementMethod.
            tosText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles three ids: "other login" opens the full login page, next starts a login, and
            // close hides the sheet.
            int id = v.getId();
            if (id == R.id.login_other_button) {
                new TrackEvent.Builder().setEventId("bbq.general.one-click-login.other.click").setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(fromSource).build().send();

                // Opens the full login activity with disableQuickLogin set to true. Its result
                // comes back to onActivityResult with request code 100.
                Router.getGlobal().with(QuickLoginDialog.this)
                        .withBoolean("disableQuickLogin", true)
                        .setRequestCode(100).open("activity://bbq/login");

            } else if (id == R.id.login_next_button) {
                new TrackEvent.Builder().setEventId("bbq.general.one-click-login.login.click").setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(fromSource).build().send();


                final AccountService accountService = AccountService.getInstance();
                // operatorType is passed on as mapped, which is 0 when the operator was unknown.
                accountService.loginWithFragment(QuickLoginDialog.this, operatorType, extraBundle, new AccountService.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        navigateAfterLogin();
                    }

                    @Override
                    public void onError(String message) {
                        // The toast is skipped once the fragment is detached or when the message
                        // is empty. Both buttons are made clickable again in both cases.
                        if (getContext() != null && !TextUtils.isEmpty(message)) {
                            ToastUtils.show(getContext(), message, Toast.LENGTH_SHORT);
                        }
                        nextButton.setClickable(true);
                        otherLoginButton.setClickable(true);
                    }

                    @Override
                    public void onVerifyRequired(int loginType, Bundle extra) {

                    }
                });

            } else if (id == R.id.login_close) {
                // Setting the hidden state triggers the callback added in onStart, which tracks
                // the exit and finishes the host activity.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            // Runs after whichever branch was taken, so every click leaves both buttons
            // unclickable. Only onError or a non-OK request-code-100 result makes them clickable
            // again.
            nextButton.setClickable(false);
            otherLoginButton.setClickable(false);
        }
    };

    /**
     * Does nothing once the fragment is detached. If the profile has integrityStatus 0, it opens
     * the profile page when isShowComplete is true, and the recommend page otherwise. It then
     * shows the success toast, tracks an exit, and finishes the host activity with RESULT_OK.
     */
    final void navigateAfterLogin() {
        if (getActivity() != null) {
            ProfileBean profileBean = ProfileManager.getInstance().getProfile();
            if (profileBean != null && profileBean.integrityStatus == 0) {
                if (GlobalConfigHelper.getInstance().isShowComplete()) {
                    Router.getGlobal().with(getActivity()).open("activity://bbq/user/profile");
                } else {
                    Router.getGlobal().with(getActivity()).open("activity://bbq/user/recommend");
                }
            }

            ToastUtils.show(getContext(), getString(R.string.bbq_user_login_success), Toast.LENGTH_SHORT);
            trackExitClick();

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Exit event tagged with fromSource. It is sent from onCancel, from the hidden-state callback
     * and after a successful login.
     */
    private void trackExitClick() {
        new TrackEvent.Builder().setEventId("bbq.general.one-click-login.exit.click").setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(fromSource).build().send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when the full login activity is opened above.
        if (requestCode == 100) {
            // 如果跳转到完整登录页放弃了登录
            if (resultCode != Activity.RESULT_OK) {
                nextButton.setClickable(true);
                otherLoginButton.setClickable(true);

            } else {
                if (getActivity() != null) {
                    // A login completed on the full login page is passed up as RESULT_OK, and the
                    // host activity closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
        // Every result, whatever its request code, is also sent on to AccountService.
        AccountService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An inner, non-static class, so updateDrawState can read this dialog's resources. Every
     * agreement link is drawn with it.
     */
    abstract class QuickLoginLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws links in the app's blue without the default underline.
            ds.setColor(getResources().getColor(R.color.bbq_blue));
            ds.setUnderlineText(false);
        }
    }
}
