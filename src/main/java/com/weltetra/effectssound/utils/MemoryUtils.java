package com.weltetra.effectssound.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtils
{

    /**
     * @return True if the external storage is available. False otherwise.
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 
     * @return True if the external storage is mounted and has less than 5 MB free. False otherwise.
     */
    public static boolean isInsufficientStorageAvailable() {
        long sizeOfFreeMemory = 0;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Both factors are long, so the product does not overflow on large volumes. For
            // example, 4096-byte blocks × 1,000 free = 4,096,000 bytes, which is below the limit.
            sizeOfFreeMemory = availableBlocks * blockSize;
            // remain 5 mb  
            if (sizeOfFreeMemory < (5 * 1024 * 1024)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
