/*
 * Binds article groups to the rows of an action menu, each row showing a group's title and unread
 * count, with an optional section-header icon on row 0 and on the section row. The selected row
 * comes from a stored preference. A tap on a row's content goes to the listener set through
 * setOnMenuItemSelectListener, with that row's position. update changes the section settings and
 * redraws the list.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.article.AbstractImageLoader;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;

public class ActionMenuAdapter extends BaseArticleAdapter {

    /**
     * Row index that may carry the morning header; row 0 may carry the news header.
     */
    private int sectionPosition = 0;
    private boolean showNewsSection = false;
    private boolean showMorningSection = false;
    OnMenuItemSelectListener listener;

    public ActionMenuAdapter(Context context, ArrayList data,AbstractImageLoader dataSource,
                             int sectionPosition,
                             boolean showNewsSection,
                             boolean showMorningSection) {
        super(context, data,dataSource);
        this.sectionPosition = sectionPosition;
        this.showNewsSection = showNewsSection;
        this.showMorningSection = showMorningSection;
    }

    /**
     * Replaces the section settings and calls notifyDataSetChanged so the visible rows rebind with
     * them.
     */
    public void update(final int sectionPosition,
                       final boolean showNewsSection,
                       final boolean showMorningSection) {
        this.sectionPosition = sectionPosition;
        this.showNewsSection = showNewsSection;
        this.showMorningSection = showMorningSection;

        notifyDataSetChanged();
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ActionMenuViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.action_menu_item, null);

            holder = new ActionMenuViewHolder(this);
            holder.title = (TextView) v.findViewById(R.id.action_menu_item_article_tv);
            holder.number = (TextView) v.findViewById(R.id.action_menu_item_article_number_tv);
            holder.sectionIcon = (ImageView) v.findViewById(R.id.action_menu_item_img_group);
            holder.sectionIcon.setClickable(false);
            holder.content =  (LinearLayout) v.findViewById(R.id.action_menu_item_ll_content);
            v.setTag(holder);
        } else {
            holder = (ActionMenuViewHolder) v.getTag();
        }

        // The selected row index is read from preferences on every bind. The default of -1 matches
        // no row, so then nothing is selected.
        int n = PrefUtils.getInt(context,
                                  "position action menu item selected",
                                  -1);

        if (n == position) {
            holder.content.setSelected(true);
        }
        else {
            holder.content.setSelected(false);
        }

        // New listeners are set on every bind because a recycled view can show another position,
        // and the row listener carries its position.
        holder.sectionIcon.setOnClickListener(new ImageClickListener(this));
        holder.content.setOnClickListener(new MenuItemClickListener(this,position));
        ArticleGroup articleGroup = (ArticleGroup) getItem(position);
        if (articleGroup != null) {
            holder.title.setText(articleGroup.getDetail());
            // A group with a null item list is hidden and shows a count of 0; any other group
            // shows its unread count.
            if (articleGroup.getItems() != null) {
                holder.number.setText("" + articleGroup.getUnreadCount());
                holder.content.setVisibility(View.VISIBLE);
            }
            else {
                holder.number.setText("0");
                holder.content.setVisibility(View.GONE);

            }
        }

        // The icon is hidden except on row 0 and the section row. Row 0 shows the news header when
        // showNewsSection is false, and the section row shows the morning header when
        // showMorningSection is false. If sectionPosition is 0 and both flags are false, the
        // morning header wins because it is set last.
        if (position != 0 && position != sectionPosition) {
            holder.sectionIcon.setVisibility(View.GONE);
        }
        else {
            holder.sectionIcon.setVisibility(View.GONE);
            if (position == 0 && ! showNewsSection) {
                holder.sectionIcon.setVisibility(View.VISIBLE);
                holder.sectionIcon.setBackgroundResource(R.drawable.sectionhead_24news);
            }
            if (position == sectionPosition && ! showMorningSection) {
                holder.sectionIcon.setVisibility(View.VISIBLE);
                holder.sectionIcon.setBackgroundResource(R.drawable.sectionhead_morning);
            }
        }

        return v;
    }

}
