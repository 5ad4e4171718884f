/*
 * Static helpers for local files: searching and reading text, copying files and directory trees,
 * reserving temporary paths, splitting SQL scripts into statements, testing a file's type by name
 * or by its first bytes, and listing files that match a wildcard. Each method opens and closes its
 * own streams, and no state is shared between calls. getBaseName and changeSuffix work on names
 * only and never touch the disk, and the writeContentToFile overload taking a path wraps it in a
 * File and delegates.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FileUtil {
	/**
	 * These are the leading bytes of a PDF; isPdf reads exactly this many bytes (seven) and
	 * compares them as a string.
	 */
	public static final String PDF_STANDARD_HEADER = "%PDF-1.";

	public static final String EXCEL_MIME_TYPE = "application/vnd.ms-excel";

	public static final String XMLSPREADSHEET_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	public static final String RTF_MIME_TYPE = "application/msword";

	public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";

	/**
	 * Search a file for a string
	 */
	public static boolean searchFile(File f, String searchText) {
		// Null is rejected up front; an empty search text matches the first line read, so it
		// returns true for any non-empty file and false for an empty one.
		if (searchText == null)
			throw new IllegalArgumentException(
					"need a valid search keyword: " + searchText);

		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			throw new RuntimeException("could not open file", e);
		}

		try {
			// Lines are read one at a time while the reader reports input, so a match must lie
			// within a single line and text spanning a line break is not found.
			while (r.ready()) {
				String s = r.readLine();
				if (s == null)
					throw new IllegalStateException(
							"end of stream reached but was ready!");

				if (s.indexOf(searchText) != -1) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new RuntimeException("error searching file", e);
		} finally {
			try {
				// The finally block closes the reader on every return path; a failed close
				// replaces the result with a RuntimeException.
				r.close();
			} catch (IOException e) {
				throw new RuntimeException("error closing file", e);
			}
		}
	}

	public static File newAutoDeletedFile(String prefix, String extension)
			throws IOException {
		File ret = File.createTempFile(prefix, extension);
		// createTempFile creates the file only to obtain a unique name; deleting it leaves just
		// the path for the caller to use, and deleteOnExit removes whatever exists there when the
		// JVM exits normally.
		ret.delete();
		ret.deleteOnExit();
		return ret;
	}

	public static File newDirectory(String prefix) throws IOException {
		// The same name-reservation trick is used, then a directory is made in the file's place;
		// deleteOnExit can only remove it if it is empty at exit.
		File ret = File.createTempFile(prefix, "");
		ret.delete();
		ret.mkdir();
		ret.deleteOnExit();
		return ret;
	}

	public static void printFile(File f) throws IOException {
		BufferedReader b = new BufferedReader(new FileReader(f));
		try {
			String readLine = "";

			while ((readLine = b.readLine()) != null) {
				System.out.println(readLine);
			}
		} finally {
			b.close();
		}
	}

	public static String slurp(File inputFile) throws IOException {
		InputStream in = new FileInputStream(inputFile);
		try {
			StringBuilder out = new StringBuilder();
			byte[] b = new byte[4096];
			// Each chunk of up to 4096 bytes is decoded with the platform default charset and
			// appended.
			for (int n; (n = in.read(b)) != -1;) {
				out.append(new String(b, 0, n));
			}
			return out.toString();
		} finally {
			in.close();
		}
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		// Bytes are copied unchanged until read reports end of stream.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static void copyDirectory(File src, File dst) throws IOException {
		// Walks src recursively: files are copied by name into dst, and subdirectories are created
		// in dst and then filled; dst itself must already exist.
		File[] listFiles = src.listFiles();
		for (File file : listFiles) {
			if (file.isFile()) {
				copy(
						file,
						new File(dst.getAbsolutePath() + File.separator
								+ file.getName()));
			} else {
				File newDir = new File(dst.getAbsolutePath() + File.separator
						+ file.getName());
				newDir.mkdir();
				copyDirectory(file, newDir);
			}
		}
	}

	public static byte[] readFileContent(String localFile) throws FileNotFoundException, IOException {
		FileInputStream is = new FileInputStream(localFile);
		try {
			// The array is sized from available() and filled by a single read call.
			int available = is.available();
			byte[] content = new byte[available];
			is.read(content);
			return content;
		} finally {
			is.close();
		}
	}

	public static List<String> readSQL(String path) throws IOException {
		String fileAsString = "";
		FileInputStream fstream = new FileInputStream(path);
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;

		while ((strLine = br.readLine()) != null) {
			// Lines whose first non-blank characters are -- are dropped as comments; every other
			// line is appended with a trailing space.
			if (strLine.matches("^\\s*--.*$")) {
				// ignore
			} else {
				fileAsString = fileAsString + strLine + " ";
			}
		}
		in.close();

		String WHITESPACE = "\\s+";
		// Whitespace runs collapse to one space, then the text is split at each semicolon followed
		// by a space, so lines "a;" and "b;" give "a; b; " and the list [a, b], with the trailing
		// empty piece removed by split.
		fileAsString = fileAsString.replaceAll(WHITESPACE, " ");
		return Arrays.asList(fileAsString.split(";\\s"));
	}

	public static boolean isExcel(File file) throws IOException {
		FileNameMap fnm = URLConnection.getFileNameMap();
		// The result is decided from the file name's extension through the JDK's file-name map,
		// not from the file's content.
		return EXCEL_MIME_TYPE.equals(fnm
				.getContentTypeFor(file.getAbsolutePath()));
	}

	public static boolean isPdf(File file) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(file);
		byte[] input = new byte[PDF_STANDARD_HEADER.length()];
		fileInputStream.read(input, 0, input.length);
		fileInputStream.close();
		// A file shorter than the header leaves zero bytes in the array, so it does not match.
		return PDF_STANDARD_HEADER.equals(new String(input));
	}

	public static boolean isDirectory(String path) {
		File file = new File(path);
		return file.isDirectory();
	}
	
	public static boolean fileExists(String path) {
		File file = new File(path);
		// Returns false for missing paths and also for directories and other non-regular entries.
		if(!file.exists() || !file.isFile()) {
			return false;
		}
		return true;
	}
	
	public static String enforceExtension(String filename, String extension) {
		// Both "pdf" and ".pdf" are accepted as the extension.
		if(!extension.startsWith("."))
			extension = "." + extension;
		// Only the file name is lower-cased, so ("a.PDF", ".pdf") keeps the name while ("a.pdf",
		// ".PDF") gives "a.pdf.PDF".
		if(filename.toLowerCase().endsWith(extension))
			return filename;
		else
			return filename += extension;
	}
	
	public static void writeContentToFile(InputStream inputStream, String outputPath) throws AgileException {
		File outf = new File(outputPath);
		writeContentToFile(inputStream, outf);
	}

	/**
	 * Copies the stream in 32768-byte chunks, then closes both the given stream and the file; any
	 * IOException is rethrown as an AgileException.
	 */
	public static void writeContentToFile(InputStream inputStream, File file) throws AgileException {
		try {
			BufferedInputStream input = new BufferedInputStream(inputStream);
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[32768];
			int bytesRead = 0;
			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			input.close();
			output.close();
		} catch(IOException e) {
			throw new AgileException("Error writing content to file", e);
		}
	}

	public static String getBaseName(File file) {
		Assert.isNotNull(file);
		String name = file.getName();
		// Only the part after the last dot is removed: "a.tar.gz" gives "a.tar", a name without a
		// dot comes back whole, and ".profile" becomes empty.
		int last = name.lastIndexOf('.');
		if (last != -1)
			name = name.substring(0, last);
		return name;
	}

	public static String changeSuffix(File file, String suffix) {
		Assert.isNotNull(suffix);
		// Always include leading '.' when constructing new suffix, therefore
		// suffixes
		// 'xxx' and '.xxx' have the same result.
		if (suffix.charAt(0) != '.')
			suffix = "." + suffix;
		// Returns a bare name, not a path, because the parent directory is dropped: "/x/a.txt"
		// with "csv" gives "a.csv".
		return getBaseName(file) + suffix;
	}
	
	public static void deleteFile(String path) {
		File f = new File(path);
		// Missing paths are skipped, and nothing is reported to the caller either way.
		if (f.exists()) {
			f.delete();
		}
	}

	public static List<File> getFilesForFilename(String filename) {
		List<File> returnValue = new ArrayList<File>();
		
		File file = new File(filename);
		WildcardFileFilter filter = new WildcardFileFilter("*");
		File directory;
		if(file.isDirectory()) {
			directory = file;
			if(file == null || !file.exists()) {
				return returnValue;
			}
		} else {
			// Assume it is a file
			directory = file.getParentFile();
			if(directory == null || !directory.exists()) {
				return returnValue;
			}
			filter = new WildcardFileFilter(file.getName());
		}
		
		// listFiles returns null when the directory cannot be read, which leaves the list empty.
		File[] files = directory.listFiles((FileFilter) filter);
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				returnValue.add(files[i]);
			}
			return returnValue;
		} else {
			return returnValue;
		}
	}
}
