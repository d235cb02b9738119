/*
 * Checks whether a string is a private IPv4 address, and supplies ordered lists of settings-screen
 * intent specs for Wi-Fi and for APN setup, each list ending with the general settings action.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import app.update.AutostartIntentSpec;
import kotlin.text.StringsKt;

public abstract class SettingsIntents {



  // Check 10.0.0.0 to 10.255.255.255
  // Possible private IP address to 172.16.0.0 to 172.31.255.255
  // Check 192.168.0.0 to 192.168.255.255


  public static boolean isPrivateIpv4Address(String address) {
    // A null address becomes an empty string, which splits into one part and so fails the
    // four-part check.
    String trimmed = address != null ? StringsKt.trim(address).toString() : null;
    if (trimmed == null) {
      trimmed = "";
    }
    // Limit 0 keeps empty parts, so "10..1.2" yields four parts and then fails when the empty one
    // does not parse.
    List ipSegments = StringsKt.split(trimmed, new char[] {'.'}, false, 0);
    if (ipSegments.size() != 4) return false;
    else {
      List<Integer> segments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ipSegments, 10));

      Iterator segmentIterator = ipSegments.iterator();
      while (segmentIterator.hasNext()) {
        String item = (String) segmentIterator.next();
        Integer segment = StringsKt.toIntOrNull(item);
        if (segment == null) return false;
        segments.add(segment);
      }

      if (!segments.isEmpty()) {
        for (Integer element : segments) {
          int value = ((Number) element).intValue();
          // toIntOrNull accepts a sign, so "-1" parses and is rejected only here.
          if (value < 0 || value >= 256) {
            return false;
          }
        }
      }
      int first = ((Number) segments.get(0)).intValue();
      int second = ((Number) segments.get(1)).intValue();
      int last = ((Number) segments.get(3)).intValue();
      if (last != 0) {
        if (last != 255) {
          if (first != 172 || second != 19) {
            if (first != 198 || second != 18 && second != 19) {
              if (first == 10 || first == 192 && second == 168 || first == 172 && 16 <= second && second < 32) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Each spec sets only the action string, with nulls for the next four arguments and 126 as the
   * last.
   */
  public static List settingsIntentsForWifi() {
    return CollectionsKt.listOf(new AutostartIntentSpec[] {
            new AutostartIntentSpec("android.settings.WIFI_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.WIRELESS_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.SETTINGS", null, null, null, null, 126)
    });
  }

  public static List settingsIntentsForApn() {
    return CollectionsKt.listOf(new AutostartIntentSpec[] {
            new AutostartIntentSpec("android.settings.APN_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.DATA_ROAMING_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.NETWORK_OPERATOR_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.WIRELESS_SETTINGS", null, null, null, null, 126),
            new AutostartIntentSpec("android.settings.SETTINGS", null, null, null, null, 126)
    });

  }



}
