/*
 * Counts requests, successes, errors and success or error streaks, and accumulates bytes and
 * elapsed seconds, timing requests with one Stopwatch. A caller opens a request with
 * startRecordingRequestStats or startRecordingProxyStats. It closes it with
 * completeRecordingRequestStats or endRecordingRequestStatsWithError; endRecordingProxyStats picks
 * between these from the response. Overlapping requests on one object would share the single
 * timer. Static helpers turn byte counts and durations into size and throughput strings for the
 * summaries. Cache hit and miss counters are static and shared by all instances.
 */
package com.evsara.mdt.network.utils;

import android.text.TextUtils;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.util.List;

public class NetworkStats {

    //request stats
    public long numberOfRequests;
    /**
     * Length of the current success streak; it drops back to 0 when a success follows an error.
     */
    public long numberOfConsecutiveSuccessfulRequests;
    public long numberOfSuccessfulRequests;
    public long numberOfErrorRequests;
    public long numberOfConsecutiveErrorRequests;
    /**
     * Bytes of the most recent successful request only, not an average.
     */
    public int bytesPerRequest;
    /**
     * Duration of the most recent successful request.
     */
    public double requestSeconds;
    public Stopwatch stopWatch;
    /**
     * Starts true, so the first error makes the error streak 1 and the first success extends an
     * empty success streak to 1.
     */
    public boolean isLastRequestSucess;


    public float requestThroughputInSecs;
    //total stats
    public long totalBytes;
    public double totalSeconds;

    //proxy stats
    public static volatile int  numberOfCacheHits;
    public static long          numberOfCacheMisses;

    /**
     * The streak counters and requestSeconds are not set here and start at Java's default of 0.
     */
    public NetworkStats(){
        super();

        stopWatch = new Stopwatch();

        setNumberOfRequests(0L);
        setNumberOfSuccessfulRequests(0L);
        setNumberOfErrorRequests(0L);
        setIsLastRequestSucess(true);

        setRequestThroughputInSecs(0L);
        setBytesPerRequest(0);
        setTotalBytes(0L);
        setTotalSeconds(0L);
    }

    /**
     * Uses binary steps: 1,048,576 bytes in 1 s is 8,388,608 bits/s, which is 8192 Kb/s and 8
     * Mb/s.
     */
    public static double getThroughputInMbps(long numberOfBytes, double runtimeInSeconds){
        return getThroughputInKbps(numberOfBytes, runtimeInSeconds) / 1024.0;
    }
    public static double getThroughputInKbps(long numberOfBytes, double runtimeInSeconds){
        return getThroughputInBitsps(numberOfBytes, runtimeInSeconds) / 1024.0;
    }
    /**
     * A zero runtime gives Infinity for a positive byte count and NaN for zero bytes.
     */
    public static double getThroughputInBitsps(long numberOfBytes, double runtimeInSeconds){
        double throughput = (double)numberOfBytes*8.0;
        throughput /= runtimeInSeconds;
        return throughput;
    }
    /**
     * Tiers: 1000 bytes in 1 s is about 0.0076 Mb/s, which is at least 1/1024, so it prints "7.81
     * Kb/s". Infinity prints in Mb/s and NaN fails both tests and prints in bits/s. With no Locale
     * argument, the decimal separator follows the default locale.
     */
    public static String  getThroughputInString(long numberOfBytes, double runtimeInSeconds) {
        double throughput = getThroughputInMbps(numberOfBytes, runtimeInSeconds);
        String tp_str = "";
        if(throughput >= 1.0){
            tp_str = String.format("%.02f Mb/s", throughput);
        } else if(throughput >= (1.0/1024.0)) {
            tp_str = String.format("%.02f Kb/s", throughput * 1024.0);
        } else {
            tp_str = String.format("%.02f bits/s", throughput * 1024.0 * 1024.0);
        }
        return tp_str;
    }

    public static double getSizeInGBs(long numberOfBytes){

        double size = getSizeInMBs(numberOfBytes) / 1024.0;
        return size;
    }
    public static double getSizeInMBs(long numberOfBytes){
        double size = getSizeInKBs(numberOfBytes) / 1024.0;
        return size;
    }
    public static double getSizeInKBs(long numberOfBytes){
        double size = (double)numberOfBytes / 1024.0;
        return size;
    }

    /**
     * Uses the same tiering as the throughput string. 1536 bytes gives "1.50 KB" and 5,242,880
     * gives "5.00 MB".
     */
    public static String getSizeInString(long numberOfBytes){
        // Anything under 1 MB falls to the KB tier, so 512 bytes prints "0.50 KB".
        double size = getSizeInGBs(numberOfBytes);
        String size_str = "";
        if(size >= 1.0){
            size_str = String.format("%.02f GB", size);
        } else if(size >= (1.0/1024.0)) {
            size_str = String.format("%.02f MB", size * 1024.0);
        } else {
            size_str = String.format("%.02f KB", size * 1024.0 * 1024.0);
        }
        return size_str;
    }


    public void stopwatchStart(){
        stopWatch.start();
    }

    public void stopwatchStop(){
        stopWatch.stop();
    }

    /**
     * Zeroes the per-request and total figures and marks the last request as a success. It does
     * not zero the streak or cache counters, so the next success continues the old success streak.
     */
    public void resetStats(){

        stopWatch.stop();
        setNumberOfRequests(0L);
        setNumberOfSuccessfulRequests(0L);
        setNumberOfErrorRequests(0L);
        setIsLastRequestSucess(true);
        setRequestThroughputInSecs(0L);
        setBytesPerRequest(0);
        setTotalBytes(0L);
        setRequestSeconds(0L);
        setTotalSeconds(0L);

    }

    public Stopwatch getStopwatch(){
        return stopWatch;
    }


    /**
     * Starts a request in the same way as startRecordingRequestStats; endRecordingProxyStats is
     * its matching end.
     */
    public void startRecordingProxyStats(){
        numberOfRequests++;
        stopWatch.start();
    }
    /**
     * data must be a ServiceResponse, or the cast throws. A success records the transfer size and
     * time before classifying the request as a cache hit or miss. A failure counts an error and
     * leaves both cache counters unchanged.
     */
    public void endRecordingProxyStats(Object data){
        ServiceResponse serviceResponse = (ServiceResponse)data;

        if(serviceResponse.isSuccess()){
            Logger.log(2, "proxy hit#:{} - {}",getNumberOfCacheHits(),serviceResponse.getHttpResponse().getHttpHeaderFields());

            //the X-Cache-Lookup header tells whether the proxy served a hit or a miss
            List cacheLookup = (List) serviceResponse.getHttpResponse().getHttpHeaderFields().get("X-Cache-Lookup");
            String hitOrMiss = cacheLookup == null ? "" : TextUtils.join("", cacheLookup);
            Logger.log(1, "X-Cache-Lookup:{}",hitOrMiss);

            completeRecordingRequestStats((int) serviceResponse.getHttpResponse().getTransferSize());

            // Case-insensitive prefix match: "HIT from proxy" counts as a hit, while a missing
            // header becomes "" and counts as a miss.
            if(hitOrMiss.toLowerCase().startsWith("hit")){

                numberOfCacheHits++;
                Logger.log(2, "proxy hit#:{} - {}",numberOfCacheHits, serviceResponse.getHttpResponse().getHttpHeaderFields());
            }
            else{
                numberOfCacheMisses++;
                Logger.log(2, "proxy miss#:{} - {}",numberOfCacheMisses, serviceResponse.getHttpResponse().getHttpHeaderFields());
            }
        } else{
            endRecordingRequestStatsWithError();
        }
    }

    public void startRecordingRequestStats(){
        numberOfRequests++;
        stopWatch.start();
    }
    /**
     * For the sequence success, success, error, success, the success streak goes 1, 2, then resets
     * to 0 and becomes 1.
     */
    public void recordConsecutiveSuccessfulRequest(){

        numberOfSuccessfulRequests++;
        if(!getIsLastRequestSuccess()){
            setNumberOfConsecutiveSuccessfulRequests(0L);
        }
        numberOfConsecutiveSuccessfulRequests++;
        setIsLastRequestSucess(true);

    }
    /**
     * Mirror of the success case: the error streak restarts at 1 whenever an error follows a
     * success.
     */
    public void recordConsecutiveErrorRequest(){

        numberOfErrorRequests++;
        if(getIsLastRequestSuccess()){
            setNumberOfConsecutiveErrorRequests(0L);
        }
        numberOfConsecutiveErrorRequests++;
        setIsLastRequestSucess(false);

    }
    public void completeRecordingRequestStats(int numberOfBytes){

        // The stopwatch is stopped first, so the runtime read below covers this request.
        stopWatch.stop();
        //---- update request stats
        setBytesPerRequest(numberOfBytes);
        setRequestSeconds(stopWatch.getRuntimeInSeconds());


        //---- update total stats
        setTotalBytes(getTotalBytes() + numberOfBytes);
        setTotalSeconds(getTotalSeconds() + stopWatch.getRuntimeInSeconds());

        //record success request
        recordConsecutiveSuccessfulRequest();

    }
    /**
     * Adds no bytes or seconds, so failed requests are left out of the totals and the throughput.
     */
    public void endRecordingRequestStatsWithError(){

        stopWatch.stop();
        recordConsecutiveErrorRequest();
    }


    /**
     * Merges another object's figures into this one. Success and error counts, bytes and seconds
     * are summed, but the last-request bytes and seconds are overwritten. numberOfRequests and the
     * streaks are not changed.
     */
    public void updateStats(NetworkStats networkStats){

        setNumberOfSuccessfulRequests(getNumberOfSuccessfulRequests() + networkStats.getNumberOfSuccessfulRequests());
        setNumberOfErrorRequests(getNumberOfErrorRequests() + networkStats.getNumberOfErrorRequests());
        setBytesPerRequest(networkStats.getBytesPerRequest());
        setRequestSeconds(networkStats.getRequestSeconds());

        setTotalBytes(getTotalBytes() + networkStats.getTotalBytes());
        setTotalSeconds(getTotalSeconds() + networkStats.getTotalSeconds());
    }

    /**
     * For bytesPerRequest 1536 and requestSeconds 0.5, this gives "1.50 KB bytes in 0.500000
     * seconds, throughput:24.00 Kb/s".
     */
    public String getRequestStatsSummary(){
        return String.format("%s bytes in %f seconds, throughput:%s",
                getSizeInString(getBytesPerRequest()),
                getRequestSeconds(),
                getThroughputInString(getBytesPerRequest(), getRequestSeconds()));
    }

    public String getTotalStatsSummary(){
        return String.format("%s bytes in %f seconds, throughput:%s",
                getSizeInString(getTotalBytes()),
                getTotalSeconds(),
                getThroughputInString(getTotalBytes(), getTotalSeconds()));
    }

    /**
     * Reads the static counter, so the count covers every instance.
     */
    public long getNumberOfCacheHits() {
        return this.numberOfCacheHits;
    }

    public float getRequestThroughputInSecs() {
        return requestThroughputInSecs;
    }

    public void setRequestThroughputInSecs(float requestThroughputInSecs) {
        this.requestThroughputInSecs = requestThroughputInSecs;
    }

    public long getNumberOfCacheMisses() {
        return numberOfCacheMisses;
    }

    /**
     * Although it is an instance method, it writes the static counter and so affects all
     * instances.
     */
    public void setNumberOfCacheMisses(long numberOfCacheMisses) {
        this.numberOfCacheMisses = numberOfCacheMisses;
    }

    public double getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(double totalSeconds) {this.totalSeconds = totalSeconds;}

    public double getRequestSeconds() {
        return requestSeconds;
    }

    public void setRequestSeconds(double requestSeconds) {
        this.requestSeconds = requestSeconds;
    }

    public long getNumberOfErrorRequests() {
        return numberOfErrorRequests;
    }

    public void setNumberOfErrorRequests(long numberOfErrorRequests) {
        this.numberOfErrorRequests = numberOfErrorRequests;
    }


    public long getNumberOfRequests() {
        return numberOfRequests;
    }

    public void setNumberOfRequests(long numberOfRequests) {
        this.numberOfRequests = numberOfRequests;
    }

    public int getBytesPerRequest() {
        return bytesPerRequest;
    }

    public void setBytesPerRequest(int bytesPerRequest) {
        this.bytesPerRequest = bytesPerRequest;
    }

    public long getNumberOfConsecutiveErrorRequests() {
        return numberOfConsecutiveErrorRequests;
    }

    public void setNumberOfConsecutiveErrorRequests(long numberOfConsecutiveErrorRequests) {
        this.numberOfConsecutiveErrorRequests = numberOfConsecutiveErrorRequests;
    }

    public long getNumberOfConsecutiveSuccessfulRequests() {
        return numberOfConsecutiveSuccessfulRequests;
    }

    public void setNumberOfConsecutiveSuccessfulRequests(long numberOfConsecutiveSuccessfulRequests) {
        this.numberOfConsecutiveSuccessfulRequests = numberOfConsecutiveSuccessfulRequests;
    }

    public boolean getIsLastRequestSuccess() {
        return isLastRequestSucess;
    }

    public void setIsLastRequestSucess(boolean isLastRequestSucess) {
        this.isLastRequestSucess = isLastRequestSucess;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getNumberOfSuccessfulRequests() {
        return numberOfSuccessfulRequests;
    }

    public void setNumberOfSuccessfulRequests(long numberOfSuccessfulRequests) {
        this.numberOfSuccessfulRequests = numberOfSuccessfulRequests;
    }
}
