/*
 * Feeds the buttons of the chat input's top bar into a GridView. Each InputTopActionUnit in the
 * list becomes one inflated item whose icon, label, text color and background come from that unit.
 * The adapter keeps a reference to the caller's list rather than its own, so changes to that list
 * show once the grid is refreshed.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.qcloud.tim.uikit.R;

import java.util.List;

public class InputTopGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<InputTopActionUnit> baseActions;

    public InputTopGridViewAdapter(Context context, List<InputTopActionUnit> baseActions) {

        this.context = context;
        this.baseActions = baseActions;

    }

    @Override
    public int getCount() {
        return baseActions.size();
    }

    @Override
    public Object getItem(int position) {
        return baseActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps whatever the earlier unit set on it. Only the icon's visibility is
        // reset on every call, so a label, color or background this unit leaves unset may show the
        // previous unit's value.
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_input_topbutton_item, parent, false);
        } else {
            view = convertView;
        }
        InputTopActionUnit unit = baseActions.get(position);
        SimpleDraweeView imageView = view.findViewById(R.id.iv_icon);
        if (unit.getIconResId() > 0) {
            imageView.setImageResource(unit.getIconResId());
        }

        // A non-empty URL is applied after the resource icon, so when a unit has both, the URL
        // image wins.
        if( unit.getIconUrl() != null && unit.getIconUrl().length()>0){
            imageView.setImageURI(Uri.parse(unit.getIconUrl()));
        }
        // The icon is hidden only when there is no resource id and the URL is non-null but empty;
        // a null URL leaves the view visible.
        if( unit.getIconResId() <= 0 && unit.getIconUrl() != null && unit.getIconUrl().length()<=0){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
        }

        if (unit.getTitleString().length()>0) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(unit.getTitleString());
        }
        // The title resource id is applied after the literal string, so it overrides the string
        // when both are given.
        if (unit.getTitleId() >0) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(context.getString(unit.getTitleId()));
        }
        // Text color and background are resource ids, and each is treated as unset when it is zero
        // or negative.
        if (unit.getTextColor() > 0) {
            Resources resources = context.getResources();
            ((TextView) view.findViewById(R.id.tv_name)).setTextColor(resources.getColor(unit.getTextColor()));
        }
        if(unit.getButtonBackgroundColor() > 0){
            view.setBackgroundResource(unit.getButtonBackgroundColor());
        }

        return view;
    }
}
