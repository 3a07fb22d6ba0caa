/*
 * Shows the signed-in user's liked videos and favorites as two tabs in a ViewPager, and closes at
 * once when there is no user id. Each tab fragment gets a PageStatsProvider that reuses this
 * activity's event id and page name but sends its own tab argument. The toolbar edit button
 * toggles edit mode on the favorites fragment and changes its label through an EditModeListener.
 * Whether the button shows depends on the current page and on editButtonVisible, which the
 * favorites fragment sets through setEditing whenever its load state changes. Fragment resume and
 * pause are reported to Statistics.
 */
package com.bilibili.bbq.space.favor;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.common.FragmentTabAdapter;
import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.SpaceOpusFragment;
import app.common.Statistics;

import com.bilibili.bbq.account.AccountService;
import com.google.android.material.tabs.TabLayout;

/**
 * 收藏夹（包含点赞和收藏）
 */

public class FavorActivity extends NetworkActivity implements PageStatsProvider {
	/**
	 * Taken from AccountService; zero or a negative value means no usable account, so onCreate
	 * finishes before building any views.
	 */
	protected long userId;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Toolbar toolbar4;
	private ImageView backButton;
	private TextView editButton;
	FragmentTabAdapter pagerAdapter;
	SpaceOpusFragment likeFragment;
	FavorListFragment favorFragment;

	/**
	 * Created on the first edit click and registered once with favorFragment, so later clicks do
	 * not add another listener.
	 */
	private FavorSelectionManager.EditModeListener editModeListener = null;
	/**
	 * Whether the favorites page may show the edit button. setEditing changes the button only
	 * while that page is current, so this flag is what the page-change listener applies when the
	 * user swipes back to it.
	 */
	private boolean editButtonVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);

		userId = AccountService.getInstance().getUserId();
		if (userId <= 0) {
			finish();
			return;
		}

		tabLayout = (TabLayout) findViewById(R.id.favor_tab);
		viewPager = (ViewPager) findViewById(R.id.favor_viewpager);

		likeFragment = SpaceOpusFragment.newInstance(userId, 2, false);
		favorFragment = FavorListFragment.newInstance();

		// Both providers share the activity's event id and page name and differ only in their
		// args: "1" for the likes tab and "2" for favorites. Both report isTrack true, while the
		// activity itself returns false.
		likeFragment.setInfoProvider(new PageStatsProvider() {
			@Override
			public String getEventId() {
				return FavorActivity.this.getEventId();
			}

			@Override
			public String getPageName() {
				return FavorActivity.this.getPageName();
			}

			@Override
			public String[] getArgs() {
				return new String[]{"1"};
			}

			@Override
			public boolean isTrack() {
				return true;
			}
		});
		favorFragment.setFavorInfoProvider(new PageStatsProvider() {
			@Override
			public String getEventId() {
				return FavorActivity.this.getEventId();
			}

			@Override
			public String getPageName() {
				return FavorActivity.this.getPageName();
			}

			@Override
			public String[] getArgs() {
				return new String[]{"2"};
			}

			@Override
			public boolean isTrack() {
				return true;
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new FragmentTabAdapter(fm);
		// Registered with recursive set to false, so only fragments held directly by this
		// FragmentManager report show and hide on resume and pause; their child fragments do not.
		fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

			@Override
			public void onFragmentResumed(FragmentManager fm, Fragment f) {
				super.onFragmentResumed(fm, f);
				Statistics.getInstance().onFragmentShow(f);
			}

			@Override
			public void onFragmentPaused(FragmentManager fm, Fragment f) {
				super.onFragmentPaused(fm, f);
				Statistics.getInstance().onFragmentHide(f);
			}
		}, false);
		// The order of addFragment fixes the page positions: 0 is likes and 1 is favorites.
		// onPageSelected relies on these indexes.
		pagerAdapter.addFragment(likeFragment, "点赞");
		pagerAdapter.addFragment(favorFragment, "收藏");
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Tapping the tab that is already selected scrolls that page's list back to the
				// top.
				Fragment fragment = pagerAdapter.getItem(tab.getPosition());
				if (fragment instanceof SpaceOpusFragment) {
					((SpaceOpusFragment) fragment).getRecyclerView().smoothScrollToPosition(0);
				} else if (fragment instanceof FavorListFragment) {
					((FavorListFragment) fragment).getRecyclerView().smoothScrollToPosition(0);
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Moving to the likes page turns favorites edit mode off and hides the button.
				// FavorListFragment.setEditMode ignores this call while a delete request is
				// pending.
				if (position == 0) {
					favorFragment.setEditMode(false);
					editButton.setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					// Returning to favorites shows the button only if the list last reported
					// content. For example, it stays hidden while the list is empty, loading or
					// failed.
					editButton.setVisibility(editButtonVisible ? View.VISIBLE : View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected Toolbar createToolbar() {
		// The edit button starts invisible and is revealed only by a page change or by setEditing.
		toolbar4 = (Toolbar) findViewById(R.id.toolbar);
		backButton = (ImageView) findViewById(R.id.toolbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		editButton = (TextView) findViewById(R.id.toolbar_action);
		editButton.setVisibility(View.INVISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editModeListener == null) {
					editModeListener = new FavorSelectionManager.EditModeListener() {
						@Override
						public void onEditModeChanged(boolean editMode) {
							updateEditButton(editMode);
						}
					};
					favorFragment.setEditModeListener(editModeListener);
				}
				// Flips the mode. FavorSelectionManager.setEditMode then calls the listener above
				// with the new value, which relabels the button.
				favorFragment.setEditMode(!favorFragment.isEditMode());
			}

			// In edit mode the button shows the done text in yellow; otherwise it shows the edit
			// label in the secondary text color.
			private void updateEditButton(boolean editMode) {
				if (toolbar4 != null && editButton instanceof TextView) {
					if (editMode) {
						editButton.setText(R.string.bbq_favor_edit_done);
						editButton.setTextColor(ContextCompat.getColor(editButton.getContext(),
								R.color.bbq_yellow));
					} else {
						editButton.setText(R.string.bbq_favor_edit);
						editButton.setTextColor(ContextCompat.getColor(editButton.getContext(),
								R.color.bbq_text_color_secondary_dark));
					}
				}
			}
		});

		return toolbar4;
	}

	/**
	 * Called by FavorListFragment on each load-state change: true hides the button because there
	 * is nothing to edit, and false shows it. The flag is always stored, but visibility changes at
	 * once only when the current page is the favorites list.
	 */
	public void setEditing(boolean editing) {
		editButtonVisible = !editing;
		Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		if (fragment instanceof FavorListFragment) {
			editButton.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * 获取Activity的布局Id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.bbq_activity_favor;
	}

	@Override
	public String[] getArgs() {
		return new String[]{};
	}

	@Override
	public String getEventId() {
		return "bbq.favorite.0.0.pv";
	}

	@Override
	public String getPageName() {
		return "favorite";
	}

	@Override
	public boolean isTrack() {
		return false;
	}
}
