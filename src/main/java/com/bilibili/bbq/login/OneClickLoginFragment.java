/*
 * Shows a one-click login page for a phone number passed in by the caller. newInstance packs the
 * operator, phone number and an extra bundle into the arguments. onViewCreated reads them back,
 * maps the operator to a login type and a terms link, and builds a clickable agreement line from
 * the global login license config. A shared click listener passes the chosen type and the extra
 * bundle to AccountService.loginWithFragment, and its callback either calls navigateAfterLogin or
 * re-enables the buttons. Activity results go on to AccountService, and the PageStatsProvider
 * members report page views with the abtest group.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.PageStatsProvider;
import app.common.Statistics;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

public class OneClickLoginFragment extends BaseLoginFragment implements PageStatsProvider {

    /**
     * Starts a login of type operatorType. It is made unclickable while a login runs and is made
     * clickable again by onError or switchFragment.
     */
    View nextButton;
    /**
     * Starts an SSO login of type 1, with the same clickable rules as nextButton.
     */
    View ssoButton;
    /**
     * Extra bundle read from the arguments and passed to every loginWithFragment call. It can be
     * null, because newInstance does not require it.
     */
    Bundle extraBundle;
    // 登录类型：2 移动，3 联通，4 电信
    int operatorType;
    /**
     * Terms link for the matched carrier. It stays null for an unknown operator or when there is
     * no license config, and the terms link is then left out of the agreement line.
     */
    GlobalConfigHelper.LoginLicenseBean.UrlBean operatorTermsUrl;
    /**
     * Fetched in onViewCreated. When it is null, no agreement line is built and tosText keeps its
     * inflated content.
     */
    GlobalConfigHelper.LoginLicenseBean licenseBean;

    private TextView phoneNumText;
    private TextView subtitleText;
    private TextView tosText;


    /**
     * 创建一键登录页，运营商、手机号和附加参数通过 arguments 传入
     */
    public static OneClickLoginFragment newInstance(@NonNull String operator, @NonNull String phoneNum, Bundle extra) {
        // Arguments are restored when the fragment is re-created, so onViewCreated reads the
        // values from here.
        Bundle args = new Bundle();

        args.putString("operator", operator);
        args.putString("phoneNum", phoneNum);
        args.putBundle("extra", extra);

        OneClickLoginFragment fragment = new OneClickLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false, so the layout gets root's layout params but is not added to root
        // here.
        return LayoutInflater.from(root.getContext()).inflate(R.layout.bbq_user_fragment_quick_login, root, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneNumText = view.findViewById(R.id.login_phone_num);
        subtitleText = view.findViewById(R.id.login_subtitle);
        nextButton = view.findViewById(R.id.login_next_button);
        ssoButton = view.findViewById(R.id.login_sso_bilibili);
        tosText = view.findViewById(R.id.login_tos_text);

        ImageView closeBtn = view.findViewById(R.id.actionbar_back);
        closeBtn.setImageResource(R.drawable.bbq_general_close);
        ((TextView) view.findViewById(R.id.actionbar_back_label)).setText(R.string.label_close);

        // Fetched before the arguments are read, so the operator branch below can take a terms
        // link from it.
        licenseBean = GlobalConfigHelper.getInstance().getLoginLicense();

        Bundle arguments = getArguments();
        if (arguments != null) {
            String phoneNum = arguments.getString("phoneNum", null);
            String operator = arguments.getString("operator", null);
            extraBundle = arguments.getBundle("extra");

            // 默认厂商名称使用空格
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneNumText.setText(phoneNum);
            }

            // Turns the operator key into a display name, a login type and a terms link. For
            // example, "unicom" gives type 3 and licenseBean.terms.unicom. Any other key leaves
            // the name as a single space and operatorType at 0.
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
                // The carrier name fills the provider format string. For an unrecognised operator,
                // a single space takes its place.
                subtitleText.setText(String.format(getString(R.string.bbq_user_provider), name));
            }
        }

        // Both buttons share one listener, which tells them apart by view id.
        nextButton.setOnClickListener(clickListener);
        ssoButton.setOnClickListener(clickListener);
        // The right action-bar button leaves this page for the other login fragment.
        setRightButton(getString(R.string.bbq_user_other_login_title), (View.OnClickListener) this::onOtherLoginClick);

        if (licenseBean != null) {
            // Builds the agreement label, a space, the user agreement link, the separator and the
            // privacy link. When a terms link exists, it then adds a space, the join word, a space
            // and the terms link.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getString(R.string.bbq_user_login_agreement)).append(" ");

            // Each link span covers its whole key text, from index 0 to its length.
            SpannableString ss = new SpannableString(licenseBean.userAgreement.key);
            ss.setSpan(new OneClickLoginLinkSpan() {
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
            ssPrivacy.setSpan(new OneClickLoginLinkSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse("qing://web").buildUpon().appendQueryParameter("url",
                            licenseBean.privacyPolicy.url).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, 0, ssPrivacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ssPrivacy);

            // Only the three matched carriers have a terms link, so an unknown operator shows just
            // the two links.
            if (operatorTermsUrl != null) {
                sb.append(" ").append(getString(R.string.bbq_user_login_join)).append(" ");

                SpannableString ssTerms = new SpannableString(operatorTermsUrl.key);
                ssTerms.setSpan(new OneClickLoginLinkSpan() {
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
            // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            tosText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Tracks the click, then shows the fragment registered as fragmentLogin with no arguments.
     */
    private void onOtherLoginClick(View v) {
        new TrackEvent.Builder().setEventId(
                        "bbq.one-click-login.other-login.0.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();
        switchFragment("fragmentLogin", null);
    }

    /**
     * Picks a login type from the clicked view: 1 for SSO, operatorType for the next button, and 0
     * for any other view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            int type = 0;
            if (id == R.id.login_sso_bilibili) {
                new TrackEvent.Builder().setEventId(
                                "bbq.one-click-login.bilibili-login.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send();
                // SSO 授权登录
                type = 1;
            } else if (id == R.id.login_next_button){
                // operatorType is 0 when the operator was missing or unknown, so this click then
                // starts no login.
                type = operatorType;
                Object abTestGroup = getLoginData("abtest");
                // The abtest login data is sent with the click event. If no abtest data is stored,
                // an empty string is sent instead.
                String abTest = abTestGroup != null ? (String) abTestGroup : "";
                new TrackEvent.Builder().setEventId(
                                "bbq.one-click-login.login1.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(abTest)
                        .build()
                        .send();
            }
            // Buttons are disabled only once a login is actually started. onError, which may run
            // before the call returns, re-enables all three.
            if (type > 0) {
                nextButton.setClickable(false);
                ssoButton.setClickable(false);
                setRightButtonClickable(false);
                final AccountService accountService = AccountService.getInstance();
                // Passes the chosen type and the extra bundle to AccountService. Each outcome
                // comes back through one of the three callback methods below.
                accountService.loginWithFragment(OneClickLoginFragment.this, type, extraBundle, new AccountService.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        // On success, the host activity is left through navigateAfterLogin.
                        navigateAfterLogin();
                    }

                    @Override
                    public void onError(String message) {
                        // The toast is skipped once the fragment is detached or when the message
                        // is empty. The buttons are made clickable again in both cases.
                        if (getContext() != null && !TextUtils.isEmpty(message)) {
                            showToast(message);
                        }
                        nextButton.setClickable(true);
                        ssoButton.setClickable(true);
                        setRightButtonClickable(true);
                    }

                    @Override
                    public void onVerifyRequired(int loginType, Bundle extra) {

                    }
                });
            }
        }
    };

    @Override
    public void switchFragment(String tag, Bundle arguments) {
        super.switchFragment(tag, arguments);
        // Makes the two login buttons clickable again on every fragment switch.
        nextButton.setClickable(true);
        ssoButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also sent on to AccountService.
        AccountService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show and hide are reported in onResume and onPause, so each return to this page sends
        // the show event again.
        Statistics.getInstance().onFragmentShow(this);

        new TrackEvent.Builder().setEventId("bbq.one-click-login.androidshow.0.show").setType(EventType.EVENT_TYPE_SHOW)
                .build().send();

    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onFragmentHide(this);
    }

    @Override
    public void navigateBack() {
        super.navigateBack();

        // The exit event is sent after the base navigation. It carries the abtest group, or an
        // empty string when there is none.
        Object abTestGroup = getLoginData("abtest");
        String abTest = abTestGroup != null ? (String) abTestGroup : "";

        new TrackEvent.Builder().setEventId(
                        "bbq.one-click-login.exit.0.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(abTest)
                .build()
                .send();
    }

    /**
     * Does nothing once the fragment is detached. If the profile has integrityStatus 0, it first
     * opens the profile page when isShowComplete is true, and the recommend page otherwise. In
     * every attached case, it shows the success toast and finishes the host activity with
     * RESULT_OK.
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

            showToast(R.string.bbq_user_login_success);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public String[] getArgs() {
        // Returns the abtest group as a one-element array, or an empty array when no abtest data
        // is stored.
        Object abTestGroup = getLoginData("abtest");
        if (abTestGroup != null) {
            return new String[]{(String)abTestGroup};
        } else {
            return new String[0];
        }
    }

    @Override
    public String getEventId() {
        return "bbq.one-click-login.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "one-click-login";
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    /**
     * An inner, non-static class, so updateDrawState can read this fragment's resources. Every
     * agreement link is drawn with it.
     */
    abstract class OneClickLoginLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws links in the app's blue without the default underline.
            ds.setColor(getResources().getColor(R.color.bbq_blue));
            ds.setUnderlineText(false);
        }
    }
}
