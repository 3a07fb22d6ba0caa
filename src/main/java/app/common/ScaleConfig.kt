/*
 * Holds a process-wide default scale of 100.0f, read through the companion object.
 */
package app.common

/**
 * 存储默认缩放值
 */
class ScaleConfig {
    companion object {
        /**
         * 默认缩放默认值
         */
        private var  defaultScale = 100.0f
        fun getDefaultScale(): Float{
            return defaultScale
        }
    }
}
