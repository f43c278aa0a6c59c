/*
 * Numeric result codes, negative ones alongside small and six-digit positive ones, which
 * ErrorMessages uses as keys for its troubleshooting texts; as interface constants they are public
 * static final and inlined into callers.
 */
package com.lanrato.riversdk.core.constant;

/**
 * The interface <code>ErrorCodes</code> defines current error codes
 */

public interface ErrorCodes {

    /**
     * Values must stay distinct, because ErrorMessages stores them as keys in one SparseArray and
     * a repeated key would overwrite the earlier message.
     */
    public static final int googleFrameworkMissing = -400006;
    public static final int packageNameMismatch = -100107;
    public static final int signatureInvalid = -100005;
    public static final int googleKeyInvalid = -1003;
    public static final int playPermissionDenied = -1002;

    public static final int googleLoginRequired = 3;
    public static final int networkOrPlayStoreError = 6;
    public static final int productNotConsumed = 7;
    public static final int productNotListed = 10004;
    public static final int gameLogVerifyError = 120001;
    public static final int roleVerifyError = 120002;
    public static final int rechargeSwitchError = 120010;
    public static final int financeContactError = 121000;

    /**
     * The only code here with no entry in ErrorMessages.errorMessageMap, so SparseArray.get for it
     * returns null.
     */
    public static final int serverErrorCode = -100007;
}
