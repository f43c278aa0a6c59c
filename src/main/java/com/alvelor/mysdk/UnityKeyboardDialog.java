/*
 * Shows a bottom-docked, full-width dialog with a single text field and an OK button, used as a
 * custom soft-keyboard input for the given UnityPlayer1. Every edit is forwarded through
 * reportSoftInputStr with mode 0. The OK button and the back key both forward the trimmed text
 * with mode 1, flagged as not cancelled or cancelled respectively. The constructor first builds
 * the views in createSoftInputView, then configures the field in InitEditText. When the field's
 * window gains focus, the keyboard is requested.
 */
package com.alvelor.mysdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义输入法弹出框
 */
public class UnityKeyboardDialog extends Dialog implements TextWatcher, View.OnClickListener {

	private Context context = null;
	private UnityPlayer1 unityPlayer = null;
	private EditText _editText;
	private Button _button;
	
	/**
	 * Shared by all instances because they are static; they set the panel background and the hint
	 * colour.
	 */
	private static int bgColor = Color.WHITE;
	private static int textHimColor = 0x61000000;


	/**
	 * @param context
	 * @param unityPlayer 接收输入内容的对象
	 * @param text 文本框默认显示的默认值内容
	 * @param returnType   键盘类型0: default,1: ASCIICapable,2: numbersAndPunctuation,3: URL,4: numberPad,5: phonePad, 6: NamePhonePad, 7: EmailAddress
	 * @param isAutocorrection 是否自动修改
	 * @param isMultiline 是否多行输入
	 * @param isSecure    是否是安全输入（密文输入）
	 * @param placeholder  显示的提示词
	 */
	public UnityKeyboardDialog(Context context, UnityPlayer1 unityPlayer,
							   String text, int returnType, boolean isAutocorrection,
							   boolean isMultiline, boolean isSecure, String placeholder) {
		// requestFeature must run before setContentView, because the platform rejects window
		// feature requests once content has been added.
		super(context);
		Log.v("Unity", "UnityKeyboardDialog开始执行构建");
		this.context = context;
		this.unityPlayer = unityPlayer;

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

		// Must come before InitEditText and the listener setup below, since _editText and _button
		// are only created in createSoftInputView.
		this.setContentView(this.createSoftInputView());

		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// 初始化EditText
		InitEditText(_editText, text, returnType, isAutocorrection,
				isMultiline, isSecure, placeholder);
		_button.setOnClickListener(this);

		_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Keeps the keyboard shown while the field holds focus in this dialog.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

			}
		});

		Log.v("Unity", "UnityKeyboardDialog开始执行构建  -- 结束");
	}

	/**
	 * 初始化EditText
	 *
	 * @param editText
	 * @param returnType
	 *            键盘类型
	 * @param isAutocorrection
	 *            是否是自动修正text
	 * @param isMultiline
	 *            是否是多行
	 * @param isSecure
	 *            是否是安全输入类型
	 */
	private void InitEditText(EditText editText, String text, int returnType,
							  boolean isAutocorrection, boolean isMultiline, boolean isSecure,
							  String placeholder) {
		int m_inputMode = 0;
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);//ime的意思是输入法，而IME_ACTION_DONE常量的意思是：完成该次编辑动作。当然这只是一个常量，它的值为6
		// 设置默认值
		editText.setText(text);
		editText.setHint(placeholder);
		editText.setHintTextColor(textHimColor);

		// 设置键盘弹出类型
		m_inputMode = buildInputType(returnType, isMultiline, isAutocorrection,
				isSecure);
		editText.setInputType(m_inputMode);
		// The watcher is attached after setText, so the default text is not reported. Later
		// setText calls, such as setInputText, are reported.
		editText.addTextChangedListener(this);
		editText.setClickable(true);
		if (!isMultiline) {
			// With the whole default text selected, the first keystroke replaces it instead of
			// appending to it.
			editText.selectAll();
		}
	}

    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // Reports each edit with mode 0 and not cancelled, so the receiver sees the live text on
        // every change.
        this.unityPlayer.reportSoftInputStr(content, 0, false);
    }

	/**
	 * Combines the optional flags with the class chosen by returnType, which indexes pad1
	 * directly. For example, returnType 3 with only autocorrection gives TYPE_CLASS_TEXT |
	 * TYPE_TEXT_VARIATION_URI | TYPE_TEXT_FLAG_AUTO_CORRECT. A returnType outside 0–7 adds no
	 * class bits, leaving only the flags.
	 */
	private static int buildInputType(int returnType, boolean isMultiline, boolean isAutocorrection, boolean isSecure) {

		int inputType = 0;

		if (isMultiline)
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		if (isAutocorrection)
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		if (isSecure)
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;

		if (returnType >= 0 && returnType <= 7) {
			// returnType 和 Keyboard.KeyboardType 的值： 0 : Default 1 : ASCIICapable, 2
			// : NumbersAndPunctuation, 3 : URL, 4 : NumberPad, 5 : PhonePad, 6 : NamePhonePad
			// 7 : EmailAddress,
			int[] pad1 = new int[] { InputType.TYPE_CLASS_TEXT,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, // URL
					InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS };

			inputType |= pad1[returnType];
		}
		return inputType;
	}

	private void reportInputAndClose(String input, boolean isCancelled) {
		// Clears the selection in the field before the final text is reported.
		Selection.removeSelection(_editText.getEditableText());
		// Mode 1 marks the final report; isCancelled separates the back key (true) from the OK
		// button (false).
		unityPlayer.reportSoftInputStr(input, 1, isCancelled);
	}

	// button clicked
	@Override
	public void onClick(View v) {
		Log.v("Unity", "UnityKeyboardDialog.onClick点击键盘确定");
		reportInputAndClose(getInputText(), false);
	}

	// back key pressed
	@Override
	public final void onBackPressed() {
		Log.v("Unity", "UnityKeyboardDialog.onBackPressed点击背景关闭键盘");
		reportInputAndClose(getInputText(), true);
	}

    /**
     * 创建包含文本编辑框和确定按钮的视图
     */
    protected final View createSoftInputView() {
		Log.v("Unity", "createSoftInputView开始执行创建文本 和按钮");
		RelativeLayout relativeLayout_other = new RelativeLayout(context);

		relativeLayout_other.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout_other.setBackgroundColor(bgColor);

		// 构建文字编辑框
		_editText = new EditText(this.context) {
			// 拦截返回键和搜索键，不让其关闭输入框
			@Override
			public final boolean onKeyPreIme(int keyCode, KeyEvent evt) {
				// Back is consumed on both key down and key up so the platform does not dismiss
				// the dialog itself. onBackPressed runs only on an uncancelled key up, so one
				// press reports once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.v("Unity", "onKeyPreIme按下了虚拟按键返回 按钮");
					if (evt.getAction() == KeyEvent.ACTION_UP && !evt.isCanceled()) {
						UnityKeyboardDialog.this.onBackPressed();
					}
					return true;
				}
				// Search is swallowed so it cannot leave the dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}

				return super.onKeyPreIme(keyCode, evt);
			}

			@Override
			public final void onWindowFocusChanged(boolean hasWindowFocus) {
				Log.v("Unity", "onWindowFocusChanged" + hasWindowFocus);

				super.onWindowFocusChanged(hasWindowFocus);
				// Requests the keyboard each time the window regains focus, including when the
				// dialog first appears.
				if (hasWindowFocus) {
					Log.v("Unity", "onWindowFocusChanged获取到窗口的焦点的变化的时候 弹出键盘");
					InputMethodManager imm =	(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(_editText, 0);   
				}
			}

		};
		RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams1.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the field to the left of the button. The rule refers to the id the button is
		// given below, and RelativeLayout resolves it at layout time.
		lparams1.addRule(RelativeLayout.LEFT_OF, 0x3f050002);

		_editText.setLayoutParams(lparams1);
		_editText.setId(0x3f050001);
		relativeLayout_other.addView(_editText);

		// 构建按钮
		_button = new Button(this.context);

		// Looks up the platform's own "ok" string resource by name.
		int resID = context.getResources().getIdentifier("ok", "string", "android");
		_button.setText(resID);

		RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams2.addRule(RelativeLayout.CENTER_VERTICAL);
		lparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		_button.setLayoutParams(lparams2);
		_button.setId(0x3f050002);
		_button.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout_other.addView(_button);

		// 键盘[下一步]、[完成]事件
		_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves IME actions, such as Done, to the default handling.
				return false;
			}
		});

		relativeLayout_other.setPadding(16, 16, 16, 16);
		Log.v("Unity", "createSoftInputView开始执行创建文本 和按钮---结束");
		return relativeLayout_other;
	}



	// 输入框字符串
	private String getInputText() {
		// The field is null only before createSoftInputView has run.
		if (_editText == null) {
			return null;
		}
		return _editText.getText().toString().trim();
	}


	public final void setInputText(String s) {
		if (_editText == null) {
			return;
		}
    	
    	_editText.setText(s);
    	// Puts the cursor after the new text instead of at the start.
    	_editText.setSelection(s.length());
	}

}
