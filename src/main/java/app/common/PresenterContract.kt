/*
 * Namespace for the generic Presenter base class, which declares no members.
 */
package app.common

class PresenterContract {
    abstract class Presenter<T>
}
