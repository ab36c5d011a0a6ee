/*
 * Shows the Notifications passed to init as a vertical list in a bottom sheet, drawn by a
 * PendingOrderAdapter with a custom divider between rows. init must be called before the sheet's
 * view is created, because onCreateView builds the adapter from whatever list the field holds at
 * that moment. The list reference is stored as given, not copied.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.order.PendingOrderAdapter;
import com.zallelio.bageafooddeliverypartner.model.Notifications;

import java.util.ArrayList;

public class PendingOrderDialog extends BottomSheetDialogFragment {
    private static final String TAG = PendingOrderDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    private ArrayList<Notifications> notifications;

    /**
     * Stores the caller's list as it is; nothing here checks it for null or for being empty.
     */
    public void init(ArrayList<Notifications> notifications){
        this.notifications = notifications;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pending_order, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        _init();
        return rootView;
    }

    private void _init(){
        // The adapter is built with the activity, so when there is no activity the list gets no
        // adapter, no layout manager and no divider.
        if( getActivity() != null){
        PendingOrderAdapter pendingOrderAdapter = new PendingOrderAdapter(getActivity(), notifications);
        viewHolder.listPendingOrder.setAdapter(pendingOrderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        viewHolder.listPendingOrder.setLayoutManager(linearLayoutManager);

        //set divider
        Drawable customDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider_list);
        // The divider_list drawable replaces DividerItemDecoration's default look, and the
        // vertical orientation draws it between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.listPendingOrder.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(customDivider);
        viewHolder.listPendingOrder.addItemDecoration(dividerItemDecoration); }
    }

    /**
     * Holds the list view found in the inflated layout; it is also stored as the root view's tag.
     */
    public static class ViewHolder {
        public final RecyclerView listPendingOrder;

        public ViewHolder(View itemView){
            this.listPendingOrder = itemView.findViewById(R.id.list_pending_order);
        }
    }

}
