/*
 * Shows a full-screen, non-cancellable dialog whose WebView renders privacy HTML read from a raw
 * resource after its placeholders are filled in. onCreate finds the views, wires the two buttons,
 * loads the page and starts a one-second countdown. Each tick relabels the OK button, and the
 * button is enabled once the counter reaches zero. Either button reports BUTTON_CANCEL or
 * BUTTON_OK to the listener, if one was given, and then dismisses the dialog.
 */
package com.kotlin.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.kotlin.base.R;
import com.kotlin.base.common.BaseLibraryProvider;
import com.kotlin.base.widgets.keyboard.DisplayUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import androidx.annotation.Nullable;

public class PrivacyPolicyDialog extends BaseDialog {
    public static final int BUTTON_OK = 0x02;
    public static final int BUTTON_CANCEL = 0x01;


    private OnDialogButtonListener listener;

    private WebView webView;

    private Button cancelButton;
    private Button okButton;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    /**
     * Seconds left before OK is enabled. It also fixes how many ticks are taken, and onNext
     * decrements it down to 0.
     */
    private int countdown = 5;


    public PrivacyPolicyDialog(Context context, OnDialogButtonListener listener) {
        super(context, R.style.fullScreenDialog);
        this.listener = listener;
    }

    /**
     * Reads the resource line by line and appends a newline after each line, so every line,
     * including the last, ends with a single newline character.
     */
    private String readRawResource(int resId) {
        StringBuilder text = new StringBuilder();
        Scanner scanner = new Scanner(getContext().getResources().openRawResource(resId));
        while (scanner.hasNextLine()) {
            text.append(scanner.nextLine()).append("\n");
        }
        scanner.close();
        return text.toString();
    }

    private void loadDrawables() {
        // Bounds are set to each drawable's minimum width and height, so it can be drawn without
        // another setBounds call.
        normalDrawable = getContext().getResources().getDrawable(R.drawable.login_box_default);
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        selectedDrawable = getContext().getResources().getDrawable(R.drawable.login_box_selected);
        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
    }


    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the dialog is dismissed either way.
                if (listener != null) {
                    listener.onClick(BUTTON_CANCEL);
                }
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BUTTON_OK);
                }
                dismiss();
            }

        });


    }


    private void setupWebView() {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        //https http 混合访问
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        //允许文件访问
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // {{appName}} is replaced with the application name string and {{PRIVACY}} with a fixed
        // address. The page is then loaded as inline UTF-8 HTML with no base URL and no history
        // URL.
        String content = readRawResource(R.raw.privacy);
        content = content.replace("{{appName}}", BaseLibraryProvider.getAppContext().getString(R.string.application_name));
        content = content.replace("{{PRIVACY}}", "https://www.company.example/");
        webView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", null, null);

    }

    /**
     * Centres the window and applies the given window animation style, then reassigns the window's
     * attributes.
     */
    private void setWindowAnimation(int animationId) {
        Window myWindow = getWindow();
        WindowManager.LayoutParams params = myWindow.getAttributes();
        myWindow.setGravity(Gravity.CENTER);
        myWindow.setWindowAnimations(animationId);
        myWindow.setAttributes(params);
    }

    /**
     * Stretches the window to the screen size reported by DisplayUtils and gives it a translucent
     * black background. It does nothing when there is no window.
     */
    private void adjustWindowSize() {
        if (this.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = DisplayUtils.INSTANCE.getScreenHeight(getContext());
        params.width = DisplayUtils.INSTANCE.getScreenWidth(getContext());
        this.getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
    }

    private void startCountdown() {
        okButton.setText("同意 (" + countdown + ")");
        // interval(1, 1, SECONDS) emits 0, 1, 2 and so on, one second apart. take(countdown) stops
        // after as many ticks as countdown held at subscription, which is 5 by default. Ticks are
        // produced on the io scheduler and delivered on the main thread, where the button may be
        // updated.
        Observable.interval(1, 1, TimeUnit.SECONDS).take(countdown).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@Nullable Disposable d) {

            }

            @Override
            public void onNext(Long aLong) {
                // The pre-decrement means the first tick turns 5 into 4 and shows "同意 (4)". The
                // fifth tick reaches 0, shows just "同意", and updateOkButton enables the button.
                String text = "同意 (" + (--countdown) + ")";
                if (countdown == 0) {
                    text = "同意";
                }
                okButton.setText(text);
                updateOkButton();
            }

            @Override
            public void onError(Throwable e) {


            }

            @Override
            public void onComplete() {

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        // Neither back-press nor a tap outside cancels the dialog; its own buttons call dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.right_alert_dialog);
        // The views must be found before the following calls, which all dereference these fields.
        webView = findViewById(R.id.contentWv);
        cancelButton = findViewById(R.id.alert_btn_cancel);
        okButton = findViewById(R.id.alert_btn_ok);
        bindClickListeners();
        setupWebView();
        loadDrawables();
        startCountdown();
    }

    private void updateOkButton() {
        // The button is enabled only once the countdown has reached zero.
        okButton.setEnabled(countdown == 0);
    }

    /**
     * which is BUTTON_OK or BUTTON_CANCEL, depending on the button pressed.
     */
    public interface OnDialogButtonListener {
        void onClick(int which);
    }
}
