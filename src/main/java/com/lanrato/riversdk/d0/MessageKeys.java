/*
 * String key names for argument, warning, template messages and a resource URL.
 */
package com.lanrato.riversdk.d0;

/**
 * @ClassName: MessageKeys
 */

public class MessageKeys {
    public static final String ARGUMENT_MSG = "ARGUMENTMSG";
    public static final String WARNING_MSG = "WARNINGMSG";
    public static final String TEMPLATE_MSG = "TEMPLATEMSG";
    public static final String RESOURCE_URL = "RESOURCE_URL";
}
