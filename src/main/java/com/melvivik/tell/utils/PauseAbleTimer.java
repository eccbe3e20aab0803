/*
 * Countdown that can be paused and resumed. A CountDownTimer stores the time left on each 100 ms
 * tick; pause cancels it but keeps that value, and resume starts a new timer for the remainder.
 * The listener is held weakly, so if it has been collected the finish call is simply skipped.
 */
package com.melvivik.tell.utils;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class PauseAbleTimer {
    public interface TimerListener{
        void onTimerFinish();
    }
    private final long time;
    private boolean started;
    private CountDownTimer timer;
    private long currentTime;
    private final WeakReference<TimerListener> listener;

    public PauseAbleTimer(long time, TimerListener listener){
        this.time = time;
        this.listener = new WeakReference<>(listener);
    }

    public void start(){
        start(time);
    }

    private void start(long t){
        cancel();
        started = true;
        // Runs 100 ms longer than asked. start() with 5000 runs for 5100 ms; a pause with 3100 ms
        // left then resumes as a 3200 ms timer.
        timer = new CountDownTimer(t+100, 100) {
            @Override
            public void onTick(long timeLeft) {
                currentTime = timeLeft;
            }

            @Override
            public void onFinish() {
                final TimerListener l = listener.get();
                if(l != null){
                    l.onTimerFinish();
                }
                // Cleared after finishing, so a later resume does nothing.
                currentTime = 0;
            }
        };
        timer.start();
    }

    public void stop(){
        started = false;
        currentTime = 0;
        cancel();
    }

    private void cancel(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void pause(){
        cancel();
    }

    public void resume(){
        // Zero means no tick yet, stopped or finished, so there is nothing to resume.
        if(currentTime != 0){
            start(currentTime);
        }
    }
}
