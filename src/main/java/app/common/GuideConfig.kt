/*
 * Holds guide constants: a default path, a version number and a mode key.
 */
package app.common

/**
 * 引导页规格
 */
class GuideConfig {
    companion object {
        val defaultPath = "/default/"
        val guideVersion = 10
        val modeKey = "key_guide_editor_mode"
    }
}
