/*
 * Flutter activity that keeps itself in a static field while alive and adds ApkUpdatePlugin to its
 * engine.
 */
package com.zenbefen.zenbefen

import android.os.Bundle
import app.update.ApkUpdatePlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        instance = this
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ApkUpdatePlugin())
    }

    override fun onDestroy() {
        // Clears only if still this object, so a newer activity stored by its onCreate stays.
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        @JvmField
        var instance: MainActivity? = null
    }
}
