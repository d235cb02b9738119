// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: a messenger, a plugin registry
// and the activity the plugins are attached to. It runs no Dart code.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Flutter's engine, this stub registers no plugins when it is built, and it is attached to
 * an activity on the engine itself rather than through an activity control surface.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Plugins plugins = new Plugins();
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void attachToActivity(Activity activity) {
        detachFromActivity();
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin p : plugins.list) {
            if (p instanceof ActivityAware) {
                ((ActivityAware) p).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin p : plugins.list) {
            if (p instanceof ActivityAware) {
                ((ActivityAware) p).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return activityBinding != null && activityBinding.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin p : new ArrayList<>(plugins.list)) {
            p.onDetachedFromEngine(pluginBinding);
        }
        plugins.list.clear();
    }

    /** The engine's plugin registry. */
    public final class Plugins {
        final List<FlutterPlugin> list = new ArrayList<>();

        /**
         * Flutter logs and skips a plugin whose class is already registered; this stub adds it
         * again and attaches it a second time.
         */
        public void add(FlutterPlugin plugin) {
            list.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        public <T extends FlutterPlugin> T get(Class<T> type) {
            for (FlutterPlugin p : list) {
                if (type.isInstance(p)) {
                    return type.cast(p);
                }
            }
            return null;
        }
    }
}
