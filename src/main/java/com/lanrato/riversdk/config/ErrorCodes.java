/*
 * Adds three error codes to CoreErrorCodes; each is its name's digits negated.
 */
package com.lanrato.riversdk.config;

import com.lanrato.riversdk.core.constant.CoreErrorCodes;

public interface ErrorCodes extends CoreErrorCodes {
    int ERROR_CODE_900101 = -900101;


    int ERROR_CODE_900111 = -900111;


    int ERROR_CODE_900200 = -900200;

}
