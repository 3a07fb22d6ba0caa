/*
 * Nests an empty abstract base class extending BasePresenter<Any> inside an interface.
 */
package app.common

public interface FilterAdapterTypes {
    abstract class FilterTypeBase : BasePresenter<Any>(){

    }
}
