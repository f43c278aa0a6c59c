/*
 * Source-only annotation grouping three string flag constants, "1", "2" and "3".
 */
package com.lanrato.riversdk.core.purchase.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseFlag {

    String FIRST_FLAG = "1";
    String SECOND_FLAG = "2";
    String THIRD_FLAG = "3";
}
