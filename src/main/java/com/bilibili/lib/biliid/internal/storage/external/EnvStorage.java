package com.bilibili.lib.biliid.internal.storage.external;

import app.common.EnvReader;
import app.common.EnvWriter;

public class EnvStorage {

    /**
     * Load the saved env from its main, public and private files
     */
    static PersistEnv loadEnvironment() {
        // EnvCache treats a null result as no saved env and keeps its defaults.
        PersistEnv pe = EnvReader.read("environment", "environment.pub", "environment.priv");
        return pe;
    }

    /**
     * Load the saved public env
     */
    static PersistEnv loadPublicEnvironment() {
        // Reads the public file only; EnvCache holds this apart from the full env.
        return EnvReader.readFile("environment.pub");
    }

    /**
     * Save env to storage
     */
    static void saveEnvironment(final PersistEnv persistEnv) {
        EnvWriter.write(persistEnv, "environment", "environment.pub", "environment.priv");
    }
}
