/*
 * Holds one shared default delay of 30, read through the companion getter.
 */
package app.common

class StickerConfig {
    companion object {
        private var defaultDelay = 30L;

        fun getDefaultDelay() = defaultDelay;
    }
}
