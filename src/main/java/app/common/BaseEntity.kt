/*
 * Empty open base type that other entity classes can extend.
 */
package app.common

open class BaseEntity(){

}
