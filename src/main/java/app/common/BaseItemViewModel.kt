/*
 * Empty open base type for every row model these adapters hand out.
 */
package app.common

open class BaseItemViewModel {
}
