package com.bilibili.bbq.jplayer.widget;

/**
 * The parallax of ParallaxPageTransformer, applied to a view that follows a pager without being
 * one of its pages (the home feed tab's fragment view).
 */
public class FakeParallaxTransformer extends ParallaxPageTransformer {
}
