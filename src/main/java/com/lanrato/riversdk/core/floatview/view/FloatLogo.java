package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 悬浮球图标：一张图标和右上角（或左上角）的红点。
 * 状态 1 为完整图标，2 为贴在起始边缘的半隐藏图标，3 为贴在结束边缘的半隐藏图标。
 * 图片按资源名查找，找不到的隐藏态图片用完整图标代替。
 */
public class FloatLogo extends FrameLayout {
    public static final String TAG = "FloatLogo";

    public static final int STATE_NORMAL = 1;
    public static final int STATE_HIDE_LEFT = 2;
    public static final int STATE_HIDE_RIGHT = 3;

    private final Params mParams;
    private final ImageView mLogoView;
    private final ImageView mRedPointView;
    private Bitmap mLogoBitmap;
    private int mState = STATE_NORMAL;
    private int mPosition = 1;
    private boolean mShowRedPoint;

    private FloatLogo(Activity activity, Params params) {
        super(activity);
        mParams = params;
        int logoSize = DisPlayUtil.toDp(activity, params.getLogoSize());
        mLogoView = new ImageView(activity);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mLogoView, new LayoutParams(logoSize, logoSize));

        int redPointSize = DisPlayUtil.toDp(activity, params.getRedPointSize());
        mRedPointView = new ImageView(activity);
        int redPointId = getDrawableId(params.redPointPicResName);
        if (redPointId != 0) {
            mRedPointView.setImageResource(redPointId);
        }
        mRedPointView.setVisibility(GONE);
        addView(mRedPointView, new LayoutParams(redPointSize, redPointSize));

        refresh(mPosition);
        loadLogoImage(params.logoImgUrl);
    }

    public Params getParams() {
        return mParams;
    }

    public int getState() {
        return mState;
    }

    /**
     * 设置图标状态（1 完整，2 起始边缘隐藏，3 结束边缘隐藏），其他值忽略；调用 refresh 后生效。
     */
    public void setState(int state) {
        if (state != STATE_NORMAL && state != STATE_HIDE_LEFT && state != STATE_HIDE_RIGHT) {
            return;
        }
        mState = state;
        refresh(mPosition);
    }

    /**
     * 按当前状态与所在侧（1 左侧，2 右侧）刷新图标与红点位置
     */
    public void refresh(int position) {
        if (position == 1 || position == 2) {
            mPosition = position;
        }
        int resId = 0;
        if (mState == STATE_HIDE_LEFT) {
            resId = getDrawableId(mParams.hideLeftLogoResName);
        } else if (mState == STATE_HIDE_RIGHT) {
            resId = getDrawableId(mParams.hideRightLogoResName);
        }
        if (resId != 0) {
            mLogoView.setImageResource(resId);
        } else if (mLogoBitmap != null) {
            mLogoView.setImageBitmap(mLogoBitmap);
        } else {
            int logoId = getDrawableId(mParams.logoResName);
            if (logoId != 0) {
                mLogoView.setImageResource(logoId);
            }
        }

        // 红点在远离贴边的一侧
        int margin = DisPlayUtil.toDp(getContext(), mParams.getRedPointMargin());
        LayoutParams pointParams = (LayoutParams) mRedPointView.getLayoutParams();
        pointParams.gravity = Gravity.TOP | (mPosition == 2 ? Gravity.START : Gravity.END);
        pointParams.topMargin = margin;
        pointParams.setMarginStart(mPosition == 2 ? margin : 0);
        pointParams.setMarginEnd(mPosition == 2 ? 0 : margin);
        mRedPointView.setLayoutParams(pointParams);
        // 隐藏态不显示红点
        mRedPointView.setVisibility(mShowRedPoint && mState == STATE_NORMAL ? VISIBLE : GONE);
    }

    public void setRedPointState(boolean show) {
        mShowRedPoint = show;
        mRedPointView.setVisibility(mShowRedPoint && mState == STATE_NORMAL ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private int getDrawableId(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return 0;
        }
        return ResourceUtils.getDrawableId(getContext(), resName);
    }

    /**
     * 配置了图标地址时在后台下载，成功后替换完整图标
     */
    private void loadLogoImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream inputStream = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap == null) {
                        return;
                    }
                    TaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mLogoBitmap = bitmap;
                            refresh(mPosition);
                        }
                    });
                } catch (Exception e) {
                    LogHelper.w(TAG, "loadLogoImage error:" + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 图标参数，尺寸单位为 dp
     */
    public static class Params {
        private String logoResName;
        private String hideLeftLogoResName;
        private String hideRightLogoResName;
        private String redPointPicResName;
        private String logoImgUrl;
        private int logoSize;
        private int redPointSize;
        private int redPointMargin;

        public int getLogoSize() {
            return logoSize;
        }

        public int getRedPointSize() {
            return redPointSize;
        }

        public int getRedPointMargin() {
            return redPointMargin;
        }
    }

    public static class Builder {
        private final Params params = new Params();

        public Builder setLogoResName(String logoResName) {
            params.logoResName = logoResName;
            return this;
        }

        /**
         * @param logoSize 图标边长，单位 dp
         */
        public Builder setLogoParams(int logoSize) {
            params.logoSize = logoSize;
            return this;
        }

        public Builder setHideLeftLogoResName(String hideLeftLogoResName) {
            params.hideLeftLogoResName = hideLeftLogoResName;
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightLogoResName) {
            params.hideRightLogoResName = hideRightLogoResName;
            return this;
        }

        public Builder setRedPointPicResName(String redPointPicResName) {
            params.redPointPicResName = redPointPicResName;
            return this;
        }

        /**
         * @param redPointMargin 红点距图标边缘的距离，单位 dp
         */
        public Builder setRedPointMargin(int redPointMargin) {
            params.redPointMargin = redPointMargin;
            return this;
        }

        /**
         * @param redPointSize 红点边长，单位 dp
         */
        public Builder setRedPointParams(int redPointSize) {
            params.redPointSize = redPointSize;
            return this;
        }

        public Builder setLogoImgUrl(String logoImgUrl) {
            params.logoImgUrl = logoImgUrl;
            return this;
        }

        public FloatLogo build(Activity activity) {
            return new FloatLogo(activity, params);
        }
    }
}
