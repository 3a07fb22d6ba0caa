/* Stand-in for the segmentation SDK (versa.recognize.api), a native vendor library that can not be
 * had. Its recognizer needs a verified licence (License.licenseKey), which the stand-in never has,
 * so it refuses to create an engine and recognizes nothing. */
package versa.recognize.api;

/** Recognizer settings: the low, middle and high model files, the tier and processor choosers. */
public class a {
    public c low;
    public c middle;
    public c high;
    public b_2 hierarchy;
    public d unit;

    public a a(c model) {
        low = model;
        return this;
    }

    public a b(c model) {
        middle = model;
        return this;
    }

    public a c(c model) {
        high = model;
        return this;
    }

    public a a(b_2 chooser) {
        hierarchy = chooser;
        return this;
    }

    public a a(d chooser) {
        unit = chooser;
        return this;
    }
}
