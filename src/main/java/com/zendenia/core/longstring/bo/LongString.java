/*
 * Stores text as substrings of at most CHUNK_SIZE characters and rebuilds the whole text on
 * demand. setString splits the text and drops the cached copy; getString joins the chunks again
 * whenever that soft-referenced cache is empty.
 */
package com.zendenia.core.longstring.bo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LongString {
	public static int CHUNK_SIZE = 63;

	private List<String> stringChunks = new ArrayList<String>();
	private SoftReference<String> string;

	private List<String> getStringChunks() {
		return stringChunks;
	}

	private void setStringChunks(List<String> stringChunks) {
		this.stringChunks = stringChunks;
	}

	public String getString() {
		// The reference is null before the first call and after setString, and get() returns null
		// once the collector clears it; either case forces a rejoin.
		String result = (string == null ? null : string.get());
		if (result == null) {
			result = calculateString();
			string = new SoftReference<String>(result);
		}
		return result;
	}

	public void setString(final String inString) {
		// The soft cache is cleared here, so getString rejoins the new text.
		string = null;
		stringChunks.clear();
		// A 130-character string gives chunks of 63, 63 and 4 characters.
		for (int i = 0; i < inString.length(); i += CHUNK_SIZE) {
			int j = Math.min(i + CHUNK_SIZE, inString.length());
			stringChunks.add(inString.substring(i, j));
		}
	}

	private String calculateString() {
		final StringBuilder stringBuilder = new StringBuilder();
		for (String part : stringChunks) {
			stringBuilder.append(part);
		}
		return stringBuilder.toString();
	}

}
