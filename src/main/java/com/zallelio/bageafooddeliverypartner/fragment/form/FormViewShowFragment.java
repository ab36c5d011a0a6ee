/*
 * Makes a fragment that displays one form report. newInstanceOrder copies the form's name and the
 * report's unique_id and creation_date into an argument Bundle. onCreateView reads those three
 * strings back and fills two TextViews from them, with no network call.
 */
package com.zallelio.bageafooddeliverypartner.fragment.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Form;
import com.zallelio.bageafooddeliverypartner.model.FormReport;

/**
 * Shows a form's report: the form's name, and the report's id and date. The values are kept in
 * the arguments, so a recreated fragment shows them again.
 */
public class FormViewShowFragment extends Fragment {

    /**
     * Bundle keys, shared by the factory that writes them and onCreateView that reads them;
     * renaming one side only would show null text.
     */
    private static final String ARG_FORM_NAME = "form_name";
    private static final String ARG_REPORT_ID = "report_id";
    private static final String ARG_REPORT_DATE = "report_date";

    /**
     * Reads form.name, report.unique_id and report.creation_date at once, so neither argument may
     * be null.
     */
    public static FormViewShowFragment newInstanceOrder(Form form, FormReport report) {
        Bundle args = new Bundle();
        args.putString(ARG_FORM_NAME, form.name);
        args.putString(ARG_REPORT_ID, report.unique_id);
        args.putString(ARG_REPORT_DATE, report.creation_date);
        FormViewShowFragment fragment = new FormViewShowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_form_view_show, container, false);
        ((TextView) view.findViewById(R.id.form_name)).setText(getArguments().getString(ARG_FORM_NAME));
        ((TextView) view.findViewById(R.id.report)).setText(getString(R.string.form_view_show_report,
                getArguments().getString(ARG_REPORT_ID), getArguments().getString(ARG_REPORT_DATE)));
        return view;
    }
}
