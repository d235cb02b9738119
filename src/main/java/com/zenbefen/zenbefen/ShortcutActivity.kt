package com.zenbefen.zenbefen

import android.app.Activity
import android.content.pm.ShortcutManager
import android.os.Bundle
import app.update.ShortcutHelper

/** Target of the "toggle" launcher shortcut: reports its use. */
class ShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getSystemService(ShortcutManager::class.java)?.let { ShortcutHelper.reportUsed(it) }
        finish()
    }
}
