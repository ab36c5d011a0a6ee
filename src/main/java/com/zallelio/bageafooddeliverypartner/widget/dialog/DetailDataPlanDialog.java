/*
 * Bottom sheet that shows a plan's title, description and formatted price, with a close icon. The
 * caller passes everything through init before showing it, and onCreateView inflates the given
 * layout and fills it.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DetailDataPlanDialog extends BottomSheetDialogFragment {

    private static final String TAG = "DetailDataPlanDialog";
    private int layout;
    private String title;
    private String description;
    private int price;

    private ViewHolder viewHolder;

    /**
     * Must run before the sheet is shown. The layout has to contain the title, description, price
     * and close ids that ViewHolder looks up.
     */
    public void init(int layout, String title, String description, int price) {
        this.layout = layout;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        _init();
        return view;
    }

    private void _init() {

        viewHolder.titleView.setText(title);
        viewHolder.descriptionView.setText(description);

        String prefix = "Rp";
        // The price is grouped with the device locale's separators and prefixed with "Rp" and a
        // space. For example, 15000 in an English locale becomes "Rp 15,000".
        String priceValue = prefix + String.format(Locale.getDefault(),
                " %s",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
        viewHolder.priceView.setText(priceValue);

        // The close icon is the only explicit way out besides the bottom sheet's own dismiss
        // gestures.
        viewHolder.closeView.setOnClickListener(v -> dismiss());
    }

    public static class ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView priceView;
        public final ImageView closeView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
            priceView = view.findViewById(R.id.price);
            closeView = view.findViewById(R.id.close);
        }
    }
}
