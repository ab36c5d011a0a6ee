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

    // objects
    private FormReport report = null;
    private Form form = null;

    private int layout;

    public OrderDetailFormDialog() {
    }

    public void init(int layout, Form form, FormReport report){
        Bundle arguments = new Bundle();
        arguments.putInt("layout", layout);
        setArguments(arguments);
        this.form = form;
        this.report = report;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout resource comes from init() and is kept in the arguments, so it comes back when
        // the system recreates the sheet; its child fragment is then restored with it.
        this.layout = requireArguments().getInt("layout");
        final View view = inflater.inflate(this.layout, container, false);

        if (savedInstanceState == null) _init();
        return view;
    }

    private void _init() {
        // The child is added once; a recreated sheet gets it back from its child fragment manager.
        FormViewShowFragment fragment = FormViewShowFragment.newInstanceOrder(form, report);
        getChildFragmentManager().beginTransaction().add(R.id.container_form_dialog, fragment).commit();
    }
}
