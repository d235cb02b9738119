package app.util;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.LogTag;

/**
 * The camera region zoom works on; zooming is true while a zoom change is under way.
 */
public final class Region {
    public static final LogTag tag = new LogTag("AutoZoom");
    public final AtomicBoolean zooming = new AtomicBoolean();
}
