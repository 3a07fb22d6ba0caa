/*
 * ActionManager creates implementations reflectively on each action, so each one needs a public
 * no-argument constructor.
 */
package app.common;

import android.content.Context;

import java.util.Map;

public interface ActionResolver {
    void resolve(Context context, Map<String, Object> extras, Map<String, String> queryParams);
}
