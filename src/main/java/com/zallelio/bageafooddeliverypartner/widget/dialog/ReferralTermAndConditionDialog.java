/*
 * Shows a referral terms-and-conditions title and message in a bottom sheet, both rendered from
 * HTML. init stores the two texts in the fragment arguments and onCreate reads them back into
 * fields. onCreateView then inflates the fixed layout and sets both views through _init.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;

public class ReferralTermAndConditionDialog extends BottomSheetDialogFragment {
    private static final String TAG = ReferralTermAndConditionDialog.class.getSimpleName();
    /**
     * Keys under which init stores the texts in the arguments bundle and onCreate reads them back.
     */
    private static final String TAG_TITLE = "title", TAG_MESSAGE = "message";

    private ViewHolder viewHolder;

    private String title;

    private String message;

    /**
     * Must be called before the dialog is shown; both texts go to Html.fromHtml, so markup is
     * rendered rather than shown as plain text. They are kept in the arguments, so a dialog that the
     * system recreates shows them again.
     */
    public void init(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(TAG_TITLE, title);
        arguments.putString(TAG_MESSAGE, message);
        setArguments(arguments);
    }

    /**
     * requireArguments throws when init was never called, so a sheet shown without init fails
     * here, before any view is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = requireArguments().getString(TAG_TITLE);
        message = requireArguments().getString(TAG_MESSAGE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_referral_term_and_condition, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        _init();
        return rootView;
    }

    private void _init() {
        // The one-argument fromHtml is the older form, deprecated since API level 24; it still
        // parses the markup with the default flags.
        viewHolder.termAndConditionTitle.setText(Html.fromHtml(title));
        viewHolder.termAndConditionMessage.setText(Html.fromHtml(message));
    }

    /**
     * Holds the title and message views, found once per inflation and kept as the root view's tag.
     */
    public static class ViewHolder {
        public final TextView termAndConditionTitle;
        public final TextView termAndConditionMessage;

        public ViewHolder(View itemView) {
            termAndConditionTitle = itemView.findViewById(R.id.term_and_condition_title);
            termAndConditionMessage = itemView.findViewById(R.id.term_and_condition_message);
        }
    }

}
