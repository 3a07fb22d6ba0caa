/*
 * Login step that lists countries or areas from AccountService in an indexed list, with a side
 * navigator for jumping between sections. Picking an entry stores its code and number in the login
 * activity's shared data under "keyArea" and "keyAreaNum". It then goes back to the previous step,
 * which can read them with getLoginData. On resume it hides any soft keyboard left open by earlier
 * steps.
 */
package com.bilibili.bbq.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.login.widget.IndexedNavigator;
import com.bilibili.bbq.login.widget.IndexedRecyclerView;
import com.bilibili.qing.R;

public class AreaFragment extends BaseLoginFragment {
    private IndexedRecyclerView areaList;
    private IndexedNavigator areaNavigator;

    public static AreaFragment newInstance(Bundle data) {
        AreaFragment fragment = new AreaFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_user_fragment_area, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.bbq_baseui_nav_back);

        areaList = (IndexedRecyclerView) view.findViewById(R.id.area_list);
        areaNavigator = (IndexedNavigator) view.findViewById(R.id.area_navigator);

        areaList.setCountryList(AccountService.getInstance().getCountryList());

        areaNavigator.addListener(new IndexedNavigator.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(View view, int index) {
                // The navigator's index is passed straight through as a section index of the list.
                areaList.scrollToSection(index);
            }
        });
        areaList.setOnItemClickListener(new IndexedRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(int country, String countryNum) {
                // Written through BaseLoginFragment, so the values are stored only when this
                // fragment is hosted in LoginActivity.
                putLoginData("keyArea", country);
                putLoginData("keyAreaNum", countryNum);
                // Uses onBackPressed. LoginActivity adds each step to the back stack, so this
                // returns to the step that opened the picker.
                navigateBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // getView is null before the view exists and after it is destroyed.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
