/*
 * Collects module classes into named sets: register adds a class under a bridge name, creating the
 * set on first use, and getModuleClasses hands out the live map rather than a copy.
 */
package com.bilibili.bbq.web.bili;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Modules registered for every page, each under its bridge name.
 */
public class ModuleConfig {
    private final Map<String, Set<Class<? extends JsbModule.BaseJsbModule>>> moduleClasses = new HashMap<>();

    public ModuleConfig register(String name, Class<? extends JsbModule.BaseJsbModule> moduleClass) {
        Set<Class<? extends JsbModule.BaseJsbModule>> classes = moduleClasses.get(name);
        if (classes == null) {
            classes = new HashSet<>();
            moduleClasses.put(name, classes);
        }
        // A class registered twice under one name is kept once, because the set ignores
        // duplicates.
        classes.add(moduleClass);
        return this;
    }

    public Map<String, Set<Class<? extends JsbModule.BaseJsbModule>>> getModuleClasses() {
        return moduleClasses;
    }
}
