package com.zallelio.bageafooddeliverypartner.fragment.mylist;

import com.zallelio.bageafooddeliverypartner.widget.dialog.MyListServiceVariantCreateDialog;

/**
 * The partner's variant list: shown as the admin one, but a variant is created through the
 * partner's dialog.
 */
public class MyListServiceUpdateFragment extends com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListServiceUpdateFragment {

    @Override
    protected void showCreateDialog() {
        MyListServiceVariantCreateDialog dialog = new MyListServiceVariantCreateDialog();
        dialog.init(listViewUid, serviceFlag, appUseQuantity, this);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_CREATE_VARIANT);
    }
}
