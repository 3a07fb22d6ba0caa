package app.common

/** One APM event: when it happened and its fields. */
class ApmEvent(val time: Long, val extension: Map<String, String>)
