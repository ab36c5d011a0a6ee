package com.zallelio.bageafooddeliverypartner.adapter.account;

import android.content.Context;

import com.zallelio.bageafooddeliverypartner.fragment.account.AccountInvoiceFragment;
import com.zallelio.bageafooddeliverypartner.model.Invoice;

import java.util.ArrayList;

/**
 * Shows the invoices still waiting for payment, in the same rows as the other invoices.
 */
public class AccountInvoicePendingAdapter extends AccountInvoiceAllAdapter {

    public AccountInvoicePendingAdapter(Context context, ArrayList<Invoice> invoices, AccountInvoiceFragment fragment) {
        super(context, invoices, fragment);
    }
}
