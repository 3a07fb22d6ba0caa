/*
 * Two user modes that decide how VideoTaskView shows itself.
 */
package com.bilibili.bbq.widget

enum class TargetUser { BEGINNER, VETERAN }
