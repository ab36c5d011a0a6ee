package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;
import com.zallelio.bageafooddeliverypartner.widget.dialog.ProductVariantDialog;

import java.util.ArrayList;

/**
 * The items of a list component as a list; the other RecyclerView list styles are this adapter
 * with their own row layout. A tap on an item with variants opens ProductVariantDialog, whose
 * chosen quantities are the cart that the cart summary counts; any other item opens its page.
 */
public class AppListListAdapter extends RecyclerView.Adapter<AppListListAdapter.ViewHolder> {
    private static final String TAG = AppListListAdapter.class.getSimpleName();

    private final Context context;
    private final ArrayList<Item> items;
    private final RelativeLayout cartSummaryLayout;
    private final int layoutId;

    public AppListListAdapter(Context context, ArrayList<Item> items, int colorIndex, RelativeLayout cartSummaryLayout, StringRequest strReq, boolean premiumFlag) {
        this(context, items, cartSummaryLayout, R.layout.list_app_list_list);
    }

    protected AppListListAdapter(Context context, ArrayList<Item> items, RelativeLayout cartSummaryLayout, int layoutId) {
        this.context = context;
        this.items = items;
        this.cartSummaryLayout = cartSummaryLayout;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Item item = items.get(position);
        bindItem(context, holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(context, item, AppListListAdapter.this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the number of chosen variants and their total under the list; hidden while there is
     * none.
     */
    public void setCartSummary() {
        if (cartSummaryLayout == null) {
            return;
        }
        int count = 0;
        long total = 0;
        String currency = "";
        for (Item item : items) {
            for (ListProductVariant variant : item.listProductVariants) {
                count += variant.qty;
                total += (long) variant.qty * variant.price;
                if (variant.qty > 0) {
                    currency = item.currency;
                }
            }
        }
        cartSummaryLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        ((TextView) cartSummaryLayout.findViewById(R.id.cart_summary_text)).setText(
                context.getString(R.string.app_list_cart_summary, count, FunctionsGlobal.formatPrice(currency, total)));
    }

    /**
     * Fills a row or cell: title, price, the first image and, where the layout has it, the content.
     */
    static void bindItem(Context context, View view, Item item) {
        ((TextView) view.findViewById(R.id.list_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.list_price)).setText(FunctionsGlobal.formatPrice(item.currency, item.price));
        TextView content = view.findViewById(R.id.list_content);
        if (content != null) {
            content.setText(item.content);
        }
        if (item.images.length > 0) {
            Glide.with(context)
                    .load(ConstantsUrl.URL_ITEM_IMAGE + item.images[0])
                    .apply(FunctionsGlobal.defaultRequestOptions())
                    .into((ImageView) view.findViewById(R.id.list_image));
        } else {
            Glide.with(context).clear((ImageView) view.findViewById(R.id.list_image));
        }
    }

    /**
     * An item with variants opens ProductVariantDialog: the cart button keeps the chosen quantities
     * in the cart, and so does buy (for a purchasable item): there is no checkout screen; both
     * close the sheet and update the caller's cart summary. Any other item opens its page.
     */
    static void openItem(final Context context, final Item item, final AppListListAdapter caller) {
        if (item.listProductVariants.size() > 0) {
            final ProductVariantDialog dialog = new ProductVariantDialog();
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeVariantDialog(dialog, caller);
                }
            };
            dialog.init(item, close, close, 1, item.purchasable ? 1 : 0);
            dialog.setCallerObject(caller, null);
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
        } else {
            Intent intent = new Intent(context, ItemViewActivity.class);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            context.startActivity(intent);
        }
    }

    private static void closeVariantDialog(ProductVariantDialog dialog, AppListListAdapter caller) {
        dialog.dismiss();
        if (caller != null) {
            caller.setCartSummary();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
