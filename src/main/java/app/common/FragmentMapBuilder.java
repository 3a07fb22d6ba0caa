package app.common;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fragments a FragmentSwitcher switches between, each under its tag. */
public class FragmentMapBuilder {
    final Map<String, Fragment> fragments = new LinkedHashMap<>();

    public FragmentMapBuilder add(Fragment fragment, String tag) {
        if (fragment != null) {
            fragments.put(tag, fragment);
        }
        return this;
    }
}
