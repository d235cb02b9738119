package app.util;

import H4.w_2;

public final class SpeedMetrics {
    public final Float download;
    public final Float jitter;
    public final Float latency;
    public final Float loss;
    public final Float upload;

    /**
     * Fields are cast to Float in the order Q to U as upload, download, latency, jitter and loss.
     * Null stays null, and other types throw ClassCastException.
     */
    public SpeedMetrics(w_2 speedSample) {
        this.upload = (Float) speedSample.Q;
        this.download = (Float) speedSample.R;
        this.latency = (Float) speedSample.S;
        this.jitter = (Float) speedSample.T;
        this.loss = (Float) speedSample.U;
    }
}
