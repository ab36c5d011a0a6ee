package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.form.FormViewShowFragment;
import com.zallelio.bageafooddeliverypartner.model.Form;
import com.zallelio.bageafooddeliverypartner.model.FormReport;

/**
 * Bottom sheet that hosts a FormViewShowFragment showing the given form and its report. init()
 * must be called before showing, and the layout it names must contain container_form_dialog.
 */
public class OrderDetailFormDialog extends BottomSheetDialogFragment {

    // constants
    private static final String TAG = OrderDetailFormDialog.class.getSimpleName();
    private static final String TAG_LAYOUT = "layout";

    // objects
    private FormReport report = null;
    private Form form = null;

    private int layout;

    public OrderDetailFormDialog() {
    }

    public void init(int layout, Form form, FormReport report){
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_LAYOUT, layout);
        setArguments(arguments);
        this.form = form;
        this.report = report;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = requireArguments().getInt(TAG_LAYOUT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout resource comes from init(), through the arguments. A zero value, from init()
        // never being called, fails to inflate.
        final View view = inflater.inflate(this.layout, container, false);

        if (savedInstanceState == null) _init();
        return view;
    }

    private void _init() {
        // The child is added only when there is no saved state, so a recreated dialog does not
        // add another instance to the container.
        FormViewShowFragment fragment = FormViewShowFragment.newInstanceOrder(form, report);
        getChildFragmentManager().beginTransaction().add(R.id.container_form_dialog, fragment).commit();
    }
}
