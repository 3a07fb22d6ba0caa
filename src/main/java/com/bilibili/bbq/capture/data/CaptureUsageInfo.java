/*
 * Empty Serializable class that declares no fields or methods of its own.
 */
package com.bilibili.bbq.capture.data;

import java.io.Serializable;

public class CaptureUsageInfo implements Serializable {
}
