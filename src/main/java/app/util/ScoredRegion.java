package app.util;

/**
 * Region with a score.
 */
public final class ScoredRegion {
    /** Region being scored */
    public final Region region;

    /** Score of the region */
    public final float score;

    /**
     * Stores region and score as given, with no range or null checks.
     */
    public ScoredRegion(Region region, float score) {
        this.region = region;
        this.score = score;
    }
}
