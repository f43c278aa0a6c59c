package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * One progress event of an upload or download: bytes transferred so far, the total (-1 when the
 * length is unknown) and whether the transfer has ended.
 */
public class Progress {
    private final long currentBytes;
    private final long totalBytes;
    private final boolean finish;

    /**
     * The values are not checked against each other. A totalBytes of -1 marks an unknown length,
     * so a percentage such as 512 of 1024 = 50% only works when totalBytes > 0.
     */
    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public String toString() {
        // Example output: Progress{512/1024, finish=false}.
        return "Progress{" + currentBytes + "/" + totalBytes + ", finish=" + finish + '}';
    }
}
