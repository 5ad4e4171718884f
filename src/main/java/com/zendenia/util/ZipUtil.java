package com.zendenia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class zips files and folders and extracts a zip file to a directory.
 * Note, the target directory will be created if missing.
 * 
 * Example usage:
 * 
 * <pre>
 * File zipFile = new File(&quot;archive.zip&quot;);
 * File homeDir = new File(System.getProperty(&quot;user.home&quot;));
 * File directory = new File(homeDir, &quot;archive_contents&quot;);
 * unzip(zipFile, directory);
 * </pre>
 * 
 */

public class ZipUtil {
	
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Extracts a zip file to a target directory overwriting existing files
	 * 
	 * @param source
	 *            The zipfile
	 * @param target
	 *            The targetDirectory
	 * @throws IOException
	 *             If the extraction failed.
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(File source, File target) throws IOException {
		if (!target.exists()) {
			// mkdir makes only the last level, so target's parent must already exist.
			target.mkdir();
		}

		ZipFile zipfile = new ZipFile(source);
		try {
			for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					File dir = fileInTarget(target, entry.getName());
					// mkdir has no parents flag, so a child directory listed before its parent is not
					// created.
					dir.mkdir();
				} else {
					BufferedInputStream input = new BufferedInputStream(zipfile.getInputStream(entry));
					// A file entry whose parent directory has no entry of its own needs its
					// directories created here.
					File out = fileInTarget(target, entry.getName());
					out.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(out);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
					// write the current file to disk
					int count;
					byte[] buffer = new byte[BUFFER_SIZE];
					while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
						dest.write(buffer, 0, count);
					}

					//closing byte streams early
					dest.flush();
					dest.close();
					input.close();
				}
			}
		} finally {
			zipfile.close();
		}
	}

	/**
	 * Rejects entry names whose canonical path leaves target, such as "../x". The separator is
	 * appended to the prefix so that a sibling like "/tmp/outX" is not accepted for "/tmp/out".
	 */
	private static File fileInTarget(File target, String name) throws IOException {
		File file = new File(target, name);
		String base = target.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return file;
	}

	/**
	 * Zip a file or folder into a zip file
	 * 
	 * @param source
	 *            The file or folder to compress.
	 * @param target
	 *            The zip File
	 * @throws IOException
	 *             If the compression failed.
	 */
	public static void zip(File source, File target) throws IOException {
		source = source.getAbsoluteFile();
		target = target.getAbsoluteFile();
		if (!source.exists()) {
			throw new FileNotFoundException(source.getName());
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(target)));
		zipToOutputStream(source, out);
		out.close();
	}
	
	/**
	 * This function adds a file to a zip file.
	 * 
	 * @param zipFile
	 *            The zip file whose contents will be extended
	 * @param files
	 *            The file or folder to extend the zip with
	 * @throws IOException
	 */
	public static void addToZip(File zipFile, File... files)
			throws IOException {

		// create a temporary file
		File tempFile = File.createTempFile(zipFile.getName(), null);
		// delete it, otherwise you cannot rename your existing zip to it.
		tempFile.delete();

		boolean renameOk = zipFile.renameTo(tempFile);
		if (!renameOk) {
			throw new RuntimeException("could not rename the file "
					+ zipFile.getAbsolutePath() + " to "
					+ tempFile.getAbsolutePath());
		}
		byte[] buf = new byte[BUFFER_SIZE];

		ZipInputStream zin = new ZipInputStream(new FileInputStream(tempFile));
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));

		//write contents of tempFile to zout except those that are new
		ZipEntry entry = zin.getNextEntry();
		while (entry != null) {
			String name = entry.getName();
			boolean notInFiles = true;
			for (File f : files) {
				// Existing entries are matched by bare file name, or by folder name prefix for a
				// folder, so a new item replaces only root-level entries with the same name.
				if (f.getName().equals(name)
						|| (f.isDirectory() && name.startsWith(f.getName() + "/"))) {
					notInFiles = false;
					break;
				}
			}
			if (notInFiles) {
				// Add ZIP entry to output stream.
				zout.putNextEntry(new ZipEntry(name));
				// Transfer bytes from the ZIP file to the output file
				int len;
				while ((len = zin.read(buf)) > 0) {
					zout.write(buf, 0, len);
				}
			}
			entry = zin.getNextEntry();
		}
		// Close the streams
		zin.close();
		// Compress the files
		for (int i = 0; i < files.length; i++) {
			zipToOutputStream(files[i], zout);
		}
		// Complete the ZIP file
		zout.close();
		tempFile.delete();
	}

	/**
	 * Main for zip, unzip or addToZip
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("missing arguments - should have at least 3 arguments");
			System.exit(2);
		}
		File source = new File(args[1]);
		File target = new File(args[2]);
		if ("zip".equalsIgnoreCase(args[0])) {
			// invoke zip operation
			zip(source, target);
		} else if ("unzip".equalsIgnoreCase(args[0])) {
			// invoke unzip operation
			unzip(source, target);
		} else if ("addToZip".equalsIgnoreCase(args[0])) {
			// For addToZip, args[1] is the zip file and args[2] onward are the files to add.
			target = new File(args[1]);
			File[] sources = new File[args.length-2];
			for (int i=2; i<args.length; i++)
			{
				sources[i-2] = new File(args[i]);
			}
			// invoke addToZip operation
			addToZip(target, sources);
		} else {
			System.err.println("error unknown operation");
			System.exit(2);
		}

	}

	/**
	 * Writes a file or folder as entries to the zip stream; used by both
	 * zip and addToZip
	 * 
	 * @param source
	 *            The file or folder to add.
	 * @param out
	 *            the ZipOutputStream object that will write the entries
	 * @throws IOException
	 */
	private static void zipToOutputStream(File source, ZipOutputStream out)
			throws IOException, FileNotFoundException {
		// Entry names are made relative to the source's parent, so source itself becomes the
		// top-level entry, such as "dir/" or "dir/a.txt".
		String pre = "";
		File parent = source.getParentFile();
		if (parent != null && parent.exists()) {
			pre = parent.getAbsolutePath();
			if (!pre.endsWith(File.separator)) {
				pre += File.separator;
			}
		}
		// create the regex pattern for the prefix of every file we are about
		// to add
		Pattern prefixRegex = Pattern.compile(pre, Pattern.LITERAL);

		// An explicit stack is used instead of recursion, which always puts a directory entry
		// before its children.
		Stack<File> stack = new Stack<File>();
		stack.push(source);
		byte[] buffer = new byte[BUFFER_SIZE];

		while (!stack.isEmpty()) {
			File current = stack.pop();
			if (!current.exists()) {
				// skip
				continue;
			}
			if (current.isFile() || current.isDirectory()) {
				StringBuilder name = new StringBuilder();
				String abs = current.getAbsolutePath();
				Matcher matcher = prefixRegex.matcher(abs);
				name.append(matcher.replaceFirst(""));

				if (current.isDirectory()) {
					// make sure the name ends with a /
					if (name.charAt(name.length() - 1) != '/') {
						name.append('/');
					}
					// add the folder to the zip
					ZipEntry entry = new ZipEntry(name.toString());
					out.putNextEntry(entry);
					out.closeEntry();
					// push the child elements onto the stack
					File[] files = current.listFiles();
					// listFiles returns null on an I/O error; such directories are stored with no
					// children.
					if (files == null || files.length == 0) {
						continue;
					}
					for (File child : files) {
						stack.push(child);
					}
				} else {
					// add the file to the zip
					ZipEntry entry = new ZipEntry(name.toString());
					out.putNextEntry(entry);
					BufferedInputStream origin =
						new BufferedInputStream(new FileInputStream(current));
					// write the current file to disk
					int count;
					while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, count);
					}

					// close the file and add the closed entry to the zip
					origin.close();
					out.closeEntry();
				}
			}
		}
	}
}
