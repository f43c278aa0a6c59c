// Stand-in for LINE SDK's com.linecorp.linesdk.LineApiResponseCode: how a stand-in call or login ended.
package com.linecorp.linesdk;

/**
 * Only three codes; LINE SDK's enum also has others, such as SERVER_ERROR and NETWORK_ERROR.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
