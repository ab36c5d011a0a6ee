/*
 * Adapter for SelectMyListDialog's list. Each row is the TextView that ArrayAdapter builds from
 * the given resource, relabelled with the item's title. A tap writes the item's view_uid into the
 * target text field and dismisses the dialog.
 */
package com.zallelio.bageafooddeliverypartner.adapter.admin.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SelectMyListDialog;

import java.util.ArrayList;

/**
 * The app's list items by title. Picking one writes its view uid, the value a list item button
 * opens, into valueText and closes the dialog.
 */
public class SelectMyListAdapter extends ArrayAdapter<Item> {

    private final TextView valueText;
    private final SelectMyListDialog dialog;

    public SelectMyListAdapter(Context context, int resource, ArrayList<Item> items, TextView valueText, SelectMyListDialog dialog) {
        super(context, resource, items);
        this.valueText = valueText;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast needs resource to be a layout whose root is a TextView, since ArrayAdapter
        // builds the row from it without a field id.
        TextView view = (TextView) super.getView(position, convertView, parent);
        final Item item = getItem(position);
        view.setText(item.title);
        // The listener is set on every call, so a recycled row always acts on the item now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueText.setText(item.view_uid);
                dialog.dismiss();
            }
        });
        return view;
    }
}
