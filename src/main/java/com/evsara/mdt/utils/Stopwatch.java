/*
 * Measures elapsed wall-clock time between start and stop, and breaks milliseconds into hours,
 * minutes, seconds and leftover milliseconds. stop computes every derived field at once and the
 * getters only return those cached values, so they read as zero until stop is called after start.
 * The static helpers do the same breakdown for any millisecond count.
 */
package com.evsara.mdt.utils;

/**
 * Warning - this class is not thread safe
 */
public class Stopwatch
{
    private long startTime;
    private long stopTime;
    private long runtime;

    private long runtimeHours;
    private long runtimeMinutes;
    private long runtimeSeconds;
    private double runtimeInSeconds;
    private long runtimeInMilliseconds;
    private long runtimeMilliseconds;

    /**
     * These indices name the positions in the array from getRuntimeInArr and stop.
     */
    public final static int MDTSystemStopwatch_HOURS_INDEX = 0;
    public final static int MDTSystemStopwatch_MINUTES_INDEX = 1;
    public final static int MDTSystemStopwatch_SECONDS_INDEX = 2;
    public static int MDTSystemStopwatch_MILLISECONDS_INDEX = 3;

    public Stopwatch()
    {
        reset();
    }

    public static String getRuntimeInString(long runTimeInMiliseconds)
    {
        long[] time= getRuntimeInArr(runTimeInMiliseconds);
        // With 3,723,456 ms the array is 1, 2, 3, 456 and the text is 1:2:3.456.
        String output =  String.format("%d:%d:%d.%d", time[0], time[1], time[2], time[MDTSystemStopwatch_MILLISECONDS_INDEX]);
        return output;
    }

    public static long[] getRuntimeInArr(long runTimeInMiliseconds)
    {
        long hour = 3600 * 1000;
        // Each step divides by a unit and keeps the remainder: 3,723,456 ms gives 1 hour and
        // leaves 123,456; that gives 2 minutes and leaves 3,456; that gives 3 seconds and leaves
        // 456 ms.
        long hours = runTimeInMiliseconds / hour;

        long t_hour = runTimeInMiliseconds - hours*hour;
        long minute = 60 * 1000;
        long mins = t_hour / minute;

        long t_min = t_hour - mins * minute;
        long second = 1000;
        long secs = t_min / second;

        long ms = t_min - secs * second;

        return new long[]{hours, mins, secs, ms};
    }

    public void start()
    {
        // currentTimeMillis follows the wall clock, so clock changes between start and stop alter
        // the measured runtime.
        startTime = System.currentTimeMillis();
    }

    public long[] stop()
    {
        stopTime = System.currentTimeMillis();
        // If start was never called, startTime is 0 and the runtime is the whole current epoch
        // time.
        runtime = stopTime - startTime;

        runtimeInMilliseconds = runtime;
        // Keeps the fraction: 1,500 ms becomes 1.5 seconds.
        runtimeInSeconds = (double)runtime / (double)1000;
        long[] time= getRuntimeInArr(runtimeInMilliseconds);
        runtimeHours = time[0];
        runtimeMinutes = time[1];
        runtimeSeconds = time[2];
        runtimeMilliseconds = time[MDTSystemStopwatch_MILLISECONDS_INDEX];

        return time;
    }

    public long getRuntime() { return runtime; }
    public long getRuntimeInMilliseconds() { return runtimeInMilliseconds; }
    public double getRuntimeInSeconds() { return runtimeInSeconds; }
    public String getRuntimeInString() { return String.format("%d:%d:%d.%d", runtimeHours, runtimeMinutes, runtimeSeconds, runtimeMilliseconds); }
    public long getRuntimeHours() { return runtimeHours; }
    public long getRuntimeMinutes() { return runtimeMinutes; }
    public long getRuntimeSeconds() { return runtimeSeconds; }
    public long getRuntimeMilliseconds() { return runtimeMilliseconds; }

    @Override
    public String toString() { return getRuntimeInString(); }
    /**
     * Clears both timestamps and every derived value, so the getters return zero until the next
     * stop.
     */
    public void reset()
    {
        runtimeHours = 0;
        runtimeMinutes = 0;
        runtimeSeconds = 0;
        runtimeInSeconds = 0;
        runtimeInMilliseconds = 0;
        runtimeMilliseconds = 0;
        stopTime = 0;
        startTime = 0;
        runtime = 0;
    }
}
