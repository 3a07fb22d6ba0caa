/* Stand-in for the segmentation SDK (versa.recognize.api), a native vendor library that can not be
 * had. Its recognizer needs a verified licence (License.licenseKey), which the stand-in never has,
 * so it refuses to create an engine and recognizes nothing. */
package versa.recognize.api;

/** Tells the model tier of this device. */
public interface HierarchyProvider {
    HierarchyEnum getHierarchy();
}
