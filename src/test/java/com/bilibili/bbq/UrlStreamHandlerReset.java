package com.bilibili.bbq;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The JVM runs every test's Application, while java.net.URL takes a stream handler factory once per
 * process (BaseInitDelegate sets it, as a process of the app would): surefire calls this listener to
 * clear it after each test.
 */
public class UrlStreamHandlerReset extends RunListener {
    @Override
    public void testFinished(Description description) throws Exception {
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
