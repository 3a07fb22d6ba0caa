/*
 * Concrete editor that adds nothing beyond BaseEditor's inherited behavior.
 */
package app.common

class DefaultEditor : BaseEditor()
