/*
 * Maps integer HTTP status codes to enum constants that each carry a text message, and falls back
 * to UnknownError for codes not listed. Lookups scan values() in declaration order and stop at the
 * first match. Each constant keeps its constructor message in baseMsg, while msg can be rewritten
 * by getMDTErrorHttpErrorExtraInfo or extendMsg. Enum constants are singletons, so any such
 * rewrite is seen by every caller holding that constant.
 */
package com.evsara.mdt.network.utils;

public enum ErrorHttpError {

    /**
     * Fallback for both lookups when no constant has the requested code; it is declared first, so
     * its ordinal is 0.
     */
    UnknownError(1024,"Unknown Code"),

    HTTPResponseCode_100(100,"Continue"),
    HTTPResponseCode_101(101,"Switching Protocols"),
    HTTPResponseCode_200(200,"OK"),
    HTTPResponseCode_201(201,"Created"),
    HTTPResponseCode_202(202,"Accepted"),
    HTTPResponseCode_203(203,"Non-Authoritative Information"),
    HTTPResponseCode_204(204,"No Content"),
    HTTPResponseCode_205(205,"Reset Content"),
    HTTPResponseCode_206(206,"Partial Content"),
    HTTPResponseCode_300(300,"Multiple Choices"),
    HTTPResponseCode_301(301,"Moved Permanently"),
    HTTPResponseCode_302(302,"Found"),
    HTTPResponseCode_303(303,"See Other"),
    HTTPResponseCode_304(304,"Not Modified"),
    HTTPResponseCode_305(305,"Use Proxy"),
    HTTPResponseCode_307(307,"Temporary Redirect"),
    HTTPResponseCode_400(400,"Bad Request"),
    HTTPResponseCode_401(401,"Unauthorized"),
    HTTPResponseCode_402(402,"Payment Required"),
    HTTPResponseCode_403(403,"Forbidden"),
    HTTPResponseCode_404(404,"Not Found"),
    HTTPResponseCode_405(405,"Method Not Allowed"),
    HTTPResponseCode_406(406,"Not Acceptable"),
    HTTPResponseCode_500(500,"Internal Server Error"),
    HTTPResponseCode_501(501,"Not Implemented"),
    HTTPResponseCode_502(502,"Bad Gateway"),
    HTTPResponseCode_503(503,"Service Unavailable"),
    HTTPResponseCode_504(504,"TELLSection 10.5.5: Gateway Time-out"),
    HTTPResponseCode_505(505,"HTTP Version not supported");


    private int code;
    private String msg;
    /**
     * Fixed copy of the constructor message, so getMDTErrorHttpErrorExtraInfo can rebuild msg
     * without stacking earlier suffixes.
     */
    private final String baseMsg;

    ErrorHttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.baseMsg = msg;
    }

    /**
     * Joins each constant's toString with ", " in declaration order; the length check keeps a
     * separator off the front of the first entry.
     */
    public static String all2String(){
        String all = "";
        ErrorHttpError all_enum[] = ErrorHttpError.values();
        for(ErrorHttpError error : all_enum){
            if(all.length()>0){
                all = all + ", ";
            }
            all = all + error.toString();
        }

        return all;
    }

    /**
     * Linear search: 404 returns HTTPResponseCode_404, while 418 matches nothing and returns
     * UnknownError.
     */
    public static ErrorHttpError getMDTErrorHttpError(int code){
        ErrorHttpError mdt_error = UnknownError;

        for (ErrorHttpError error : ErrorHttpError.values()){
            if(error.getCode() == code){
                mdt_error = error;
                break;
            }
        }
        return mdt_error;
    }

    /**
     * Uses the same search but applies the fallback after the loop. Because msg is rebuilt from
     * baseMsg each time, calling with 500 and "a" and then with 500 and "b" leaves "Internal
     * Server Error:b", not both suffixes.
     */
    public static ErrorHttpError getMDTErrorHttpErrorExtraInfo(int code, String extraInfo){
        ErrorHttpError found = null;
        for(ErrorHttpError error : ErrorHttpError.values()){
            if(error.getCode() == code){
                found = error;
                break;
            }
        }

        if(found == null){
            found = ErrorHttpError.UnknownError;
        }

        found.msg = found.baseMsg + ":" + extraInfo;

        return found;
    }

    /**
     * Only exactly 200 counts; 201 or 204 return false.
     */
    public static Boolean isResponseOK(int code){
        return code == HTTPResponseCode_200.getCode();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Appends to the current msg, so repeated calls accumulate: "Not Found" extended by "x" and
     * then "y" becomes "Not Found:x:y".
     */
    public void extendMsg(String extInfo){
        msg = msg + ":"+extInfo;
    }

    @Override
    public String toString(){
        return String.format("ordinal:%d code:%d msg:%s", this.ordinal(), this.code, this.msg);
    }
}
