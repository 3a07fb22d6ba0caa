/*
 * Hook for setup code that needs a Context and may throw anything.
 */
package app.common;

import android.content.Context;

public abstract class ContextInitializer {

	public abstract void initialize(Context context) throws Throwable;
}
