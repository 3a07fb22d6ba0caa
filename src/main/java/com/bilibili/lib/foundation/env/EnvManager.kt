/*
 * Holds the app-wide current environment, backed by the "foundation:env" preference. The first
 * read of current derives it from that preference, and assigning it saves the new ordinal and
 * emits it on envSubject. A preference listener re-reads the key whenever it changes, so edits
 * made elsewhere flow back into current.
 */
package com.bilibili.lib.foundation.env

import android.content.SharedPreferences
import app.common.LazyVarDelegate
import com.bilibili.lib.foundation.Foundation
import kotlin.reflect.KProperty
import io.reactivex.subjects.PublishSubject

object EnvManager {

    private val envSubject: PublishSubject<Env> = PublishSubject.create()

    private val currentDelegate = PersistedEnvProperty(createDefaultProvider())

    @JvmStatic
    var current: Env by currentDelegate

    init {
        Foundation.instance().preferences.registerOnSharedPreferenceChangeListener(
                SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if ("foundation:env" == key) {
                        // storeEnv's own write also fires this listener, but the re-read value
                        // equals current, so the setter returns early instead of looping.
                        current = createDefaultProvider().invoke()
                    }
                })
    }

    private fun createDefaultProvider(): () -> Env = {
        val preferences = Foundation.instance().preferences
        if (preferences.getInt("foundation:env", 0) != 0) {
            Env.TEST
        } else {
            Env.PROD
        }
    }

    // Persists the selected environment and notifies subscribers when it changes.
    private class PersistedEnvProperty(initializer: (() -> Env)?) : LazyVarDelegate<Env>(initializer) {

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Env) {
            storeEnv(thisRef, property, value)
        }

        private fun storeEnv(thisRef: Any?, property: KProperty<*>, value: Env) {
            synchronized(lock()) {
                if (getValue(thisRef, property) == value) {
                    return
                }
                super.setValue(thisRef, property, value)
                // Stored as the ordinal, so PROD saves 0 and TEST saves 1, which matches the
                // nonzero check in createDefaultProvider.
                Foundation.instance().preferences.edit()
                        .putInt("foundation:env", value.ordinal)
                        .apply()
                envSubject.onNext(value)
            }
        }
    }

}
