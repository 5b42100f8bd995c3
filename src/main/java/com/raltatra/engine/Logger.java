package com.raltatra.engine;

public class Logger
{	    	
	static public void logError(String tag, String errorWord)
	{
	}
	
	static public void logInfo(String tag, String infoWord)
	{
	}
	
	static public void logDebug(String tag, String debugWord)
	{
	}
}
