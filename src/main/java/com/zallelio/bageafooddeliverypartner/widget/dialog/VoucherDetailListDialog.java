/*
 * Lists several vouchers in a bottom sheet as a vertical RecyclerView backed by
 * ItemDiscountsAdapter. The caller hands over the voucher list through init before the sheet is
 * shown, and onCreateView inflates the layout and binds that list.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemDiscountsAdapter;
import com.zallelio.bageafooddeliverypartner.model.Partner;

import java.util.ArrayList;

public class VoucherDetailListDialog extends BottomSheetDialogFragment {
    private static final String TAG = "VoucherDetailListDialog";

    private ViewHolder viewHolder;
    private String code;
    private int type;
    private int style;
    private int value;
    private int min_price;
    private String end_date;
    private int category;
    private ArrayList<Partner> vouchers;

    private String categoryString;

    public static class ViewHolder {
        public final RecyclerView voucherList;

        public ViewHolder(View view) {
            this.voucherList = view.findViewById(R.id.voucher_list);
        }
    }

    /**
     * The list must hold at least one entry, because the first voucher's fields are copied into
     * the single-value fields; an empty list throws IndexOutOfBoundsException here.
     */
    public void init(ArrayList<Partner> vouchers) {
        this.vouchers = vouchers;
        this.code = vouchers.get(0).code;
        this.type = vouchers.get(0).type;
        this.style = vouchers.get(0).style;
        this.value = vouchers.get(0).value;
        this.min_price = vouchers.get(0).min_price;
        this.end_date = vouchers.get(0).end_date;
        this.category = vouchers.get(0).category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_voucher_detail_list, container, false);
        this.viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        _init();
        return rootView;
    }

    private void _init() {
        // A vertical, non-reversed layout manager must be set before the RecyclerView can lay out
        // any row.
        viewHolder.voucherList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives the same list object given to init, so each entry becomes one row
        // in list order.
        viewHolder.voucherList.setAdapter(new ItemDiscountsAdapter(getContext(), vouchers));
    }
}
