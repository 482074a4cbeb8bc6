/*
 * Backs a list view of drug entries, each held as a fastjson object. Callers grow, replace or
 * clear the in-memory list through the add, set and remove methods, and all of them except getList
 * and getItemList ask the attached view to redraw. getView then reads the name, number and
 * packageUnits keys of the object at a position into a recycled row.
 */
package com.valrevio.trtcplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.trtcplugin.R;

import java.util.ArrayList;

public class DrugsAdapter extends BaseAdapter {
    /**
     * Always the same object as this, so inThis.dataList and dataList name one list.
     */
    public DrugsAdapter inThis = this;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

    public DrugsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * bf true inserts the whole list at the front, keeping its order; false appends it at the end.
     */
    public void addList( ArrayList<JSONObject> list, boolean bf)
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

    /**
     * bf picks front insertion (true) or append (false), as in addList.
     */
    public void addItem( JSONObject item,boolean bf)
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
     * Returns the live backing list; changes made through it reach the view only when a mutator or
     * notifyDataSetChanged runs next.
     */
    public ArrayList<JSONObject> getList()
    {
        return inThis.dataList;
    }
    /**
     * An empty list yields null, but a non-empty list with an index outside 0..size-1 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public JSONObject getItemList(int i)
    {
        if (inThis.dataList.size() <= 0 )
        {
            return null;
        }
        return inThis.dataList.get(i);
    }
    public void removeAll()
    {
        inThis.dataList.clear();
        inThis.notifyDataSetChanged();
    }
    public void remove(int i)
    {
        // Only the upper bound is checked: an index past the end is skipped, yet the view is still
        // notified.
        if (inThis.dataList.size() - 1 >= i)
        {
            inThis.dataList.remove(i);
        }
        inThis.notifyDataSetChanged();
    }
    public void setItem(JSONObject item, int idx)
    {
        // A null item or an index outside 0..size-1 leaves the list unchanged and sends no
        // notification.
        if ( item != null  && inThis.dataList.size() > idx && idx >= 0)
        {
            inThis.dataList.set(idx,item);
            inThis.notifyDataSetChanged();
        }
    }
    public void setItem(JSONObject item, int idx, boolean withNotify)
    {
        if ( item != null  && inThis.dataList.size() > idx && idx >= 0)
        {
            inThis.dataList.set(idx,item);
            // Passing false lets a caller replace several rows and notify once at the end.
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
        // Rows are inflated only when the list view offers no recycled view; the tag caches the
        // three TextViews so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_drugs_item, null);
            TextView drugs_name_tv = convertView
                    .findViewById(R.id.drugs_name_tv);
            TextView drugs_spec_tv = convertView
                    .findViewById(R.id.drugs_spec_tv);
            TextView drugs_num_tv = convertView
                    .findViewById(R.id.drugs_num_tv);
            viewTag = new ItemViewTag(drugs_name_tv, drugs_spec_tv,
                    drugs_num_tv);
            convertView.setTag(viewTag);

        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        JSONObject itemData = dataList.get(position);
        String name = itemData.getString("name");
        // The spec column is always blank.
        String spec = "";
        // For example number "2" and packageUnits "box" give "X2box"; string concatenation turns a
        // missing value, null from getString, into the text null.
        String numStr = "X"+itemData.getString("number")+itemData.getString("packageUnits");
        viewTag.drugs_name_tv.setText(name);
        viewTag.drugs_spec_tv.setText(spec);
        viewTag.drugs_num_tv.setText(numStr);
        return convertView;
    }

    class ItemViewTag {
        protected TextView drugs_name_tv;
        protected TextView drugs_spec_tv;
        protected TextView drugs_num_tv;

        public ItemViewTag(TextView drugs_name_tv, TextView drugs_spec_tv, TextView drugs_num_tv) {
            this.drugs_name_tv = drugs_name_tv;
            this.drugs_spec_tv = drugs_spec_tv;
            this.drugs_num_tv = drugs_num_tv;
        }
    }
}
