/*
 * A thread that copies an input stream line by line into a caller-supplied StringBuilder, adding a
 * newline after each line, and closes the stream when done. A read error ends the copy without any
 * report and keeps the lines already appended.
 */
package com.zendenia.core.processor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessorOsStreamReader extends Thread {

	private InputStream is;
	private StringBuilder stringBuilder;

	public ProcessorOsStreamReader(final String content,
			final StringBuilder sb) {
		stringBuilder = sb;
	}

	public void setInputStream(final InputStream is) {
		this.is = is;
	}

	@Override
	public void run() {
		// Without a stream, the builder is left untouched.
		if (this.is == null) {
			return;
		}

		try {
			final InputStreamReader isr = new InputStreamReader(this.is);
			final BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				stringBuilder.append(line).append('\n');
			}
		} catch (IOException e) {
			// do nothing
		} finally {
			// A failure while closing is ignored, so run never throws from here.
			try {
				this.is.close();
			} catch (IOException e) {
			}
		}
	}
}
