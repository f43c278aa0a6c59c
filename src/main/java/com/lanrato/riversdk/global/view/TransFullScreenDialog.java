/*
 * Shows a full-screen, fully transparent dialog whose only content is a blank view, so it catches
 * taps anywhere on the screen. Each tap is tracked and passed to the DialogTouchListener together
 * with the dialog itself. Closing the dialog is left to that listener, since it cannot be
 * cancelled.
 */
package com.lanrato.riversdk.global.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * 全透明，全屏dialog
 * 可通过该dialog拦截屏幕点击事件
 * {@hide}
 */
public class TransFullScreenDialog extends Dialog {

    public TransFullScreenDialog(Context context, final DialogTouchListener touchListener) {
        super(context);
        View view = new View(context);
        setContentView(view);
        setWindowFullScreen();
        // Without this, the back key would close the overlay without the listener ever being
        // called.
        setCancelable(false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                if (touchListener != null) {
                    touchListener.onTouch(TransFullScreenDialog.this);
                }
            }
        });
    }

    private void setWindowFullScreen() {
        Window window = getWindow();
        // Removing the decor padding lets the MATCH_PARENT size below cover the whole window
        // instead of leaving the default inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置宽高
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.getDecorView().setBackgroundColor(0x00000000);
    }


    /**
     * 点击dialog时回调
     */
    public interface DialogTouchListener {
        void onTouch(Dialog dialog);
    }
}
