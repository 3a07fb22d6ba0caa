/*
 * Holds the footer's display values as preformatted strings, plus the liked flag. Each setter
 * returns this, so FooterActionBinder can build it in one chain.
 */
package com.bilibili.bbq.feed.binder;

public final class FooterBindingModel extends BaseViewModel {
  private String shareCount;
  private String favourCount;
  private String commentCount;
  /**
   * Copied directly from VideoStory.isFavour, without formatting.
   */
  private boolean isFavour;

  public FooterBindingModel setShareCount(String shareCount) {
    this.shareCount = shareCount;
    return this;
  }

  public String getShareCount() {
    return shareCount;
  }

  public FooterBindingModel setFavourCount(String favourCount) {
    this.favourCount = favourCount;
    return this;
  }

  public String getFavourCount() {
    return favourCount;
  }

  public FooterBindingModel setCommentCount(String commentCount) {
    this.commentCount = commentCount;
    return this;
  }

  public String getCommentCount() {
    return commentCount;
  }

  public FooterBindingModel setFavour(boolean favour) {
    isFavour = favour;
    return this;
  }

  public boolean isFavour() {
    return isFavour;
  }
}
