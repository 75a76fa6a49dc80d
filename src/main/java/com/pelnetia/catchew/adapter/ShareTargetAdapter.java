/*
 * Lists share targets, each a ResolveInfo, as rows showing the owning application's label and
 * icon. Row views are reused through a holder stored in their tag, and a null list counts as
 * empty.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetia.catchew.R;

import java.util.List;

public class ShareTargetAdapter extends BaseAdapter {

    private Context context = null;
    private final List items;
    private LayoutInflater inflater;

    public ShareTargetAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * The row position serves as the item ID.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ShareTargetViewHolder holder = null;
        if (v != null) {
            holder = (ShareTargetViewHolder) v.getTag();
        }
        else {
            v = inflater.inflate(R.layout.share_dialog_item, null);
            holder = new ShareTargetViewHolder(this);
            holder.name = (TextView) v.findViewById(R.id.share_dialog_item_tv_name);
            holder.icon = (ImageView) v.findViewById(R.id.share_dialog_item_iv_icon);
            v.setTag(holder);
        }

        // The label and icon come from the application that owns the activity and are loaded
        // through the package manager on every bind. A null entry leaves the recycled row's old
        // text and icon in place.
        ResolveInfo tmp = (ResolveInfo) items.get(position);
        if (tmp != null) {
            ApplicationInfo ainfo = tmp.activityInfo.applicationInfo;
            holder.name.setText(ainfo.loadLabel(context.getPackageManager()));
            holder.icon.setBackgroundDrawable(ainfo.loadIcon(context.getPackageManager()));
        }
        return v;
    }

}
