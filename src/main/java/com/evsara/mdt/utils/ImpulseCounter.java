/*
 * Accumulates impulse values and wraps back to zero once the total reaches a threshold, so being
 * at zero means signalled. Two combined calls differ only in whether the state is read before or
 * after adding the nominal impulse.
 */
package com.evsara.mdt.utils;

public class ImpulseCounter
{
    private long signalThreshold;
    private long nominalImpulse;
    private long counter;
    public ImpulseCounter(long signalThreshold, long nominalImpulse)
    {
        this.signalThreshold = signalThreshold;
        this.nominalImpulse = nominalImpulse;
        this.counter = 0;
    }
    public void addImpuls(long value)
    {
        counter += value;

        // With a threshold of 3 and an impulse of 1, successive calls give counter values 1, 2,
        // then 3, which resets to 0.
        if (counter>=signalThreshold)
        {
            counter = 0L;
        }
    }
    // report whether the counter is signalled, then add the nominal value to it
    public boolean isSignalledAddNominalImpuls()
    {
        // A new counter is at 0, so the first call returns true before the counter moves to the
        // nominal value.
        boolean ret = isSignalled();

        addImpuls(this.nominalImpulse);

        return ret;
    }
    public boolean addNominalImpulsIsSignalled()
    {
        addImpuls(this.nominalImpulse);

        return isSignalled();
    }
    public boolean isSignalled()
    {
        // Any reset sets the counter to exactly 0, so this holds after construction and after each
        // threshold crossing.
        return counter==0L;
    }
}
