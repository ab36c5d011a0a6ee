/*
 * Bottom sheet for one map entry. It shows an icon loaded with Glide, a name, an address and a
 * description. Tapping the address opens a navigation uri built from the stored coordinates. When
 * a list id is given, a button opens ItemViewActivity for that entry. All data comes through init,
 * which must be called before the sheet is shown.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;

public class DetailLIstMapsDialog extends BottomSheetDialogFragment {

    private String icon_maps;
    private String name_maps;
    private String address_maps;
    private String description;
    private double lat;
    private double lng;
    /**
     * Null means the entry has no detail screen, so the see button is hidden.
     */
    private String list_view_uid;

    private ViewHolder viewHolder;

    /**
     * Stores the values that _init later binds; nothing is read from arguments, so a sheet the
     * system recreates would show empty fields.
     */
    public void init(String icon_maps, String name_maps, String address_maps, String description, double lat, double lng, String list_view_uid) {
        this.icon_maps = icon_maps;
        this.name_maps = name_maps;
        this.address_maps = address_maps;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.list_view_uid = list_view_uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_maps, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        _init();
        return view;
    }

    private void _init() {

        // The button's visibility and its click target both depend on list_view_uid alone.
        if (list_view_uid != null) {
            viewHolder.seeButton.setVisibility(View.VISIBLE);
            viewHolder.seeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ItemViewActivity.class);
                    intent.putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, list_view_uid);
                    // Starts the item screen from the dialog's context, passing the list id under
                    // EXTRA_SELECTED_LIST_VIEW_ID.
                    getContext().startActivity(intent);
                }
            });
        } else {
            viewHolder.seeButton.setVisibility(View.GONE);
        }

        // The icon name is appended directly to the base URL. A null icon_maps gives a URL ending
        // in "null", which simply fails to load.
        String url = ConstantsUrl.URL_COMP_ICON_MAPS + icon_maps;
        Glide.with(getContext())
                .load(url)
                .fitCenter()
                .into(viewHolder.iconMaps);

        viewHolder.nameMaps.setText(name_maps);
        viewHolder.addressMaps.setText(address_maps);
        viewHolder.descriptionMaps.setText(description);

        viewHolder.addressMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are turned into text with String.valueOf and filled into the
                // navigation format string resource, in latitude then longitude order. For
                // example, -6.2 and 106.8 are inserted as "-6.2" and "106.8".
                Uri gmmIntentUri = Uri.parse(String.format(getString(R.string.google_navigation),
                        String.valueOf(lat), String.valueOf(lng)));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Throws ActivityNotFoundException if no installed app handles the view intent.
                startActivity(mapIntent);
            }
        });

        // The address is colored as a link because tapping it starts navigation.
        CustomColor.changeTextColor(getContext(), viewHolder.addressMaps);
        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.seeButton, 15);
    }

    public static class ViewHolder {
        public final ImageView iconMaps;
        public final TextView nameMaps;
        public final TextView addressMaps;
        public final TextView descriptionMaps;
        public final Button seeButton;

        /**
         * Every id must exist in dialog_list_maps, or the matching field is null and _init throws.
         */
        public ViewHolder(View view) {
            iconMaps = view.findViewById(R.id.icon_maps);
            nameMaps = view.findViewById(R.id.name_maps);
            addressMaps = view.findViewById(R.id.address_maps);
            descriptionMaps = view.findViewById(R.id.description);
            seeButton = view.findViewById(R.id.see_button);
        }
    }
}
