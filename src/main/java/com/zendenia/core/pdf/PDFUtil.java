/*
 * Encrypts a PDF file in place using iText. It writes an encrypted copy next to the file with an
 * .enc suffix, checks that the copy exists as a regular file, then deletes the original and
 * renames the copy to the original path. Any exception raised along the way is rethrown as
 * AgileException.
 */
package com.zendenia.core.pdf;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.util.Assert;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;

public class PDFUtil {

	public static void encrypt(final String filePath,
			final String userPassword, final String ownerPassword)
			throws AgileException {

		Assert.isNotNull(filePath);
		Assert.isNotNull(userPassword);
		Assert.isNotNull(ownerPassword);

		try {

			final PdfReader reader = new PdfReader(filePath);

			final String encrypted = new StringBuilder(String.valueOf(filePath)).append(".enc")
					.toString();

			PdfEncryptor.encrypt(reader, new FileOutputStream(encrypted), true,
					userPassword, ownerPassword, 1);

			reader.close();

			final File enc = new File(encrypted);
			Assert.isTrue(enc.exists() && enc.isFile());

			final File f = new File(filePath);
			f.delete();
			enc.renameTo(f);

		} catch (final Exception e) {
			throw new AgileException(e);
		}

	}
}
