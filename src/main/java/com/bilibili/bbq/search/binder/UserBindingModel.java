/*
 * Carries the display values that createModel derives from a user search result, held as boxed or
 * reference types with chainable setters, for UserBinder to write into the row binding.
 */
package com.bilibili.bbq.search.binder;

public final class UserBindingModel extends BaseFeedBinder {

    /**
     * Fan count text, already formatted with the fans_num string and CountFormatter.
     */
    private String fanString;
    /**
     * Only the first line of the user's signature, or empty.
     */
    private String signature;
    /**
     * Follow button text from RelationHelper for the current follow state.
     */
    private String followString;
    private Integer authType;
    /**
     * Declared as CharSequence so it can hold what SearchHighlighter.toSpanned returns for the
     * highlighted name.
     */
    private CharSequence name;
    private Long id;
    /**
     * The value CoordinateFormatter returns for the face at 36dp in both dimensions.
     */
    private String avatar;
    private Boolean isFollow;

    public UserBindingModel setFanString(String fanString) {
        this.fanString = fanString;        return this;
    }

    public String getFanString() {
        return fanString;
    }

    public UserBindingModel setSignature(String signature) {
        this.signature = signature;        return this;
    }

    public String getSignature() {
        return signature;
    }

    public UserBindingModel setAuthType(Integer authType) {
        this.authType = authType;        return this;
    }

    public Integer getAuthType() {
        return authType;
    }

    public UserBindingModel setName(CharSequence name) {
        this.name = name;        return this;
    }

    public CharSequence getName() {
        return name;
    }

    public UserBindingModel setId(Long id) {
        this.id = id;        return this;
    }

    public Long getId() {
        return id;
    }

    public UserBindingModel setIsFollow(Boolean isFollow) {
        this.isFollow = isFollow;        return this;
    }

    public Boolean getIsFollow() {
        return isFollow;
    }

    public UserBindingModel setFollowString(String followString) {
        this.followString = followString;        return this;
    }

    public String getFollowString() {
        return followString;
    }

    public UserBindingModel setAvatar(String avatar) {
        this.avatar = avatar;        return this;
    }

    public String getAvatar() {
        return avatar;
    }

}
