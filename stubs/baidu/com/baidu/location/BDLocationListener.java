/*
 * Stand-in for the Baidu location SDK's listener (the SDK is served by no registry). Only the
 * members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
