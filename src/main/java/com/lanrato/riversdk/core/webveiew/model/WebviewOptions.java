/*
 * Display flags for a web view screen, with plain accessors and Parcelable support so the options
 * can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must stay in the
 * same order: five booleans as bytes, then exitAnimId as an int. Adding a field means adding it at
 * the same position in both.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebviewOptions implements Parcelable {
    /**
     * This is the only flag that defaults to true. The other booleans default to false, and
     * exitAnimId defaults to 0 when never set.
     */
    private boolean backToFinish = true;// X按钮点击时是是否退出Activity
    private boolean transparent;// Webview是否是透明的
    private boolean hideToolbar;// 是否隐藏标题栏（X， 加载进度条或标题 ）
    private int exitAnimId;// 关闭页面时的切换动画Anim 资源id
    private boolean hideProgressBar;// 是否隐藏加载进度条
    private boolean showProgressDialog;// 是否显示加载弹窗

    public WebviewOptions() {
    }

    public int getExitAnimId() {
        return exitAnimId;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public boolean isHideProgressBar() {
        return hideProgressBar;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public String toString() {
        return "WebviewOptions{" +
                "backToFinish=" + backToFinish +
                ", transparent=" + transparent +
                ", hideToolbar=" + hideToolbar +
                ", exitAnimId=" + exitAnimId +
                ", hideProgressBar=" + hideProgressBar +
                ", showProgressDialog=" + showProgressDialog +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.backToFinish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.transparent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideToolbar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideProgressBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showProgressDialog ? (byte) 1 : (byte) 0);
        // exitAnimId is declared before hideProgressBar but written last. The reader follows this
        // write order, not the declaration order.
        dest.writeInt(this.exitAnimId);
    }

    /**
     * Reads any nonzero byte as true, matching the 1 or 0 written for each flag.
     */
    protected WebviewOptions(Parcel in) {
        this.backToFinish = in.readByte() != 0;
        this.transparent = in.readByte() != 0;
        this.hideToolbar = in.readByte() != 0;
        this.hideProgressBar = in.readByte() != 0;
        this.showProgressDialog = in.readByte() != 0;
        this.exitAnimId = in.readInt();
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild instances; newArray supplies typed arrays
     * when a list of options is unparcelled.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel source) {
            return new WebviewOptions(source);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };
}
