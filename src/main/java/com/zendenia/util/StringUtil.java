/*
 * Static helpers for joining, comparing, truncating, padding and splitting strings, plus helpers
 * for tables held as lists of String rows; no state is kept between calls. The table helpers can
 * be chained: trimEmptyFields drops trailing blank cells, getMaxLineLength finds the widest row,
 * and fillAllArraysInListToHaveSameLength pads shorter rows with empty strings. makeRecord
 * produces fixed-width fields by choosing between truncate and pad.
 */
package com.zendenia.util;

import com.zendenia.core.runtime.AgileEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StringUtil
{
    public static final String EMPTY_STRING = "";

    /**
     * Puts the separator only between elements, so {a,b,c} with "," gives "a,b,c"; an empty array
     * gives "".
     */
    public static final String arrayToString(Object a[], String separator) {
        StringBuilder result = new StringBuilder();
        if (a.length > 0) {
            result.append(a[0]);
            for (int i=1; i<a.length; i++) {
                result.append(separator);
                result.append(a[i]);
            }
        }
        return result.toString();
    }

    public static final String arrayOfObjectsToStringUuids(Collection<? extends AgileEntity> a, String separator) {
        StringBuilder result = new StringBuilder();
        if (a.size() > 0) {
            int counter = 0;
            for (AgileEntity agileEntity : a) {
			    // The counter keeps a separator from being written before the first UUID.
			    if (counter > 0)
			    {
			        result.append(separator);
			    }
			    result.append(agileEntity.getUuid());
    	        counter ++;
            }
        }
        return result.toString();
    }

    public static boolean compareString(String string1, String string2)
    {
        // Two nulls count as equal; a single null on either side gives false.
        if (string1 == null && string2 == null)
        {
            return true;
        }
        else if (string1 != null && string1.equals(string2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	public static boolean isStringEmpty(String input)
	{
		// Input must not be null; a whitespace-only string counts as empty.
		return input.trim().equalsIgnoreCase(EMPTY_STRING);
	}

	public static boolean isStringEmptyOrNull(String input)
	{
		if (input==null || isStringEmpty(input))
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Each row keeps only the cells up to its last non-blank one, so {"a","","b"," "} becomes
	 * {"a","","b"}, and an all-blank row becomes a zero-length array.
	 */
	public static List<String[]> trimEmptyFields(List<String[]> readValue)
	{
		List<String[]> list = new ArrayList<String[]>(readValue.size());
		for (String[] line : readValue)
		{
			//Find out where field with data finishes
			int i = line.length-1;
			while (i>=0 && StringUtil.isStringEmpty(line[i]))
			{
				i--;
			}
			int length = i+1;
			String[] newLine = new String[length];
			System.arraycopy(line, 0, newLine, 0, length);
			list.add(newLine);
		}
		return list;
	}

	public static List<String[]> fillAllArraysInListToHaveSameLength(List<String[]> readValue, int arrayLineLength)
	{
		List<String[]> returnValue = new ArrayList<String[]>();
		for (String[] line : readValue)
		{
			if (line.length<arrayLineLength)
			{
				String[] newLine = new String[arrayLineLength];
				// Padding cells are filled with empty strings rather than left null.
				Arrays.fill(newLine, EMPTY_STRING);
				System.arraycopy(line, 0, newLine, 0, line.length);
				returnValue.add(newLine);
			}
			else
			{
				// Rows already at or above the target length are added as the same array, not
				// copied.
				returnValue.add(line);
			}
		}
		return returnValue;
	}

	public static int getMaxLineLength(List<String[]> listOfStrings)
	{
		int returnValue = 0;
		for (String[] strings : listOfStrings)
		{
			if (strings.length>returnValue)
			{
				returnValue = strings.length;
			}
		}
		return returnValue;
	}
	
	public static boolean isListOfStringArrayEquals(List<String[]> results, List<String[]> expected)
	{
		if (results.size()!=expected.size())
		{
			return false;
		}
		Iterator<String[]> it = expected.iterator();
		for (String[] line : results)
		{
			// Rows are paired by position, which is safe because the sizes were checked equal
			// above.
			String[] lineExpected = it.next();
			if (line.length!=lineExpected.length)
			{
				return false;
			}
			for (int i=0;i<line.length; i++)
			{
				if (!line[i].equals(lineExpected[i]))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	public static String parseSqlText(String[] script)
	{
		StringBuilder sb = new StringBuilder();
		for (String string : script)
		{
			// Every line, the last one included, ends with a newline.
			sb.append(string+"\n");
		}
		return sb.toString();
	}

	public static String truncate(String value, int maxLength)
	{
		Assert.isNotNull(value);
		// Strings shorter than maxLength come back unchanged; otherwise they are cut to exactly
		// maxLength characters, e.g. "hello" with 3 gives "hel".
		if (value.length() < maxLength)
		{
			return value;
		}
		else
		{
			return value.substring(0, maxLength);
		}
	}
	public static String multiply(String value, int num)
	{
		StringBuilder builder = new StringBuilder();
		for (int i=0;i<num; i++)
		{
			builder.append(value);
		}
		return builder.toString();
	}
	
	public static String makeBlankIfNull(String value)
	{
		if (value==null)
		{
			return EMPTY_STRING;
		}
		else
		{
			return value;
		}
	}
	public static String makeString(String separation, Object... params)
    {
        if (separation == null)
        {
            separation = EMPTY_STRING;
        }
        StringBuilder buffer = new StringBuilder(100);
        for (Object param : params)
        {
            String p = String.valueOf(param);
            // The separator follows every parameter, including the last, so "," with 1 and 2 gives
            // "1,2,"; null parameters appear as "null".
            buffer.append(p).append(separation);
        }
        return buffer.toString();
    }
	
	public static List<String> split(String string, int size)
	{
		Assert.isNotNull(string);
		Assert.isTrue(size>0);
		
		List<String> list = new ArrayList<String>();
		// The last chunk may be shorter than size: "abcde" with 2 gives "ab", "cd", "e".
		for (int i=0;i<string.length();i+=size)
		{
			int endIndex = Math.min(i + size, string.length());
			list.add(string.substring(i, endIndex));
		}
		return list;
	}
	public static String pad(String value, int totalLength, char padChar)
	{
		Assert.isNotNull(value);
		Assert.isTrue(totalLength>0, "Length should be greater than 0");
		StringBuilder builder = new StringBuilder(value);
		// When value is already longer than totalLength, limit is negative and nothing is
		// appended.
		int limit = (totalLength - value.length());
		for (int i=0;i<limit;i++)
		{
			builder.append(padChar);
		}
		return builder.toString();
	}
	
	public static String makeRecord(String value, int length)
	{
		Assert.isNotNull(value);
		Assert.isTrue(length>0, "Length must be greater than 0");
		
		// Output always has exactly length characters: "ab" with 4 becomes "ab" followed by two
		// spaces, and "abcdef" with 4 becomes "abcd".
		if (value.length() == length)
		{
			return value;
		}
		else if (value.length()>length)
		{
			return truncate(value, length);
		}
		else
		{
			return pad(value, length, ' ');
		}
	
	}
}
