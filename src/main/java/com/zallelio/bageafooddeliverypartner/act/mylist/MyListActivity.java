package com.zallelio.bageafooddeliverypartner.act.mylist;

/**
 * Hosts the partner's list item forms. It makes the new item of a component as the admin host
 * does.
 */
public class MyListActivity extends com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity {
}
