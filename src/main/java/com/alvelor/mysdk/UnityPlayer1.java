/*
 * Extends the Unity player so that soft-input requests of type 100 open a custom chat input bar
 * instead of the default one. showSoftInput builds that bar on the UI thread around a k instance
 * and stores the instance in the superclass field mSoftInputDialog by reflection. It then reshapes
 * the instance's views using a layout inflated by name. While the _chat flag set there is on,
 * reportSoftInputStr turns a send with non-null text into a KeyboardEnter message to Unity through
 * AndroidToUnity, and other reports still reach the superclass. CallNative reaches private
 * no-argument UnityPlayer methods by reflection, and the two static helpers resolve resource ids
 * by name.
 */
package com.alvelor.mysdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.k;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UnityPlayer1 extends UnityPlayer{
	/**
	 * emoji表情是否打开
	 */
	private boolean _emojiOpen = false;

	/**
	 * 是否聊天
	 */
	private boolean _chat = false;

	/**
	 * 输入框
	 */
	private k _diaglog = null;

	public UnityPlayer1(Context context, IUnityPlayerLifecycleEvents unityPlayerLifecycleEvents) {
		super(context, unityPlayerLifecycleEvents);
	}

	public UnityPlayer1(ContextWrapper contextwrapper) {
		super(contextwrapper);
	}

	/**
	 * Both helpers look up a resource id by its name in the app's own package; getIdentifier
	 * returns 0 when no resource of that name and type exists.
	 */
	public static int getDrawableId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "drawable", paramContext.getPackageName());
	}
	public static int getLayoutId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "layout", paramContext.getPackageName());
	}

	/**
	 * Only the exact call (non-null text, 1, false) made while _chat is set becomes a
	 * KeyboardEnter message. For example, the send button's call with its trimmed text matches,
	 * while the cancel listener's (null, 1, false) fails the null test and reaches the superclass.
	 */
	@Override
	protected void reportSoftInputStr(String paramString, int paramInt, boolean paramBoolean){
		// 聊天输入框提交时只通知Unity回车，不走默认上报
		if (_chat) {
			if(paramString !=null && paramInt == 1 && !paramBoolean){
				AndroidToUnity.instance().SendMySDKMessage("KeyboardEnter", "true");
			}else{
				super.reportSoftInputStr(paramString, paramInt, paramBoolean);
			}
		}else{
			super.reportSoftInputStr(paramString, paramInt, paramBoolean);
		}
	}

	@Override
	protected void showSoftInput(String paramString1, int paramInt, boolean paramBoolean1, boolean paramBoolean2,
								 boolean paramBoolean3, boolean paramBoolean4, String paramString2, int paramInt3, boolean paramBoolean5){
		// Both flags are cleared on every call, so a later request of another type never inherits
		// chat mode.
		_chat = false;
		_emojiOpen = false;


		// Only type 100 takes the custom path; every other type gets the default superclass input
		// unchanged.
		if (paramInt != 100) {
			super.showSoftInput(paramString1, paramInt, paramBoolean1, paramBoolean2, paramBoolean3, paramBoolean4, paramString2, paramInt3, paramBoolean5);
			return;
		}

		// Copies the parameters into finals so the UI-thread Runnable can capture them; k receives
		// 0 as its type, while the original value is kept in type.
		final UnityPlayer1 localUnityPlayer = this;
		final String htmlContent = paramString1;
		final int type = paramInt;
		final boolean multiline = paramBoolean1;
		final boolean passwordVisible = paramBoolean2;
		final boolean inputVisible = paramBoolean3;
		final String hint = paramString2;
		final int maxLength = paramInt3;
		final boolean softkeyboardType = paramBoolean5;

		// Views must be built on the UI thread, so all the work below is posted there and
		// showSoftInput returns before the bar appears.
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText etContent;
				final k kBox = new k(
						currentActivity,
						localUnityPlayer,
						htmlContent,
						0,
						multiline,
						passwordVisible,
						inputVisible,
						hint,
						maxLength,
						softkeyboardType
				);

				_diaglog = kBox;
				// 替换父类的软键盘对话框，使父类回调作用于自定义输入框
				try {
					// getSuperclass of UnityPlayer1 is UnityPlayer, so this lookup relies on the
					// class staying a direct subclass; a failure is printed and setup goes on with
					// the superclass field unchanged.
					Field softInputField = UnityPlayer1.class.getSuperclass().getDeclaredField("mSoftInputDialog");
					softInputField.setAccessible(true);
					softInputField.set(localUnityPlayer, kBox);
				} catch (NoSuchFieldException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				// The input field is found in kBox by a fixed numeric id, and the send listener
				// looks it up again by the same id.
				etContent = (EditText) kBox.findViewById(1057292289);
				try {
					int textLength = etContent.getText().toString().trim().length();//获取文本框的长度
					// Places the cursor at the trimmed text length; any failure here is printed
					// and ignored.
					etContent.setSelection(textLength);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (type != 100){
					Log.v(JavaContext.TAG, "paramInt：" + type);
				} else  {
					_chat = true;
					// Every size below is scaled from a 640-pixel-wide design by bl = widthPixels
					// / 640. On a 1080-pixel-wide screen bl is 1.6875, so after int truncation the
					// bar is 1080 x 151, the field is 843 wide, send is 156 x 104 and emoji is 87
					// square.
					DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
				    int i = localDisplayMetrics.widthPixels; // 屏幕宽（像素，如：480px）
				    int j = localDisplayMetrics.heightPixels; // 屏幕高（像素，如：800p）

				    //设定宽640认为是标准，当前设备宽度不同比例
				    float bl = i / 640.0f;

					etContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					// #00FFFFFF has alpha 00, so the field background and hint text are fully
					// transparent, while the typed text is opaque white.
					etContent.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					etContent.setTextColor(Color.parseColor("#FFFFFFFF"));
					etContent.setHintTextColor(Color.parseColor("#00FFFFFF"));

					// Forces multi-line input of up to 20 lines, whatever the multiline argument
					// was.
					etContent.setSingleLine(false);
					etContent.setMaxLines(20);
					// The field's parent is cast to RelativeLayout, so the cast throws if the
					// parent is any other type.
					RelativeLayout relativeLayout = (RelativeLayout)etContent.getParent();

					Button btnContent = (Button)kBox.findViewById(1057292290);
					btnContent.setVisibility(View.GONE);

					relativeLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					LayoutInflater inflater = LayoutInflater.from(currentActivity);
					// layout_keyboard is resolved by name at run time, and its first four children
					// are read by position as ImageView, Button, EditText and Button; reordering
					// that layout breaks these casts.
					View view = inflater.inflate(getLayoutId(currentActivity,"layout_keyboard"), null);
					relativeLayout.addView(view);
					RelativeLayout relativeLayoutTemp = (RelativeLayout) view;
					ImageView duihuakuang = (ImageView)relativeLayoutTemp.getChildAt(0);
					Button emojiBtn = (Button)relativeLayoutTemp.getChildAt(1);
					EditText et = (EditText)relativeLayoutTemp.getChildAt(2);
					Button sendBtn = (Button)relativeLayoutTemp.getChildAt(3);

					RelativeLayout.LayoutParams duihuakuangParams = (RelativeLayout.LayoutParams)
							duihuakuang.getLayoutParams();
					duihuakuangParams.width = (int)(640 * bl);
					duihuakuangParams.height = (int)(90 * bl);
					duihuakuangParams.addRule(RelativeLayout.ALIGN_BOTTOM, etContent.getId());
					duihuakuang.setLayoutParams(duihuakuangParams);
					// The bar image becomes the parent's background and is then cleared from the
					// ImageView, so it is drawn once while the ImageView keeps its size for the
					// alignment rules.
					relativeLayout.setBackground(duihuakuang.getDrawable());

					duihuakuang.setImageDrawable(null);

					// The real field takes the placeholder EditText's background and is placed
					// between the emoji and send buttons. It then takes the placeholder's place,
					// and the placeholder is hidden.
					etContent.setBackground(et.getBackground());
					RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams)
							etContent.getLayoutParams();
					editParams.addRule(RelativeLayout.RIGHT_OF, emojiBtn.getId());
					editParams.addRule(RelativeLayout.LEFT_OF, sendBtn.getId());
					editParams.setMargins(10, 15, 10, 15);

					// The field must leave its old parent before addView, since an Android view
					// can have only one parent.
					relativeLayout.removeView(etContent);
					et.setVisibility(View.GONE);
					relativeLayoutTemp.addView(etContent);

					editParams.width = (int)(500 * bl);
					etContent.setLayoutParams(editParams);
					sendBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Reads the field through _diaglog and reports its trimmed text as
							// (text, 1, false), which reportSoftInputStr turns into KeyboardEnter
							// while _chat is true.
							EditText et = (EditText)_diaglog.findViewById(1057292289);
							Selection.removeSelection(et.getEditableText()); //清除所有聚焦

							String content = et.getText().toString().trim();
							localUnityPlayer.reportSoftInputStr(content, 1, false);
							Log.v(JavaContext.TAG, "onClick：");
    						}
					});

					RelativeLayout.LayoutParams sendBtnParams = (RelativeLayout.LayoutParams) sendBtn.getLayoutParams();
					sendBtnParams.addRule(RelativeLayout.ALIGN_BOTTOM, duihuakuang.getId());
					sendBtn.setLayoutParams(sendBtnParams);

					RelativeLayout.LayoutParams emojiBtnParams = (RelativeLayout.LayoutParams) emojiBtn.getLayoutParams();
					emojiBtnParams.addRule(RelativeLayout.ALIGN_BOTTOM, duihuakuang.getId());
					emojiBtnParams.bottomMargin = 5;
					emojiBtn.setLayoutParams(emojiBtnParams);
					emojiBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 // Flips _emojiOpen and sends Unity the new state, then dismisses the
							 // bar.
							 _emojiOpen = !_emojiOpen;
							 if (!_emojiOpen) {
								 AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "false");
							 }else{//打开
								 AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "true");
							 }
							 if (_diaglog != null)_diaglog.dismiss();
						}
					});

					// Unity is told open before the bar is shown; the dismiss and cancel listeners
					// both report close.
					AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "open");

					kBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close");
						}
					});

					kBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							// On cancel, the player is told it lost focus, a null report passes
							// through to the superclass (null skips the KeyboardEnter branch), and
							// Unity gets close.
							CallNative(localUnityPlayer, "nativeSoftInputLostFocus");
							localUnityPlayer.reportSoftInputStr(null, 1, false);
							AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close");
						}
					});

					relativeLayout.setPadding(0,0,0,0);

					Log.v("Unity", "屏幕的分辨率： " + i + "," + j + "," + "缩放比：" + bl);

					// Re-reads the buttons' params to set their scaled sizes after the alignment
					// rules; the emoji button is made square.
					RelativeLayout.LayoutParams sendBtnParamsNew = (RelativeLayout.LayoutParams) sendBtn.getLayoutParams();
					sendBtnParamsNew.width = (int)(93 * bl);
					sendBtnParamsNew.height = (int)(62 * bl);
					sendBtn.setLayoutParams(sendBtnParamsNew);
					RelativeLayout.LayoutParams emojiBtnParamsNew = (RelativeLayout.LayoutParams) emojiBtn.getLayoutParams();
					emojiBtnParamsNew.height = emojiBtnParamsNew.width = (int)(52 * bl);
					emojiBtn.setLayoutParams(emojiBtnParamsNew);
					
					// Focus is requested before show so the field is focused when the bar appears;
					// after showing, the player's private keyboard-config method is invoked by
					// reflection.
					etContent.requestFocus();

					kBox.show();
					CallNative(localUnityPlayer, "nativeReportKeyboardConfigChanged");
				}
			}
		});
	}

	public static int px2dp(float pxValue) {
		final float scale = currentActivity.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	// 通过反射调用UnityPlayer中的私有无参方法
	protected void CallNative(UnityPlayer1 localUnityPlayer, String nativeMethodName){
		// The lookup starts from UnityPlayer itself, because getDeclaredMethod only sees methods
		// declared on that exact class. Every failure, including an exception thrown inside the
		// invoked method, is logged and swallowed, so callers cannot tell whether the call ran.
		Method localMethod = null;
		Class localClass = null;
		{
			try {
				localClass = Class.forName("com.unity3d.player.UnityPlayer");
			} catch (ClassNotFoundException e) {
				Log.v( JavaContext.TAG,  e.getMessage() + "," + e.getStackTrace());
				e.printStackTrace();
			}
			if (localClass == null) {
				return;
			}
			try {
				localMethod = localClass.getDeclaredMethod(nativeMethodName);
				localMethod.setAccessible(true);
				localMethod.invoke(localUnityPlayer);
			} catch (NoSuchMethodException e) {
				Log.v( JavaContext.TAG,  e.getMessage() + "," + e.getStackTrace());
				e.printStackTrace();
			} catch (SecurityException e) {
				Log.v( JavaContext.TAG,  e.getMessage() + "," + e.getStackTrace());
				e.printStackTrace();
			}catch (Exception e){
				Log.v( JavaContext.TAG,  e.getMessage() + "," + e.getStackTrace());
				e.printStackTrace();
			}
		}
	}

	public boolean isShouldShowLaunchScreenAds(){
		return false;
	}
}
