package app.util;

import G2.n_2;
import G2.o_2;
import G2.q_2;
import G2.r_2;
import I2.m_2;
import X3.f_2;
import X3.g_2;
import X3.l_2;
import android.util.Log;
import java.io.File;
import java.nio.charset.Charset;
import v4.a_2;
import v4.i_2;

public abstract class ClientPickStore {
    /**
     * An empty result after i_2.F, ".", or "./" yields fallback. Anything else is returned as
     * processed.
     */
    public static String normalizePath(String path, String fallback) {
        String trimmed = i_2.F(path).toString();
        if (trimmed == null) {
            trimmed = "";
        }
        if (trimmed.length() == 0 || trimmed.equals(".") || trimmed.equals("./")) {
            return fallback;
        }
        return trimmed;
    }

    /**
     * Writes client_pick_state.json under baseDir/data. Every failure is caught and logged as a
     * warning, not thrown.
     */
    public static void writeClientPickState(File baseDir, String activePick, String policyGroups, String routingPreset) {
        Object result;
        try {
            File dataDir = new File(baseDir, "data");
            // The mkdirs result is ignored. A missing directory makes the write below fail into
            // the catch.
            dataDir.mkdirs();
            r_2 state = new r_2();
            String pickJson = i_2.F(activePick).toString();
            if (pickJson == null) {
                pickJson = "";
            }
            // An empty pick still records has-active-pick as true, with no active-pick object.
            if (pickJson.length() == 0) {
                state.i("has-active-pick", Boolean.TRUE);
            } else {
                Object parsedPick;
                try {
                    parsedPick = ConfigParser.parse(pickJson).f();
                } catch (Throwable th) {
                    parsedPick = CrashLogger.log(th);
                }
                // A failed parse yields f_2 and records has-active-pick as false.
                r_2 pick = (r_2) (parsedPick instanceof f_2 ? null : parsedPick);
                if (pick != null) {
                    state.i("has-active-pick", Boolean.TRUE);
                    state.h("active-pick", pick);
                } else {
                    state.i("has-active-pick", Boolean.FALSE);
                }
            }
            String groupsJson = i_2.F(policyGroups).toString();
            if (groupsJson == null) {
                groupsJson = "";
            }
            // Empty input writes an empty array. Unparseable input leaves policy-groups out
            // entirely.
            if (groupsJson.length() <= 0) {
                state.h("policy-groups", new n_2());
            } else {
                Object parsedGroups;
                try {
                    parsedGroups = ConfigParser.parse(groupsJson).e();
                } catch (Throwable th) {
                    parsedGroups = CrashLogger.log(th);
                }
                n_2 groups = (n_2) (parsedGroups instanceof f_2 ? null : parsedGroups);
                if (groups != null) {
                    n_2 normalizedGroups = new n_2();
                    int size = groups.Q.size();
                    for (int i = 0; i < size; i++) {
                        o_2 element = (o_2) groups.Q.get(i);
                        // Skipped elements still advance i, so generated ids follow input
                        // position.
                        if (element == null || !(element instanceof r_2)) {
                            continue;
                        }
                        r_2 group = element.f();
                        m_2 members = group.Q;

                        o_2 nameElement = group.k("name");
                        // A q_2 value counts as absent, the same as a missing key. This applies to
                        // every field below.
                        if (nameElement == null || (nameElement instanceof q_2)) {
                            nameElement = null;
                        }
                        String name = nameElement != null ? nameElement.g() : null;
                        name = name == null ? "" : i_2.F(name).toString();

                        o_2 sourceElement = group.k("source");
                        if (sourceElement == null || (sourceElement instanceof q_2)) {
                            sourceElement = null;
                        }
                        String source = sourceElement != null ? sourceElement.g() : null;
                        source = source == null ? "" : i_2.F(source).toString();
                        // The source match ignores case, but it is written back as lowercase
                        // subscription.
                        boolean isSubscription = source.equalsIgnoreCase("subscription");

                        o_2 cachePathElement = group.k("cache-path");
                        // The camel-case key is read only when the dashed key is missing entirely.
                        // A dashed q_2 value blocks the fallback.
                        if (cachePathElement == null) {
                            cachePathElement = group.k("cachePath");
                        }
                        if (cachePathElement == null || (cachePathElement instanceof q_2)) {
                            cachePathElement = null;
                        }
                        String cachePath = cachePathElement != null ? cachePathElement.g() : null;
                        cachePath = cachePath == null ? "" : i_2.F(cachePath).toString();

                        o_2 subUrlElement = group.k("sub-url");
                        if (subUrlElement == null) {
                            subUrlElement = group.k("subUrl");
                        }
                        if (subUrlElement == null || (subUrlElement instanceof q_2)) {
                            subUrlElement = null;
                        }
                        String subUrl = subUrlElement != null ? subUrlElement.g() : null;
                        subUrl = subUrl == null ? "" : i_2.F(subUrl).toString();

                        boolean enabled = true;
                        // enabled defaults to true when missing or q_2.
                        if (members.containsKey("enabled") && !(group.k("enabled") instanceof q_2)) {
                            enabled = group.k("enabled").b();
                        }

                        o_2 filterElement = group.k("filter");
                        if (filterElement == null || (filterElement instanceof q_2)) {
                            filterElement = null;
                        }
                        String filter = filterElement != null ? filterElement.g() : null;
                        filter = filter == null ? "" : i_2.F(filter).toString();

                        o_2 nodeTagsElement = group.k("node-tags");
                        if (nodeTagsElement == null) {
                            nodeTagsElement = group.k("nodeTags");
                        }
                        // Node tags count only when the value is an n_2 with at least one entry.
                        n_2 nodeTags = (nodeTagsElement != null && nodeTagsElement instanceof n_2) ? nodeTagsElement.e() : null;
                        boolean hasNodeTags = nodeTags != null && nodeTags.Q.size() > 0;

                        // Skip unnamed groups and groups with nothing to select nodes by.
                        if (name.length() == 0
                                || (isSubscription ? cachePath.length() == 0 : filter.length() == 0 && !hasNodeTags)) {
                            // Subscription groups need a cache path. Other groups need a filter or
                            // node tags.
                            continue;
                        }

                        o_2 idElement = group.k("id");
                        if (idElement == null || (idElement instanceof q_2)) {
                            idElement = null;
                        }
                        String id = idElement != null ? idElement.g() : null;
                        id = id == null ? "" : i_2.F(id).toString();

                        o_2 strategyElement = group.k("strategy");
                        if (strategyElement == null || (strategyElement instanceof q_2)) {
                            strategyElement = null;
                        }
                        String strategy = strategyElement != null ? strategyElement.g() : null;
                        strategy = strategy == null ? "" : i_2.F(strategy).toString();

                        boolean excludeFree = true;
                        // Unlike the other fallbacks, excludeFree is also read when exclude-free
                        // is present but q_2. The default is true.
                        if (members.containsKey("exclude-free") && !(group.k("exclude-free") instanceof q_2)) {
                            excludeFree = group.k("exclude-free").b();
                        } else if (members.containsKey("excludeFree") && !(group.k("excludeFree") instanceof q_2)) {
                            excludeFree = group.k("excludeFree").b();
                        }

                        r_2 normalized = new r_2();
                        if (id.length() == 0) {
                            // For example, the third input element with no id becomes g3.
                            id = "g" + (i + 1);
                        }
                        normalized.j("id", id);
                        normalized.j("name", name);
                        // Only fields of the group's own kind are kept. Subscription groups drop
                        // filter, node-tags and exclude-free, and other groups drop the
                        // subscription fields.
                        if (isSubscription) {
                            normalized.j("source", "subscription");
                            normalized.j("cache-path", cachePath);
                            normalized.i("enabled", enabled);
                            if (subUrl.length() > 0) {
                                normalized.j("sub-url", subUrl);
                            }
                        } else {
                            if (filter.length() > 0) {
                                normalized.j("filter", filter);
                            }
                            if (hasNodeTags) {
                                normalized.h("node-tags", nodeTags);
                            }
                            normalized.i("exclude-free", excludeFree);
                        }
                        // An empty strategy becomes lowest-delay.
                        normalized.j("strategy", strategy.length() == 0 ? "lowest-delay" : strategy);
                        normalizedGroups.Q.add(normalized);
                    }
                    state.h("policy-groups", normalizedGroups);
                }
            }
            String preset = i_2.F(routingPreset).toString();
            if (preset == null) {
                preset = "";
            }
            // An empty preset leaves routing-preset out.
            if (preset.length() > 0) {
                state.j("routing-preset", preset);
            }
            String stateJson = state.toString();
            File target = new File(dataDir, "client_pick_state.json");
            File temp = new File(dataDir, "client_pick_state.json.tmp");
            Charset charset = a_2.a;
            // Write to a temp file first, then move it into place.
            FileBytes.write(temp, stateJson, charset);
            // If the rename fails, the target is written in place and the temp file is removed.
            if (!temp.renameTo(target)) {
                FileBytes.write(target, stateJson, charset);
                temp.delete();
            }
            result = l_2.a;
        } catch (Throwable th) {
            result = CrashLogger.log(th);
        }
        // Only a failed result yields a throwable here.
        Throwable error = g_2.a(result);
        if (error != null) {
            try {
                Log.w("A/BoxService", "Failed to sync client_pick_state.json: " + error.getMessage());
            } catch (Throwable th) {
                CrashLogger.log(th);
            }
        }
    }
}
