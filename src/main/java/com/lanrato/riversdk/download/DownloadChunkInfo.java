/*
 * Holds one byte range of a download: the chunk's number, its source URL, start and end offsets,
 * and how many bytes of the range are already done. The accessors use short names (getIndex,
 * getStart, getEnd, getProgress) over these fields. isValid checks that the range is consistent
 * before the chunk is used.
 */
package com.lanrato.riversdk.download;

import android.text.TextUtils;

public class DownloadChunkInfo {

    private int chunkId;
    private String url;
    private long startPosition;
    private long endPosition;
    /**
     * Counted from startPosition, not from the start of the file, as isValid's start +
     * completedSize test shows.
     */
    private long completedSize;


    public DownloadChunkInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getIndex() {
        return chunkId;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setStart(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getStart() {
        return startPosition;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        // Rejects a null or empty URL, a negative start, an end of zero or less, an empty or
        // reversed range, and progress that runs past the end; e.g. start 100 and end 200 is valid
        // with completedSize up to 100 and invalid at 101.
        if (url == null || TextUtils.isEmpty(url) || startPosition < 0 || endPosition <= 0 || startPosition >= endPosition || startPosition + completedSize > endPosition) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public long getProgress() {
        return completedSize;
    }

    public long getEnd() {
        return endPosition;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(long completedSize) {
        this.completedSize = completedSize;
    }

}
