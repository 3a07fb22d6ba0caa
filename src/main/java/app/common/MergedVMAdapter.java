/*
 * Joins several child sections into one flat list, leaving out hidden ones. Position lookups walk
 * the sections in the order they were added, subtracting each visible section's count until the
 * position falls inside one. Each Section registers itself as its child's change listener and
 * re-sends child changes shifted by the section's start offset. A section's visibility is set only
 * when it is created.
 */
package app.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MergedVMAdapter extends ObservableSection {

    private List<Section> sections;

    public MergedVMAdapter(Object data) {
        super(data);
        sections = new ArrayList<>();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            if (section.visible) {
                count += section.adapter.getCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            if (section.visible) {
                int sectionCount = section.adapter.getCount();
                if (sectionCount > position) {
                    return section.adapter.getItemViewType(position);
                } else {
                    position -= sectionCount;
                }
            }
        }

        return -1;
    }

    @Override
    public <VM extends CommentItem> VM getItemAt(Class<VM> vmClass, int position) {
        for (Section section : sections) {
            if (section.visible) {
                int sectionCount = section.adapter.getCount();
                if (sectionCount > position) {
                    return section.adapter.getItemAt(vmClass, position);
                } else {
                    position -= sectionCount;
                }
            }
        }

        return null;
    }

    /**
     * Add a new section to this adapter.
     *
     * @param tag     tag for this section.
     * @param adapter adapter for this section to be added.
     */
    public void addSection(String tag, ObservableSection adapter) {
        addSection(tag, adapter, true);
    }

    public void addSection(String tag, ObservableSection adapter, boolean visible) {
        // Rejects a null adapter or an empty tag; tags are not checked for duplicates.
        if (adapter == null || TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("MergedVMAdapter: Invalid section params!");
        }

        Section section = new Section(adapter, tag, visible);
        // Without this the child's changes would never reach the merged list.
        adapter.setListener(section);
        sections.add(section);
        this.notifyDataSetChanged(); //ensure UI is up to date
    }

    // Start position of the section in the merged list, or -1 if it is hidden or not added.
    private int getSectionOffset(Section target) {
        int count = sections.size();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            Section section = sections.get(i);
            if (section == target) {
                if (!section.visible) {
                    offset = -1;
                }
                return offset;
            }

            if (section.visible) {
                offset += section.adapter.getCount();
            }
        }

        // Reached when the target was never added.
        return -1;
    }

    private final class Section implements ObservableSection.ChangeListener {

        boolean visible;
        String tag;
        ObservableSection adapter;

        public Section(ObservableSection adapter, String tag, boolean visible) {
            this.adapter = adapter;
            this.tag = tag;
            this.visible = visible;
        }

        @Override
        public void onItemInserted(int fromPosition, int count) {
            // For example, a child insert at 1 of 2 items, with an offset of 3, becomes a merged
            // insert at 4; hidden sections send nothing.
            int offset = getSectionOffset(this);
            if (offset != -1) {
                notifyItemInserted(fromPosition + offset, count);
            }
        }

        @Override
        public void onItemRemoved(int fromPosition, int count) {
            int offset = getSectionOffset(this);
            if (offset != -1) {
                notifyItemRemoved(fromPosition + offset, count);
            }
        }

        @Override
        public void onItemChanged(int fromPosition, int count) {
            int offset = getSectionOffset(this);
            if (offset != -1) {
                notifyItemChanged(fromPosition + offset, count);
            }
        }

        @Override
        public void onDataChanged() {
            // A full change in any child refreshes the whole merged list, even when that section
            // is hidden.
            notifyDataSetChanged();
        }
    }
}
