/*
 * Card delegate that keeps a CardBackground drawable on the host and turns its values into host
 * view padding. initialize installs the drawable, turns on outline clipping and sets the view
 * elevation. It then stores maxElevation as the background's padding value, which recomputes the
 * host padding. Most getters and setters read or write that shared drawable, so initialize must
 * run first. The method names do not match the values they touch, so follow the calls rather than
 * the names.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

class CardShadowDelegateImpl implements CardDelegate {
  @Override
  public void initialize(PlayerViewHost playerViewHost, Context context, ColorStateList backgroundColor, float radius,
                         float elevation, float maxElevation) {
    CardBackground cardBackground = new CardBackground(backgroundColor, radius);
    playerViewHost.setDrawable(cardBackground);
    View hostView = playerViewHost.getHostView();
    hostView.setClipToOutline(true);
    hostView.setElevation(elevation);

    setRadius(playerViewHost, maxElevation);
  }

  @Override
  public void setElevation2(PlayerViewHost playerViewHost, float elevation) {
    // Writes the background's radius. Host padding is not recomputed here, so callers that need
    // new padding call updatePadding afterwards.
    getCardBackground(playerViewHost).setRadius(elevation);
  }

  @Override
  public void setRadius(PlayerViewHost playerViewHost, float radius) {
    getCardBackground(playerViewHost).setPadding(radius, playerViewHost.isEnabled(), playerViewHost.isChecked());
    updatePadding3(playerViewHost);
  }

  @Override
  public float getElevation2(PlayerViewHost playerViewHost) {
    return getCardBackground(playerViewHost).getPadding();
  }

  @Override
  public float getRadius(PlayerViewHost playerViewHost) {
    // Twice the background radius, so a radius of 8 gives 16. getMaxElevation returns the same
    // value.
    return getMinWidth(playerViewHost) * 2;
  }

  @Override
  public float getMaxElevation(PlayerViewHost playerViewHost) {
    return getMinWidth(playerViewHost) * 2;
  }

  @Override
  public void setMaxElevation(PlayerViewHost playerViewHost, float maxElevation) {
    playerViewHost.getHostView().setElevation(maxElevation);
  }

  @Override
  public float getMinWidth(PlayerViewHost playerViewHost) {
    return getCardBackground(playerViewHost).getRadius();
  }

  @Override
  public float getMinHeight(PlayerViewHost playerViewHost) {
    return playerViewHost.getHostView().getElevation();
  }

  @Override
  public void reset() {

  }

  /**
   * A disabled host gets zero padding. Otherwise both paddings are the RoundRectDrawable results
   * rounded up with Math.ceil, so 3.2 becomes 4 pixels.
   */
  public void updatePadding3(PlayerViewHost playerViewHost) {
    if (!playerViewHost.isEnabled()) {
      playerViewHost.setPadding(0, 0, 0, 0);
      return;
    }
    float elevation = getElevation2(playerViewHost);
    float radius = getMinWidth(playerViewHost);

    int hPadding = (int) Math.ceil(RoundRectDrawable.calculateHorizontalPadding(elevation, radius, playerViewHost.isChecked()));
    int vPadding = (int) Math.ceil(RoundRectDrawable.calculateVerticalPadding(elevation, radius, playerViewHost.isChecked()));
    playerViewHost.setPadding(hPadding, vPadding, hPadding, vPadding);
  }

  @Override
  public void updatePadding(PlayerViewHost playerViewHost) {
    // Reapplies the current padding value so updatePadding3 recomputes the host padding from the
    // latest enabled and checked state.
    setRadius(playerViewHost, getElevation2(playerViewHost));
  }

  @Override
  public void updateBackground(PlayerViewHost playerViewHost) {
    setRadius(playerViewHost, getElevation2(playerViewHost));
  }

  @Override
  public void setBackgroundColor(PlayerViewHost playerViewHost, ColorStateList color) {
    getCardBackground(playerViewHost).setColor(color);
  }

  @Override
  public ColorStateList getBackgroundColor(PlayerViewHost playerViewHost) {
    return getCardBackground(playerViewHost).getColor();
  }

  /**
   * Casts the host's drawable. It must be the CardBackground set in initialize, or this cast
   * throws.
   */
  private CardBackground getCardBackground(PlayerViewHost playerViewHost) {
    return (CardBackground) playerViewHost.getDrawable();
  }

}
