/*
 * Wraps push SDK calls. removeAlias numbers its request with the current time in seconds.
 */
package cn.beldaren.epay.handle;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class PushHelper {
	
	public static int currentTimeSeconds()
	{
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		
		int len = timestamp.length();
		
		int timeseconds = 0;
		
		if(len > 3)
		{
			
			// Dropping the last three digits turns milliseconds into seconds, so "12345678"
			// becomes 12345. A string of three digits or fewer gives 0.
			String secCount = timestamp.substring(0, len - 3);
			
			timeseconds = Integer.valueOf(secCount);
		}
		
		return timeseconds;
		
	}

	public static void stopPush(Context context)
	{
		JPushInterface.stopPush(context.getApplicationContext());
	}


	public static void removeAlias(Context context)
	{

		JPushInterface.deleteAlias(context.getApplicationContext(), currentTimeSeconds());

	}

}
