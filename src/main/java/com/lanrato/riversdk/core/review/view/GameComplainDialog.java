/*
 * Shows the negative-feedback dialog: a layout picked by store, a text box with a length counter,
 * and a row of tags built from the configured bad words. A tag click toggles that tag, adds its
 * text to the box or strips it out, and records it by position in tagsRecorder. Every edit,
 * including those made by tag clicks, redraws the counter through afterTextChanged. Submitting
 * non-empty text sends the text and recorded tags to RiverDataMonitor, shows the thanks toast,
 * clears the review config through GameReviewManager and dismisses; empty text only shows a toast.
 * changeStyle may be called after construction to recolor the views and the counter.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.dialog.DialogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游戏bad评价弹框.
 */
public class GameComplainDialog extends BaseDialog implements View.OnClickListener, TextWatcher, TagView.OnTagClickListener {
    /**
     * Counter denominator shown in the limit view, and the length from which it is highlighted.
     */
    private static final int MAX_NUM = 200;

    private View complainLayout;
    private Button complainBtn;
    private ImageView imageClose;
    private EditText complainContent;
    private TextView limitView;
    private TextView complainHeadView;
    private TagContainerLayout customTagsLayout;

    /**
     * Selected tags keyed by their position in customTagsLayout, with the tag text as value;
     * filled and emptied by onTagClick and read once on submit.
     */
    private Map<Integer,String> tagsRecorder = new HashMap<>();

    private Activity activity;
    private DialogParams dialogParams;
    /**
     * Counter colors used by afterTextChanged; changeStyle replaces both, and the change shows on
     * the next text edit.
     */
    private int highlightColor = Color.RED;
    private int normalColor = Color.BLACK;

    public static final String TAG = GameComplainDialog.class.getSimpleName();

    /**
     * Builds the whole view tree at once, so dialogParams must be set before initView runs;
     * tapping outside does not close the dialog.
     */
    public GameComplainDialog(Activity context, DialogParams dialogParams) {
        super(context);
        this.activity = context;
        setCanceledOnTouchOutside(false);
        this.dialogParams = dialogParams;
        initView();
    }

    private void initView() {
        String packageName = activity.getPackageName();
        // The layout variant comes from the configured store, not the package name, unlike
        // isOneStore(Activity) below.
        boolean isOneStore = SDKInformation.getInstance().getStore() == PlatformInfo.Platform.ONESTORE;
        View popupRoot;
        if (isOneStore) {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_complain_layout_onestore"), null);
        } else {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_complain_layout"), null);
        }
        complainLayout = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "complain_layout"));
        complainBtn = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "btn_submit_complain"));
        //关闭按钮
        imageClose = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));

        complainContent = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "et_complain_content"));
        limitView = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "limit_num_view"));
        complainHeadView = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "tv_complain_text"));
        customTagsLayout = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "complain_tag_group"));
        // Texts from showInfo are optional; without them the layout's own hint, button and header
        // texts stay.
        if (dialogParams != null && dialogParams.getShowInfo() != null) {
            complainContent.setHint(dialogParams.getShowInfo().getInput_suggest());
            complainContent.setHintTextColor(ResourceUtils.getColor(getContext(), "C999999"));
            complainBtn.setText(dialogParams.getShowInfo().getSmbmit());
            complainHeadView.setText(dialogParams.getShowInfo().getSuggest_grow());
        }
        List<String> tagList = dialogParams.getContent().getBadWord();
        if (tagList != null) {
            customTagsLayout.setTags(tagList);
        }
        // The listener and text watcher are attached after the tags and hint are set, so filling
        // them in does not reach onTagClick or afterTextChanged.
        customTagsLayout.setOnTagClickListener(this);

        complainContent.addTextChangedListener(this);
        complainBtn.setOnClickListener(this);
        imageClose.setOnClickListener(this);
        setContentView(popupRoot);

    }

    /**
     * True only when the host package name contains "onestore"; used by changeStyle to keep the
     * OneStore layout's own background.
     */
    private boolean isOneStore(Activity activity) {
        String packageName = activity.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.contains("onestore")) {
            return true;
        }
        return false;
    }

    /**
     * Sends a "complain_dialog" event with the button name plus the event name and value carried
     * by dialogParams.
     */
    private void trackEvent(String button) {
        Map<String, Object> param = new HashMap<>();
        param.put("button", button);
        param.put("eventName",dialogParams.getEventName());
        param.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","complain_dialog",param);
    }

    @Override
    public void show() {
        // The "display" event is recorded before the dialog is actually shown.
        trackEvent("display");
        super.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Rebuilds the "len/200" counter and colors its first pos characters. At 50 chars the text is
     * "50/200", pos 2, normal color on "50". At 200 or more it is "200/200", pos 3, highlight
     * color on "200". At 0 the color is 0, a fully transparent ARGB value.
     */
    @Override
    public void afterTextChanged(Editable s) {
        LogHelper.i(TAG,s.toString());
        int len = s.length();
        int color = highlightColor;
        int pos = 1;
        if(len>=MAX_NUM){
            color = highlightColor;
            pos = 3;
        } else if(s.length()>0){
            if (100 > len) {
                pos = 2;
            }
            color = normalColor;
        } else{
            color = 0;
        }

        // The count is not capped, so 250 chars gives "250/200".
        String msg = len+"/"+MAX_NUM;
        SpannableString spannableText = new SpannableString(msg);
        spannableText.setSpan(new ForegroundColorSpan(color), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitView.setText(spannableText);
    }
    
    /**
     * Restyles the views with caller-supplied resource IDs and color ints. The first exception
     * stops the remaining steps and is only logged, so the dialog can end up partly styled.
     */
    public void changeStyle(int complainBgID, int closeBtnID, int submitBtnBg, int editBoxBg,
                            int textColor, int selectedTagColor, int unSelectedTagColor, int reminderNormalColor, int editHintTextColor) {

        try {
            if (!isOneStore(activity)) {
                complainLayout.setBackground(activity.getResources().getDrawable(complainBgID));
            }
            imageClose.setImageResource(closeBtnID);
            complainBtn.setBackgroundResource(submitBtnBg);

            //提示文字
            complainHeadView.setTextColor(textColor);
            complainHeadView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            complainContent.setBackground(activity.getResources().getDrawable(editBoxBg));
            complainContent.setHintTextColor(editHintTextColor);
            complainContent.setTextColor(textColor);

            //tag
            customTagsLayout.setTagTextColor(textColor);
            customTagsLayout.setTagBackgroundColor(unSelectedTagColor);
            customTagsLayout.setTagBorderColor(unSelectedTagColor);
            customTagsLayout.setSelectedTagTextColor(textColor);
            customTagsLayout.setSelectedTagBackgroundColor(selectedTagColor);
            // Applies the tag colors set just above to the tag views already created.
            customTagsLayout.updateTagStyle();



            limitView.setTextColor(textColor);
            // Stored for afterTextChanged: typed text uses textColor and the 200-char limit uses
            // reminderNormalColor.
            normalColor = textColor;
            highlightColor = reminderNormalColor;
        } catch (Exception e) {
            LogHelper.e(TAG, "changeStyle error:" + e.getMessage());
            e.printStackTrace();
        }
    }



    private void reportComplainData(Context context, String badContent) {
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to the monitor before the button is identified.
        RiverDataMonitor.getInstance().trackViewClick(this,view);
        if (view.equals(complainBtn)) {
            String content = complainContent.getText().toString();
            // Empty text leaves the dialog open; the toast appears only when showInfo provides a
            // not-yet text.
            if (TextUtils.isEmpty(content)) {
                String tips = dialogParams.getShowInfo() != null ? dialogParams.getShowInfo().getNot_yet() : null;
                trackEvent("text_empty");
                if (tips != null) {
                    DialogManager.getInstance().showToast(activity,tips);
                }
                return;
            } else {
                String result = dialogParams.getShowInfo() != null ? dialogParams.getShowInfo().getThanks() : null;

                Map<String, Object> param = new HashMap<>();
                param.put("button", "submit");
                param.put("msg", content);
                // Keys and values are joined in the same loop, so both strings list the tags in
                // the same order: tags {0:"Lag", 2:"Ads"} give tag "0;2;" and badWord "Lag;Ads;"
                // (or both reversed, following HashMap order).
                Set<Map.Entry<Integer,String>> entrySet =  tagsRecorder.entrySet();
                Iterator<Map.Entry<Integer,String>> iterator = entrySet.iterator();
                StringBuilder sbBadWord = new StringBuilder();
                StringBuilder sbTag = new StringBuilder();

                while (iterator.hasNext()){
                    Map.Entry<Integer,String> entry = iterator.next();
                    sbTag.append(entry.getKey()).append(";");
                    sbBadWord.append(entry.getValue()).append(";");
                }
                param.put("tag",sbTag.toString());
                param.put("badWord",sbBadWord.toString());
                // The map overload adds the event name and value to this param map and sends it.
                trackEvent(param);
                if (result != null) {
                    DialogManager.getInstance().showThanksToast(activity,result);
                }
                reportComplainData(activity, content);
                // Submit and close both clear the stored review config before dismissing.
                GameReviewManager.getInstance().removeLocalConfig(activity);
                dismiss();
                return;
            }
        } else if (view.equals(imageClose)) {
            trackEvent("close");
            GameReviewManager.getInstance().removeLocalConfig(activity);
            dismiss();
            return;
        }
    }

    /**
     * The tag is toggled first, so getIsViewSelected below already reports the new state.
     */
    @Override
    public void onTagClick(int position,String text) {
        LogHelper.i(TAG,"onTagClick:position" +position+" -text:"+text);
        customTagsLayout.toggleSelectTagView(position);

        try{
            TagView tagView = customTagsLayout.getTagView(position);

            Editable editable = complainContent.getText();
            StringBuilder sbContent = new StringBuilder(editable);
            // Selecting appends the tag text to the end of the box. Deselecting removes every
            // occurrence of that text, including any the user typed.
            if(tagView.getIsViewSelected()){
                sbContent.append(text);
                tagsRecorder.put(position,text);
            }else{
                LogHelper.i(TAG,"tagText:"+text);
                String tagText = sbContent.toString().replace(text,"");

                sbContent = new StringBuilder(tagText);
                tagsRecorder.remove(position);
            }
            // setText fires afterTextChanged, so the counter follows tag clicks too.
            complainContent.setText(sbContent);
            //调整光标的位置在文本的末尾
            complainContent.setSelection(sbContent.length());

        }catch (Exception e){
            // Failures here, for example no tag view at that position, are printed and the box is
            // left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    @Override
    public void onSelectedTagDrag(int position, String text) {

    }

    @Override
    public void onTagCrossClick(int position) {

    }

    /**
     * Adds the event name and value into the caller's map, then sends it as a "complain_dialog"
     * event.
     */
    private void trackEvent(Map<String,Object> para){
        para.put("eventName",dialogParams.getEventName());
        para.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","complain_dialog",para);
    }

}
