/*
 * Extends ArrayAdapter over a list of ApplicationInfoToShow; for each position getView reuses or
 * inflates an item_application row and fills its icon, name and selection mark from the item at
 * that position, so a change to an item shows once the list redraws.
 */
package com.belterex.flashnotification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.belterex.flashnotifications.R;

import java.util.List;

/**
 * Rows of the manage screen: the app's icon, its name and whether it is selected.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    public ApplicationAdapter(Context context, int resource, List<ApplicationInfoToShow> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds item_application's views, so only a null convertView needs
        // inflating; attachToRoot false leaves attaching the row to the parent.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_application, parent, false);
        }
        ApplicationInfoToShow app = getItem(position);
        ((ImageView) view.findViewById(R.id.item_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.item_app_name)).setText(app.getName());
        ((ImageView) view.findViewById(R.id.item_app_selected)).setImageResource(
                app.isSelected() ? R.drawable.app_selected : R.drawable.app_unselected);
        return view;
    }
}
