/*
 * Pager adapter for the fixed five image slots of a list item form; each page is a plain ImageView
 * built in code. A slot's picture comes first from the locally picked URI in item.imagesUri, and
 * otherwise from the server file name in item.images, loaded with Glide. A tap records the slot
 * index on the fragment before starting the crop activity, so the fragment's result handling knows
 * which slot to fill.
 */
package com.zallelio.bageafooddeliverypartner.adapter.admin.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;

/**
 * The five image slots of a list item form. A slot shows the image picked for it, else the one
 * the item already has on the server. Tapping a slot crops a new image for it: the result reaches
 * the form's onActivityResult, which stores it in item.imagesUri.
 */
public class MyListImageAdapter extends PagerAdapter {

    /**
     * The page count is fixed, and item.imagesUri is read at positions 0 to 4, so that array needs
     * at least this many entries.
     */
    private static final int IMAGE_SLOTS = 5;

    private final Context context;
    private final Item item;
    private final MyListFragment fragment;

    public MyListImageAdapter(Context context, Item item, MyListFragment fragment, StringRequest strReq, PrefManager prefManager) {
        this.context = context;
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return IMAGE_SLOTS;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are the views themselves, because instantiateItem returns the same ImageView it
        // adds to the container.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.color.colorGreyLight);
        // The slot number in the content description starts at 1, so position 0 is read as slot 1.
        imageView.setContentDescription(context.getString(R.string.my_list_form_image_slot, position + 1));
        // A picked local image wins over the server one. A position past the end of item.images,
        // or an empty name there, leaves only the grey background.
        if (item.imagesUri[position] != null) {
            imageView.setImageURI(item.imagesUri[position]);
        } else if (position < item.images.length && item.images[position].length() > 0) {
            Glide.with(context).load(ConstantsUrl.URL_ITEM_IMAGE + item.images[position])
                    .apply(FunctionsGlobal.defaultRequestOptions()).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is stored before the crop starts, so the fragment can tell which slot
                // the crop result belongs to.
                fragment.setImageIndex(position);
                // Starting the crop with the fragment routes the result back to the fragment
                // rather than the activity.
                CropImage.activity().start(context, fragment);
            }
        });
        // The view is added here and removed in destroyItem; the pager expects each page to be
        // attached and detached this way.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
