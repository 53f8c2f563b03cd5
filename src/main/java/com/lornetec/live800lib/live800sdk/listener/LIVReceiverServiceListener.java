/*
 * Start and stop hooks for a timer task; the start call passes a retry time as a Long.
 */
package com.lornetec.live800lib.live800sdk.listener;

public interface LIVReceiverServiceListener {


   void statrtTimerTask(Long reTryTime);

    void stopTimerTask();


}
