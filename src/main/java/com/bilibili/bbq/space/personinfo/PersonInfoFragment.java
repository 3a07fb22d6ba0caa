/*
 * Runs the profile editing screen. onCreate requests the region list, and RegionCallback flattens
 * the reply into three index-aligned lists for the region picker. updateProfile fills the rows and
 * the PersonInfo holder from a ProfileBean. Tapping a row opens a name or signature editor, the
 * avatar chooser, a gender dialog, a date picker or the region picker; each accepted edit updates
 * the row and personInfo, then calls ModifyListener.onModified on the host activity. The host
 * reads the edited values back through the getters, and the listener is wired in onAttach only
 * when the activity implements ModifyListener.
 */
package com.bilibili.bbq.space.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.common.OnDateSelectWithViewListener;
import app.common.OnOptionsSelectListener;
import app.common.OnViewClickListener;
import app.common.OptionsPickerBuilder;
import app.common.OptionsPickerView;
import app.common.TimePickerBuilder;
import app.common.TimePickerView;

import app.common.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.qing.R;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.baseui.avatar.ImageChooseHelper;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.bbq.space.bean.ChildRegionBean;
import com.bilibili.bbq.space.bean.GrandChildRegionBean;
import com.bilibili.bbq.space.bean.PersonInfo;
import com.bilibili.bbq.space.bean.RegionBean;
import com.bilibili.bbq.space.bean.RegionListBean;
import com.bilibili.bbq.space.bean.RegionNodeBean;
import com.bilibili.bbq.utils.misc.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonInfoFragment extends BaseFragment {
    /**
     * These request codes let onActivityResult tell a finished name edit from a finished signature
     * edit.
     */
    private static final int UPDATE_NAME_REQUEST_CODE = 1000;
    private static final int UPDATE_SIGN_REQUEST_CODE = 1001;

    /**
     * provinces, cities and districts stay index-aligned: cities.get(i) holds the cities of
     * provinces.get(i), and districts.get(i).get(j) holds the districts of that province's city j,
     * which is the shape the region picker's three columns expect.
     */
    private List<ChildRegionBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<GrandChildRegionBean>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<RegionNodeBean>>> districts = new ArrayList<>();

    private ModifyListener listener;
    private OptionsPickerView regionPicker;
    private TimePickerView timePicker;
    private RegionCallback regionCallback;
    private AuthAvatarView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView regionView;
    private TextView signatureView;

    /**
     * personInfo collects the current and edited values that the public getters return to the
     * host.
     */
    private PersonInfo personInfo;
    /**
     * These indices preselect the region picker; loadRegionData seeds them from the saved region
     * code, and each confirmed pick overwrites them.
     */
    private int selectedProvince;
    private int selectedCity;
    private int selectedDistrict;
    /**
     * selectedCityCode holds the parentId of the city matching the saved region, which
     * loadRegionData then uses to find the province index.
     */
    private int selectedCityCode;

    public static PersonInfoFragment newInstance() {
        Bundle args = new Bundle();
        PersonInfoFragment fragment = new PersonInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // personInfo is created before the request is sent, so the asynchronous callback can
        // compare cities against personInfo.regionCode.
        personInfo = new PersonInfo();
        regionCallback = new RegionCallback();
        com.bilibili.okretro.ServiceGenerator.createService(SpaceUserApiService.class).getRegionList().enqueue(regionCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bbq_activity_perinfo, container, false);
        avatarView = (AuthAvatarView) view.findViewById(R.id.avatar_view);
        nameView = (TextView) view.findViewById(R.id.name);
        sexView = (TextView) view.findViewById(R.id.sex);
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        regionView = (TextView) view.findViewById(R.id.region);
        signatureView = (TextView) view.findViewById(R.id.signature_content);
        // All six rows share one listener, and onRowClick dispatches on the clicked view's id.
        bindClickListeners(view, view1 -> onRowClick(view1),
                R.id.signature_layout, R.id.name_layout, R.id.avatar_layout, R.id.sex_layout, R.id.birthday_layout, R.id.region_layout);

        return view;
    }

    public void updateProfile(ProfileBean profile) {
        // When called before onCreateView or after onDestroyView, at least one view is null, so
        // nothing is shown and personInfo is left untouched.
        if (avatarView == null || nameView == null || sexView == null
                || birthdayView == null || signatureView == null || regionView == null) {
            return;
        }

        if (!TextUtils.isEmpty(profile.face)) {
            // An officialType of 0 is passed when the profile has no official info.
            int officialType = profile.officialInfo != null ? profile.officialInfo.type : 0;
            avatarView.loadDressedAvatar("", profile.face, 2, officialType);
        }
        personInfo.officialInfo = profile.officialInfo;
        personInfo.name = profile.uname;
        personInfo.signature = profile.signature;

        // The row shows a default-name string until the name has been updated, but personInfo.name
        // still receives uname, so the name editor opens with the real value.
        if (profile.unameUpdated) {
            nameView.setText(profile.uname);
        } else {
            nameView.setText(R.string.person_info_default_name);
        }

        if (!TextUtils.isEmpty(profile.regionName)) {
            regionView.setText(profile.regionName);
        }
        // Sex code 1 is male, 2 is female, and any other value shows unknown; only showSexDialog
        // writes personInfo.sex.
        switch (profile.sex) {
            case 1:
                sexView.setText(R.string.space_sex_male);
                break;
            case 2:
                sexView.setText(R.string.space_sex_famale);
                break;
            default:
                sexView.setText(R.string.space_sex_unknow);
                break;
        }

        if (!TextUtils.isEmpty(profile.birthday)) {
            // The birthday is kept in yyyyMMdd form for getBirthday, while the row shows the
            // display format that showBirthdayPicker later parses back.
            personInfo.birthday = profile.birthday;
            birthdayView.setText(DateUtils.formatDisplayDate(DateUtils.parseDate(profile.birthday, "yyyyMMdd")));
        }

        if (!TextUtils.isEmpty(profile.signature)) {
            signatureView.setText(profile.signature);
        } else {
            signatureView.setText(R.string.person_info_no_signature);
        }

        // Right-align a single-line signature, left-align a multi-line one.
        signatureView.post(new Runnable() {
            @Override
            public void run() {
                if (signatureView.getLineCount() < 2)
                    signatureView.setGravity(Gravity.RIGHT);
                else
                    signatureView.setGravity(Gravity.LEFT);
            }
        });

        // loadRegionData matches cities against this code, so the picker preselects the saved
        // region only if this runs before the region list arrives.
        personInfo.regionCode = profile.region;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ModifyListener) {
            // If the activity does not implement ModifyListener, listener stays null.
            listener = (ModifyListener) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindClickListeners(View container, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // Every id must resolve to a view inside container, because the result of findViewById
            // is used without a null check.
            container.findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is not read; the new name comes from the profile held by
        // ProfileManager, and a null profile ends here without notifying the listener.
        if (requestCode == UPDATE_NAME_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ProfileBean profile = ProfileManager.getInstance().loadProfile();
            if (profile == null) {
                return;
            }
            listener.onModified(ModifyType.NAME);
            nameView.setText(profile.uname);
            personInfo.name = profile.uname;
        }
        // This branch follows the same path as the name branch, for the signature.
        if (requestCode == UPDATE_SIGN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ProfileBean profile = ProfileManager.getInstance().loadProfile();
            if (profile == null) {
                return;
            }
            listener.onModified(ModifyType.SIGNATURE);
            signatureView.setText(profile.signature);
            personInfo.signature = profile.signature;
        }
    }

    private void onRowClick(View view) {
        int id = view.getId();

        if (id == R.id.name_layout) {
            startActivityForResult(
                    ModifyNameActivity.createIntent(getContext(), personInfo.name),
                    UPDATE_NAME_REQUEST_CODE);
        } else if (id == R.id.signature_layout) {
            startActivityForResult(
                    ModifySignActivity.createIntent(getContext(), personInfo.signature),
                    UPDATE_SIGN_REQUEST_CODE);
        } else if (id == R.id.avatar_layout) {
            // The chooser uploads the chosen image itself; on success the returned URL is stored,
            // the avatar reloads and the host is told. Failures, an empty URL, or a destroyed view
            // change nothing.
            ImageChooseHelper.startImageChooseWithAutoUpload(this, new ImageChooseHelper.ResultCallback() {
                @Override
                public void onSuccess(final String newImg) {
                    if (!TextUtils.isEmpty(newImg) && PersonInfoFragment.this.avatarView != null) {
                        personInfo.avatarUrl = newImg;
                        int officialType = PersonInfoFragment.this.personInfo.officialInfo != null ? PersonInfoFragment.this.personInfo.officialInfo.type : 0;
                        PersonInfoFragment.this.avatarView.loadAvatarUrl(personInfo.avatarUrl, officialType);
                        listener.onModified(ModifyType.AVATAR);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            }, true);
        } else if (id == R.id.sex_layout) {
            showSexDialog();
        } else if (id == R.id.birthday_layout) {
            showBirthdayPicker();
        } else if (id == R.id.region_layout) {
            showRegionPicker();
        }

    }

    public String getAvatarUrl() {
        return personInfo.avatarUrl;
    }

    public int getSex() {
        return personInfo.sex;
    }

    public int getRegionCode() {
        return personInfo.regionCode;
    }

    public String getRegionName() {
        return personInfo.regionName;
    }

    public String getBirthday() {
        return personInfo.birthday;
    }

    private void showBirthdayPicker() {
        Calendar selectedDate = Calendar.getInstance();
        String birthday = birthdayView.getText().toString();
        // With no stored birthday the picker opens on a fixed default date. Otherwise the text
        // shown in the row is parsed back, and Calendar months are zero-based in the set calls
        // below.
        if (TextUtils.isEmpty(personInfo.birthday)) {
            selectedDate.set(1995, 1, 1);
        } else {
            selectedDate.setTime(DateUtils.parseDisplayDate(birthday));
        }
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, 11, 31);

        // On confirm the date is stored in yyyyMMdd form, the row shows the display format, and
        // the host is notified.
        timePicker = new TimePickerBuilder(getActivity(), new OnDateSelectWithViewListener() {
            @Override
            public void onDateSelect(Date date, View v) {
                personInfo.birthday = DateUtils.formatDate(date, "yyyyMMdd");
                birthdayView.setText(DateUtils.formatDisplayDate(date));
                listener.onModified(ModifyType.BIRTHDAY);
            }
        }).setStartDate(selectedDate).setRange(startDate, endDate).setLayoutId(R.layout.bbq_layout_pickerview_calendar, new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
                Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });

            }
        }).setCheckedFields(new boolean[]{true, true, true, false, false, false}).setCenterLabel(false).build();
        timePicker.show();
    }

    private void showSexDialog() {
        // Codes 0, 1 and 2 update the row and personInfo.sex and notify the host; any other code
        // only closes the dialog.
        final GenderDialog dialog = new GenderDialog(getActivity());
        dialog.setOnGenderSelectListener(new GenderDialog.OnGenderSelectListener() {
            @Override
            public void onGenderSelected(int genderType) {
                switch (genderType) {
                    case 0:
                        sexView.setText(R.string.space_sex_unknow);
                        personInfo.sex = 0;
                        listener.onModified(ModifyType.SEX);
                        break;

                    case 1:
                        sexView.setText(R.string.space_sex_male);
                        personInfo.sex = 1;
                        listener.onModified(ModifyType.SEX);
                        break;

                    case 2:
                        sexView.setText(R.string.space_sex_famale);
                        personInfo.sex = 2;
                        listener.onModified(ModifyType.SEX);
                        break;

                    default:
                        break;
                }

                dialog.cancel();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showRegionPicker() {
        // The picker opens only after the region callback has filled the lists; before that, or
        // after a failed request, a tap does nothing.
        if (provinces == null || provinces.size() <= 0 || cities == null || cities.size() <= 0
                || districts == null || districts.size() <= 0) {
            return;
        }
        regionPicker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // A province without cities has an empty list in cities, so for example options2 =
                // 0 against size 0 returns without changing anything.
                if (options2 >= cities.get(options1).size()) {
                    return;
                }
                String cityName = cities.get(options1).get(options2).getName();
                regionView.setText(cityName);
                // The city's regionId becomes the region code; the district choice, options3, is
                // only kept for preselection.
                personInfo.regionCode = cities.get(options1).get(options2).regionId;
                personInfo.regionName = cityName;
                selectedProvince = options1;
                selectedCity = options2;
                selectedDistrict = options3;
                listener.onModified(ModifyType.REGION);
            }
        }).setDecorView(Color.BLACK).setLayoutRes(20).setSelectedOptions(selectedProvince, selectedCity, selectedDistrict).build();
        regionPicker.setPicker(provinces, cities, districts);
        regionPicker.show();
    }

    private void loadRegionData(RegionBean bean) {
        // Province entries come straight from the server's children list, while cities and
        // districts are appended in the same loop, so their indices line up.
        provinces = bean.children;

        for (int i = 0; i < provinces.size(); i++) {
            ChildRegionBean province = provinces.get(i);
            ArrayList<GrandChildRegionBean> cityList = new ArrayList<>();
            ArrayList<ArrayList<RegionNodeBean>> districtList = new ArrayList<>();

            // A province without cities adds an empty entry to cities and districts.
            if (provinces.get(i).children == null || provinces.get(i).children.size() < 1) {
                cities.add(cityList);
                districts.add(districtList);
                continue;
            }

            for (int j = 0; j < provinces.get(i).children.size(); j++) {
                GrandChildRegionBean city = provinces.get(i).children.get(j);
                cityList.add(city);
                ArrayList<RegionNodeBean> nodeRegionBeanList = new ArrayList<>();

                // When the saved region code matches a city, its index and parentId are recorded.
                // For example, city 3 with parentId P inside province 5 whose regionId is P gives
                // selectedProvince 5 and selectedCity 3, because the province check below runs
                // after the city loop.
                if (city.regionId == personInfo.regionCode) {
                    selectedCity = j;
                    selectedCityCode = city.parentId;
                }

                // A city without districts gets one placeholder node, so the third column always
                // has an entry for it.
                if (province.children.get(j).children == null || province.children.get(j).children.size() == 0) {
                    nodeRegionBeanList.add(new RegionNodeBean());
                } else {
                    nodeRegionBeanList.addAll(province.children.get(j).children);
                }
                districtList.add(nodeRegionBeanList);
            }

            if (province.regionId == selectedCityCode) {
                selectedProvince = i;
            }

            cities.add(cityList);
            districts.add(districtList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these views makes updateProfile return early once the view hierarchy is gone.
        avatarView = null;
        nameView = null;
        sexView = null;
        birthdayView = null;
        signatureView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // Permission results are forwarded to PermissionHelper for dispatch.
        PermissionHelper.dispatchPermissionResult(requestCode, permission, grantResult);
    }

    private final class RegionCallback extends com.bilibili.okretro.BiliApiDataCallback<RegionListBean> {
        @Override
        public void onDataSuccess(RegionListBean response) {
            handleRegionResponse(response);
        }

        public void handleRegionResponse(RegionListBean response) {
            // Only the first entry of response.regions is used; its children become the provinces.
            RegionBean data = response.regions.get(0);
            loadRegionData(data);
        }

        @Override
        public void onError(Throwable t) {
        }
    }

    /**
     * The host is told which kind of field was edited each time an edit is accepted.
     */
    public interface ModifyListener {
        void onModified(ModifyType modify);
    }
}
