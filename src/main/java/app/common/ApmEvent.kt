package app.common

/** One APM event: its id (ApmReporter's eventId) and its fields. */
class ApmEvent(val eventId: Long, val extension: Map<String, String>)
