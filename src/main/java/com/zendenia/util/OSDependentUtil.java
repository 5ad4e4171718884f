package com.zendenia.util;

import java.io.File;

public class OSDependentUtil {

	/**
	 * Creates a command for filename's creation.
	 * 
	 * @param filename
	 * @return String for windows `cmd /c set USERNAME > filename`
	 *         String for linux unix `touch filename`
	 */
	public static String createEmptyFileCreateCommand(String filename) {
		// The file name is appended without quoting, so names with spaces or shell characters
		// change the command.
		if (isWindowsPlatform()) {
			// Windows has no touch; redirecting set USERNAME output creates the file, with that
			// variable's line as content instead of empty.
			return "cmd /c set USERNAME > " + filename;
		}
		return "touch " + filename;
	}

	/**
	 * Creates a command for filename's deletion.
	 */
	public static String createFileDeleteCommand(String filename) {
		if (isWindowsPlatform()) {
			return "cmd /c del " + filename;
		}
		return "rm -f " + filename;
	}

	/**
	 * @return true if operating system is Windows
	 */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");
		// A name check on os.name; "Windows XP" and "Windows 7" match this test as well.
		if (os != null && os.startsWith("Windows")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWindowsXp() {
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows XP")) {
			System.out.println("OS: " + os);
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWindows7() {
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows 7")) {
			System.out.println("OS: " + os);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates pause command which is used to halt the program until the user presses Enter
	 * 
	 * @return String for windows `cmd /c pause`
	 *         String for linux unix `sh -c read`
	 */
	public static String createPauseCommand( ) {
		if (isWindowsPlatform()) {
			return "cmd /c pause";
		} else {
			// Solaris' POSIX shell at /usr/xpg4/bin is used when present; otherwise /bin/sh.
			if( new File("/usr/xpg4/bin/sh").exists() ){
				return "/usr/xpg4/bin/sh -c read";
			}else{
				return "/bin/sh -c read";
			}
		}
	}

}
