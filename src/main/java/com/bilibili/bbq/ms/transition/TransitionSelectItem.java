/*
 * Keep-annotated record of one selectable transition: its id, name, links, resource state, rank,
 * selection flag and transition file fields.
 */
package com.bilibili.bbq.ms.transition;

import androidx.annotation.Keep;

@Keep
public class TransitionSelectItem {
    public int id;
    public int resState;
    public String name;
    public String coverUrl;
    public String downloadUrl;
    public boolean isSelected;
    public String transitionFile;
    public String uuid;
    public int rank;
    public String transitionFileLic;
}
