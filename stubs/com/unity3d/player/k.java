// Stand-in for Unity's soft-input dialog com.unity3d.player.k: an edit box (id 1057292289) and an OK button (id 1057292290) that report their text to the player.
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class k extends Dialog {
	public k(Context context, final UnityPlayer player, String text, int type, boolean multiline, boolean secure,
			 boolean alert, String hint, int maxLength, boolean inputHidden) {
		super(context);
		RelativeLayout layout = new RelativeLayout(context);
		final EditText edit = new EditText(context);
		edit.setId(1057292289);
		edit.setText(text);
		edit.setHint(hint);
		if (maxLength > 0) {
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
		Button ok = new Button(context);
		ok.setId(1057292290);
		ok.setText(android.R.string.ok);
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(ok, okParams);
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		editParams.addRule(RelativeLayout.LEFT_OF, ok.getId());
		layout.addView(edit, editParams);
		setContentView(layout);

		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				player.reportSoftInputStr(s.toString(), 0, false);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				player.reportSoftInputStr(edit.getText().toString(), 1, false);
			}
		});
	}
}
