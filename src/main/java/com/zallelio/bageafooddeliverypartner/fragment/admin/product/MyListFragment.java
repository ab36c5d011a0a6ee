package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import androidx.fragment.app.Fragment;

/**
 * Base of the list item forms that pick images through MyListImageAdapter: the adapter tells the
 * form which image slot the next crop result is for.
 */
public class MyListFragment extends Fragment {

    public MyListFragment() {
    }

    /**
     * Called by the image adapter before it starts a crop for slot index (0-4).
     */
    public void setImageIndex(int index) {
    }
}
