/*
 * Declares five named constants with no fields, methods or behavior of their own.
 */
package com.bilibili.bbq.editor.help.executor;

public enum OverloadPolicy {

    DiscardNewTaskInQueue,

    DiscardOldTaskInQueue,

    DiscardCurrentTask,

    CallerRuns,

    ThrowExecption
}
