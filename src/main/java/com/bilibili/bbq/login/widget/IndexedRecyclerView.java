/*
 * Vertical country list built from the common entries followed by the others. Entries whose cname
 * starts with '#' are section titles shown without the '#'. Other entries show the name plus "+"
 * and countryId, and report clicks to the item listener. setCountryList also records the first
 * position of each lettered title, so scrollToSection can jump to a slot from 0 to 26, the same
 * range IndexedNavigator reports.
 */
package com.bilibili.bbq.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.account.bean.CountryListBean;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexedRecyclerView extends RecyclerView {
    /**
     * Has 27 slots to match the navigator's labels, but only slots 0 to 25 are filled from
     * letters, so slot 26 stays 0. A value of 0 means both "not present" and "position 0", which
     * is why scrollToSection handles section 0 apart from the others.
     */
    private int[] sectionIndices = new int[27];
    private CountryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int id, String itemText);
    }

    private static class AreaItemViewHolder extends ViewHolder {
        TextView nameText;

        public AreaItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.areaitem_content);
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter {
        private ArrayList<CountryListBean.EntryBean> entries = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // Both layouts are bound through AreaItemViewHolder, so each must contain the
            // areaitem_content text view.
            if (viewType == 1) {
                // Section标题区域
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_user_widget_areatitle, parent, false);
            } else {
                // 列表项区域
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_user_widget_areaitem, parent, false);
            }
            return new AreaItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AreaItemViewHolder viewHolder = (AreaItemViewHolder) holder;
            String title = "";
            CountryListBean.EntryBean entry = entries.get(position);
            if (entry != null) {
                // A title "#A" is shown as "A". An entry named "Xland" with countryId 12 shows
                // "Xland +12", and clicking it reports its id with "+12".
                if (entry.cname.startsWith("#")) {
                    // 标题内容
                    title = entry.cname.substring(1);
                } else {
                    // 分组内容
                    title = entry.cname + " +" + entry.countryId;

                    // Title and item rows have different view types, so a holder that carries this
                    // listener is only rebound to other item rows, where the listener is replaced.
                    viewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(entry.id, "+" + entry.countryId);
                        }
                    });
                }
            }
            viewHolder.nameText.setText(title);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 标题区域
            CountryListBean.EntryBean entry = entries.get(position);
            // A null entry falls through to type 2 and is drawn as an item row with empty text.
            if (entry != null) {
                if (entry.cname.startsWith("#")) {
                    return 1;
                }
            }

            return 2;
        }

        /**
         * A null list keeps the current entries but still triggers a redraw.
         */
        public void setEntries(ArrayList<CountryListBean.EntryBean> list) {
            if (list != null) {
                entries = new ArrayList<>(list);
            }
            notifyDataSetChanged();
        }
    }

    public IndexedRecyclerView(Context context) {
        this(context, null);
    }

    public IndexedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        adapter = new CountryAdapter();
        setAdapter(adapter);
    }

    public void setCountryList(CountryListBean list) {
        // A null list changes nothing, including the section indices.
        if (list == null) {
            return;
        }

        ArrayList<CountryListBean.EntryBean> entries = new ArrayList<>();
        if (list.common != null) {
            entries.addAll(Arrays.asList(list.common));
        }
        if (list.others != null) {
            entries.addAll(Arrays.asList(list.others));
        }

        adapter.setEntries(entries);

        // Each "#X" title with a letter A–Z marks the start of navigator slot 0–25.
        Arrays.fill(sectionIndices, 0);
        for (int i = 0; i < entries.size(); i++) {
            CountryListBean.EntryBean entry = entries.get(i);
            if (entry != null && entry.cname.startsWith("#") && entry.cname.length() > 1) {
                // Upper-casing lets "#b" count as B; titles starting with a digit or another '#'
                // fail the range check and get no slot.
                char letter = Character.toUpperCase(entry.cname.charAt(1));
                // The zero check keeps the earliest position for each letter: "#B" at 5 and again
                // at 40 leaves 5.
                if (letter >= 'A' && letter <= 'Z' && sectionIndices[letter - 'A'] == 0) {
                    sectionIndices[letter - 'A'] = i;
                }
            }
        }
    }

    public void scrollToSection(int section) {
        if (section < 0 || section >= sectionIndices.length) {
            return;
        }

        // For a missing section the search runs forward: with slot 3 empty and slot 5 at 40,
        // section 3 scrolls to 40. If no later slot is set, as always for 26, nothing scrolls.
        // Section 0 always scrolls to its stored position.
        if (section > 0 && sectionIndices[section] == 0) {
            // 该分区不在列表中，查找下一个有效分区
            for (int i = section; i < sectionIndices.length; i++) {
                if (sectionIndices[i] != 0) {
                    layoutManager.scrollToPositionWithOffset(sectionIndices[i], 0);
                    return;
                }
            }
        } else {
            // An offset of 0 puts the section title at the top of the list.
            layoutManager.scrollToPositionWithOffset(sectionIndices[section], 0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void onItemClick(int id, String number) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(id, number);
        }
    }
}
