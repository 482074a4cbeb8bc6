/*
 * Feeds a grid of operation buttons, each described only by a string tag such as switchCamera or
 * hangup. The tag list is edited through list-style add, set and remove methods, all of which
 * except the two getters notify the grid. getView maps the tag at a position to a title and a
 * background drawable through getButtonTitle and getIconResource.
 */
package com.valrevio.trtcplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.trtcplugin.R;

import java.util.ArrayList;

public class OperationButtonsAdapter extends BaseAdapter {
    public OperationButtonsAdapter inThis = this;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> dataList = new ArrayList<String>();

    public OperationButtonsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * bf true puts the tags first, in their given order; false appends them after the existing
     * ones.
     */
    public void addList( ArrayList<String> list, boolean bf)
    {
        if (bf)
        {
            inThis.dataList.addAll(0,list);
        }
        else {
            inThis.dataList.addAll(list);
        }
        inThis.notifyDataSetChanged();
    }

    public void addItem( String item,boolean bf)
    {
        if (bf)
        {
            inThis.dataList.add(0,item);
        }
        else {
            inThis.dataList.add(item);
        }
        inThis.notifyDataSetChanged();
    }
    /**
     * Returns the live list, so edits made through it do not redraw the grid by themselves.
     */
    public ArrayList<String> getList()
    {
        return inThis.dataList;
    }
    public String getItemList(int i)
    {
        // Returns null only for an empty list; a bad index on a non-empty list throws from
        // ArrayList.get.
        if (inThis.dataList.size() <= 0)
            return null;
        return inThis.dataList.get(i);
    }
    public void removeAll()
    {
        inThis.dataList.clear();
        inThis.notifyDataSetChanged();
    }
    public void remove(int i)
    {
        // Only the upper bound is checked: a past-the-end index is skipped, but the grid is still
        // notified.
        if (inThis.dataList.size() - 1 >= i)
        {
            inThis.dataList.remove(i);
        }
        inThis.notifyDataSetChanged();
    }
    public void setItem(String item, int idx)
    {
        // A null tag or an index outside 0..size-1 is ignored and triggers no redraw.
        if ( item != null  && inThis.dataList.size() > idx && idx >= 0)
        {
            inThis.dataList.set(idx,item);
            inThis.notifyDataSetChanged();
        }
    }
    public void setItem(String item, int idx, boolean withNotify)
    {
        if ( item != null  && inThis.dataList.size() > idx && idx >= 0)
        {
            inThis.dataList.set(idx,item);
            // withNotify false skips the redraw so several replacements can share one
            // notification.
            if (withNotify)
                inThis.notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemViewTag viewTag;
        // A cell is inflated only when no recycled view is offered; the tag caches the icon and
        // title views so lookups happen once per cell view.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.button_gridview_item, null);
            ImageView btn_logo = convertView
                    .findViewById(R.id.btn_logo);
            TextView btn_title = convertView
                    .findViewById(R.id.btn_title);
            viewTag = new ItemViewTag(btn_logo, btn_title);

            convertView.setTag(viewTag);

        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        String itemData = dataList.get(position);
        String itemTitle = getButtonTitle(itemData);
        int iconId = getIconResource(itemData);
        viewTag.mName.setText(itemTitle);
        // The icon is set as the ImageView background, not as its image source.
        viewTag.mIcon.setBackgroundResource(iconId);
        return convertView;
    }

    private int getIconResource(String tag)
    {
        // Tags are compared with equals, so a null tag throws NullPointerException. chufang,
        // kaifang and every unrecognised tag all map to bn_drug; only switchCamera and hangup have
        // their own drawables.
        if (tag.equals("switchCamera"))
        {
            return R.drawable.btn_change_camera;
        }
        else if(tag.equals("hangup"))
        {
            return R.drawable.btn_hangup_normal;
        }

        else if(tag.equals("chufang"))
        {
            return R.drawable.bn_drug;
        }
        else if(tag.equals("kaifang"))
        {
            return R.drawable.bn_drug;
        }

        else
        {
            return R.drawable.bn_drug;
        }
    }

    private String getButtonTitle(String tag)
    {
        // The four known tags get fixed Chinese labels: switch camera, hang up, prescription info
        // and issue prescription; every other tag falls through to the review-prescription label.
        if (tag.equals("switchCamera"))
        {
            return "切换摄像头";
        }
        else if(tag.equals("hangup"))
        {
            return "挂断";
        }
        else if(tag.equals("chufang"))
        {
            return "处方信息";
        }
        else if(tag.equals("kaifang"))
        {
            return "开具处方";
        }
        else
        {
            return "审核处方";
        }
    }
    class ItemViewTag {
        protected ImageView mIcon;
        protected TextView mName;

        public ItemViewTag(ImageView icon, TextView name_tv) {
            this.mName = name_tv;
            this.mIcon = icon;
        }
    }
}
