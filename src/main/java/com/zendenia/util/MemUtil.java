package com.zendenia.util;

import com.zendenia.core.log.provider.ILogProvider;

public class MemUtil {
	public static void logMem() {
		// Byte counts are divided by 1024*1024 using integer division, so the figures are whole MB
		// rounded down.
		int mb = 1024 * 1024;

		// Getting the runtime reference from system
		Runtime runtime = Runtime.getRuntime();

		// Written at error level, presumably so the figures show under any log threshold.
		fetchLogProvider().logError("##### Heap utilization statistics [MB] #####");

		// Print used memory
		long heapSize = Runtime.getRuntime().totalMemory();
		
		fetchLogProvider().logError("Heap Size = " + (heapSize / mb));
		fetchLogProvider().logError("Used Memory:"
			+ (runtime.totalMemory() - runtime.freeMemory()) / mb);

		// Print free memory
		fetchLogProvider().logError("Free Memory:" + runtime.freeMemory() / mb);

		// Print total available memory
		fetchLogProvider().logError("Total Memory:" + runtime.totalMemory() / mb);

		// Print Maximum available memory
		fetchLogProvider().logError("Max Memory:" + runtime.maxMemory() / mb);
	}
	
	public static void printMem() {
		int mb = 1024 * 1024;

		// Getting the runtime reference from system
		Runtime runtime = Runtime.getRuntime();

		System.out.println("##### Heap utilization statistics [MB] #####");

		// Print used memory
		long heapSize = Runtime.getRuntime().totalMemory();
		
		System.out.println("Heap Size = " + (heapSize / mb));
		System.out.println("Used Memory:"
			+ (runtime.totalMemory() - runtime.freeMemory()) / mb);

		// Print free memory
		System.out.println("Free Memory:" + runtime.freeMemory() / mb);

		// Print total available memory
		System.out.println("Total Memory:" + runtime.totalMemory() / mb);

		// Print Maximum available memory
		System.out.println("Max Memory:" + runtime.maxMemory() / mb);
	}

	private static ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(MemUtil.class);
	}

}
