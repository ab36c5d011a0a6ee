package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.item.ItemViewCourrierFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Asks for a negotiated price and hands it to the courier fragment. setFragment and setPrice must
 * be called before showing. The price is kept in the arguments, and a dialog recreated by the
 * system hands the offer to its parent fragment, which showed it.
 */
public class NegotiableDialog extends DialogFragment {

    private static final String TAG = NegotiableDialog.class.getSimpleName();
    private static final String TAG_PRICE = "price";

    private ViewHolder holder;
    /**
     * The price is only shown in the label, grouped per the default locale. For example, 25000
     * shows as "25,000" in an English locale.
     */
    private long price;
    private ItemViewCourrierFragment fragment;

    public void setFragment(ItemViewCourrierFragment fragment) {
        this.fragment = fragment;
    }

    public void setPrice(long price) {
        Bundle arguments = new Bundle();
        arguments.putLong(TAG_PRICE, price);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        price = requireArguments().getLong(TAG_PRICE);
        if (fragment == null) fragment = (ItemViewCourrierFragment) getParentFragment();
    }

    @Override
    public void onResume() {
        // WRAP_CONTENT in both directions keeps the dialog sized to its content. It is applied on
        // resume because the window is set up by then.
        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_negotiable, container, false);
        holder = new ViewHolder(view);
        view.setTag(holder);

        // requestFeature must run before the window content is set. onCreateView is early enough
        // for that, and moving this later would throw.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        init();

        return view;
    }


    private void init() {
        CustomColor.changeBackgroundColorCustomCircle(getContext(), holder.submitButton, 10);
        holder.negotiableLabel.setText(
                String.format(
                        Locale.getDefault(),
                        getString(R.string.dialog_negotiable_label),
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(price)
                )
        );

        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or unreadable offer is not handed off, and the dialog stays open. The
                // dialog is dismissed only after a successful parse and hand-off.
                try {
                    fragment.setNegotiable(Long.parseLong(holder.negotiable.getText().toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                dismiss();
            }
        });
    }

    public static class ViewHolder {

        public final TextView negotiableLabel;
        public final EditText negotiable;
        public final Button submitButton;

        /**
         * Public constructor directly accessing the fields
         *
         * @param v The root View of the dialog layout
         */
        public ViewHolder(final View v) {
            negotiableLabel = v.findViewById(R.id.label_negotiable);
            negotiable = v.findViewById(R.id.negotiable);
            submitButton = v.findViewById(R.id.button_submit);
        }
    }
}
