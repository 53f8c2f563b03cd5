/*
 * Logging contract with five severity levels, each taking a tag and message and optionally a
 * throwable, and returning an int whose meaning is left to implementations.
 */
package com.lornetec.live800lib.ui.view.photoview.log;

/**
 * 日志
 */
public
interface Logger {

    int v( String tag, String msg );

    int v( String tag, String msg, Throwable tr );

    int d( String tag, String msg );

    int d( String tag, String msg, Throwable tr );

    int i( String tag, String msg );

    int i( String tag, String msg, Throwable tr );

    int w( String tag, String msg );

    int w( String tag, String msg, Throwable tr );

    int e( String tag, String msg );

    int e( String tag, String msg, Throwable tr );

}
