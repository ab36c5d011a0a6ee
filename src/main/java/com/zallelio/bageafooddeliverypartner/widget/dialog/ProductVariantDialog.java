/*
 * Shows a product in a bottom sheet with its name, description, first image and variant list, and
 * sums the variant quantities into an item count and a price total. Before showing the sheet, the
 * caller passes the item, two click listeners and two visibility flags through init. It may then
 * pass, through setCallerObject, one of three list adapters whose setCartSummary runs when the
 * sheet is cancelled. onCreateView inflates the layout and _init fills it, while the variant
 * adapter is handed this dialog through setDialog and countData is public.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListGridSpaceAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListListAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListListDetailAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemProductVariantAdapter;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductVariantDialog extends BottomSheetDialogFragment {
    private static final String TAG = ProductVariantDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    /**
     * _init and countData read this throughout, so it must be set through init before the view is
     * created.
     */
    private Item item;

    private Context mContext;

    private View.OnClickListener buyListener;

    private View.OnClickListener cartListener;

    /**
     * Only the value 1 shows the cart button; every other value hides it.
     */
    private int cart;

    /**
     * Only the value 1 shows the buy button; every other value hides it.
     */
    private int buy;

    /**
     * onCancel checks this against three adapter types and ignores any other object.
     */
    private Object callerObject;

    private Object callerViewHolder;

    /**
     * Clears the caller fields, so setCallerObject must come after init, not before, for onCancel
     * to reach the caller.
     */
    public void init(Item item, View.OnClickListener buyListener, View.OnClickListener cartListener, int cart, int buy) {
        this.item = item;
        this.buyListener = buyListener;
        this.cartListener = cartListener;
        this.cart = cart;
        this.buy = buy;
        callerObject = null;
        callerViewHolder = null;
    }

    public void setCallerObject(Object object, Object viewHolder) {
        this.callerObject = object;
        this.callerViewHolder = viewHolder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_product_variant, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        _init();
        return rootView;
    }

    private void _init() {

        //set color
        CustomColor.changeBackgroundColorCustomCircle(mContext, viewHolder.buyButton, 10);
        CustomColor.changeBackgroundColorCustomOutlineCircle(mContext, viewHolder.cartButton, 10);
        CustomColor.changeTextColor(mContext, viewHolder.cartButton);

        //set product info
        viewHolder.productName.setText(item.title);
        viewHolder.productDescription.setText(item.content);
        // The URL joins the base image URL with the first entry of item.images, so images must
        // hold at least one entry.
        String productImageUrl = ConstantsUrl.URL_ITEM_IMAGE + item.images[0];
        Glide.with(mContext)
                .load(productImageUrl)
                .apply(FunctionsGlobal.defaultRequestOptions())
                .into(viewHolder.productIcon);

        //click event listener
        viewHolder.closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ItemProductVariantAdapter itemProductVariantAdapter = new ItemProductVariantAdapter(getContext(), item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        viewHolder.variantList.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.variantList.getContext(), DividerItemDecoration.VERTICAL);
        viewHolder.variantList.addItemDecoration(dividerItemDecoration);

        // setDialog gives the variant adapter a reference to this sheet, through which the public
        // countData can be called again to refresh the totals.
        itemProductVariantAdapter.setDialog(this);
        viewHolder.variantList.setAdapter(itemProductVariantAdapter);

        // With 3 variants the label resource is formatted with 3; a null or empty variant list
        // hides the header.
        if (item.listProductVariants != null && item.listProductVariants.size() > 0) {
            viewHolder.titleNum.setVisibility(View.VISIBLE);
            viewHolder.titleNum.setText(String.format(Locale.getDefault(), getString(R.string.item_view_product_variant_label), item.listProductVariants.size()));
        } else {
            viewHolder.titleNum.setVisibility(View.GONE);
        }

        // Without text_buy, the buy button keeps the label set in the layout.
        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }

        if (buy == 1) {
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buyButton.setVisibility(View.GONE);
        }

        if (cart == 1) {
            viewHolder.cartButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cartButton.setVisibility(View.GONE);
        }

        viewHolder.buyButton.setOnClickListener(buyListener);
        viewHolder.cartButton.setOnClickListener(cartListener);

        viewHolder.variantList.setNestedScrollingEnabled(false);

        // countData runs last, after the adapter is attached, so the starting totals are shown.
        countData();
    }

    /**
     * Runs only when the sheet is cancelled, for example by the back key or a tap outside it, not
     * when the close icon calls dismiss. It then asks the caller, if it is one of the three known
     * adapter types, to recompute its cart summary.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callerObject != null) {
            if (callerObject instanceof AppListListDetailAdapter) {
                ((AppListListDetailAdapter)callerObject).setCartSummary();
            } else if (callerObject instanceof AppListListAdapter) {
                ((AppListListAdapter)callerObject).setCartSummary();
            } else if (callerObject instanceof AppListGridSpaceAdapter) {
                ((AppListGridSpaceAdapter)callerObject).setCartSummary();
            }
        }
    }

    /**
     * Sums qty over all variants for the count and qty times price for the total. With one variant
     * of qty 2 at price 15000 and one of qty 1 at price 5000, total is 3 and totalPrice is 35000,
     * shown as "3 item" and as "Rp 35,000" under an English default locale. A null variant list
     * gives zero for both.
     */
    public void countData() {
        int total = 0;
        int totalPrice = 0;
        if (item.listProductVariants != null) {
            for (ListProductVariant listProductVariant : item.listProductVariants) {
                total += listProductVariant.qty;
                totalPrice += listProductVariant.qty * listProductVariant.price;
            }
        }
        // The two views are only made visible here, when the count is nonzero; a count of zero
        // leaves their visibility as it was.
        if (total != 0) {
            viewHolder.countTotal.setVisibility(View.VISIBLE);
            viewHolder.countLabel.setVisibility(View.VISIBLE);
        }
        viewHolder.countLabel.setText(String.format(Locale.getDefault(), "%d item", total));
        viewHolder.countTotal.setText(String.format(Locale.getDefault(), "Rp %s", NumberFormat.getNumberInstance(Locale.getDefault()).format(totalPrice)));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Holds the views of the sheet's layout, found once per inflation and kept as the root view's
     * tag.
     */
    public static class ViewHolder {
        public final RecyclerView variantList;
        public final Button buyButton;
        public final Button cartButton;
        public final ImageView productIcon;
        public final TextView productName;
        public final TextView productDescription;
        public final TextView titleNum;
        public final ImageView closeDialog;
        public final TextView countLabel;
        public final TextView countTotal;

        public ViewHolder(View itemView) {
            this.variantList = itemView.findViewById(R.id.variant_list);
            this.buyButton = itemView.findViewById(R.id.buy_button);
            this.cartButton = itemView.findViewById(R.id.cart_button);

            this.productIcon = itemView.findViewById(R.id.product_icon);
            this.productName = itemView.findViewById(R.id.product_name);
            this.titleNum = itemView.findViewById(R.id.title_num);
            this.closeDialog = itemView.findViewById(R.id.close_dialog);
            this.countLabel = itemView.findViewById(R.id.count_label);
            this.countTotal = itemView.findViewById(R.id.count_total);
            this.productDescription = itemView.findViewById(R.id.product_description);
        }
    }

}
