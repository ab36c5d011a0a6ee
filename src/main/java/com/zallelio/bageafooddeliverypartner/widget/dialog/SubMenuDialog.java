/*
 * Shows a bottom sheet listing a partner's sub-menu items, built from the items, selected index,
 * fragment and sheet that init stores and that _init hands to the list adapter. Two extra rows,
 * one that clears the sub-menu choice and one that opens a component picker to create a sub-menu,
 * appear only when the stored partner list rule is not "1". init must run before the view is
 * created, since _init reads every stored field.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.partner.PartnerInfoSubMenuAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.partner.PartnerInfoProductFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.model.Component;
import com.zallelio.bageafooddeliverypartner.model.Item;

import java.util.ArrayList;

public class SubMenuDialog extends BottomSheetDialogFragment {

    private static final String TAG = "SubMenuDialog";

    private static final String TAG_SELECT_COMPONENT = "select_component";

    /**
     * Passed to SelectPartnerComponentDialog.init as its third argument when the create row is
     * tapped.
     */
    private final int subMenuCreate = 0;

    private ViewHolder viewHolder;
    private ArrayList<Item> items;
    private int selected;
    private ArrayList<Component> components;
    private PartnerInfoProductFragment fragment;
    private PrefManager prefManager;
    private SelectPartnerComponentDialog selectPartnerComponentDialog;

    public void init(ArrayList<Item> items, int selected, ArrayList<Component> components, PartnerInfoProductFragment fragment, PrefManager prefManager) {
        this.items = items;
        this.selected = selected;
        this.components = components;
        this.fragment = fragment;
        this.prefManager = prefManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sub_menu, container, false);
        rootView.setTag(viewHolder = new ViewHolder(rootView));
        _init();
        return rootView;
    }

    private void _init() {
        // The adapter gets this sheet as well as the fragment, along with the selected index for
        // the current entry.
        PartnerInfoSubMenuAdapter partnerInfoSubMenuAdapter = new PartnerInfoSubMenuAdapter(getContext(), items, selected, fragment, SubMenuDialog.this);
        viewHolder.listSubMenu.setAdapter(partnerInfoSubMenuAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        viewHolder.listSubMenu.setLayoutManager(linearLayoutManager);

        // A rule of "1" hides both extra rows, so only the list remains; any other value, e.g.
        // "0", shows them.
        if (prefManager.getPartnerListRule().equals("1")) {
            viewHolder.noSubMenuLayout.setVisibility(View.GONE);
            viewHolder.subMenuCreateLayout.setVisibility(View.GONE);
        } else {
            viewHolder.noSubMenuLayout.setVisibility(View.VISIBLE);
            viewHolder.subMenuCreateLayout.setVisibility(View.VISIBLE);
        }

        viewHolder.noSubMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: mark no sub-menu with -1, clear the shown products, then
                // reload the products with both filters empty, and close the sheet.
                fragment.selectedSubMenu(-1);
                fragment.clearProduct();
                fragment.viewListProduct("", "");
                dismiss();
            }
        });

        viewHolder.subMenuCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap and kept in the field, filled with the
                // fragment and components given to init.
                selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                selectPartnerComponentDialog.init(fragment, components, subMenuCreate);
                // Shown on the activity's fragment manager, so the host must be an
                // AppCompatActivity and the picker is not a child of this sheet.
                selectPartnerComponentDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), TAG_SELECT_COMPONENT);
            }
        });
    }

    public static class ViewHolder {

        public final RelativeLayout subMenuCreateLayout;
        public final RecyclerView listSubMenu;
        public final RelativeLayout noSubMenuLayout;


        public ViewHolder(View view) {
            listSubMenu = view.findViewById(R.id.list_sub_menu);
            noSubMenuLayout = view.findViewById(R.id.no_sub_menu_layout);
            subMenuCreateLayout = view.findViewById(R.id.sub_menu_create_layout);
        }
    }
}
