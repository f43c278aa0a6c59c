/*
 * Adds signature-verification, app-info and guest-login error codes to the inherited server
 * response codes.
 */
package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.ServerResponseCode;

public class GlobalServerResponseCode extends ServerResponseCode {
    public static int SIGN_VERIFY_EXCEPTION = -900101;
    public static int APP_INFO_EXCEPTION = -900111;
    public static int GUESS_LOGIN_EXCEPTION = -900200;
}
