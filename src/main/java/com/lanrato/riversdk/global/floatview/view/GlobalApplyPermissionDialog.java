/*
 * Shows a dimmed permission prompt whose close, commit and "never show" controls each dismiss it
 * and report one matching DialogCallback event. The constructor inflates the content before
 * adjusting the window dim.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GlobalApplyPermissionDialog extends BaseDialog implements View.OnClickListener {
    private ImageView ivClose;
    private Button btnCommit;
    private TextView tvNeverShow;
    private Context mContext;
    private DialogCallback mListener;

    public GlobalApplyPermissionDialog(Context context, DialogCallback listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initView();
        // Dim amount 0.4 takes effect only together with FLAG_DIM_BEHIND added below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(view);

        ivClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_close"));
        btnCommit = (Button) view.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"));
        tvNeverShow = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_never_show"));

        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // turned back on next.
        tvNeverShow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNeverShow.getPaint().setAntiAlias(true);

        ivClose.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        tvNeverShow.setOnClickListener(this);

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Every click is recorded before being dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        // Each branch dismisses first, then notifies the callback only if one was given, so the
        // dialog closes even without a listener.
        if (v.equals(ivClose)) {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        } else if (v.equals(btnCommit)) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (v.equals(tvNeverShow)) {
            dismiss();
            if (mListener != null) {
                mListener.onNeverShow();
            }
        }
    }
}
