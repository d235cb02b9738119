/*
 * Wraps a key name and an action in an AutostartIntentSpec, with null as its first argument.
 */
package app.util;

import app.update.AutostartIntentSpec;

public abstract class SettingsRequestFactory {

  public static AutostartIntentSpec createSettingsRequest(String keyName, String action) {
    return new AutostartIntentSpec(null, keyName, action, null, null, 115);
  }
}
