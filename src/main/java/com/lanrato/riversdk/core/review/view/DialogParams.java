package com.lanrato.riversdk.core.review.view;

import java.util.List;

/**
 * The app review prompt as the server configures it ("appScore"): the texts of the dialogs
 * (showInfo), what a dislike leads to (content), the event that shows it when it is not
 * triggered by TCA (eventName) and the trigger mode (0 plain, 1 TCA). eventName and eventValue
 * are set to the triggering event when the prompt is shown.
 */
public class DialogParams {

    private int triggerMode;

    private String eventName;

    /**
     * Null until the prompt is shown with an event; then it holds that event's value.
     */
    private String eventValue;

    private ShowInfo showInfo;

    private Content content;

    public int getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public ShowInfo getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(ShowInfo showInfo) {
        this.showInfo = showInfo;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Texts of the review, complaint and result dialogs.
     */
    public static class ShowInfo {
        /**
         * Each text is null when it was never set, since no field has a default here.
         */
        private String how_to_evaluate;
        private String encourage;
        private String need_bad;
        private String input_suggest;
        private String smbmit;
        private String suggest_grow;
        private String not_yet;
        private String thanks;

        public String getHow_to_evaluate() {
            return how_to_evaluate;
        }

        public String getEncourage() {
            return encourage;
        }

        public String getNeed_bad() {
            return need_bad;
        }

        public String getInput_suggest() {
            return input_suggest;
        }

        public String getSmbmit() {
            return smbmit;
        }

        public String getSuggest_grow() {
            return suggest_grow;
        }

        public String getNot_yet() {
            return not_yet;
        }

        public String getThanks() {
            return thanks;
        }
    }

    /**
     * What a dislike leads to: badType "1" opens the in-app complaint form with the badWord tags,
     * any other type opens badUrl.
     */
    public static class Content {
        /**
         * Read as a string, so only the text "1" opens the complaint form; null goes the badUrl
         * way.
         */
        private String badType;
        private String badUrl;
        /**
         * May be null or empty; TagContainerLayout.setTags shows no tags for null.
         */
        private List<String> badWord;

        public String getBadType() {
            return badType;
        }

        public String getBadUrl() {
            return badUrl;
        }

        /**
         * Returns the list itself, so a caller's changes are seen through this getter too.
         */
        public List<String> getBadWord() {
            return badWord;
        }
    }
}
