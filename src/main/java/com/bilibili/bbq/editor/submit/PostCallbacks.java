/*
 * Keeps a log tag and one static, class-wide LinkedList for PostListener objects, an interface
 * that declares no methods.
 */
package com.bilibili.bbq.editor.submit;

import java.util.LinkedList;
import java.util.List;

public class PostCallbacks {
    private static String tag = "NewPostHelper";

    public interface PostListener {

    }

    private static List<PostListener> listeners = new LinkedList<>();

}
