/*
 * Serves frame thumbnails to a RecyclerView, one item per BFrame, each as wide as its indicRight
 * minus indicLeft. layoutFrames gives every frame its running pixel offset. Binding crops the
 * item's thumbnail view to the frame's window. Normal frames get their image from the
 * ThumbnailLoader, while divider, head and tail frames keep their width but show nothing.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BRuler;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {

  public List<BFrame> frames;
  List<BClip> clips;
  BRuler ruler;
  ThumbnailLoader thumbnailLoader;
  BFrame headFrame;
  BFrame tailFrame;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return createHolder(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      FrameViewHolder holder = (FrameViewHolder) viewHolder;
      bindFrame(holder, i);
  }



  /**
   * Crops by offset: the thumbnail moves left by x inside its parent and the parent is resized to
   * w, so only the window x..x+w shows. For indicLeft 10 and indicRight 60 the view sits at -10
   * and the parent is 50 wide. Layout params are reset only when the width changes, which avoids a
   * relayout on every bind.
   */
  public static void layoutClip(View view, int x, int w) {
    view.setX(0 - x);
    ViewGroup parent = (ViewGroup) view.getParent();
    ViewGroup.LayoutParams params = parent.getLayoutParams();
    if(params.width != w){
      params.width = w;
      parent.setLayoutParams(params);
    }
  }

  public FrameViewHolder createHolder(ViewGroup parent, int viewType){
    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bili_app_upper_editor_rv_item, parent, false);

    return new FrameViewHolder(view);
  }

  public void bindFrame(FrameViewHolder holder, int i){
    BFrame frame = frames.get(i);
    // INVISIBLE rather than GONE, so these frames still take up their slot width.
    if(frame.isDivider || frame.isHead || frame.isTail) {
      holder.thumbnail.setVisibility(View.INVISIBLE);
      layoutClip(holder.thumbnail, frame.indicLeft, frame.indicRight - frame.indicLeft);
    } else {
      holder.thumbnail.setVisibility(View.VISIBLE);
      layoutClip(holder.thumbnail, frame.indicLeft, frame.indicRight - frame.indicLeft);
      thumbnailLoader.display(holder.thumbnail,frame);
    }
  }



  @Override
  public int getItemCount() {
    return frames.size();
  }

  public List<BClip> getClips() {
    return clips;
  }

  public BFrame getHeadFrame(){
    return headFrame;
  }

  public BFrame getTailFrame(){
    return tailFrame;
  }

  public static class FrameViewHolder extends RecyclerView.ViewHolder{

    SimpleDraweeView thumbnail;
    public FrameViewHolder(View itemView) {
      super(itemView);
      thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.iv);
    }
  }

  /**
   * Gives each frame its running start offset and returns the total width: widths 70, 70 and 35
   * yield offsets 0, 70 and 140 and a return of 175. Run it again whenever the frames or their
   * indic bounds change.
   */
  public int layoutFrames() {
    int pos = 0;
    for(BFrame frame: frames){
      frame.posInRv = pos;
      pos += frame.indicRight - frame.indicLeft;
    }
    return pos;
  }

  public BRuler getRuler() {
    return ruler;
  }

}
