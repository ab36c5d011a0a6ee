/*
 * A bottom sheet that lists the active orders of an Account, inflating one row per order. Tapping
 * a row opens the order details screen. init sets the layout resource and the account, and must be
 * called before the view is created, because onCreateView inflates that layout and _init reads the
 * account. Whatever layout is passed must contain driver_order_layout, which the ViewHolder looks
 * up.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.order.OrderDetailActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantRequests;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsTimezone;
import com.zallelio.bageafooddeliverypartner.model.Account;
import com.zallelio.bageafooddeliverypartner.model.Order;

import java.text.NumberFormat;
import java.util.Locale;

public class DriverOrderActiveDialog extends BottomSheetDialogFragment {

    private static final String TAG = "DriverOrderActiveDialog";
    private Account account;

    private int layout;

    private DriverOrderActiveDialog.ViewHolder viewHolder;

    public static class ViewHolder {
        public final LinearLayout orderActiveLayout;

        public ViewHolder(View v) {
            orderActiveLayout = v.findViewById(R.id.driver_order_layout);
        }

    }

    public void init(int layout, Account account) {
        this.layout = layout;
        this.account = account;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        viewHolder = new DriverOrderActiveDialog.ViewHolder(view);
        view.setTag(viewHolder);
        _init();
        return view;
    }

    private void _init() {
        // When orders is null, the container is made INVISIBLE and still takes up its space. An
        // empty list leaves it visible with no rows.
        if(account.orders != null) {
            viewHolder.orderActiveLayout.setVisibility(View.VISIBLE);
            // Clears any children declared in the layout, so only the generated rows remain.
            viewHolder.orderActiveLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            int orderSize = account.orders.size();

            for (int i = 0; i < orderSize; i++) {
                // Inflated with no parent. It is added to the container at the end of the loop.
                View view = inflater.inflate(R.layout.frame_driver_info_order, null);
                // The order is final so that each row's click listener captures its own order.
                final Order order = account.orders.get(i);

                final RelativeLayout orderLayout = view.findViewById(R.id.order_layout);
                ImageView orderPhoto = view.findViewById(R.id.order_photo);
                TextView orderId = view.findViewById(R.id.order_id);
                TextView orderDate = view.findViewById(R.id.order_date);
                TextView orderTotal = view.findViewById(R.id.order_total);
                TextView orderDetailLabel = view.findViewById(R.id.order_label);

                // The photo URL is the base URL with the customer photo name appended. The image
                // is drawn with corners rounded by 15 pixels.
                String urlPhoto = ConstantsUrl.URL_USER_PHOTO + order.customer_photo;
                Glide.with(getContext()).load(urlPhoto)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                        .into(orderPhoto);

                orderId.setText(order.order_no);
                orderDate.setText(FunctionsTimezone.getDateInTimezoneStringV4Format(order.creation_date));
                // For example, currency "IDR" and total 15000 show "Total: IDR 15,000" in an
                // English locale. The grouping separator follows the device locale.
                orderTotal.setText(String.format(Locale.getDefault(), "Total: %s %s", order.currency_temp, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total)));

                orderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        // Opens the details as a driver, with flag 1, for this order's unique id.
                        // It uses the REQUEST_DRIVER_REGISTER_DETAIL request code.
                        intent.putExtra(ConstantsExtras.EXTRA_DRIVER_FLAG, 1);
                        intent.putExtra(ConstantsExtras.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                        startActivityForResult(intent, ConstantRequests.REQUEST_DRIVER_REGISTER_DETAIL);
                    }
                });

                CustomColor.changeTextColor(getContext(), orderDetailLabel);

                viewHolder.orderActiveLayout.addView(view);
            }
        } else {
            // The null-orders branch described above.
            viewHolder.orderActiveLayout.setVisibility(View.INVISIBLE);
        }
    }

}
