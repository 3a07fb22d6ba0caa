/*
 * A horizontally scrolling strip of tabs bound to a ViewPager that draws a sliding underline
 * beneath the selected tab. setViewPager stores the pager, attaches the internal page listener and
 * calls populateTabs, which builds one child per adapter page (an icon tab if the adapter
 * implements TabIconProvider, otherwise an inflated title layout) and tags each child with its
 * position. Page-scroll callbacks write currentPosition and positionOffset, scroll the strip to
 * follow the tab and invalidate, so onDraw can interpolate the underline between the current and
 * next tab. Page selection recolours titles and, when enabled, animates text size. setViewPager
 * must run before populateTabs or any tab click, because both read viewPager.
 */
package com.bilibili.bbq.searchv2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.common.ColorUtils;
import app.common.FontLoader;
import app.common.IntKeyMap;
import app.common.IntValueHolder;
import app.common.LayoutDirectionUtils;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.qing.R;

import java.lang.reflect.Field;

import tv.danmaku.android.log.BLog;

public class SecondaryPagerSlidingTabStrip extends HorizontalScrollView {
  /**
   * Receives pager callbacks, updates the strip's own state first and then forwards each callback
   * to pageChangeListener.
   */
  private final PageChangeListener internalPageListener;
  private LinearLayout tabsContainer;
  private ViewPager viewPager;
  private int tabCount;
  private int currentPosition = 0;
  /**
   * Fraction from 0 to 1 of the way from currentPosition toward the next page; onPageScrolled
   * writes it and onDraw reads it.
   */
  private float positionOffset = 0.0F;
  private Paint indicatorPaint;
  private int indicatorColor = 0xff666666;
  private int indicatorColorResId;
  private int indicatorHeight = 8;
  /**
   * Gap in pixels between the bottom of this view and the bottom edge of the indicator.
   */
  private int indicatorOffset;
  private int scrollOffset = 0;
  private int tabMargin = 16;
  private int tabPaddingLeftRight = 24;
  private int defaultTopMargin = 8;
  private int tabBackgroundRes;
  /**
   * When true, titles are pinned to the top with tabTopMargin and their text size animates between
   * unselectedTextSize and selectedTextSize on selection.
   */
  private boolean animateTabText;
  // Above this tab count, tabs are laid out without margins
  private int tabCountThreshold = 3;
  private LinearLayout.LayoutParams scrollTabParams;
  private LinearLayout.LayoutParams fixedTabParams;
  private boolean allCaps = true;
  private boolean indicatorWidthFromText = false;
  private int textOffset = 0;
  /**
   * Measured title width per tab position, filled lazily by getTextPadding and cleared on every
   * populateTabs.
   */
  private IntKeyMap<Float> textWidthCache = new IntKeyMap<>();
  public ViewPager.OnPageChangeListener pageChangeListener;
  private TabReselectedListener pageReselectedListener;
  private TabShowListener tabShowListener;
  private TabClickListener tabClickListener;
  private int tabTextAppearanceRes;
  private int tabTopMargin;
  private IntValueHolder tabCache;
  /**
   * Pixel sizes; the text-size animation runs only when both are above 0. Unselected comes from
   * the tab text appearance, selected from a styled attribute.
   */
  private float unselectedTextSize;
  private float selectedTextSize;
  private int extraSpacing = 0;
  private final View.OnClickListener tabClickHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // addTab sets this Integer tag on both icon and text tabs.
      int position = (Integer) v.getTag();
      int current = viewPager.getCurrentItem();
      if (current == position) {
        if (pageReselectedListener != null) {
          pageReselectedListener.onTabReselected(position);
        }
        return;
      }
      if (tabClickListener != null) {
        tabClickListener.onTabClick(position);
      }
      // Animates only for nearby pages: from 0 to 2 the gap is 2, so it animates; from 0 to 3 it
      // jumps.
      viewPager.setCurrentItem(position, Math.abs(current - position) < 3);
    }
  };

  public SecondaryPagerSlidingTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SecondaryPagerSlidingTabStrip(Context context) {
    this(context, null);
  }

  public SecondaryPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    internalPageListener = new PageChangeListener();
    initAttributes(context, attrs, defStyleAttr);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    tabCache = new IntValueHolder(2);

    // Lets tabsContainer stretch to the full width when the tabs are narrower than the view.
    setFillViewport(true);
    // Needed so onDraw runs and paints the indicator on this container view.
    setWillNotDraw(false);
    setClipChildren(false);

    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabsContainer.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    tabsContainer.setClipChildren(false);
    tabsContainer.setGravity(Gravity.LEFT);
    // 9dp per side, e.g. 18px at density 2. Outside edit mode the styled attribute at the padding
    // step below replaces it, with 0 when the attribute is unset.
    int paddingHorizontal = (int) (getResources().getDisplayMetrics().density * 9);
    tabsContainer.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
    addView(tabsContainer);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The dp defaults are turned into pixels before the attributes are read, so any attribute
    // value overrides them in pixels.
    scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
    indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        indicatorHeight, dm);
    tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        tabPaddingLeftRight, dm);
    tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, dm);
    tabTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        defaultTopMargin, dm);

    // In the layout editor the styled attributes and paint are skipped; onDraw also returns early
    // in edit mode, so the null paint is never used.
    if (isInEditMode()) {
      return;
    }
    // Get tab attributes.
    final TypedArray array =
        context.obtainStyledAttributes(attrs, com.bilibili.bbq.R.styleable.SecondaryPagerSlidingTabStripHomrpage);
    try {
      indicatorColorResId = array.getResourceId(2, 0);
      // A colour resource, when given, wins over the built-in default colour.
      indicatorColor = indicatorColorResId != 0? ColorUtils.getColor(context, indicatorColorResId)
          : indicatorColor;
      indicatorHeight = array.getDimensionPixelSize(3, indicatorHeight);
      tabPaddingLeftRight = array.getDimensionPixelSize(9, tabPaddingLeftRight);
      tabMargin = array.getDimensionPixelSize(12, tabMargin);
      tabCountThreshold = array.getInteger(11, tabCountThreshold);
      tabBackgroundRes = array.getResourceId(7, tabBackgroundRes);
      scrollOffset = array.getDimensionPixelSize(6, scrollOffset);
      allCaps = array.getBoolean(13, allCaps);

      tabTextAppearanceRes = array.getResourceId(0, R.style.PageTextAppearance);

      int defaultTabTextSize = array.getDimensionPixelSize(8, 0);

      tabsContainer.setPadding(defaultTabTextSize, 0, defaultTabTextSize, 0);

      indicatorWidthFromText = array.getBoolean(4, indicatorWidthFromText);
      textOffset = array.getDimensionPixelSize(5, 0);

      animateTabText = array.getBoolean(14, false);

      indicatorOffset = array.getDimensionPixelSize(1, 0);

      selectedTextSize = array.getDimensionPixelSize(10, 0);
    } finally {
      array.recycle();
    }

    // The unselected size is read from the tab text appearance; it stays 0 if that appearance has
    // no size, which turns the size animation off.
    TypedArray ta = context.obtainStyledAttributes(tabTextAppearanceRes,
        com.bilibili.bbq.R.styleable.TextAppearance);
    try {
      if (ta.hasValue(0)) {
        unselectedTextSize = ta.getDimensionPixelSize(0, 0);
      }
    } finally {
      ta.recycle();
    }

    indicatorPaint = new Paint();
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStyle(Paint.Style.FILL);

    scrollTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT);
    fixedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT);
    // Only the fixed layout carries side margins; addTab picks between the two shared parameter
    // objects.
    fixedTabParams.leftMargin = fixedTabParams.rightMargin = tabMargin;
  }

  public void setViewPager(ViewPager pager) {
    this.viewPager = pager;
    // The adapter is required because populateTabs reads its page count and titles.
    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }
    pager.a(internalPageListener);
    populateTabs();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  public void setOnPageReselectedListener(TabReselectedListener listener) {
    this.pageReselectedListener = listener;
  }

  public void setOnTabClickListener(TabClickListener listener) {
    this.tabClickListener = listener;
  }

  public void setTabShowListener(TabShowListener tabShowListener) {
    this.tabShowListener = tabShowListener;
  }

  public void populateTabs() {
    // Children and cached widths are dropped because the positions may now map to other titles.
    tabsContainer.removeAllViews();
    textWidthCache.clear();
    // tabCount is set before the loop so every addTab call picks the same layout parameters.
    tabCount = viewPager.getAdapter().getCount();
    for (int i = 0; i < tabCount; i++) {
      if (viewPager.getAdapter() instanceof TabIconProvider) {
        addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getTabIcon(i));
      } else {
        addTextTab(i, viewPager.getAdapter().getPageTitle(i));
      }
    }
    updateTabStyles();
    // Selection and scrolling wait for the next layout pass so the tab widths are known. The
    // listener removes itself, so it runs once per populateTabs call.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressLint("NewApi")
      @Override
      public void onGlobalLayout() {
        // Before Jelly Bean only the older removal method exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Selects and centres the pager's current item, then colours its title with the selected
        // colour.
        currentPosition = viewPager.getCurrentItem();
        View currentTabView = tabsContainer.getChildAt(currentPosition);
        if (currentTabView != null) {
          currentTabView.setSelected(true);
          scrollToTab(currentPosition, 0);
          TextView textView =  currentTabView.findViewById(R.id.tab_title);
          if (textView != null) {
            int textSelectedColor = ContextCompat
                .getColor(textView.getContext(), R.color.bbq_yellow);
            textView.setTextColor(textSelectedColor);
            // Grows the initial title to the selected size, using the same rule as onPageSelected.
            if (animateTabText && selectedTextSize > 0 && unselectedTextSize > 0) {
              animateTabSelection(textView, true);
            }
          }
        }
      }
    });
  }

  private void addTextTab(final int position, CharSequence title) {
    View tab = createTabView(position, title);
    addTab(position, tab);
  }

  private void addIconTab(final int position, int resId) {
    ImageView tab = new TintImageView(getContext());
    tab.setImageResource(resId);
    addTab(position, tab);
  }

  public int getTabCount() {
    return tabCount;
  }

  public int getTabTextAppearance() {
    return tabTextAppearanceRes;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (isEnabled() == enabled) {
      return;
    }
    // Each tab follows the strip's enabled state; the early return skips the loop when nothing
    // changes.
    for (int i = 0; i < tabCount; i++) {
      final View v = tabsContainer.getChildAt(i);
      v.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }

  private void addTab(final int position, View tab) {
    tab.setFocusable(true);
    tab.setTag(position);
    tab.setOnClickListener(tabClickHandler);
    // With the default threshold of 3, three tabs get the margin layout and four or more get the
    // plain one.
    tabsContainer.addView(tab, position, tabCount > tabCountThreshold ? scrollTabParams
        : fixedTabParams);
    // Called once per tab as it is added, so listeners should be set before setViewPager.
    if (tabShowListener != null) {
      tabShowListener.onTabShown(position);
    }
  }

  /**
   * Applies the background and text appearance to every tab, walking nested groups to reach titles
   * inside inflated layouts.
   */
  private void updateTabStyles() {
    for (int i = 0; i < tabCount; i++) {
      final View v = tabsContainer.getChildAt(i);
      v.setBackgroundResource(tabBackgroundRes);
      if (v instanceof TextView) {
        applyTabTextStyle((TextView) v);
      } else if (v instanceof ViewGroup) {
        updateGroupStyles((ViewGroup) v);
      }
    }
  }

  private void updateGroupStyles(ViewGroup group) {
    final int count = group.getChildCount();
    for (int i = 0; i < count; i++) {
      final View v = group.getChildAt(i);
      if (v instanceof TextView) {
        applyTabTextStyle((TextView) v);
      } else if (v instanceof ViewGroup) {
        updateGroupStyles((ViewGroup) v);
      }
    }
  }

  private void applyTabTextStyle(TextView v) {
    // Only the title view is styled; other text views in a tab layout keep their own look.
    if (v.getId() != R.id.tab_title) {
      return;
    }
    v.setTextAppearance(v.getContext(), tabTextAppearanceRes);

    if (allCaps) {
      v.setAllCaps(true);
    }
  }

  private void scrollToTab(int tabPosition, float positionOffset) {
    // With no tabs there is nothing to measure or centre.
    if (tabCount == 0) {
      return;
    }

    int scrollAmountX = computeScrollX(tabPosition, positionOffset);
    scrollTo(scrollAmountX, 0);
  }

  /**
   * Centres the tab and shifts toward the next one while paging. For example, left 300, width 100
   * and view width 400 give 300+50-200=150; with a next width of 120 and offset 0.5, pageOffset is
   * (220*0.5)*0.5=55, so LTR returns 205 and RTL returns 95.
   */
  private int computeScrollX(int tabPosition, float positionOffset) {
    View selectedChild = tabsContainer.getChildAt(tabPosition);
    View nextChild = tabPosition + 1 < tabsContainer.getChildCount()
        ? tabsContainer.getChildAt(tabPosition + 1)
        : null;
    int selectedWidth = selectedChild != null ? selectedChild.getWidth() : 0;
    int nextWidth = nextChild != null ? nextChild.getWidth() : 0;

    // base scroll amount: centers the selected tab in the view.
    int ltrXOffset = (selectedChild.getLeft() + (selectedWidth / 2)) - (getWidth() / 2);

    // extra offset toward the next tab while paging.
    int pageOffset = (int) (((selectedWidth + nextWidth) * 0.5f) * positionOffset);

    int orientation =  LayoutDirectionUtils.getLayoutDirection(this);
    return orientation == View.LAYOUT_DIRECTION_LTR ? ltrXOffset + pageOffset : ltrXOffset - pageOffset;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    // A disabled strip neither intercepts nor scrolls on touch.
    return isEnabled() && super.onInterceptTouchEvent(motionEvent);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    return isEnabled() && super.onTouchEvent(motionEvent);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode() || tabCount == 0) {
      return;
    }
    final int height = getHeight();
    // draw indicator line
    indicatorPaint.setColor(indicatorColor);

    // default: line below current tab
    View currentTab = tabsContainer.getChildAt(currentPosition);
    // Tab bounds are relative to tabsContainer, so its left edge is added to get the drawing
    // coordinates.
    final int container = tabsContainer.getLeft();
    // Insets both ends of the line by the tab's padding or by the text-based inset.
    float textPadding = getTextPadding(currentTab);
    float lineLeft = currentTab.getLeft() + container + textPadding;
    float lineRight = currentTab.getRight() + container - textPadding;

    // if there is an offset, start interpolating left and right coordinates between current and next tab
    if (positionOffset > 0F && currentPosition < tabCount - 1) {
      View nextTab = tabsContainer.getChildAt(currentPosition + 1);
      textPadding = getTextPadding(nextTab);
      final float nextTabLeft = nextTab.getLeft() + container + textPadding;
      final float nextTabRight = nextTab.getRight() + container - textPadding;
      lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
      lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
    }
    // The bar is indicatorHeight tall and ends indicatorOffset pixels above the bottom.
    canvas.drawRect(lineLeft, height - indicatorOffset - indicatorHeight, lineRight, height - indicatorOffset,
        indicatorPaint);
  }

  /**
   * Returns the inset for each end of the line. With text-based width it is
   * (measuredWidth-textWidth)/2-textOffset, e.g. (200-120)/2-4=36. It falls back to
   * tabPaddingLeftRight when the view has no position tag or no measurable title.
   */
  private float getTextPadding(View view) {
    if (!indicatorWidthFromText) {
      return tabPaddingLeftRight;
    }
    final int position = getTabPosition(view);
    if (position < 0) {
      return tabPaddingLeftRight;
    }
    Float measure = textWidthCache.get(position);
    // A missing or non-positive cached width is measured again, so a title measured before it had
    // text is retried.
    if (measure == null || measure <= 0) {
      measure = measureTabText(view);
    }
    if (measure <= 0) {
      return tabPaddingLeftRight;
    }
    textWidthCache.put(position, measure);
    return ((view.getMeasuredWidth() - measure) / 2F) - textOffset;
  }

  private int getTabPosition(View view) {
    Object tag = view.getTag();
    return tag instanceof Integer ? (Integer) tag : -1;
  }

  /**
   * Posted so the animation starts after pending layout. The size moves over 150ms, and the
   * typeface switches to bold or normal only when the animation ends.
   */
  public void animateTabSelection(TextView view, boolean selected) {
    view.post(new Runnable() {
      @Override
      public void run() {
        ValueAnimator va;
        if (selected) {
          va = ValueAnimator.ofFloat(unselectedTextSize, selectedTextSize).setDuration(150);
        } else {
          va = ValueAnimator.ofFloat(selectedTextSize, unselectedTextSize).setDuration(150);
        }
        va.addUpdateListener(animation -> {
          setAnimatedTextSize(view, animation);
        });

        va.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (selected) {
              view.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
              view.setTypeface(Typeface.DEFAULT);
            }
          }
        });
        va.start();
      }

      private void setAnimatedTextSize(TextView target, ValueAnimator animation) {
        // Sizes are stored in pixels, so the PX unit keeps them unscaled.
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) animation.getAnimatedValue());
      }
    });
  }

  @Deprecated
  public void setIndicatorColor(int indicatorColor) {
    this.indicatorColor = indicatorColor;
    invalidate();
  }

  public void setIndicatorColorResource(int resId) {
    this.indicatorColorResId = resId;
    this.indicatorColor = FontLoader.getColor(getResources(), indicatorColorResId, null);
    invalidate();
  }

  public int getIndicatorColor() {
    return indicatorColor;
  }

  public void setIndicatorHeight(int indicatorLineHeightPx) {
    this.indicatorHeight = indicatorLineHeightPx;
    invalidate();
  }

  public int getIndicatorHeight() {
    return indicatorHeight;
  }

  public void setScrollOffset(int scrollOffsetPx) {
    this.scrollOffset = scrollOffsetPx;
    invalidate();
  }

  public int getScrollOffset() {
    return scrollOffset;
  }

  /**
   * Set whether the text should be forced to all caps or not.
   *
   * @param allCaps enabled all caps on the tab text when true, otherwise false to disable
   */
  public void setAllCaps(boolean allCaps) {
    this.allCaps = allCaps;
  }

  /**
   * Restyles the existing tabs at once; setTabBackground only stores its value until the next
   * updateTabStyles.
   */
  public void setTabTextAppearance(int res) {
    tabTextAppearanceRes = res;
    updateTabStyles();
  }

  public void setTabBackground(int resId) {
    tabBackgroundRes = resId;
  }

  public int getTabBackground() {
    return tabBackgroundRes;
  }

  public void setTabPaddingLeftRight(int paddingPx) {
    tabPaddingLeftRight = paddingPx;
    updateTabStyles();
  }

  public int getTabPaddingLeftRight() {
    return tabPaddingLeftRight;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the state produced by onSaveInstanceState here.
    SavedState savedState = (SavedState) state;
    currentPosition = savedState.position;

    // Clear the restored RTL flag of the scroll view's state so the tabs keep scrolling left to right
    Parcelable parcelable = savedState.getSuperState();
    try {
      Class<?> parcelableClass = parcelable.getClass();
      // getDeclaredField searches only the super state's own class. Any exception, such as a
      // missing field, is swallowed so the restore still proceeds.
      Field field = parcelableClass.getDeclaredField("isLayoutRtl");
      field.setBoolean(parcelable, false);
    } catch (Exception ex) {
    }

    super.onRestoreInstanceState(parcelable);
    // Requests a new layout after currentPosition and the scroll state are restored.
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // The position is wrapped around the scroll view's own state so both survive together.
    SavedState savedState = new SavedState(superState);
    savedState.position = currentPosition;
    return savedState;
  }

  /**
   * Subclasses may override this; the inflated layout must contain tab_title, or setText fails on
   * null.
   */
  protected View createTabView(final int position, CharSequence title) {
    ViewGroup rootView =
        (ViewGroup) View.inflate(getContext(), R.layout.bili_app_list_item_homepage_tab, null);
    TextView tab = rootView.findViewById(R.id.tab_title);
    tab.setText(title);
    tab.setIncludeFontPadding(false);
    if (animateTabText) {
      // LayoutParams here resolves to FrameLayout's, so the title's parent must be a FrameLayout
      // for the cast to hold.
      FrameLayout.LayoutParams params = (LayoutParams) tab.getLayoutParams();
      params.gravity = Gravity.TOP;
      params.topMargin = tabTopMargin;
      tab.setLayoutParams(params);
    }
    return rootView;
  }

  /**
   * Returns 0 when a tab has no title, which makes getTextPadding use tabPaddingLeftRight.
   */
  protected float measureTabText(View view) {
    TextView textView = view.findViewById(R.id.tab_title);
    if (textView == null) {
      return 0;
    }
    return textView.getPaint().measureText(textView.getText(), 0, textView.length());
  }

  public interface TabReselectedListener {

    void onTabReselected(int position);
  }

  public interface TabShowListener {

    void onTabShown(int position);
  }

  public interface TabClickListener {

    void onTabClick(int position);
  }

  public interface TabIconProvider {

    int getTabIcon(int position);
  }

  /**
   * Keeps the selected position next to the scroll view's state; the Parcel is read in the same
   * order it was written.
   */
  static class SavedState extends BaseSavedState {

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    int position;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      // Read after the super state, matching the order used in writeToParcel.
      position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(position);
    }
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      BLog.e("ExploreFragment", "onPageScrolled，positionOffset=" + positionOffset);
      // Pages with no matching tab are ignored, so the strip state is left unchanged.
      if (position >= tabsContainer.getChildCount()) {
        return;
      }
      currentPosition = position;
      // Qualified because the parameter shadows the field onDraw reads.
      SecondaryPagerSlidingTabStrip.this.positionOffset = positionOffset;

      View currentTab = tabsContainer.getChildAt(position);

      scrollToTab(position, positionOffset);

      invalidate();

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      BLog.e("ExploreFragment", "onPageScrollStateChanged");
      // Once paging settles, the strip snaps so the current item is centred with zero offset.
      if (state == ViewPager.SCROLL_STATE_IDLE
          && viewPager.getCurrentItem() < tabsContainer.getChildCount()) {
        scrollToTab(viewPager.getCurrentItem(), 0);
      }

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {
      BLog.e("ExploreFragment", "onPageSelected,position=" + position);
      // Only runs its size work when animateTabText is set and both sizes are positive.
      for (int i = 0; i < tabsContainer.getChildCount(); i++) {
        final View v = tabsContainer.getChildAt(i);
        if (animateTabText) {
          if (selectedTextSize > 0 && unselectedTextSize > 0) {
            TextView text = v.findViewById(R.id.tab_title);
            if (text != null) {
              if (position == i) {
                int textSelectedColor = ContextCompat
                    .getColor(text.getContext(), R.color.bbq_yellow);
                text.setTextColor(textSelectedColor);
                animateTabSelection(text, true);
              } else {
                int textUnSelectedColor = ContextCompat
                    .getColor(text.getContext(), R.color.bbq_text_color_secondary_dark);
                text.setTextColor(textUnSelectedColor);
                // isSelected still reflects the previous selection here, so only the previously
                // selected tab shrinks with animation and the others jump straight to the
                // unselected size.
                if (v.isSelected()) {
                  animateTabSelection(text, false);
                } else {
                  text.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
                  text.setTypeface(Typeface.DEFAULT);
                }
              }
            }
          }
        }
        // Runs after the text handling so the check above sees the old selection.
        v.setSelected(position == i);
      }

      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }
  }
}
