/*
 * Shows a full-screen captcha dialog. Each time it starts, it loads a new captcha image under a
 * fresh random key, focuses the code field and raises the keyboard. Tapping the image loads
 * another one. Confirm dismisses the dialog and then calls the confirm listener; cancel cancels it
 * and then calls the cancel listener. getCaptchaKey and getCode only belong together for the image
 * loaded last.
 */
package com.bilibili.bbq.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.qing.R;

import java.util.List;
import java.util.UUID;

public class VerifyDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {

    private ScalableImageView captchaImage;
    private EditText codeInput;
    /**
     * Key of the captcha image currently shown; it is null until the first refresh.
     */
    private String captchaKey;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    public VerifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_user_dialog_verify);

        View cancelButton = findViewById(R.id.verify_cancel);
        View confirmButton = findViewById(R.id.verify_confirm);
        captchaImage = (ScalableImageView) findViewById(R.id.verify_code_img);
        codeInput = (EditText) findViewById(R.id.verify_code_input);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The image, confirm and cancel all route to onClick, which tells them apart by view id.
        captchaImage.setOnClickListener(this);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnimation);
        // Clearing these flags lets the window take focus and show the keyboard for the code
        // field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_RESIZE shrinks the window when the keyboard shows, instead of letting the
        // keyboard cover the content.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full-size window with a transparent background, so only the layout's own views are
        // drawn.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new key and image on every start, so a reopened dialog never shows an earlier captcha.
        refreshCaptcha();
        if (!codeInput.isFocused()) {
            codeInput.requestFocus();
        }
        // Posted so the keyboard request runs after the focus change has been handled and the
        // window is showing. imm may be null, and then nothing is shown.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(codeInput, 0);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.verify_confirm) {
            // Dismissed before the listener runs. The views keep their text, so getCode still
            // works inside the listener.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(this, 1);
            }
        } else if (id == R.id.verify_cancel) {
            cancel();
            if (cancelListener != null) {
                cancelListener.onClick(this, 2);
            }
        } else if (id == R.id.verify_code_img) {
            refreshCaptcha();
        }
    }

    private void refreshCaptcha() {
        // Does nothing before onCreate has found the image view.
        if (captchaImage != null) {
            // The key is a random UUID, so every refresh gets its own key.
            captchaKey = UUID.randomUUID().toString();
            Uri.Builder builder = Uri.parse("http://passport.example/web/captcha/img").buildUpon();
            builder.appendQueryParameter("key", captchaKey);
            ImageLoader.getInstance().load(builder.build().toString(), captchaImage);
        }
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    /**
     * Needs onCreate to have run, since codeInput is set there. The text is returned untrimmed.
     */
    public String getCode() {
        return codeInput.getText().toString();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }
}
