/*
 * Base for purchase screens; it forwards each activity lifecycle callback, back presses and
 * activity results to one presenter created with the view. purchase() takes the callback
 * registered for the PURCHASE type, or a logging fallback, and unregisters it. It then hands that
 * callback and the view's bundle to the presenter. The view can also run a looping fade on an
 * image, which is cancelled when the activity is destroyed.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.presenter.PurchasePresenter;
import com.lanrato.riversdk.presenter.PurchasePresenterImpl;

import java.util.Map;

public abstract class PurchaseView extends IView {
  public final static String TAG = "PurchaseView";
  public final static String PURCHASEINFO = "PURCHASEINFO";
  public final static String API_KEY = "API_KEY";
  /**
   * Holds only the animation most recently started by showAnim; onDestroy cancels just that one.
   */
  private ObjectAnimator objectAnimator;

  protected final PurchasePresenter presenter = new PurchasePresenterImpl();

  public PurchaseView(Activity activity, Bundle bundle) {
    super(activity, bundle);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (presenter != null) {
      presenter.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    if (presenter != null) {
      presenter.onBackPressed();
    }
  }

  @Override
  public void onCreate(Activity activity) {
    if (presenter != null) {
      presenter.onCreate(activity);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    if (presenter != null) {
      presenter.onDestroy(activity);
    }
  }

  @Override
  public void onPause(Activity activity) {
    if (presenter != null) {
      presenter.onPause(activity);
    }
  }

  @Override
  public void onRestart(Activity activity) {
    if (presenter != null) {
      presenter.onRestart(activity);
    }
  }

  @Override
  public void onResume(Activity activity) {
    if (presenter != null) {
      presenter.onResume(activity);
    }
  }

  @Override
  public void onStart(Activity activity) {
    if (presenter != null) {
      presenter.onStart(activity);
    }
  }

  @Override
  public void onStop(Activity activity) {
    if(presenter != null) {
      presenter.onStop(activity);
    }
  }

  protected void purchase(Activity activity){
    LogHelper.d(TAG, "purchase activity=" + activity);
    if(presenter != null){
      // The fallback only logs the status code and message when no PURCHASE callback is
      // registered.
      SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> result) {
          LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + statusCode + " the purchase msg:" + result.get("msg"));
        }
      });
      // Unregistered before the purchase starts, so a registered callback serves one purchase; a
      // second purchase without registering again gets the logging fallback.
      SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
      presenter.purchase(activity, mBundle, callback);
    }
  }

  public void show(){
    setVisibility(View.VISIBLE);
  }

  public void hide(){
    // INVISIBLE keeps the view's layout space, unlike GONE.
    setVisibility(View.INVISIBLE);
  }

  protected void showAnim(ImageView imageView){
    showAnim(imageView, true);
  }

  /**
   * Fades the image from opaque to transparent and back without end, until onDestroy cancels it.
   */
  protected void showAnim(ImageView imageView, Boolean isShowAnim){
    // 透明度在1和0之间往返变化
    objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
    //循环模式的设置：RESTART：重新从头开始播放的意思REVERSE：反转，从终点开始反向往回播放
    objectAnimator.setRepeatMode(ValueAnimator.REVERSE);//重复次数的设置：这里设置是无限次播放
    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    // 800 ms per direction, so one full fade out and back in takes 1.6 s.
    objectAnimator.setDuration(800);
    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    objectAnimator.start();
  }

}
