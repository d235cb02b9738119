/*
 * Drives ClientPickStore.writeClientPickState into a fresh temporary folder and compares the
 * resulting data/client_pick_state.json with expected JSON trees. The tests cover how policy
 * groups are normalized, how blank or unparseable input is reduced, how a write failure is logged,
 * and how normalizePath falls back to its default.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClientPickStoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String pick, String groups, String preset) throws Exception {
        File base = tmp.newFolder();
        ClientPickStore.writeClientPickState(base, pick, groups, preset);
        File data = new File(base, "data");
        // The write is expected to go through a .tmp file that is gone once the call returns, so
        // only the final file remains.
        assertFalse(new File(data, "client_pick_state.json.tmp").exists());
        return new String(Files.readAllBytes(new File(data, "client_pick_state.json").toPath()), "UTF-8");
    }

    private static void assertJson(String expected, String actual) {
        // Expected JSON is written with single quotes for readability and swapped to double quotes
        // here. Comparing the parsed trees ignores key order and whitespace.
        assertEquals(JsonParser.parseString(expected.replace('\'', '"')), JsonParser.parseString(actual));
    }

    @Test
    public void writesNormalizedPolicyGroups() throws Exception {
        String groups = "[{'name':' Sub ','source':'Subscription','cachePath':'c/p','subUrl':'http://u','enabled':false,'filter':'x'},"
                + "5,"
                + "{'name':'F','filter':' hk ','excludeFree':false,'enabled':false},"
                + "{'name':'T','node-tags':['a'],'nodeTags':[],'id':'my','strategy':'fastest','exclude-free':null,'excludeFree':false},"
                + "{'name':'N','filter':'','node-tags':[]},"
                + "{'name':'S','source':'subscription','cache-path':null,'cachePath':'z'},"
                + "{'filter':'x'},"
                + "{'name':'D','source':'subscription','cache-path':'d','sub-url':'','subUrl':'ignored','id':null}]";
        // A generated id is g plus the entry's 1-based position in the input, skipped entries
        // included: Sub is first (g1), F third (g3) and D eighth (g8), while T keeps its own id.
        // The number 5, N with an empty filter and empty tags, S whose hyphenated cache-path is
        // null, and the nameless entry are all dropped. Names and filters are trimmed, source is
        // lowercased, hyphenated keys win over camelCase ones, and strategy defaults to
        // lowest-delay.
        assertJson("{'has-active-pick':true,'active-pick':{'id':1},'routing-preset':'global','policy-groups':["
                + "{'id':'g1','name':'Sub','source':'subscription','cache-path':'c/p','enabled':false,'sub-url':'http://u','strategy':'lowest-delay'},"
                + "{'id':'g3','name':'F','filter':'hk','exclude-free':false,'strategy':'lowest-delay'},"
                + "{'id':'my','name':'T','node-tags':['a'],'exclude-free':false,'strategy':'fastest'},"
                + "{'id':'g8','name':'D','source':'subscription','cache-path':'d','enabled':true,'strategy':'lowest-delay'}]}",
                write(" {\"id\":1} ", groups.replace('\'', '"'), " global "));
    }

    @Test
    public void emptyUnparseableAndFailingInput() throws Exception {
        // A blank pick gives has-active-pick false, and empty groups give an empty list.
        assertJson("{'has-active-pick':false,'policy-groups':[]}", write(" ", "", ""));
        // A pick that is not a JSON object, or groups that fail to parse or are not an array, only
        // cost their own field; the file is still written.
        assertJson("{'has-active-pick':false}", write("[1]", "{", " "));
        assertJson("{'has-active-pick':false}", write("{bad", "{\"a\":1}", ""));

        ShadowLog.clear();
        File notADir = tmp.newFile();
        // A plain file given as the base directory makes the write fail, and the failure is logged
        // under the A/BoxService tag instead of being thrown.
        ClientPickStore.writeClientPickState(notADir, "", "", "");
        assertTrue(ShadowLog.getLogsForTag("A/BoxService").get(0).msg.startsWith("Failed to sync client_pick_state.json: "));
    }

    @Test
    public void normalizePath() {
        assertEquals("fb", ClientPickStore.normalizePath("  ", "fb"));
        assertEquals("fb", ClientPickStore.normalizePath(" . ", "fb"));
        assertEquals("fb", ClientPickStore.normalizePath("./", "fb"));
        assertEquals("a/b", ClientPickStore.normalizePath(" a/b ", "fb"));
        // Only blank and current-directory forms fall back; a parent reference such as ../ passes
        // through unchanged.
        assertEquals("../", ClientPickStore.normalizePath("../", "fb"));
    }
}
