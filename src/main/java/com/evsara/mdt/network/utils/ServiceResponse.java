/*
 * Wraps a UrlResponse and turns its JSON body into typed fields. For status 200 (when parsing is
 * requested) or 400, the body is parsed by Gson into a temporary ServiceResponse, and each
 * non-null field is copied onto this instance. completeInit then runs isSuccess and, if it fails,
 * fills error from the body's errorCode, from the HTTP error, or with UnknownError, in that order.
 * Field names double as JSON keys, with @SerializedName where the two differ.
 */
package com.evsara.mdt.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.evsara.mdt.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceResponse
{

    public ServiceResponse( UrlResponse httpResponse )
    {
        this(httpResponse, true);
    }

    /**
     * A 400 body is parsed even when isParseResponse is false, so error codes sent with it reach
     * errorCode; other statuses leave the fields at their defaults. completeInit runs in every
     * case and comes after parsing because it reads errorCode.
     */
    public ServiceResponse( UrlResponse httpResponse, boolean isParseResponse )
    {
        this.setIsTryAgain(true);
        this.httpResponse = httpResponse;
        Logger.log(1,"before parsing,isParseResponse:{} httpCode:{}", isParseResponse, this.httpResponse.getHttpStatusCode() );
        if ( ( this.httpResponse.getHttpStatusCode() == 200 && isParseResponse ) || this.httpResponse.getHttpStatusCode() == 400 )
        {
            Logger.log(2, "should parse response ...");
            if ( httpResponse.getResponseData() != null ) {
                Logger.log(2, "parsing response");
                deserializeJsonToSelfAlternate(new String(httpResponse.getResponseData()));
            }
            else
            {
                Logger.log(2, "not parsing response as responseData null" );
            }

        }
        completeInit(httpResponse);
    }

    private boolean isTryAgain;
    private Number starttime;
    private Number resultCount;
    private Number endtime;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    private int batchId;
    private String batchKey;
    private String notes;
    private String devname;
    private List resourceFetchURL;
    private String status;
    private Number testcode;
    private String filetype;
    private List results;
    private String LogLevel;
    private Number crc16;
    private Number ttl_seconds;
    private String cacheHost;
    private Number mastercall;
    private Number cachePort;
    private String filename;
    private Number rectime;
    private Number call;
    /**
     * Maps a JSON key that contains a space; deserializeJsonToSelf looks fields up by raw key and
     * would not find this one.
     */
    @SerializedName("Tin List")
    private List<Integer> tinList;
    private Boolean expired;

    @SerializedName("tin_status")
    public TinStates[] tin_States;
    public static class TinStates {
        public TinStates(int atin, String errc)
        {
            this.tin = atin;
            this.errorcode = errc;
            // State comes from the error code: null gives "Available", a code containing "103"
            // (e.g. "E103") gives "Expired", and any other code gives "Used".
            this.state = (errc != null ? (errc.contains("103") ? "Expired" : "Used"): "Available");
        }
        public int tin = 0;
        public String state = "Available";
        public String errorcode;

        @Override
        public String toString() {
            return "TinStates{" +
                    "tin=" + tin +
                    ", state='" + state + '\'' +
                    ", errorcode='" + errorcode + '\'' +
                    '}';
        }
    }
    public TinStates[] getTin_States() {
        return tin_States;
    }

    private ErrorServiceError error;
    public ErrorServiceError getError() {
        return error;
    }

    /**
     * Gson skips transient fields, so the parsed temporary object leaves this null and the
     * null-skipping copy keeps the wrapped response.
     */
    private transient UrlResponse httpResponse;
    public UrlResponse getHttpResponse()
    {
        return httpResponse;
    }

    /**
     * Needs a successful transfer and no error object. Then a missing errorCode counts as success,
     * and a present one must parse to 0, so "0" gives true and "17" gives false. Inside
     * completeInit, error comes only from the body's "error" key. Once completeInit sets error,
     * later calls return false.
     */
    public boolean isSuccess()
    {
        boolean rv = false;

        if ( (this.httpResponse.isTransferOK() ) && (this.error == null) ) {
            if (getErrorCode() == null) // assuming successful if no error code is provided
            {
                rv = true;
            } else {
                if (getErrorCode() != null && Integer.parseInt(getErrorCode()) == 0) {
                    rv = true;
                }
            }
        }
        else {
            Logger.log(2, "return FALSE for isSuccess - isTransferOk:{} error:{}", this.httpResponse.isTransferOK(), this.error );
        }
        return rv;
    }

    private String errorCode;
    private String errorMessage;


    public void deserializeJsonToSelf(String json) {
        Logger.log(2, "parsing response:{}", json);
        Gson gson = new Gson();
        JsonObject jobj = gson.fromJson(json, JsonObject.class);
        Set<Map.Entry<String, JsonElement>> jobjMap = jobj.entrySet();

        for( Map.Entry<String, JsonElement> jobjEntry : jobjMap )
        {
            String jfieldName = jobjEntry.getKey();
            try
            {
                Logger.log(2, "de-serializing field:{}", jfieldName);
                Field resField = this.getClass().getDeclaredField(jfieldName);
                resField.setAccessible(true);
                Type jfieldType = resField.getGenericType();

                // Each value is deserialized with the field's generic type, so a List<Integer>
                // field gets Integer elements.
                resField.set(this, gson.fromJson(jobjEntry.getValue(), jfieldType));

            }
            catch ( NoSuchFieldException nsfExc )
            {
                Logger.log(4,"nsfExc exception, field:{} not found ... ignoring", nsfExc.getMessage());
            }
            catch ( IllegalAccessException iaExc )
            {
                Logger.log(4,"iaExc exception {}, ignoring", iaExc.getMessage());
            }
        }
        Logger.log(2, "parsing completed");
    }

    public void deserializeJsonToSelfAlternate(String json) {

        Logger.log(2, "parsing response:{}", json);
        Gson gson = new Gson();
        ServiceResponse responseObj = gson.fromJson(json, ServiceResponse.class);
        // Gson returns null for empty input, so an empty body leaves every field unchanged.
        if (responseObj == null) {
            Logger.log(2, "empty response, nothing to parse");
            return;
        }
        Field[] fields=responseObj.getClass().getDeclaredFields();
        for (Field field : fields)
        {
            try {
               if ( ! Modifier.isStatic(field.getModifiers()) ) {
                   // Only non-null values are copied, so keys absent from the JSON keep current
                   // values. Primitive fields such as isTryAgain and batchId box to non-null
                   // values, so they are copied even when the JSON lacks them.
                   if (field.get(responseObj) != null) {
                       Field selfField = getClass().getDeclaredField(field.getName());
                       selfField.set(this, field.get(responseObj));
                   }
               }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Logger.log(5,"error", e);
                e.printStackTrace();
            }
        }
        Logger.log(2, "parsing completed");
    }

    /**
     * Builds error only when isSuccess is false. A code from the body takes priority over the
     * HTTP-level error, and UnknownError covers the case where neither exists.
     */
    public void completeInit(UrlResponse httpResponse)
    {
        Logger.log(1, "completing");
        if ( isSuccess() == false ) {
            if (getErrorCode() != null) {
                this.error = ErrorServiceError.getMDTErrorServiceError(Integer.parseInt(getErrorCode()));
                Logger.log(1, "error object created from service response:{}",this.error.toString());
            } else {
                if (httpResponse.getError() != null) {
                    this.error = ErrorServiceError.getMDTErrorServiceError(httpResponse.getError());
                    Logger.log(1, "error object created from http error:{}", this.error.toString());
                } else {
                    this.error = ErrorServiceError.UnknownError;
                    Logger.log(1, "error unknown, error object created:{}", this.error.toString());
                }
            }
        }
    }

    public boolean getIsTryAgain() { return isTryAgain;}
    public void setIsTryAgain(boolean flag){isTryAgain = flag;}

    public Number getStarttime() {
        return starttime;
    }

    public void setStarttime(Number starttime) {
        this.starttime = starttime;
    }

    public Number getResultCount() {return resultCount;}

    public void setResultCount(Number resultCount) {
        this.resultCount = resultCount;
    }

    public Number getEndtime() {
        return endtime;
    }

    public void setEndtime(Number endtime) {
        this.endtime = endtime;
    }

    public String getStartDate() { return this.startDate; }
    public String getEndDate() { return this.endDate; }
    public int getBatchId() {
        return batchId;
    }
    public String getBatchKey() {
        return batchKey;
    }
    public String getNotes() { return notes; }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public List getResourceFetchURL() {
        return resourceFetchURL;
    }

    public void setResourceFetchURL(List resourceFetchURL) {
        this.resourceFetchURL = resourceFetchURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Number getTestcode() {
        return testcode;
    }

    public void setTestcode(Number testcode) {
        this.testcode = testcode;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public List getResults() {
        return results;
    }

    public void setResults(List results) {
        this.results = results;
    }

    public String getLogLevel() {
        return LogLevel;
    }

    public void setLogLevel(String logLevel) {
        LogLevel = logLevel;
    }

    public Number getCrc16() {
        return crc16;
    }

    public void setCrc16(Number crc16) {
        this.crc16 = crc16;
    }

    public Number getTtl_seconds() {
        return ttl_seconds;
    }

    public void setTtl_seconds(Number ttl_seconds) {
        this.ttl_seconds = ttl_seconds;
    }


    public String getCacheHost() {
        return cacheHost;
    }

    public void setCacheHost(String cacheHost) {
        this.cacheHost = cacheHost;
    }

    public Number getMastercall() {
        return mastercall;
    }

    public void setMastercall(Number mastercall) {
        this.mastercall = mastercall;
    }

    public Number getCachePort() {
        return cachePort;
    }

    public void setCachePort(Number cachePort) {
        this.cachePort = cachePort;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Number getRectime() {
        return rectime;
    }

    public void setRectime(Number rectime) {
        this.rectime = rectime;
    }

    public Number getCall() {
        return call;
    }

    public void setCall(Number call) {
        this.call = call;
    }

    public String getErrorCode() { return errorCode; }

    public List<Integer> getTinList() {
        return tinList;
    }

    public Boolean getExpired() {
        return expired;
    }

    public com.evsara.mdt.system.Error getServiceError()
    {
        // Returns an Error only when both code and message came from the body; if either is
        // missing, it returns null.
        return (errorCode != null && errorMessage != null ? com.evsara.mdt.system.Error.create(Integer.parseInt(errorCode), errorMessage) : null);
    }

    @Override public String toString() {
        return "ServiceResponse{" +
                "error=" + error +
                ", httpResponse=" + httpResponse +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

}
