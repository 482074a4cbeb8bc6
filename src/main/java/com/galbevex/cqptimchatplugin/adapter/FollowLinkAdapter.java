/*
 * Supplies the rows of a list view from a list of link beans, which the adapter keeps by reference
 * rather than copying. Each row shows the link's description, or its name when the description is
 * null or empty, with a divider line below it. The divider is hidden on the last row.
 */
package com.galbevex.cqptimchatplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.helper.FollowLinksTemplateMessage;

import java.util.List;

public class FollowLinkAdapter extends BaseAdapter {

    private List<FollowLinksTemplateMessage.LinkBean> list;
    private Context mContext;

    public FollowLinkAdapter(List<FollowLinksTemplateMessage.LinkBean> list, Context context){
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FollowLinksTemplateMessage.LinkBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are only stable while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_followlinks_message_item, parent, false);
        TextView label = view.findViewById(R.id.title_tv);
        View line_v = view.findViewById(R.id.line_v);
        FollowLinksTemplateMessage.LinkBean followLinkBean = getItem(position);
        // A link whose linkDesc is "" falls back to its linkName, just as a null linkDesc does.
        String name = followLinkBean.linkDesc != null && followLinkBean.linkDesc.length() > 0 ? followLinkBean.linkDesc : followLinkBean.linkName;
        label.setText(name);
        // With three links, rows 0 and 1 show the divider and row 2 hides it.
        line_v.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

}
