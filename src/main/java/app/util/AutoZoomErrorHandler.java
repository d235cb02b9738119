/*
 * Reacts to a failed zoom request: onZoomError writes a warning naming the requested zoom level,
 * then clears the owning region's zooming flag. The constructor only stores its five arguments.
 */
package app.util;

import android.util.Log;

import logging.LogTag;

public final class AutoZoomErrorHandler {
  public AutoZoomErrorHandler(Region region, ZoomRange zoomState, float maxZoom, ZoomListener zoomListener, float targetZoom) {
    config = zoomState;
    this.maxZoom = maxZoom;
    listener = zoomListener;
    this.targetZoom = targetZoom;
    owner = region;
  }

  public final void onZoomError(Throwable throwable) {
    LogTag logTag = Region.tag;
    String message = "Unable to set zoom to " + targetZoom;
    if (Log.isLoggable(logTag.tag, Log.WARN)) {
      Log.w("AutoZoom", logTag.format(message), throwable);
    }
    // The flag is cleared even though the zoom failed, so the region no longer reads as zooming.
    owner.zooming.set(false);
  }

  public final Region owner;
  public final ZoomRange config;
  public final float maxZoom;
  public final ZoomListener listener;
  public final float targetZoom;
}
