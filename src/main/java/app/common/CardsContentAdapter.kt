/*
 * A waterfall section adapter with a keyPrefix, empty by default, that VideoCardBinder adds into
 * its page-cache key.
 */
package app.common

class CardsContentAdapter : WaterfallSectionAdapter() {
    var keyPrefix: String = ""

}
