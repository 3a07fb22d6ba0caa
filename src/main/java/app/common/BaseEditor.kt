package app.common

/**
 * Shared base for editors, built on EditorHost's EditorHostBase.
 */
abstract class BaseEditor : EditorHost.EditorHostBase()
