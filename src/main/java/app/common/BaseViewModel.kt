package app.common

/**
 * this class use to support dynamic bind different view model  to different layout
 */
open class BaseViewModel
