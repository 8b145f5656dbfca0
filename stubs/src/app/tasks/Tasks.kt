// Stands in for a library's task and the continuation that reads an error code from it.
package app.tasks

interface PendingTask

fun interface TaskContinuation { fun getErrorCode(task: PendingTask?): Int }
