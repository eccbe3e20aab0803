/*
 * Wraps the outcome of one HttpURLConnection request. It reads the status code at construction,
 * stores the response body and byte counts, and classifies the status as success, redirection,
 * client error or server error. When the status falls in an error group, analyzeResponse builds an
 * ErrorHttpError from the code and up to 512 bytes of the body. The second constructor can map one
 * chosen status code to 200 before that analysis, and finalizeObject drops the held references.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class UrlResponse extends NetworkStats {

    /**
     * the http connection this response comes from
     */
    private HttpURLConnection httpResponse;

    /**
     * represent the response from the URL
     */
    private UrlResponse urlResponse;

    /**
     * the URL of the object returning this response object
     */
    private String URL;

    /**
     * http status code
     */
    private int httpStatusCode = 0;

    /**
     * the response data
     */
    private byte[] responseData;

    /**
     * the response data length
     */
    private long responseLength;

    /**
     * the payload data length
     */
    private long payloadLength;

    /**
     * whether the request carried a payload
     */
    private boolean isPayload;

    /**
     * Object representing the error that occurred upon the request
     */
    private ErrorHttpError error;

    /**
     * getResponseCode sends the request if the connection has not been used yet and throws
     * IOException on failure. responseLength stays 0 when responseData is null, and isPayload is
     * true only when payloadLength is above 0.
     */
    public UrlResponse(HttpURLConnection httpResponse, byte[] responseData, long payloadLength) throws IOException {
        this.httpStatusCode = 0;
        this.httpResponse = httpResponse;
        this.httpStatusCode = this.httpResponse.getResponseCode();
        this.responseData = responseData;
        if (this.responseData != null) {
            this.responseLength = this.responseData.length;
        }
        this.payloadLength = payloadLength;

        if (this.payloadLength > 0) {
            this.isPayload = true;
        } else {
            this.isPayload = false;
        }

        // isRequestSuccess depends only on the status code, so the logged flag is known before
        // analyzeResponse runs.
        Logger.log(2, "response - is success:{} http code:{} responseLength:{} payloadLength:{}", isRequestSuccess(), this.httpStatusCode, this.responseLength, this.payloadLength);

        // error is still null here, so any status in the client or server error lists always
        // produces an ErrorHttpError.
        analyzeResponse(this.responseData);
    }

    /**
     * A response whose status code equals excludedCode is treated as a 200 response.
     *
     * @param httpResponse
     * @param responseData
     * @param payloadLength
     * @param excludedCode
     * @throws IOException
     */
    public UrlResponse(HttpURLConnection httpResponse, byte[] responseData, long payloadLength, long excludedCode) throws IOException {
        this.httpStatusCode = 0;
        this.httpResponse = httpResponse;
        // getResponseCode returns -1 when no valid status line was received; that value is kept
        // as-is and matches none of the classification lists.
        this.httpStatusCode = this.httpResponse.getResponseCode();
        this.responseData = responseData;
        if (this.responseData != null) {
            this.responseLength = this.responseData.length;
        }
        this.payloadLength = payloadLength;

        if (this.payloadLength > 0) {
            this.isPayload = true;
        } else {
            this.isPayload = false;
        }
        
        // The int status is widened to long for the comparison. For example, with excludedCode 400
        // a 400 status becomes 200 before logging and analyzeResponse, so no error object is
        // built.
        if (this.httpStatusCode == excludedCode){
            Logger.log(1, "encountered excluded code:{} ... setting response to a successful one", this.httpStatusCode);
            this.error = null;
            this.httpStatusCode = 200;
        }

        Logger.log(2, "response - is success:{} http code:{} responseLength:{} payloadLength:{}", isRequestSuccess(), this.httpStatusCode, this.responseLength, this.payloadLength);

        analyzeResponse(this.responseData);
    }

    //region Getters and setters
    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }
    
    public long getResponseLength() {
        return responseLength;
    }

    public long getPayloadLength() {
        return payloadLength;
    }

    public ErrorHttpError getError() {
        return error;
    }

    public long getTransferSize() {
        // Sum of the body and payload counts; e.g. a 300-byte upload answered with a 20-byte body
        // gives 320.
        return (this.responseLength + this.payloadLength);
    }
    
    public UrlResponse getURLResponse() {
        return urlResponse;
    }

    public HttpURLConnection getHttpResponse() {
        return httpResponse;
    }
    
    public Map getHttpHeaderFields() {
        // After finalizeObject the connection reference is null, so this call then throws
        // NullPointerException.
        return httpResponse.getHeaderFields();
    }
    
    public long getHttpStatusCode() {
        // Returns the stored code, which may already be remapped, e.g. 200 instead of 400 for a
        // response built with excludedCode 400.
        return httpStatusCode;
    }

    public boolean isTransferOK() {
        if (isRequestSuccess()) {
            Logger.log(1, "transfer OK:transfer size:{} httpStatusCode:{}",getTransferSize(), httpStatusCode);
            return true;
        }else{
            Logger.log(1, "transfer NOT OK:transfer size:{} error:{} httpStatusCode:{}", getTransferSize(), this.error, httpStatusCode);
            return false;
        }
    }
    
    //endregion

    //region http code checking

    public boolean isRequestSuccess() {
        // Only the 2xx codes 200 through 206 count as success; anything else, including -1 or any
        // 1xx, 3xx, 4xx or 5xx status, returns false.
        return switch (this.httpStatusCode) {
            case HttpURLConnection.HTTP_OK,
                    HttpURLConnection.HTTP_CREATED,
                    HttpURLConnection.HTTP_ACCEPTED,
                    HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
                    HttpURLConnection.HTTP_NO_CONTENT,
                    HttpURLConnection.HTTP_RESET,
                    HttpURLConnection.HTTP_PARTIAL -> true;
            default -> false;
        };
    }

    public boolean isRequestRedirection() {
        return switch (this.httpStatusCode) {
            // 307 is written as a literal because HttpURLConnection defines no constant for it.
            case HttpURLConnection.HTTP_MOVED_PERM,
                    HttpURLConnection.HTTP_MOVED_TEMP,
                    HttpURLConnection.HTTP_SEE_OTHER,
                    HttpURLConnection.HTTP_NOT_MODIFIED,
                    HttpURLConnection.HTTP_USE_PROXY,
                    307 -> true;
            default -> false;
        };
    }

    public boolean isRequestClientError() {
        return switch (this.httpStatusCode) {
            // 416 and 417 are literals because HttpURLConnection defines no constants for them;
            // other 4xx codes such as 418 or 429 are not listed and return false.
            case HttpURLConnection.HTTP_BAD_REQUEST,
                    HttpURLConnection.HTTP_UNAUTHORIZED,
                    HttpURLConnection.HTTP_PAYMENT_REQUIRED,
                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_NOT_FOUND,
                    HttpURLConnection.HTTP_BAD_METHOD,
                    HttpURLConnection.HTTP_NOT_ACCEPTABLE,
                    HttpURLConnection.HTTP_PROXY_AUTH,
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                    HttpURLConnection.HTTP_CONFLICT,
                    HttpURLConnection.HTTP_GONE,
                    HttpURLConnection.HTTP_LENGTH_REQUIRED,
                    HttpURLConnection.HTTP_PRECON_FAILED,
                    HttpURLConnection.HTTP_ENTITY_TOO_LARGE,
                    HttpURLConnection.HTTP_REQ_TOO_LONG,
                    HttpURLConnection.HTTP_UNSUPPORTED_TYPE,
                    416,
                    417 -> true;
            default -> false;
        };
    }

    public boolean isRequestServerError() {
        return switch (this.httpStatusCode) {
            // Only these six 5xx codes match; e.g. 599 returns false.
            case
                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                    HttpURLConnection.HTTP_NOT_IMPLEMENTED,
                    HttpURLConnection.HTTP_BAD_GATEWAY,
                    HttpURLConnection.HTTP_UNAVAILABLE,
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
                    HttpURLConnection.HTTP_VERSION -> true;
            default -> false;
        };
    }

    // return true if the http status code is a client or server error
    public boolean isRequestError() {
        // A code outside both lists, such as 429 or 599, is not treated as an error, so
        // analyzeResponse builds no error object for it.
        if (isRequestClientError())
            return true;
        if (isRequestServerError())
            return true;
        return false;
    }

    public boolean isResponseValid() {
        // Accepts the inclusive range 100 to 600, so -1 from an unreadable status line is
        // rejected.
        if ((this.httpStatusCode >= 100) && (this.httpStatusCode <= 600))
            return true;
        return false;
    }
    //endregion

    /**
     * Analyze this response and build the error object if the request failed
     *
     * @param content the response content
     */
    public void analyzeResponse(byte content[]) {
        Logger.log(1, "is request error:{}", isRequestError());
        // The null check keeps an error built earlier, so calling this public method again does
        // not replace it, and a code mapped to 200 never reaches this branch.
        if (isRequestError() && this.error == null) {
            String moreInfo = "";
            if (content != null) {
                // A body longer than 512 bytes is cut to its first 512 before decoding; e.g. a
                // 2000-byte error page keeps bytes 0 to 511, while shorter bodies are decoded
                // whole with the platform default charset.
                if (content.length > 512) {
                    byte[] data = new byte[512];
                    System.arraycopy(content, 0, data, 0, 512);
                    content = data;
                }
                moreInfo = new String(content);
                Logger.log(1, "error occurred, payload info:{}", moreInfo);
            } else {
                Logger.log(4, "error occurred, but no payload info attached to analyze the error");
            }
            this.error = ErrorHttpError.getMDTErrorHttpErrorExtraInfo(this.httpStatusCode, moreInfo);
            Logger.log(1, "error object created:{}", this.error.toString());

        }
    }

    /**
     * The lengths, flags and status code are kept, so getTransferSize and the classification
     * methods still work afterwards, but getResponseData returns null and getHttpHeaderFields
     * throws.
     */
    public void finalizeObject() {
        urlResponse = null;
        httpResponse = null;
        error = null;
        responseData = null;
    }
    
    public String getHttpStatusCodeMsg() {
        // The lookup uses the stored status, so a code remapped to 200 yields the message for 200,
        // not for the original code.
        ErrorHttpError error = ErrorHttpError.getMDTErrorHttpError(httpStatusCode);
        if (error == ErrorHttpError.UnknownError){
            return "unknown http status code";
        }else{
            return error.getMsg();
        }
    }
}
