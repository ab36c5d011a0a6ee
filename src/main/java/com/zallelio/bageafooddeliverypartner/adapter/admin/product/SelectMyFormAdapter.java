/*
 * Adapter for SelectMyFormDialog's list. Each row is the TextView that ArrayAdapter builds from
 * the given resource, relabelled with the form's name. A tap copies the form's view_uid into the
 * target text field and closes the dialog.
 */
package com.zallelio.bageafooddeliverypartner.adapter.admin.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallelio.bageafooddeliverypartner.model.Form;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SelectMyFormDialog;

import java.util.ArrayList;

/**
 * The app's forms by name. Picking one writes its view uid, the value a form button opens, into
 * valueText and closes the dialog.
 */
public class SelectMyFormAdapter extends ArrayAdapter<Form> {

    private final TextView valueText;
    private final SelectMyFormDialog dialog;

    public SelectMyFormAdapter(Context context, int resource, ArrayList<Form> forms, TextView valueText, SelectMyFormDialog dialog) {
        super(context, resource, forms);
        this.valueText = valueText;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast needs resource to be a layout whose root is a TextView, since ArrayAdapter
        // builds the row from it without a field id.
        TextView view = (TextView) super.getView(position, convertView, parent);
        final Form form = getItem(position);
        view.setText(form.name);
        // The listener is set on every call, so a recycled row always acts on the form now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueText.setText(form.view_uid);
                dialog.dismiss();
            }
        });
        return view;
    }
}
