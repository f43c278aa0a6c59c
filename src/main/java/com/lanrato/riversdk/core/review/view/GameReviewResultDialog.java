/*
 * Shows a small result dialog with a text view and a close button, on the OneStore or default
 * layout chosen by configured store. An optional message replaces the layout's default text.
 * Closing only dismisses, after the click is reported to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GameReviewResultDialog extends BaseDialog implements View.OnClickListener {
    private ImageView imageClose;
    private TextView resultView;
    public static final String TAG = GameReviewResultDialog.class.getSimpleName();
    private String msg;
    /**
     * Keeps the layout's default result text and leaves the outside-touch behavior as BaseDialog
     * sets it.
     */
    public GameReviewResultDialog(Activity context) {
        super(context);
        initView(context);
    }

    /**
     * msg is assigned before initView because initView reads it; this variant also closes when
     * tapped outside.
     */
    public GameReviewResultDialog(Activity context, String error) {
        super(context);
        this.msg= error;
        initView(context);
        setCanceledOnTouchOutside(true);
    }

    private void initView(Activity activity) {
        String packageName = activity.getPackageName();
        boolean isOneStore = SDKInformation.getInstance().getStore() == PlatformInfo.Platform.ONESTORE;
        View popupRoot;
        if (isOneStore) {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_result_layout_onestore"), null);
        } else {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_result_layout"), null);
        }
        //结果展示文本
        resultView = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "tv_result_text"));

        //关闭按钮
        imageClose = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));

        // A null or empty message keeps the text defined in the layout.
        if(!TextUtils.isEmpty(msg)){
            resultView.setText(msg);
        }

        imageClose.setOnClickListener(this);
        setContentView(popupRoot);

    }

    /**
     * Every click is reported, but only the close button dismisses.
     */
    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this,view);
        if (view.equals(imageClose)) {
            dismiss();
        }
    }
}
