/*
 * Handler that holds back messages while paused and replays them on resume. While paused,
 * dispatchMessage stores a copy of each message it receives. resume clears the flag and places
 * every stored message at the front of the queue, in the order it arrived.
 */
package com.melvivik.tell.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evsara.mdt.logger.Logger;

import java.util.Stack;

public class PausableHandler extends Handler {
    private Stack<Message> waitingMessages = new Stack<>();
    private boolean paused = false;

    public PausableHandler(boolean paused) {
        this.paused = paused;
    }

    public PausableHandler() {
        this(false);
    }

    public void pause() {
        Logger.log(1,"{} pause()", this);
        paused = true;
    }

    public void resume() {
        Logger.log(1,"{} resume()", this);
        paused = false;
        // Popping the stack and sending each message to the front restores arrival order. Messages
        // A, B, C are stored with C on top: C is sent first, then B ahead of it, then A ahead of
        // both, giving A, B, C.
        while (!waitingMessages.empty()) {
            sendMessageAtFrontOfQueue(waitingMessages.pop());
        }
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        Logger.log(1,"{} dispatchMessage() paused:{}", this, paused);
        if (paused) {
            // The Looper recycles a message once dispatch returns, so a copy is stored instead of
            // the original.
            waitingMessages.push(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }

    public boolean hasWaitingMessages() { return waitingMessages.size() > 0; }
    /**
     * Drops the held messages without ever dispatching them.
     */
    public void clearWaiting() {
        Logger.log(2,"{} clearing {} waiting messages", this, waitingMessages.size());
        waitingMessages.clear();
    }

    @Override
    public String toString() {
        return this.getClass().getName() + "(" + Integer.toHexString(System.identityHashCode(this)) + ")";
    }
}
