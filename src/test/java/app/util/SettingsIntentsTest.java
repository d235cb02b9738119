/*
 * Turns settings intent specs into Intents and checks their actions, flags and targets. It covers
 * the ordered Wi-Fi and APN fallback lists that end at the general settings screen, a direct
 * component request, and the bit mask that strips parts of an AutostartIntentSpec. A separate test
 * pins down the private IPv4 address rules.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.update.AutostartIntentSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsIntentsTest {
    /**
     * With toIntent(true), every spec in these lists must build a bare action intent whose only
     * flag is FLAG_ACTIVITY_NEW_TASK. The actions are returned in list order so the fallback order
     * can be compared.
     */
    private static List<String> actions(List specs) {
        List<String> out = new ArrayList<>();
        for (Object o : specs) {
            Intent intent = ((AutostartIntentSpec) o).toIntent(true);
            assertNull(intent.getCategories());
            assertNull(intent.getComponent());
            assertNull(intent.getData());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
            assertFalse(((AutostartIntentSpec) o).isAppDetailsFallback);
            out.add(intent.getAction());
        }
        return out;
    }

    @Test
    public void settingsIntentListsAndRequests() {
        assertEquals(List.of("android.settings.WIFI_SETTINGS", "android.settings.WIRELESS_SETTINGS", "android.settings.SETTINGS"),
                actions(SettingsIntents.settingsIntentsForWifi()));
        assertEquals(List.of("android.settings.APN_SETTINGS", "android.settings.DATA_ROAMING_SETTINGS",
                        "android.settings.NETWORK_OPERATOR_SETTINGS", "android.settings.WIRELESS_SETTINGS", "android.settings.SETTINGS"),
                actions(SettingsIntents.settingsIntentsForApn()));

        // With false no flags are set, and this spec carries only a component, with no action or
        // category.
        Intent request = SettingsRequestFactory.createSettingsRequest("com.vendor.safe", "com.vendor.safe.AutoStart").toIntent(false);
        assertNull(request.getAction());
        assertNull(request.getCategories());
        assertEquals("com.vendor.safe/.AutoStart", request.getComponent().flattenToShortString());
        assertEquals(0, request.getFlags());
    }

    @Test
    public void autostartIntentSpecMask() {
        // Mask 0 keeps every part: action, default category, component, data and extras. This spec
        // is also marked as the app-details fallback.
        AutostartIntentSpec full = new AutostartIntentSpec("act", "p", "p.C", "package:p", Map.of("k", "v"), 0);
        Intent intent = full.toIntent(false);
        assertEquals("act", intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("p/.C", intent.getComponent().flattenToShortString());
        assertEquals("package:p", intent.getDataString());
        assertEquals("v", intent.getStringExtra("k"));
        assertTrue(full.isAppDetailsFallback);

        // This mask removes action, component, data and extras, as the four null checks below
        // show.
        Intent masked = new AutostartIntentSpec("act", "p", "p.C", "package:p", Map.of("k", "v"), 1 | 8 | 0x10 | 0x20).toIntent(false);
        assertNull(masked.getAction());
        assertNull(masked.getComponent()); // a package without a class sets no component
        assertNull(masked.getData());
        assertNull(masked.getExtras());
    }

    @Test
    public void privateIpv4Rules() {
        // Accepted: 10.x, 192.168.x and 172.16 through 172.31, with surrounding spaces trimmed.
        for (String yes : new String[] {"10.1.2.3", " 192.168.1.5 ", "172.16.0.1", "172.31.255.254"}) {
            assertTrue(yes, SettingsIntents.isPrivateIpv4Address(yes));
        }
        // Rejected: null, empty, public addresses, 172 outside 16 to 31, a wrong number of parts,
        // parts over 255, negative or non-digit parts, and a last octet of 0 or 255.
        for (String no : new String[] {null, "", "8.8.8.8", "172.32.0.1", "172.15.0.1", "172.19.0.1", "198.18.0.1",
                "10.0.0.0", "10.0.0.255", "10.0.0", "10.0.0.1.1", "10.0.0.256", "10.-1.0.1", "10.a.0.1", "192.169.0.1"}) {
            assertFalse(String.valueOf(no), SettingsIntents.isPrivateIpv4Address(no));
        }
    }
}
