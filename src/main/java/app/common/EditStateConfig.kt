/*
 * Holds constants for saved edit state: version, slot, preference key, maximum age.
 */
package app.common

class EditStateConfig {
    companion object {
        val saveVersion = 17
        val saveSlot = 1
        val saveKey = "pref_key_VideoEditActivity_save_state"
        val saveMaxAgeMs: Long = 100000
    }
}
