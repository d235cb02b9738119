/*
 * Builds a JSON state document from a raw active-pick string, a raw policy-group list and a
 * routing preset, and saves it as data/client_pick_state.json under the given base directory. Each
 * input is trimmed first. The pick is kept only if it parses as a JSON object. Each policy group
 * is checked, given defaults and rewritten with dashed keys. Errors inside writeClientPickState
 * are caught instead of passed to the caller: any failure, including a bad field type in one
 * group, abandons the whole write and ends in a warning log. normalizePath is a separate helper
 * that maps empty or current-directory paths to a fallback.
 */
package app.util;

import android.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import kotlin.Result;
import kotlin.Unit;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class ClientPickStore {
    /**
     * An empty result after trimming, ".", or "./" yields fallback. Anything else is returned as
     * processed.
     */
    public static String normalizePath(String path, String fallback) {
        // Whitespace is removed first, so "  ./ " becomes "./" and returns fallback, while "./a"
        // or ".." comes back trimmed.
        String trimmed = StringsKt.trim(path).toString();
        if (trimmed == null) {
            trimmed = "";
        }
        if (trimmed.length() == 0 || trimmed.equals(".") || trimmed.equals("./")) {
            return fallback;
        }
        return trimmed;
    }

    public static void writeClientPickState(File baseDir, String activePick, String policyGroups, String routingPreset) {
        Object result;
        try {
            File dataDir = new File(baseDir, "data");
            // The result of mkdirs is ignored, and a directory that already exists is fine.
            dataDir.mkdirs();
            // Keys are added in the order pick, policy groups, routing preset, and Gson keeps that
            // insertion order in the written JSON.
            JsonObject state = new JsonObject();
            String pickJson = StringsKt.trim(activePick).toString();
            if (pickJson == null) {
                pickJson = "";
            }
            // An empty pick records has-active-pick as false, with no active-pick object.
            if (pickJson.length() == 0) {
                state.addProperty("has-active-pick", Boolean.FALSE);
            } else {
                Object parsedPick;
                try {
                    // getAsJsonObject throws for valid JSON that is an array or a primitive, so
                    // input such as [1] is handled like unparseable text.
                    parsedPick = JsonParser.parseString(pickJson).getAsJsonObject();
                } catch (Throwable th) {
                    parsedPick = CrashLogger.log(th);
                }
                // A failed parse yields a failure and records has-active-pick as false.
                JsonObject pick = (JsonObject) (parsedPick instanceof Result.Failure ? null : parsedPick);
                if (pick != null) {
                    state.addProperty("has-active-pick", Boolean.TRUE);
                    state.add("active-pick", pick);
                } else {
                    state.addProperty("has-active-pick", Boolean.FALSE);
                }
            }
            String groupsJson = StringsKt.trim(policyGroups).toString();
            if (groupsJson == null) {
                groupsJson = "";
            }
            // An empty groups string writes an empty array, but a string that does not parse as an
            // array adds no policy-groups key at all.
            if (groupsJson.length() <= 0) {
                state.add("policy-groups", new JsonArray());
            } else {
                Object parsedGroups;
                try {
                    parsedGroups = JsonParser.parseString(groupsJson).getAsJsonArray();
                } catch (Throwable th) {
                    parsedGroups = CrashLogger.log(th);
                }
                JsonArray groups = (JsonArray) (parsedGroups instanceof Result.Failure ? null : parsedGroups);
                if (groups != null) {
                    JsonArray normalizedGroups = new JsonArray();
                    // i is the index in the raw array and counts skipped elements too; the default
                    // ids below depend on it.
                    int size = groups.size();
                    for (int i = 0; i < size; i++) {
                        JsonElement element = groups.get(i);
                        // Non-object entries, such as strings or nested arrays, are dropped
                        // without any log.
                        if (element == null || !(element instanceof JsonObject)) {
                            continue;
                        }
                        JsonObject group = element.getAsJsonObject();
                        Map<String, JsonElement> members = group.asMap();

                        JsonElement nameElement = group.get("name");
                        // A JsonNull value counts as absent, the same as a missing key. This applies to
                        // every field below.
                        if (nameElement == null || (nameElement instanceof JsonNull)) {
                            nameElement = null;
                        }
                        // getAsString throws when Gson cannot read the value as one string, for
                        // example an object. That aborts the whole write, not just this group.
                        String name = nameElement != null ? nameElement.getAsString() : null;
                        name = name == null ? "" : StringsKt.trim(name).toString();

                        JsonElement sourceElement = group.get("source");
                        if (sourceElement == null || (sourceElement instanceof JsonNull)) {
                            sourceElement = null;
                        }
                        String source = sourceElement != null ? sourceElement.getAsString() : null;
                        source = source == null ? "" : StringsKt.trim(source).toString();
                        // Matching ignores case, so "Subscription" counts. Any other source value,
                        // including an empty one, makes a filter-based group.
                        boolean isSubscription = source.equalsIgnoreCase("subscription");

                        JsonElement cachePathElement = group.get("cache-path");
                        // The camel-case key is read only when the dashed key is missing entirely.
                        // A dashed JsonNull value blocks the fallback.
                        if (cachePathElement == null) {
                            cachePathElement = group.get("cachePath");
                        }
                        if (cachePathElement == null || (cachePathElement instanceof JsonNull)) {
                            cachePathElement = null;
                        }
                        String cachePath = cachePathElement != null ? cachePathElement.getAsString() : null;
                        cachePath = cachePath == null ? "" : StringsKt.trim(cachePath).toString();

                        JsonElement subUrlElement = group.get("sub-url");
                        if (subUrlElement == null) {
                            subUrlElement = group.get("subUrl");
                        }
                        if (subUrlElement == null || (subUrlElement instanceof JsonNull)) {
                            subUrlElement = null;
                        }
                        String subUrl = subUrlElement != null ? subUrlElement.getAsString() : null;
                        subUrl = subUrl == null ? "" : StringsKt.trim(subUrl).toString();

                        // This read and the ones before the skip check run for every object entry,
                        // so a value Gson cannot read as a boolean aborts the write even for a
                        // group that would be dropped.
                        boolean enabled = true;
                        // enabled defaults to true when missing or JsonNull.
                        if (members.containsKey("enabled") && !(group.get("enabled") instanceof JsonNull)) {
                            enabled = group.get("enabled").getAsBoolean();
                        }

                        JsonElement filterElement = group.get("filter");
                        if (filterElement == null || (filterElement instanceof JsonNull)) {
                            filterElement = null;
                        }
                        String filter = filterElement != null ? filterElement.getAsString() : null;
                        filter = filter == null ? "" : StringsKt.trim(filter).toString();

                        // A dashed value that is JsonNull or not an array hides nodeTags, because
                        // the camel-case key is looked up only when node-tags is missing.
                        JsonElement nodeTagsElement = group.get("node-tags");
                        if (nodeTagsElement == null) {
                            nodeTagsElement = group.get("nodeTags");
                        }
                        // Node tags count only when the value is a JsonArray with at least one entry.
                        JsonArray nodeTags = (nodeTagsElement != null && nodeTagsElement instanceof JsonArray) ? nodeTagsElement.getAsJsonArray() : null;
                        boolean hasNodeTags = nodeTags != null && nodeTags.size() > 0;

                        // Skip unnamed groups and groups with nothing to select nodes by.
                        if (name.length() == 0
                                || (isSubscription ? cachePath.length() == 0 : filter.length() == 0 && !hasNodeTags)) {
                            // For example, {"name":"HK","source":"subscription"} without a cache
                            // path is dropped, and so is {"name":"HK","node-tags":[]} with no
                            // filter.
                            continue;
                        }

                        // The id and strategy are read only for groups that pass the skip check.
                        JsonElement idElement = group.get("id");
                        if (idElement == null || (idElement instanceof JsonNull)) {
                            idElement = null;
                        }
                        String id = idElement != null ? idElement.getAsString() : null;
                        id = id == null ? "" : StringsKt.trim(id).toString();

                        JsonElement strategyElement = group.get("strategy");
                        if (strategyElement == null || (strategyElement instanceof JsonNull)) {
                            strategyElement = null;
                        }
                        String strategy = strategyElement != null ? strategyElement.getAsString() : null;
                        strategy = strategy == null ? "" : StringsKt.trim(strategy).toString();

                        boolean excludeFree = true;
                        // Unlike the other fallbacks, excludeFree is also read when exclude-free
                        // is present but JsonNull. The default is true.
                        if (members.containsKey("exclude-free") && !(group.get("exclude-free") instanceof JsonNull)) {
                            excludeFree = group.get("exclude-free").getAsBoolean();
                        } else if (members.containsKey("excludeFree") && !(group.get("excludeFree") instanceof JsonNull)) {
                            excludeFree = group.get("excludeFree").getAsBoolean();
                        }

                        JsonObject normalized = new JsonObject();
                        if (id.length() == 0) {
                            // Example: an id-less group at raw index 2 becomes "g3". Ids are not
                            // checked for duplicates, so an explicit "g3" elsewhere stays as it
                            // is.
                            id = "g" + (i + 1);
                        }
                        normalized.addProperty("id", id);
                        normalized.addProperty("name", name);
                        // Subscription groups keep enabled, cache-path and an optional sub-url,
                        // and they drop filter, node-tags and exclude-free. Other groups do the
                        // reverse and get no enabled key. The source key is written only for
                        // subscriptions, always in lower case.
                        if (isSubscription) {
                            normalized.addProperty("source", "subscription");
                            normalized.addProperty("cache-path", cachePath);
                            normalized.addProperty("enabled", enabled);
                            if (subUrl.length() > 0) {
                                normalized.addProperty("sub-url", subUrl);
                            }
                        } else {
                            if (filter.length() > 0) {
                                normalized.addProperty("filter", filter);
                            }
                            if (hasNodeTags) {
                                // The parsed array is added as it is, so tag entries are neither
                                // trimmed nor type-checked.
                                normalized.add("node-tags", nodeTags);
                            }
                            normalized.addProperty("exclude-free", excludeFree);
                        }
                        // A missing or empty strategy becomes lowest-delay.
                        normalized.addProperty("strategy", strategy.length() == 0 ? "lowest-delay" : strategy);
                        normalizedGroups.add(normalized);
                    }
                    state.add("policy-groups", normalizedGroups);
                }
            }
            String preset = StringsKt.trim(routingPreset).toString();
            if (preset == null) {
                preset = "";
            }
            // An empty preset leaves the routing-preset key out instead of writing an empty
            // string.
            if (preset.length() > 0) {
                state.addProperty("routing-preset", preset);
            }
            String stateJson = state.toString();
            File target = new File(dataDir, "client_pick_state.json");
            File temp = new File(dataDir, "client_pick_state.json.tmp");
            Charset charset = Charsets.UTF_8;
            // Write to a temp file first, then move it into place.
            FileBytes.write(temp, stateJson, charset);
            // If renameTo returns false, the same JSON is written straight to the target and the
            // temp file is deleted.
            if (!temp.renameTo(target)) {
                FileBytes.write(target, stateJson, charset);
                temp.delete();
            }
            // Unit.INSTANCE marks success; a caught error instead leaves whatever CrashLogger.log
            // returned.
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = CrashLogger.log(th);
        }
        // Only a Result.Failure value carries an exception to report; any other value counts as
        // success and nothing is logged.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            try {
                // The logging call is wrapped as well, so a failure here goes to CrashLogger
                // rather than to the caller.
                Log.w("A/BoxService", "Failed to sync client_pick_state.json: " + error.getMessage());
            } catch (Throwable th) {
                CrashLogger.log(th);
            }
        }
    }
}
