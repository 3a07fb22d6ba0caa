package app.common

/**
 * Shared base for editors, built on EditorContract's EditorBaseCore.
 */
abstract class BaseEditor : EditorContract.EditorBaseCore()
