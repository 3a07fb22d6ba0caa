/*
 * Singleton BaseLibrary built with the plugins/arm.properties path; load and find are inherited
 * unchanged from BaseLibrary.
 */
package app.common;

import android.content.Context;

public class ArmLibrary extends BaseLibrary {
    private static ArmLibrary instance;

    /**
     * The context only matters on the first call.
     */
    public static ArmLibrary getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new ArmLibrary(context);
        return instance;
    }

    private ArmLibrary(Context context) {
        super(context, "plugins/arm.properties");
    }
}
