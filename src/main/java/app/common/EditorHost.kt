/*
 * Groups the EditorHostBase presenter, which fixes BasePresenter's type argument to Any.
 */
package app.common

interface EditorHost {

    abstract class EditorHostBase: BasePresenter<Any>()
}
