/*
 * Logging helpers that put a given class or method name and a colon before each message and log it
 * under one fixed tag; d and LogD produce the same debug output.
 */
package com.belterex.flashnotification.utils;

import android.util.Log;

public class LogUtil {
	private static String TAG = "InstaSaveLog";

	public static void d(String methodName,String message) {
		Log.d(TAG,methodName+": "+message);
	}


	public static void LogD(String className,String message){
		Log.d(TAG,className + ": "+message);
	}

	public static void LogI(String className,String message){
		Log.i(TAG,className + ": "+message);
	}

	public static void LogW(String className,String message){
		Log.w(TAG,className + ": "+message);
	}

	public static void LogE(String className,String message){
		Log.e(TAG,className + ": "+message);
	}
}
