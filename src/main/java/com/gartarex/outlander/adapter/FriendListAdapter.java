/*
 * Builds a sectioned friend list with pinned headers from a list of (section title, friends)
 * pairs. Rows are numbered across all sections in order. getItem, getSectionForPosition and
 * getPositionForSection each walk the sections and add up their sizes to turn a flat position into
 * a section and offset, or back again. getAmazingView draws a friend's name and avatar, while
 * bindSectionHeader and configurePinnedHeader show the title of the row's section.
 */
package com.gartarex.outlander.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilix.widget.CircleImageView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends FlightAmazingAdapter<FriendInfoEntity> {

    private Context mContext;
    private final LayoutInflater inflater;
    private List<Pair<String, List<FriendInfoEntity>>> dataList;

    public FriendListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        dataList = new ArrayList();
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws. Later changes to that list show
     * after the next notify.
     */
    public void addData(List<Pair<String, List<FriendInfoEntity>>> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int res = 0;
        // Sections that are null or have a null friend list add nothing to the count.
        if (dataList == null || dataList.size() <= 0) {
            return res;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) == null || dataList.get(i).second == null) {
                continue;
            }
            res = res + dataList.get(i).second.size();
        }

        return res;
    }

    @Override
    public FriendInfoEntity getItem(int position) {
        int c = 0;
        if (dataList == null || dataList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < dataList.size(); i++) {
            // Example with section sizes 3 and 2: for position 4, the first section covers 0 to 2,
            // so c becomes 3; the second covers 3 to 4, so item 4 − 3 = 1 of that section is
            // returned.
            if (position >= c && position < (c + dataList.get(i).second.size())) {
                return dataList.get(i).second.get(position - c);
            }
            c = c + dataList.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so it changes whenever rows before it change.
        return position;
    }

    @Override
    public List<Pair<String, List<FriendInfoEntity>>> getData() {
        return null;
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        if (view == null) {
            return;
        }

        // The header is shown only on rows that start a section. Its title is the first element of
        // the pair that holds the row.
        if (displaySectionHeader) {
            view.findViewById(R.id.atom_flight_llHeader).setVisibility(View.VISIBLE);
            final TextView lSectionTitle = view.findViewById(R.id.atom_flight_header);
            final String s = getSections()[getSectionForPosition(position)];
            lSectionTitle.setText(s);
        } else {
            view.findViewById(R.id.atom_flight_llHeader).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friend_list, parent, false);
        }

        CircleImageView userHead = convertView.findViewById(R.id.img_head);
        TextView userNickName = convertView.findViewById(R.id.tv_nick_name);
        FriendInfoEntity item = getItem(position);

        userNickName.setText(item.getName());
        Glide.with(mContext).load(item.getPicUrl()).placeholder(R.mipmap.home_headicon).dontAnimate().into(userHead);
        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        final TextView lSectionHeader = header.findViewById(R.id.atom_flight_header);
        final String s = getSections()[getSectionForPosition(position)];
        if (lSectionHeader != null) {
            lSectionHeader.setText(s);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With sizes 3 and 2, section 1 gives 3, section 7 is
        // clamped to 1 and also gives 3, and -2 becomes 0 and gives 0. An empty list turns the
        // section into -1, the loop never matches, and the result is 0.
        if (section < 0) {
            section = 0;
        }

        if (dataList != null) {
            if (section >= dataList.size()) {
                section = dataList.size() - 1;
            }
        }

        int c = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (section == i) {
                return c;
            }

            c = c + dataList.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {

        int c = 0;
        // Returns -1 for an empty list or for a position past the last row. With sizes 3 and 2,
        // that is position 5 or more.
        if (dataList == null || dataList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < dataList.size(); i++) {
            if (position >= c && position < (c + dataList.get(i).second.size())) {
                return i;
            }
            c = c + dataList.get(i).second.size();
        }

        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles come out in dataList order, so section index i here matches index i in
        // getSectionForPosition.
        String[] res = new String[dataList.size()];

        for (int i = 0; i < dataList.size(); i++) {
            res[i] = dataList.get(i).first;
        }

        return res;
    }

    /**
     * Same lookup as getItem, under a name that takes a position.
     */
    public FriendInfoEntity getData(int position) {
        return getItem(position);
    }
}
