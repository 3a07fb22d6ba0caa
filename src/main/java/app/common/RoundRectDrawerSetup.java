/*
 * Installs a painter that draws with Canvas.drawRoundRect, using the same radius for both corners'
 * x and y, and replaces the static RoundRectDrawable.painter each time reset runs.
 */
package app.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class RoundRectDrawerSetup extends RoundRectCardDelegate {
    @Override
    public void reset() {
        RoundRectDrawable.painter = new RoundRectDrawable.RoundRectPainter() {
            @Override
            public void draw(Canvas canvas, RectF rectF, float radius, Paint paint) {
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        };
    }
}
