/*
 * Lists PaymentMethod entries inside PaymentMethodDialog, showing each one's name and description.
 * A tap passes that row's method to the checkout fragment and then dismisses the dialog. Both the
 * fragment and the dialog are the instances given to the constructor, so every tap reports to
 * those two.
 */
package com.zallelio.bageafooddeliverypartner.adapter.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceCheckoutFragment;
import com.zallelio.bageafooddeliverypartner.model.PaymentMethod;
import com.zallelio.bageafooddeliverypartner.widget.dialog.PaymentMethodDialog;

import java.util.ArrayList;

/**
 * Lists the payment methods; a tapped row is handed to the checkout fragment and closes the
 * dialog.
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<PaymentMethod> paymentMethods;
    private final AccountInvoiceCheckoutFragment fragment;
    private final PaymentMethodDialog dialog;

    public PaymentMethodAdapter(Context context, ArrayList<PaymentMethod> paymentMethods, AccountInvoiceCheckoutFragment fragment, PaymentMethodDialog dialog) {
        this.context = context;
        this.paymentMethods = paymentMethods;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_payment_method, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // Final so that the click lambda captures this row's method. Each bind sets a new
        // listener, which replaces the one a recycled holder had for an earlier position.
        final PaymentMethod paymentMethod = paymentMethods.get(i);
        holder.nameView.setText(paymentMethod.name);
        holder.descriptionView.setText(paymentMethod.description);
        holder.itemView.setOnClickListener(view -> {
            // The method is handed over before the dialog is dismissed, so the fragment already
            // holds the choice when the dialog closes.
            fragment.setPaymentMethod(paymentMethod);
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    /**
     * Finds the name and description views once per row, so later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, descriptionView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.payment_name);
            this.descriptionView = itemView.findViewById(R.id.payment_description);
        }
    }
}
