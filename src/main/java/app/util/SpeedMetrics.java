package app.util;

import traffic.SpeedSample;

public final class SpeedMetrics {
    public final Float download;
    public final Float jitter;
    public final Float latency;
    public final Float loss;
    public final Float upload;

    /**
     * Fields are cast to Float in the order upload, download, latency, jitter and loss.
     * Null stays null, and other types throw ClassCastException.
     */
    public SpeedMetrics(SpeedSample speedSample) {
        this.upload = (Float) speedSample.upload;
        this.download = (Float) speedSample.download;
        this.latency = (Float) speedSample.latency;
        this.jitter = (Float) speedSample.jitter;
        this.loss = (Float) speedSample.loss;
    }
}
