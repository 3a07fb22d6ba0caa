/*
 * Empty abstract base class for binding models such as WaterfallBindingModel.
 */
package app.common;

public abstract class BaseBindingModel {
}
