/*
 * Deletes a file on a bolts background thread, skipping null paths and files that don't exist when
 * the method is called.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.concurrent.Callable;

import bolts.Task;

/**
 * 异步删除文件
 */
public class FileDeleter {

    private static final String fieldClassName
            = ObjectInputStream.GetField.class.getName();
    private static String lastPath = null;
    public static void deleteFileAsync(String path) {
        if(path == null)
            return ;
        final File file = new File(path);
        // The existence check runs on the caller's thread, while the delete runs later on the
        // background thread, and its boolean result is ignored.
        if(!file.exists())
            return ;


        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    file.delete();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });


    }

}
