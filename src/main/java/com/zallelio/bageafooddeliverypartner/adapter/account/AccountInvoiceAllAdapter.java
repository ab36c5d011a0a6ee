/*
 * Binds Invoice objects to RecyclerView rows inflated from list_account_invoice. Each bind reads
 * the invoice at that position and writes three text views that the ViewHolder found once. The
 * list is kept by reference, so a caller that changes it must notify the adapter before rows
 * reflect the change.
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
import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceFragment;
import com.zallelio.bageafooddeliverypartner.model.Invoice;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows invoices, one row each: number, total with its currency, and date.
 */
public class AccountInvoiceAllAdapter extends RecyclerView.Adapter<AccountInvoiceAllAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list is kept as passed, not copied: getItemCount and every bind read it directly.
     */
    private final ArrayList<Invoice> invoices;

    public AccountInvoiceAllAdapter(Context context, ArrayList<Invoice> invoices, AccountInvoiceFragment fragment) {
        this.context = context;
        this.invoices = invoices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_account_invoice, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Invoice invoice = invoices.get(i);
        holder.invoiceNoView.setText(invoice.invoice_no);
        // The total is grouped for the device locale: 1234567 becomes "1,234,567" in an English
        // locale, and is then joined with the currency through list_invoice_total.
        holder.totalView.setText(context.getString(R.string.list_invoice_total, invoice.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(invoice.total)));
        holder.dateView.setText(invoice.creation_date);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    /**
     * The three views are looked up once when the holder is created, so rebinding a recycled row
     * does not search its hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView invoiceNoView, totalView, dateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.invoiceNoView = itemView.findViewById(R.id.invoice_no);
            this.totalView = itemView.findViewById(R.id.invoice_total);
            this.dateView = itemView.findViewById(R.id.invoice_date);
        }
    }
}
