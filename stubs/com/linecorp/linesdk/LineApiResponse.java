// Stand-in for LINE SDK's com.linecorp.linesdk.LineApiResponse: the data or the error of a stand-in call.
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, responseData, null);
    }

    /**
     * This stub always sets INTERNAL_ERROR, while the LINE SDK's createAsError takes the response
     * code as an argument.
     */
    public static <T> LineApiResponse<T> createAsError(LineApiError errorData) {
        return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null, errorData);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public R getResponseData() {
        return responseData;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
