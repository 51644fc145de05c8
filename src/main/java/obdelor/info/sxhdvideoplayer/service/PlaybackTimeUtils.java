/*
 * Converts percentages to millisecond positions and formats milliseconds as clock text.
 */
package obdelor.info.sxhdvideoplayer.service;

public class PlaybackTimeUtils {

    /**
     * Works in whole seconds: 50 percent of 125500 ms is 0.5 * 125 = 62.5, truncated to 62, which
     * gives 62000.
     */
    public int scaleByPercent(int percent, int durationMs) {
        return (int) ((percent / 100.0) * (durationMs / 1000)) * 1000;
    }

    public int percentage(long position, long total) {
        double pos = (int) (position / 1000);
        double dur = (int) (total / 1000);
        return (int) ((pos / dur) * 100);
    }

    /**
     * Minutes are not zero-padded: 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
     */
    public String formatTime(long totalMs) {
        int hours = (int) (totalMs / 3600000);
        long remainder = totalMs % 3600000;
        int seconds = (int) (remainder % 60000 / 1000);
        int minutes = (int) (remainder / 60000);
        StringBuilder time = new StringBuilder();
        if (hours > 0) {
            time.append(hours).append(":");
        }
        time.append(minutes).append(":");
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);
        return time.toString();
    }
}
