/*
 * Mutable holder for one waterfall card's display values. Each setter returns this so calls can be
 * chained, and WaterfallVideoBinder reads the getters to push each value into a data-binding
 * variable.
 */
package app.common;

public final class WaterfallBindingModel extends BaseBindingModel {
    private String coverUrl;
    /**
     * Stored as a CharSequence, so styled text is kept as given.
     */
    private CharSequence resultText;
    private String favouriteText;
    private String face;
    private String uname;

    public WaterfallBindingModel setFavouriteText(String favouriteText) {
        this.favouriteText = favouriteText;
        return this;
    }

    public String getFavouriteText() {
        return favouriteText;
    }

    public WaterfallBindingModel setUname(String uname) {
        this.uname = uname;
        return this;
    }

    public String getUname() {
        return uname;
    }

    public WaterfallBindingModel setFace(String face) {
        this.face = face;
        return this;
    }

    public String getFace() {
        return face;
    }

    public WaterfallBindingModel setResultText(CharSequence resultText) {
        this.resultText = resultText;
        return this;
    }

    public CharSequence getResultText() {
        return resultText;
    }

    public WaterfallBindingModel setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
