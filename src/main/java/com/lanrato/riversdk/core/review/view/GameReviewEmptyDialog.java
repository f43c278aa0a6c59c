package com.lanrato.riversdk.core.review.view;

import android.app.Activity;

/**
 * The tip shown when the complaint form is submitted empty: the result dialog's layout with the
 * tip as its text.
 */
public class GameReviewEmptyDialog extends GameReviewResultDialog {

    /**
     * Adds nothing to the result dialog; only the message passed in differs.
     */
    public GameReviewEmptyDialog(Activity context, String message) {
        super(context, message);
    }
}
