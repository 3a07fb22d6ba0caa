// Stand-in for the data-binding runtime (androidx.databinding is generated and shipped with the
// Android Gradle plugin, not served): the per-app component interface. The app declares no
// instance binding adapters, so it holds no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
