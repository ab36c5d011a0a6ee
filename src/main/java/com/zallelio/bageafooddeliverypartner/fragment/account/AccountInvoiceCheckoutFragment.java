package com.zallelio.bageafooddeliverypartner.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.PaymentMethod;
import com.zallelio.bageafooddeliverypartner.widget.dialog.PaymentMethodDialog;

/**
 * The payment method of an invoice checkout: a tap opens the payment method sheet, which hands
 * the chosen method back through setPaymentMethod.
 */
public class AccountInvoiceCheckoutFragment extends Fragment {

    private static final String TAG_DIALOG_PAYMENT_METHOD = "dialog_payment_method";

    private TextView paymentMethodText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_invoice_checkout, container, false);
        paymentMethodText = rootView.findViewById(R.id.payment_method);
        paymentMethodText.setOnClickListener(view -> {
            PaymentMethodDialog dialog = new PaymentMethodDialog();
            dialog.setFragment(AccountInvoiceCheckoutFragment.this);
            dialog.show(getParentFragmentManager(), TAG_DIALOG_PAYMENT_METHOD);
        });
        return rootView;
    }

    /**
     * Shows the method chosen in the payment method sheet.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        paymentMethodText.setText(paymentMethod.name);
    }
}
