/*
 * Empty base class extended by StoryBinderProvider.
 */
package app.common;

abstract class StoryBinderBase {
   
}
