// Stand-in for Facebook's com.facebook.FacebookCallback: the result listener of the stand-in login and share dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
