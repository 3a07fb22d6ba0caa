/*
 * Adds a span width from the head frame's offset to the tail frame's right bound.
 */
package app.common;

public class SpanFrameAdapter extends FrameAdapter {

  public int getSpanWidth(){
      return getTailFrame().posInRv + getTailFrame().indicRight - getHeadFrame().posInRv;
  }
}
