package com.lornetec.live800lib.live800sdk.listener;

/**
 * Marker interface shared by the SDK callback listeners. It declares nothing.
 */
public interface LIVListener {
}
