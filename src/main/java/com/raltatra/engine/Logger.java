/*
 * Static wrappers that send a tag and message to android.util.Log at error, info and debug levels.
 */
package com.raltatra.engine;

import android.util.Log;

public class Logger
{	    	
	static public void logError(String tag, String errorWord)
	{
		Log.e(tag, errorWord);
	}
	
	static public void logInfo(String tag, String infoWord)
	{
		Log.i(tag, infoWord);
	}
	
	static public void logDebug(String tag, String debugWord)
	{
		Log.d(tag, debugWord);
	}
}
