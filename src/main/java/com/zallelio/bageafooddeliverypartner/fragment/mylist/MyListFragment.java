package com.zallelio.bageafooddeliverypartner.fragment.mylist;

/**
 * The partner's list item forms share the admin forms' base.
 */
public class MyListFragment extends com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListFragment {
}
