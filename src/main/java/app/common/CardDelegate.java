/*
 * Contract for drawing a PlayerViewHost as a card; every method takes the host it acts on.
 * initialize supplies the starting colors, corner radius, elevation and maximum elevation.
 * Matching getters and setters read or change each value later. updatePadding and updateBackground
 * are separate calls the implementer provides, and getMinWidth and getMinHeight report sizes.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;

interface CardDelegate {

    float getElevation2(PlayerViewHost playerViewHost);

    void reset();

    void setElevation2(PlayerViewHost playerViewHost, float elevation);

    void initialize(PlayerViewHost playerViewHost, Context context, ColorStateList colorStateList, float radius,
                    float elevation, float maxElevation);

    void setBackgroundColor(PlayerViewHost playerViewHost, ColorStateList colorStateList);

    float getRadius(PlayerViewHost playerViewHost);

    void setRadius(PlayerViewHost playerViewHost, float radius);

    void setMaxElevation(PlayerViewHost playerViewHost, float maxElevation);

    float getMaxElevation(PlayerViewHost playerViewHost);

    float getMinWidth(PlayerViewHost playerViewHost);

    float getMinHeight(PlayerViewHost playerViewHost);

    void updatePadding(PlayerViewHost playerViewHost);

    void updateBackground(PlayerViewHost playerViewHost);

    ColorStateList getBackgroundColor(PlayerViewHost playerViewHost);
}
