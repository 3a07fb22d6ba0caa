/*
 * Concrete, empty subclass of the nested FilterTypeBase, adding no members.
 */
package app.common

public class FilterTypeImpl :  FilterAdapterTypes.FilterTypeBase() {

}
