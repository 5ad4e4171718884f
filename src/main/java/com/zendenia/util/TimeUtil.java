/*
 * Timing and date helpers: sleeps that make up for early wake-ups, a timeout check against a start
 * time, and conversion between Date and a text form with millisecond precision.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TimeUtil
{
	public static  void sleep(long sleepTimeInMilliseconds)
	{
		long startTime = System.currentTimeMillis();
		try
		{
			Thread.sleep(sleepTimeInMilliseconds);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Sleep interrupted", e);
		}
		long endTime = System.currentTimeMillis();
		long actualElapsed = endTime-startTime;
		// If the clock shows less time than was asked for, a recursive call sleeps the remainder,
		// so the method returns only once the full time has passed by System.currentTimeMillis.
		if (actualElapsed<sleepTimeInMilliseconds)
		{
			sleep(sleepTimeInMilliseconds-actualElapsed);
		}
	}
	private static final Random random = new Random();
	public static void sleepRandom(int sleepTimeInMilliseconds)
	{
		// Random.nextInt gives a value from 0 to one less than the argument, and throws for a zero
		// or negative argument.
		sleep(random.nextInt(sleepTimeInMilliseconds));
	}
	
	public static boolean isNotTimedOut(long timeoutMillis, long startTime)
	{
		// Example: startTime 1000, now 1400 and timeoutMillis 500 give 400 < 500, so true; at 1500
		// the difference is 500, so false.
		if ((System.currentTimeMillis() - startTime) < timeoutMillis)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static final long MINIMAL_RECOMMENDED_SLEEP_TIME = 500L;
	public static final int ABSOLUTE_SLEEP_MAX_ERROR = 50;
	
	public static String makeStringFromDate(Date date)
	{
		// A new SimpleDateFormat is made on each call, so no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_LONG);
		return sdf.format(date);
	}
	private static final String DATE_FORMAT_LONG = "yyyy-MM-dd HH:mm:ss.SSS";
	
	public static Date makeDateFromString(String dateString)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_LONG);
		try
		{
			return sdf.parse(dateString);
		}
		catch (ParseException e)
		{
			throw new AgileRuntimeException("Error parsing Date from String");
		}
	}
	
	public static Date resetMilisecondsInDate(Date date)
	{
		Assert.isNotNull(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
