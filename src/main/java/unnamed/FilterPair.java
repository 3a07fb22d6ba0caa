package unnamed;

/**
 * The beauty effect with the detector it needs face detection from.
 */
public final class FilterPair {
    public final BeautyEffect first;
    public final HumanActionDetectHelper second;

    public FilterPair(BeautyEffect first, HumanActionDetectHelper second) {
        this.first = first;
        this.second = second;
    }
}
