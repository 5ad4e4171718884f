/*
 * Thread that reads an input stream line by line, appending each line and a newline to the text
 * given to the constructor. setInputStream must come before start, else run returns at once;
 * getContent returns the text gathered so far.
 */
package com.zendenia.core.processor;

import com.zendenia.core.exceptions.AgileRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AgileStreamReader extends Thread {

	private InputStream is;
	private String content;

	public AgileStreamReader(final String content) {
		this.content = content;
	}

	public void setInputStream(final InputStream is) {
		this.is = is;
	}

	public String getContent() {
		return this.content;
	}

	@Override
	public void run() {
		if (this.is == null) {
			return;
		}

		try {
			final InputStreamReader isr = new InputStreamReader(this.is);
			final BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				// String.valueOf turns a null starting content into the text "null"; starting text
				// "a" with lines x and y gives "ax\ny\n".
				this.content = new StringBuilder(String.valueOf(this.content)).append(line).append(
						"\n").toString();
			}
		} catch (final IOException e) {
			throw new AgileRuntimeException("Error in Task OS Stream Reader", e);
		}
	}
}
