/*
 * Bottom sheet that shows one text value in a layout the caller chooses. init must be called
 * before the sheet is shown, because onCreateView inflates the stored layout id.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;

public class DescriptionDialog extends BottomSheetDialogFragment {

    private static final String TAG = "DescriptionDialog";
    /**
     * Whatever layout is passed must contain a TextView with id description_message, or ViewHolder
     * gets null and setting the text throws.
     */
    private int layout;
    private String value;

    private ViewHolder viewHolder;

    public void init(int layout, String value) {
        this.layout = layout;
        this.value = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        _init();
        return view;
    }

    private void _init() {
        // A null value just leaves the view empty.
        viewHolder.descriptionMessage.setText(value);
    }

    public static class ViewHolder {
        public final TextView descriptionMessage;

        public ViewHolder(View view) {
            descriptionMessage = view.findViewById(R.id.description_message);
        }
    }
}
