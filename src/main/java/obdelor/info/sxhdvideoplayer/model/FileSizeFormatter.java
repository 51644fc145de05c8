package obdelor.info.sxhdvideoplayer.model;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    /**
     * This method returns the human readable size for a given size of bytes/number of bytes.
     *
     * @param bytes number of bytes
     * @return size human readable.
     */
    public String formatSize(long bytes) {
        // Binary units: 1 KB = 1024 bytes, 1 MB = 1048576, 1 GB = 1073741824.
        long KB = 1024;
        long MB = KB * KB;
        long GB = MB * KB;
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < KB) {
            return bytes + " Byte";
        } else if (bytes < MB) {
            // An exact 1024 prints "1 KB", while 1536 prints "1.50 KB".
            return bytes == KB ? "1 KB" : df.format((float) ((double) bytes / KB)) + " KB";
        } else if (bytes < GB) {
            return bytes == MB ? "1 MB" : df.format((float) ((double) bytes / MB)) + " MB";
        } else {
            // Sizes of 1 TB and above still print in GB, e.g. "1024.00 GB".
            return bytes == GB ? "1 GB" : df.format((float) ((double) bytes / GB)) + " GB";
        }
    }
}
