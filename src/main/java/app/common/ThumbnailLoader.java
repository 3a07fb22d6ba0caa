/*
 * Loads frame thumbnails into image views in the background, caching each one as a JPEG file in
 * the image cache directory. display tags the view with the frame id, then either reuses a path
 * already recorded in the static savedPaths map or queues a load task. That queue runs newest
 * first on a shared single-thread pool. Tasks grab a video frame or decode a still image, write it
 * to disk, and pass the path to setImageAsync. setImageAsync sets the view on the UI thread only
 * if its tag still matches.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public class ThumbnailLoader {

  Context context;
  /**
   * Shared by all instances; each constructor replaces it with a new one-thread pool if it is
   * missing or shut down.
   */
  public static ExecutorService executor;
  private static SerialExecutor serialExecutor = new SerialExecutor();
  /**
   * Maps a cache key to the JPEG path written for it; because it is static, entries outlive any
   * one loader.
   */
  private static Map<String, String> savedPaths = new ConcurrentHashMap<>();
  public ThumbnailLoader(Context context){
    this.context = context;
    if(executor == null || executor.isShutdown()) {
      executor = Executors.newFixedThreadPool(1);
    }
  }

  public void display(final SimpleDraweeView view, final BFrame frame){
    if(context == null) return;
    // setImageAsync checks this tag later, so a recycled view bound to another frame ignores this
    // frame's late result.
    view.setTag(frame.getId());
    String localPath = savedPaths.get(cacheKey(frame));
    if(!TextUtils.isEmpty(localPath)) {
      setImageAsync(view, frame.getId(), localPath);
    } else {
      setImageAsync(view, frame.getId(), "");
      Runnable task =  createLoadTask(view, frame);
      // Each cache miss queues its own task, so two binds of the same frame before it finishes
      // queue two.
      serialExecutor.execute(task);
    }
  }

  private String cacheKey(BFrame frame){
    BVideo video = frame.bVideo;
    // Type 0 is what TimelineBuilder assigns to still images, so every frame of one such file
    // shares a key built from its path; other types key by frame id.
    if(video.mediaFileType == 0) {
      return VideoEditUtils.md5(video.videoPath);
    } else {
      return frame.getId();
    }
  }

  private Runnable createLoadTask(final SimpleDraweeView view, final BFrame frame){
     return new Runnable() {
        @Override
        public void run() {
          if(context == null) return;
          File cacheDir = VideoEditUtils.getImageCacheDir(context);
          if(cacheDir == null) return;
          if (!cacheDir.exists()) { cacheDir.mkdir(); }
          BVideo video = frame.bVideo;
          String path = cacheDir.getAbsolutePath();
          // Type 1 gets one file per frame, named by getImgInRv and cut from the video at the
          // frame's start time.
          if(video.mediaFileType == 1) {
            String savePath = path + "/" + frame.getImgInRv();
            boolean fileExist = false;
            // The directory listing, not savedPaths, decides whether this frame was already
            // written, so files from earlier runs are reused.
            String[]array = cacheDir.list();
            if(array != null){
              for(String name : array){
                if(name.equals(frame.getImgInRv())){
                  fileExist = true;
                  break;
                }
              }
            }
            if(fileExist) {
              setImageAsync(view, frame.getId(), savePath);
              savedPaths.put(frame.getId(), savePath);
              return;
            }
            File imageFile = new File(savePath);
            boolean saved = false;
            try {
              // Created before extraction; if no frame is written, the file is deleted so it is
              // not later taken as cached.
              imageFile.createNewFile();
              if(context == null) {return;}
              // Grabbers are shared with TimelineBuilder through its static map, so each path is
              // opened once and then reused.
              FrameGrabber extractor = TimelineBuilder.extractorsByPath.get(frame.videoPath);
              if (extractor == null) {
                extractor = VideoEngine.getInstance().openFrameGrabber(frame.videoPath);
                TimelineBuilder.extractorsByPath.put(frame.videoPath, extractor);
              }
              if(extractor != null) {
                Bitmap bitmap = extractor.getFrame(frame.startInVideo, 3);
                if(context == null) {return;}
                if (bitmap != null) {
                  // writeBitmap recycles the bitmap, so it must not be used after this call.
                  writeBitmap(imageFile, bitmap);
                  saved = true;
                  setImageAsync(view, frame.getId(), savePath);
                  savedPaths.put(frame.getId(), savePath);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              try {
                imageFile.delete();
              } catch (Exception e1) {
                e1.printStackTrace();
              }
            } finally {
              // Covers the early returns and a null grabber or bitmap, when nothing was written.
              if (!saved) {
                imageFile.delete();
              }
            }
          } else {
            // Any type but 1: the whole file is decoded as one image and stored under the MD5 of
            // its path.
            String savePath = path + "/" + VideoEditUtils.md5(video.videoPath);
            File imageFile = new File(savePath);
            boolean createResult = false;
            try {
              createResult = imageFile.createNewFile();
            } catch (IOException e) {
              BLog.e("VideoImageLoader", "buildRun + IOException ");
              e.printStackTrace();
            }
            BitmapDrawable drawable = new BitmapDrawable(video.videoPath);
            Bitmap bitmap = drawable.getBitmap();

            if (bitmap != null) {
              // Only a newly created file is written; if it already existed its old content is
              // kept, and the view still gets the path.
              if(createResult)writeBitmap(imageFile, bitmap);
              setImageAsync(view, frame.getId(), savePath);
              savedPaths.put(cacheKey(frame), savePath);
            } else {
              BLog.e("VideoImageLoader", "buildRun bitmap is null");
            }
          }
        }
      };

  }

  /**
   * Writes JPEG at quality 15 and then recycles the bitmap; a missing file is logged and nothing
   * is written.
   */
  private void writeBitmap(File file, Bitmap bitmap) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 15, out);
      bitmap.recycle();

    } catch (FileNotFoundException e) {
      BLog.e("VideoImageLoader", "writeBitmapToFile FileNotFoundException");
      e.printStackTrace();
    } finally {
      if(out != null) {
        try {
          out.close();
        } catch (IOException e) {
          BLog.e("VideoImageLoader", "writeBitmapToFile IOException");
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Runs on the UI thread. A null tag gets an empty URI, while a tag holding another frame's id
   * means the view was rebound, so nothing is set.
   */
  private void setImageAsync(final SimpleDraweeView view,
                             final String id, final String path) {
    Task.call(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        if(context == null){return null;}
        Object tag = view.getTag();
        if (tag == null) {
          view.setImageURI(Uri.parse(""));
        } else if (id.equals(tag)) {
          view.setImageURI(Uri.parse("file://" + path));
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }


   // Runs the newest task first, one at a time, keeping at most 20 pending.
   private static class SerialExecutor implements Executor{
     private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
     private Runnable active;

     public SerialExecutor() {}

     /**
      * Each command is wrapped so that scheduleNext starts the next one when it ends or throws;
      * this chain keeps at most one task on the pool at a time.
      */
     @Override
     public synchronized void execute(final Runnable command) {
       tasks.addFirst(new Runnable() {
         @Override
         public void run() {
           try {
             command.run();
           } finally {
             scheduleNext();
           }
         }
       });
       // Tasks go in at the head, so the tail holds the oldest pending one; a 21st pending task
       // pushes it out unrun.
       if(tasks.size() > 20)
       tasks.pollLast();
       if (active == null) {
         scheduleNext();
       }
     }

     protected synchronized void scheduleNext() {
       // poll takes from the head, which holds the most recently added task. When the queue is
       // empty, active becomes null, letting the next execute restart the chain.
       if ((active = tasks.poll()) != null) {
         try {
           executor.execute(active);
         } catch (RejectedExecutionException e) {
           e.printStackTrace();
         }
       }
     }
   }

}
