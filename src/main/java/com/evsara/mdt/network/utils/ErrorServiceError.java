/*
 * Enumerates service-level errors, each pairing a numeric code supplied by a static method with a
 * message. An int lookup maps a code back to its constant and defaults to UnknownError. A network
 * failure is represented by the single NetworkError constant, with an ErrorHttpError attached
 * through setHttpError. Because constants are singletons, that attached HTTP error is shared by
 * every holder of NetworkError until the next attachment overwrites it. toString and all2String
 * format constants for logs.
 */
package com.evsara.mdt.network.utils;

import java.util.Locale;

public enum ErrorServiceError {
    /**
     * Codes do not follow declaration order: UploadByteStreamIsEmpty is 108, TestHasBeenCanceled
     * is 112 and UnknownTIN is 115. Ordinal and code therefore differ, and lookups must go by
     * code.
     */
    TestIdDoesntExist(TestIdDoesntExist_ID(), "Test Id does not exist"),
    UnauthorizedTestId(UnauthorizedTestId_ID(), "Unauthorized Test ID"),
    BatchExpired(BatchExpired_ID(), "Batch is Expired"),
    InvalidDomainCode(InvalidDomainCode_ID(), "Invalid Domain Code"),
    TestIdIsAlreadyUsed(TestIdIsAlreadyUsed_ID(), "Test ID is already used"),
    TestIdAlreadyCompletedError(TestIdAlreadyCompletedError_ID(), "Test ID already completed error"),
    TestSessionIsInvalid(TestSessionIsInvalid_ID(), "Test Session is closed"),
    TestHasBeenCanceled(TestHasBeenCanceled_ID(), "This Test ID has been cancelled"),
    UnknownTIN(UnknownTIN_ID(), "Unknown TIN"),
    UploadByteStreamIsEmpty(UploadByteStreamIsEmpty_ID(), "Upload byte stream is empty"),
    UnableToUploadToOSS(UnableToUploadToOSS_ID(), "Unable to upload to OSS"),
    ChecksumMismatchOnUploadedResponse(ChecksumMismatchOnUploadedResponse_ID(), "Checksum mismatch on uploaded response"),
    InvalidArgument(InvalidArgument_ID(), "Invalid argument"),

    UnknownGradeBand(UnknownGradeBand_ID(), "Unknown Grade band"),
    InvalidBatch(InvalidBatch_ID(), "Batch is Invalid."),

    NetworkError(NetworkError_ID(), "Network Error"),
    UnknownError(UnknownError_ID(), "Unknown Error")
    ;

    private int code;
    private String msg;
    /**
     * Stays null until setHttpError runs; among the methods shown, only
     * getMDTErrorServiceError(ErrorHttpError) calls it.
     */
    private ErrorHttpError httpError;
    ErrorServiceError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    ErrorServiceError(int code, String msg, ErrorHttpError httpError) {
        this.code = code;
        this.msg = msg;
        this.httpError = httpError;
    }



    /**
     * Joins each constant's toString with ", " in declaration order, with no separator before the
     * first entry.
     */
    public static String all2String(){
        String all = "";
        ErrorServiceError all_enum[] = ErrorServiceError.values();
        for(ErrorServiceError error : all_enum){
            if(all.length()>0){
                all = all + ", ";
            }
            all = all + error.toString();
        }

        return all;
    }

    /**
     * Linear search by code: 109 gives UnableToUploadToOSS, 999 matches nothing and gives
     * UnknownError, and 1024 reaches UnknownError by a direct match.
     */
    public static ErrorServiceError getMDTErrorServiceError(int code){
        ErrorServiceError mdt_error = UnknownError;

        for (ErrorServiceError error : ErrorServiceError.values()){
            if(error.getCode() == code){
                mdt_error = error;
                break;
            }
        }
        return mdt_error;
    }

    /**
     * Always returns NetworkError. Attaching the new HTTP error replaces any earlier one, so a
     * NetworkError reference obtained before this call now reports the new value too.
     */
    public static ErrorServiceError getMDTErrorServiceError(ErrorHttpError httpError){
        ErrorServiceError error = NetworkError;
        error.setHttpError(httpError);
        return error;
    }


    public ErrorHttpError getHttpError() {

        return httpError;
    }

    /**
     * Writes onto a shared enum constant, so the change is visible through every reference to it.
     */
    public void setHttpError(ErrorHttpError httpError) {
        this.httpError = httpError;
    }

    public int getCode() {

        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString(){
        // Locale.US keeps the digits in the formatted numbers independent of the device locale.
        return String.format(Locale.US, "ordinal:%d code:%d msg:%s", this.ordinal(), this.code, this.msg);
    };

    /**
     * These methods return the code numbers passed to the constructors; a call like this one
     * yields the value its constant stores in code.
     */
    public static final int TestIdDoesntExist_ID(){
        return 101;
    }

    public static final int UnauthorizedTestId_ID(){
        return 102;
    }

    public static final int BatchExpired_ID(){
        return 103;
    }

    public static final int InvalidDomainCode_ID(){
        return 104;
    }

    public static final int TestIdIsAlreadyUsed_ID(){
        return 105;
    }

    public static final int TestIdAlreadyCompletedError_ID(){
        return 106;
    }

    public static final int TestSessionIsInvalid_ID(){
        return 107;
    }

    public static final int TestHasBeenCanceled_ID(){
        return 112;
    }

    public static final int UnknownTIN_ID(){
        return 115;
    }

    public static final int UploadByteStreamIsEmpty_ID(){
        return 108;
    }

    public static final int UnableToUploadToOSS_ID(){
        return 109;
    }

    public static final int ChecksumMismatchOnUploadedResponse_ID(){
        return 111;
    }

    public static final int InvalidArgument_ID(){
        return 110;
    }

    public static final int InvalidBatch_ID(){
        return 114;
    }

    public static final int UnknownError_ID(){
        return 1024;
    }

    public static final int UnknownGradeBand_ID(){
        return 113;
    }

    public static final int NetworkError_ID(){
        return 116;
    }
}
