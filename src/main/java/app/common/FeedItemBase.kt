/*
 * Empty abstract base type, with no members or behavior here.
 */
package app.common

abstract class FeedItemBase
