/*
 * Plain mutable record for one selectable transition: its name, files, identifiers, rank, resource
 * state, download and cover URLs, and selection flag.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.transition;

import androidx.annotation.Keep;

@Keep
public class TransitionSelectItem {
    public String name;
    public String transitionFile;
    public String transitionFileLic;
    public int id;
    public String uuid;
    public int rank;
    public int resState;

    public String downloadUrl;
    public String coverUrl;

    public boolean isSelected;
}
