/*
 * Keeps two maps keyed by bridge name, both in insertion order: moduleClasses holds the registered
 * classes, and modules holds the instances built from them. A call first instantiates the bridge's
 * modules, then searches them for a matching annotated method and invokes it by reflection. attach
 * must run before any module is built, since each new module is handed the proxy held at that
 * moment. Lifecycle calls reach only bridges already instantiated, in bridge order and then
 * registration order.
 */
package com.bilibili.bbq.web.bili;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches the page's calls "bridge.method" to the modules registered under each bridge name,
 * and passes the proxy's lifecycle on to them. A module is created the first time its bridge is
 * needed.
 */
class JavaScriptInvocation {
    private WebProxy proxy;
    /**
     * A set per name, so registering the same class twice under one bridge has no effect.
     */
    private final Map<String, Set<Class<? extends JsbModule.BaseJsbModule>>> moduleClasses = new LinkedHashMap<>();
    private final Map<String, List<JsbModule.BaseJsbModule>> modules = new LinkedHashMap<>();

    void attach(WebProxy proxy) {
        this.proxy = proxy;
    }

    void registerModule(String name, Class<? extends JsbModule.BaseJsbModule> moduleClass) {
        Set<Class<? extends JsbModule.BaseJsbModule>> classes = moduleClasses.get(name);
        if (classes == null) {
            classes = new LinkedHashSet<>();
            moduleClasses.put(name, classes);
        }
        // If the bridge is already instantiated, the new class is built and appended at once, so
        // later calls see it without rebuilding the bridge.
        if (classes.add(moduleClass) && modules.containsKey(name)) {
            JsbModule.BaseJsbModule module = create(moduleClass);
            if (module != null) {
                modules.get(name).add(module);
            }
        }
    }

    void instantiateModules(String name) {
        // Builds a bridge's modules once; a name with no registration is left out of modules, and
        // a call to it ends in 404.
        if (modules.containsKey(name) || !moduleClasses.containsKey(name)) {
            return;
        }
        List<JsbModule.BaseJsbModule> list = new ArrayList<>();
        for (Class<? extends JsbModule.BaseJsbModule> moduleClass : moduleClasses.get(name)) {
            JsbModule.BaseJsbModule module = create(moduleClass);
            if (module != null) {
                list.add(module);
            }
        }
        modules.put(name, list);
    }

    private JsbModule.BaseJsbModule create(Class<? extends JsbModule.BaseJsbModule> moduleClass) {
        try {
            // Needs an accessible no-argument constructor; if construction throws or the
            // constructor cannot be reached, the module is skipped without notice.
            JsbModule.BaseJsbModule module = moduleClass.getDeclaredConstructor().newInstance();
            module.attach(proxy);
            return module;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every "bridge.method" a page may call.
     */
    List<String> getJsMethodNames() {
        List<String> names = new ArrayList<>();
        for (String name : moduleClasses.keySet()) {
            for (Class<? extends JsbModule.BaseJsbModule> moduleClass : moduleClasses.get(name)) {
                // getMethods covers public methods, inherited ones included; annotated methods of
                // any parameter count are listed, and an overloaded name appears once per
                // overload.
                for (Method method : moduleClass.getMethods()) {
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        names.add(name + "." + method.getName());
                    }
                }
            }
        }
        return names;
    }

    /**
     * Calls "bridge.method" with the page's arguments: a method taking a JSONObject gets them as
     * they are, one taking a String gets their JSON text. A JSONObject the method returns is the
     * result; anything else gives null.
     */
    JSONObject invokeQualified(String qualifiedName, JSONObject args) throws WebError {
        // Splits at the last dot, so "a.b.share" means method share on bridge "a.b"; a null name,
        // a name with no dot, or one starting with a dot gives 400.
        int dot = qualifiedName == null ? -1 : qualifiedName.lastIndexOf('.');
        if (dot <= 0) {
            throw new WebError("invalid method: " + qualifiedName, 400);
        }
        String name = qualifiedName.substring(0, dot);
        String methodName = qualifiedName.substring(dot + 1);
        instantiateModules(name);
        List<JsbModule.BaseJsbModule> list = modules.get(name);
        if (list != null) {
            for (JsbModule.BaseJsbModule module : list) {
                for (Method method : module.getClass().getMethods()) {
                    // The first annotated method with this name and a single JSONObject or String
                    // parameter wins, searching modules in registration order; other overloads are
                    // passed over.
                    if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)
                            || method.getParameterTypes().length != 1) {
                        continue;
                    }
                    Class<?> type = method.getParameterTypes()[0];
                    Object arg;
                    if (type == JSONObject.class) {
                        arg = args;
                    } else if (type == String.class) {
                        arg = args == null ? null : JSON.toJSONString(args);
                    } else {
                        continue;
                    }
                    try {
                        Object result = method.invoke(module, arg);
                        // A void method or any return that is not a JSONObject gives null, which
                        // still counts as success.
                        return result instanceof JSONObject ? (JSONObject) result : null;
                    } catch (InvocationTargetException e) {
                        // Passes on the method's own exception; a cause that is not an Exception
                        // keeps the wrapper, and both give code 500.
                        Throwable cause = e.getCause();
                        throw new WebError(cause instanceof Exception ? (Exception) cause : e, 500);
                    } catch (IllegalAccessException e) {
                        throw new WebError(e, 500);
                    }
                }
            }
        }
        // Reached when no module of the bridge has a usable method by that name.
        throw new WebError("no such method: " + qualifiedName, 404);
    }

    private List<JsbModule.BaseJsbModule> all() {
        // Copies into a new list, so the lifecycle loops run over a snapshot of the modules.
        List<JsbModule.BaseJsbModule> all = new ArrayList<>();
        for (List<JsbModule.BaseJsbModule> list : modules.values()) {
            all.addAll(list);
        }
        return all;
    }

    void onCreate() {
        for (JsbModule.BaseJsbModule module : all()) {
            module.onCreate();
        }
        // Every instance is dropped after being told; registrations stay, so the next call to a
        // bridge builds fresh modules.
        modules.clear();
    }

    void onPause() {
        for (JsbModule.BaseJsbModule module : all()) {
            module.onPause();
        }
    }

    void onDestroy() {
        for (JsbModule.BaseJsbModule module : all()) {
            module.onDestroy();
        }
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (JsbModule.BaseJsbModule module : all()) {
            // |= evaluates every module, so each one sees the result even after another has
            // handled it.
            handled |= module.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    boolean onBackPressed() {
        for (JsbModule.BaseJsbModule module : all()) {
            // Stops at the first module that consumes back, in bridge order and then registration
            // order.
            if (module.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
