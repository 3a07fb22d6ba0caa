/*
 * Shows a full-screen login screen with no action bar, drawn under a transparent status bar, and
 * places a ProcessInfo fragment in its content container on first creation.
 */
package com.bilibili.bbq.login;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bilibili.qing.R;

public class InviteCodeActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bbq_user_activity_login);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    setupStatusBar();

    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      ProcessInfo fragment = ProcessInfo.newInstance((Bundle) null);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.login_content, fragment);
      ft.commit();
    }
  }

  protected void setupStatusBar() {
    final Window window = getWindow();
    // Below KitKat the status bar is left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int visibility = window.getDecorView().getSystemUiVisibility();
      // Draw the layout behind a transparent status bar
      visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      window.getDecorView().setSystemUiVisibility(visibility);
      // setStatusBarColor only takes effect with this flag; colour 0 is fully transparent.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(0);
    } else {
      // KitKat has no status bar colour, so a translucent bar is the nearest option.
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }
}
