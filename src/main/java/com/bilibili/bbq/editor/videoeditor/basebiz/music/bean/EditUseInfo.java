/*
 * Carries flags, id lists and picture and video counts for one edit; fields are set directly, and
 * @Keep stops the class from being removed or renamed when the app is shrunk.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/** What an edit used (speed, voice-over, music, transitions, captions, filter, stickers), reported with the upload. */
@Keep
public class EditUseInfo implements Serializable {
    public boolean useSpeed;
    public boolean useRecord;
    public boolean fromCamera;
    /**
     * Music ids are Long; the other id lists are Integer.
     */
    public List<Long> muscicIds;
    public List<Integer> transIds;
    public List<Integer> captionTempIds;
    public List<Integer> captionFontIds;
    public List<Integer> filterIds;
    public List<Integer> stickerIds;
    public int picCount;
    public int videoCount;

    @Override
    public String toString() {
        // Every field is printed; lists that were never set print as null.
        return "EditUseInfo{useSpeed=" + useSpeed + ", useRecord=" + useRecord + ", fromCamera=" + fromCamera
                + ", muscicIds=" + muscicIds + ", transIds=" + transIds + ", captionTempIds=" + captionTempIds
                + ", captionFontIds=" + captionFontIds + ", filterIds=" + filterIds + ", stickerIds=" + stickerIds
                + ", picCount=" + picCount + ", videoCount=" + videoCount + '}';
    }
}
