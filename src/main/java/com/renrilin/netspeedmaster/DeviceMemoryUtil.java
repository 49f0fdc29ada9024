/*
 * Reports the data partition's total, free-to-apps and used size in binary megabytes; each method
 * queries its own StatFs of the data directory, so calls share no state and may come in any order.
 */
package com.renrilin.netspeedmaster;

import android.os.Environment;
import android.os.StatFs;

public class DeviceMemoryUtil {

	public static class DeviceMemory {

		public static float getInternalStorageSpace() {
			StatFs stat = new StatFs(Environment.getDataDirectory()
					.getAbsolutePath());
			// Casting to float before multiplying keeps the product from overflowing int:
			// 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, or 3906.25 MB.
			float totalSize = (float) stat.getBlockCount()
					* stat.getBlockSize();
			// One binary megabyte equals 1,048,576 bytes.
			return totalSize / 1048576;
		}

		public static float getInternalFreeSpace() {
			StatFs stat = new StatFs(Environment.getDataDirectory()
					.getAbsolutePath());
			float availableSize = (float) stat.getAvailableBlocks()
					* stat.getBlockSize();
			// One binary megabyte equals 1,048,576 bytes.
			return availableSize / 1048576;
		}

		public static float getInternalUsedSpace() {
			StatFs stat = new StatFs(Environment.getDataDirectory()
					.getAbsolutePath());
			float totalSize = (float) stat.getBlockCount()
					* stat.getBlockSize();
			float availableSize = (float) stat.getAvailableBlocks()
					* stat.getBlockSize();
			// One binary megabyte equals 1,048,576 bytes.
			return totalSize / 1048576
					- availableSize / 1048576;
		}
	}
}
