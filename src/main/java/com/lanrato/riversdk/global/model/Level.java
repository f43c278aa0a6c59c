/*
 * Annotation kept only in source, holding the string levels "1" to "4" as constants.
 */
package com.lanrato.riversdk.global.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Level {
    String LEVEL_1 = "1";
    String LEVEL_2 = "2";
    String LEVEL_3 = "3";
    String LEVEL_4 = "4";
}
