package com.lanrato.riversdk.video.model;

/**
 * Limits and settings for videos a web page lets the user upload, as the page sets them
 * (compressVideoConfig): the compression preset and bit rate levels, the bit rate cap in Mbps (0 =
 * none), the longest video in minutes, the largest file in MB, and the colour of the progress
 * dialog ("" = default).
 */
public class CompressVideoConfig {

    private int presetLevel;
    private int bitRateLevel;
    private int bitRateInMbps;
    /**
     * The defaults of 2 minutes and 400 MB hold until the setters are called; no setter checks the
     * range.
     */
    private int maxDuration = 2;
    private int maxSize = 400;
    private String compressLoadingColor = "";

    /**
     * The preset, bit rate level and bit rate cap are fixed here and have no setters.
     */
    public CompressVideoConfig(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        this.presetLevel = presetLevel;
        this.bitRateLevel = bitRateLevel;
        this.bitRateInMbps = bitRateInMbps;
    }

    public int getPresetLevel() {
        return presetLevel;
    }

    public int getBitRateLevel() {
        return bitRateLevel;
    }

    public int getBitRateInMbps() {
        return bitRateInMbps;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String getCompressLoadingColor() {
        return compressLoadingColor;
    }

    public void setCompressLoadingColor(String compressLoadingColor) {
        this.compressLoadingColor = compressLoadingColor;
    }

    /**
     * Lists every field so a whole config can be logged on one line.
     */
    @Override
    public String toString() {
        return "CompressVideoConfig{presetLevel=" + presetLevel + ", bitRateLevel=" + bitRateLevel
                + ", bitRateInMbps=" + bitRateInMbps + ", maxDuration=" + maxDuration + ", maxSize="
                + maxSize + ", compressLoadingColor='" + compressLoadingColor + "'}";
    }
}
