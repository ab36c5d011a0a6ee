/*
 * Builds a form screen that creates a new list entry and sends it to the server. The entry has a
 * title, a description, a price, an optional earlier price, order text, a purchasable switch,
 * optional labels and up to five cropped images. On the first view creation it fetches the
 * component's settings, which set the price hint and show label chips when labels are enabled.
 * Tapping the check menu item validates the form, copies the fields into the Item shared with the
 * host activity and posts the entry. On success it uploads each chosen image as its own request,
 * keyed by the returned view uid. The Item's uploadFlag array marks pending uploads, and
 * checkCloseDialog finishes the activity with RESULT_OK once none remain.
 */
package com.zallelio.bageafooddeliverypartner.fragment.mylist;

import static android.app.Activity.RESULT_OK;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_APPUID;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_CROP_IMAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR_MESSAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_HL;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_RESPONSE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_TOKEN;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.adapter.app.CategoryLabelAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.admin.product.MyListImageAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Category;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontSwitch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListPPOBCreateFragment extends MyListFragment {

    /**
     * Used only as the log tag; the TAG_* constants below are either POST or JSON keys, or
     * request-queue tags that also prefix log lines.
     */
    private final static String TAG = MyListPPOBCreateFragment.class.getSimpleName();
    /**
     * Bundle key for the scroll offsets written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String SCROLL_POSITION = "SCROLL_POSITION";
    /**
     * Queue tag and log prefix for the settings request sent from viewListOnline.
     */
    private static final String TAG_VIEW_MY_LIST_INFO = "view_my_list_info";
    /**
     * Queue tag and log prefix for the create request sent from saveListOnline.
     */
    private static final String TAG_CREATE_MY_LIST_PPOB = "create_my_list_ppob";
    /**
     * Queue tag and log prefix shared by every per-image upload request.
     */
    private static final String TAG_SAVE_MY_LIST_IMAGE = "save_my_list_image";
    private static final String TAG_LIST = "list";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_TITLE = "title";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_LABEL_DEFAULT = "label_default";
    private static final String TAG_USE_LABEL_FLAG = "use_label_flag";
    private static final String TAG_PURCHASABLE = "purchasable";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_PRICE = "price";
    private static final String TAG_PRICE_BEFORE_DISCOUNT = "price_before_discount";
    private static final String TAG_TEXT_ORDER = "text_order";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_LABEL = "label";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE = "image_type";
    private static final String TAG_POSITION = "position";


    private PrefManager prefManager;
    private ProgressDialog pDialog;

    /**
     * Holds whichever Volley request was built last, whether the settings fetch, the create or an
     * image upload; init passes its current value to the image adapter, and onDestroyView cancels
     * it.
     */
    private StringRequest strReq;

    private MyListImageAdapter myListImageAdapter;

    /**
     * Set from the settings response; 1 turns on the label chips here and the label parameter in
     * the create request, and any other value leaves both off.
     */
    private int use_label_flag = 0;

    /**
     * Default labels parsed from the settings response; CategoryLabelAdapter toggles each entry's
     * selected flag, and saveListOnline reads it back when it builds the label string.
     */
    private ArrayList<Category> categories;

    private ViewHolder viewHolder;
    /**
     * Shared with the host activity and image adapter: the form writes its fields here, and image
     * URIs and upload flags live here too.
     */
    private Item item;
    /**
     * Slot of imagesUri that the next crop result fills; it holds the last value given to
     * setImageIndex.
     */
    private int imageIndex;

    /**
     * Keeps the first-load work in onCreateView to one run per fragment instance, so a rebuilt
     * view does not fetch settings again; onCreate and onDestroy reset it.
     */
    private boolean isFirst = true;

    public MyListPPOBCreateFragment(){
        // Without this the host never calls onCreateOptionsMenu, and the check item that starts
        // saving would not appear.
        setHasOptionsMenu(true);
    }

    public static MyListPPOBCreateFragment newInstance() {
        return new MyListPPOBCreateFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFirst = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_list_ppob, container, false);
        // The holder is created before init because init wires the adapter and listeners to its
        // views.
        view.setTag(viewHolder = new ViewHolder(view));
        // init runs on every view creation, since the views, dialog and adapter must belong to the
        // new view.
        init();
        if(isFirst) {
            isFirst = false;
            // Runs only on the first view creation, after init has fetched the item from the
            // activity, so the item passed here is the shared one.
            prefManager.getOrigin(item);
            loadList();
            viewList();
        }
        return view;
    }

    @Override
    public void setImageIndex(int index) {
        this.imageIndex = index;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Chooses between two menu resources for the check icon by the stored colour setting; both
        // must define the R.id.check item that onOptionsItemSelected handles.
        if(prefManager.getLayoutColorIcon()){
            inflater.inflate(R.menu.check_black, menu);
        }else{
            inflater.inflate(R.menu.check, menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled; other request codes go to the superclass alone.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Writes the cropped image URI into the slot chosen earlier, then resets the pager
                // adapter so the pager redraws with the new image.
                item.imagesUri[imageIndex] = result.getUriContent();
                viewHolder.imagePager.setAdapter(myListImageAdapter);
                // Only slot 0 is required by validateList, so only filling that slot clears the
                // image error text.
                if(imageIndex == 0){
                    viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The crop error is logged only; the image slot stays unchanged.
                Log.e(TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The parameter named item is the menu item and hides the item field here; saveList gets
        // the menu item so it can disable and re-enable it.
        if(item.getItemId() == R.id.check){
            // The keyboard is hidden before validation so any field errors shown are not covered.
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            saveList(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){
        // The item is taken only from a MyListActivity host; under any other host the field keeps
        // its previous value, which is null on a new instance.
        if(getActivity() instanceof MyListActivity){
            this.item = ((MyListActivity) getActivity()).getItem();
        }
        this.prefManager = new PrefManager(getActivity());
        this.pDialog = new ProgressDialog(getActivity());
        this.pDialog.setCancelable(false);
        // The adapter shares the same Item and this fragment, so images it shows and crops it
        // starts refer to the same imagesUri array.
        this.myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
        this.viewHolder.imagePager.setAdapter(myListImageAdapter);
        // Each watcher clears the error on its layout once the user edits that field, so errors
        // set by validateList last only until the next change.
        this.viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.descriptionLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.priceLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.priceBeforeDiscountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.priceBeforeDiscountLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.textOrderText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.textOrderLayout.setErrorEnabled(false);
            }
        });
        // Each new view starts with purchasable on, which makes validateList require a price
        // unless the user turns the switch off.
        this.viewHolder.purchasableCheck.setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the adapter on every resume makes the pager show the current imagesUri
        // contents, including crops finished while the fragment was paused.
        loadList();
    }

    private void loadList(){
        this.viewHolder.imagePager.setAdapter(myListImageAdapter);
    }

    private void viewList(){
        // With no connection only a toast is shown, so the label chips stay hidden and the price
        // hint keeps its layout default.
        if(FunctionsGlobal.isOnline(getActivity())){
            viewListOnline();
        }else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewListOnline(){
        this.strReq = new StringRequest(Request.Method.POST,
                ConstantsUrl.URL_PARTNER_INFO , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST_INFO, TAG_LOG_RESPONSE,
                        response));

                try {
                    JSONObject resObj = new JSONObject(response);
                    // The error flag decides the branch; a missing list object on success changes
                    // nothing on screen.
                    if (!resObj.getBoolean(TAG_ERROR)) {
                        if(!resObj.isNull(TAG_LIST)){
                            JSONObject listObj = resObj.getJSONObject(TAG_LIST);

                            // getInt and getString throw JSONException if these keys are missing;
                            // the catch below only prints it, which leaves the labels hidden.
                            use_label_flag = listObj.getInt(TAG_USE_LABEL_FLAG);
                            String label_default = listObj.getString(TAG_LABEL_DEFAULT);

                            String currency = null;
                            if(!listObj.isNull(TAG_CURRENCY)){
                                currency = listObj.getString(TAG_CURRENCY);
                            }

                            // Fills the currency into the hint format; currency stays null when
                            // the server sends null for it.
                            viewHolder.priceLayout.setHint(String.format(Locale.getDefault(), getString(R.string.my_list_form_ppob_price_hint), currency));
                            // The label views are hidden first and shown again only when labels
                            // are enabled and at least one default label exists.
                            viewHolder.labelListLayout.setVisibility(View.GONE);
                            viewHolder.labelList.setVisibility(View.GONE);
                            if(use_label_flag == 1){
                                categories = new ArrayList<>();
                                if(label_default.length() > 0){
                                    // Example: "Food, Drinks," becomes "food" and "drinks", since
                                    // each part is trimmed and lowercased and split drops trailing
                                    // empty strings; an empty middle part such as in "a,,b" still
                                    // adds an empty label.
                                    String[] category_default = label_default.split(",");
                                    for (String category : category_default) {
                                        categories.add(new Category(category.trim().toLowerCase(), false));
                                    }
                                }

                                if(categories.size() > 0){
                                    viewHolder.labelListLayout.setVisibility(View.VISIBLE);
                                    viewHolder.labelList.setVisibility(View.VISIBLE);

                                    CategoryLabelAdapter categoryAdapter = new CategoryLabelAdapter(getContext(), categories);
                                    viewHolder.labelList.setAdapter(categoryAdapter);

                                    // A row flexbox with start alignment lays out the label chips
                                    // in wrapping rows from the left.
                                    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
                                    layoutManager.setFlexDirection(FlexDirection.ROW);
                                    layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                                    viewHolder.labelList.setLayoutManager(layoutManager);
                                }
                            }
                        }
                    } else {
                        String error_msg = resObj.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST_INFO, TAG_LOG_ERROR,
                                error_msg));
                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST_INFO, TAG_LOG_ERROR,
                        error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time rather than when the request is queued.
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                // Reads item.component_view_uid, so item must have been set from the host activity
                // before this request is sent.
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_LIST_INFO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both scroll offsets as a two-element array, x first, the order onViewStateRestored
        // reads them in.
        outState.putIntArray(SCROLL_POSITION, new int[]{viewHolder.scrollView.getScrollX(), viewHolder.scrollView.getScrollY()});
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final int[] position = savedInstanceState.getIntArray(SCROLL_POSITION);
            if (position != null)
                viewHolder.scrollView.post(new Runnable() {
                    public void run() {
                        viewHolder.scrollView.scrollTo(position[0], position[1]);
                    }
                });
        }
    }

    private void saveList(@NonNull final MenuItem menuItem) {
        // The item is disabled to block a second save while one is running; every early return
        // re-enables it, while on the success path only failing responses do.
        menuItem.setEnabled(false);
        if (validateList()) {
            if (FunctionsGlobal.isOnline(getActivity())) {
                if(prefManager.isLoggedIn()){
                    // If any of these fields returns null text, the save stops with a toast and
                    // the item is re-enabled before anything is parsed.
                    if(viewHolder.nameText.getText() == null || viewHolder.descriptionText.getText() == null || viewHolder.priceBeforeDiscountText.getText() == null || viewHolder.textOrderText.getText() == null ){
                        Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                        menuItem.setEnabled(true);
                        return;
                    }

                    String title = viewHolder.nameText.getText().toString();
                    String content = viewHolder.descriptionText.getText().toString();
                    int price_before_discount = 0;
                    // An empty field leaves the earlier price at 0, and saveListOnline then leaves
                    // it out; text outside the int range makes parseInt throw
                    // NumberFormatException, which nothing here catches.
                    if(viewHolder.priceBeforeDiscountText.getText().length() > 0) {
                        price_before_discount = Integer.parseInt(viewHolder.priceBeforeDiscountText.getText().toString());
                    }

                    String text_order = viewHolder.textOrderText.getText().toString();
                    boolean purchasable = viewHolder.purchasableCheck.isChecked();

                    // The price is a long, so it takes larger numbers than the earlier price; an
                    // empty field gives 0, which is allowed only when purchasable is off, since
                    // validateList requires a price otherwise.
                    long price = 0;
                    String priceText = viewHolder.priceText.getText().toString();
                    if(priceText.length() > 0){
                        price = Long.parseLong(priceText);
                    }

                    // The form values are copied into the shared item before the request because
                    // getParams in saveListOnline reads them from the item, not from the views.
                    this.item.title = title;
                    this.item.content = content;
                    this.item.purchasable = purchasable;
                    this.item.price = price;
                    this.item.price_before_discount = price_before_discount;
                    this.item.text_order = text_order;
                    prefManager.setOrigin(this.item);
                    saveListOnline(menuItem);
                }else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    menuItem.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                menuItem.setEnabled(true);
            }
        }else{
            menuItem.setEnabled(true);
        }
    }

    private void saveListOnline(@NonNull final MenuItem menuItem) {
        this.strReq = new StringRequest(Request.Method.POST,
                ConstantsUrl.URL_PARTNER_CREATE_PPOB , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PPOB, TAG_LOG_RESPONSE,
                        response));

                try {
                    JSONObject resObj = new JSONObject(response);
                    if (!resObj.getBoolean(TAG_ERROR)) {
                        if(!resObj.isNull(TAG_LIST)) {
                            JSONObject listObj = resObj.getJSONObject(TAG_LIST);
                            String view_uid = listObj.getString(TAG_VIEW_UID);
                            String title = listObj.getString(TAG_TITLE);
                            // A new flag array is made for each successful create, and each slot
                            // is marked pending before its upload is queued, so checkCloseDialog
                            // can never see an empty set of flags while an upload is still
                            // waiting.
                            item.uploadFlag = new boolean[5];
                            // Only the first five slots are checked; each non-null URI becomes its
                            // own upload carrying the returned view uid and title.
                            for(int i = 0; i < 5; i++){
                                if(item.imagesUri[i] != null){
                                    item.uploadFlag[i] = true;
                                    saveListImageOnline(menuItem, view_uid, title, i);
                                }else{
                                    item.uploadFlag[i] = false;
                                }
                            }
                            // If no upload started, the dialog was never shown and this call
                            // closes the screen at once; otherwise the flags are still set and it
                            // returns without closing.
                            checkCloseDialog();
                        }else{
                            // A success with no list object skips the uploads and closes the
                            // screen straight away with RESULT_OK.
                            getActivity().setResult(RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // Get the error message
                        String error_msg = resObj.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PPOB, TAG_LOG_ERROR,
                                error_msg));
                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();
                        menuItem.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PPOB, TAG_LOG_ERROR,
                        error.getMessage()));
                menuItem.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(TAG_TITLE, item.title);
                params.put(TAG_CONTENT, item.content);
                // Booleans are sent as "1" or "0", and numbers by String.valueOf, so a price of
                // 1500 goes out as "1500".
                params.put(TAG_PURCHASABLE, item.purchasable ? "1" : "0");
                params.put(TAG_PRICE, String.valueOf(item.price));
                // An earlier price of 0, which the form gives for an empty field, is left out of
                // the request.
                if(item.price_before_discount > 0) {
                    params.put(TAG_PRICE_BEFORE_DISCOUNT, String.valueOf(item.price_before_discount));
                }
                params.put(TAG_TEXT_ORDER, item.text_order);
                // The parent uid is sent only when the item has one.
                if(item.parent_view_uid != null){
                    params.put(TAG_PARENT_VIEW_UID, item.parent_view_uid);
                }
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                // Example: labels "food" and "drinks" both selected build ",food,drinks", and
                // substring(1) drops the leading comma to send "food,drinks"; with none selected
                // an empty string is sent, and with no labels at all the key is left out.
                if(use_label_flag == 1){
                    if(categories.size() > 0) {
                        String labels = "";
                        for (Category category : categories) {
                            if (category.selected) {
                                labels = labels + "," + category.name;
                            }
                        }
                        params.put(TAG_LABEL, labels.length() > 0 ? labels.substring(1) : labels);
                    }
                }
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_PPOB);
    }

    private void saveListImageOnline(@NonNull final MenuItem menuItem, @NonNull final String view_uid, @NonNull final String name, final int position) {
        // The dialog is shown once per upload call; showDialog leaves it alone if it is already
        // up, so several uploads share one dialog.
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();

        // strReq is reassigned for each image, so it always holds the most recently queued
        // request. onDestroyView acts on that one.
        this.strReq = new StringRequest(Request.Method.POST,
                ConstantsUrl.URL_PARTNER_UPLOAD_IMAGE , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, TAG_LOG_RESPONSE,
                        response));

                try {
                    JSONObject resObj = new JSONObject(response);
                    // Both outcomes clear this slot's flag, so a failed upload counts as finished
                    // and the screen still closes once the last response arrives.
                    if (resObj.getBoolean(TAG_ERROR)) {
                        // Get the error message
                        String error_msg = resObj.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, TAG_LOG_ERROR,
                                error_msg));
                        menuItem.setEnabled(true);
                    }
                    // Clearing the flag before checkCloseDialog is required; if the order were
                    // swapped, the last response would still see its own slot pending and the
                    // screen would not close.
                    item.uploadFlag[position] = false;
                    checkCloseDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    menuItem.setEnabled(true);
                    // A parse failure is treated like a finished upload, so the remaining uploads
                    // can still close the screen.
                    item.uploadFlag[position] = false;
                    checkCloseDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, TAG_LOG_ERROR,
                        error.getMessage()));
                menuItem.setEnabled(true);
                // Network errors clear the slot's flag as well; without this, one failed slot
                // would keep the dialog open and the screen from closing.
                item.uploadFlag[position] = false;
                checkCloseDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The extension is taken from the URI path, so a path ending in photo.png gives
                // "png"; the same string is used to encode the image and is sent as image_type.
                String imageType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(item.imagesUri[position].getPath())).toString());
                Bitmap image = null;
                try {
                    // Before API 28 the MediaStore bitmap loader is used; from API 28 on,
                    // ImageDecoder decodes from the content resolver.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), item.imagesUri[position]);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), item.imagesUri[position]);
                        image = ImageDecoder.decodeBitmap(source);
                    }
                    // The bitmap is scaled against the maximum width and height from integer
                    // resources before encoding; an IOException while decoding only prints,
                    // leaving image as it was.
                    image = FunctionsGlobal.resizeBitmap(image, getResources().getInteger(R.integer.my_list_image_max_width), getResources().getInteger(R.integer.my_list_image_max_height));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String imageString = FunctionsGlobal.getStringImage(image, imageType);

                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_TITLE, name);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, imageString);
                params.put(TAG_IMAGE_TYPE, imageType);
                // The slot index goes with the image so the server can place each upload; uploads
                // may finish in any order.
                params.put(TAG_POSITION, String.valueOf(position));
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_MY_LIST_IMAGE);
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors appear together;
     * it returns true only when none failed.
     */
    private Boolean validateList() {
        String format_empty = getString(R.string.form_error_empty);
        String format_min_length = getString(R.string.form_error_min_length);
        int min_length;

        Boolean valid = true;

        String field_name = getString(R.string.my_list_form_digital_name);
        // Example: if this resource were 3, "ab" would get the minimum-length error and an empty
        // field the empty-field error, but never both.
        min_length = getResources().getInteger(R.integer.my_list_form_name_min_length);
        if (viewHolder.nameText.length() == 0) {
            valid = false;
            viewHolder.nameLayout.setError(String.format(format_empty, field_name));
        } else if (viewHolder.nameText.length() < min_length) {
            valid = false;
            viewHolder.nameLayout.setError(String.format(format_min_length, field_name, min_length));
        }

        field_name = getString(R.string.my_list_form_ppob_description);
        min_length = getResources().getInteger(R.integer.my_list_form_ppob_description_min_length);
        if (viewHolder.descriptionText.length() == 0) {
            valid = false;
            viewHolder.descriptionLayout.setError(String.format(format_empty, field_name));
        } else if (viewHolder.descriptionText.length() < min_length) {
            valid = false;
            viewHolder.descriptionLayout.setError(String.format(format_min_length, field_name, min_length));
        }

        // The price is required only while purchasable is on; the earlier price and order text are
        // never checked here.
        if(viewHolder.purchasableCheck.isChecked()){
            field_name = getString(R.string.my_list_form_ppob_price);
            if (viewHolder.priceText.length() == 0) {
                valid = false;
                viewHolder.priceLayout.setError(String.format(format_empty, field_name));
            }
        }

        // Only the first image slot is required; the other four may stay empty.
        if(this.item.imagesUri[0] == null){
            field_name = getString(R.string.my_list_form_image);
            valid = false;
            viewHolder.imageErrorText.setVisibility(View.VISIBLE);
            viewHolder.imageErrorText.setText(String.format(format_empty, field_name));
        }
        return valid;
    }

    /**
     * Cancelling before super.onDestroyView stops a pending response from touching the view after
     * it is destroyed. A stop cancels nothing, because nothing sends the requests again on resume:
     * the uploads go on, and the last one to end closes the screen.
     */
    @Override
    public void onDestroyView() {

        // strReq is null only if no request has been built yet; cancelling an already finished
        // request has no effect in Volley.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onDestroyView();
    }

    private void checkCloseDialog(){
        // While the dialog is up, the screen closes only when every one of the five flags is
        // false. Example: images in slots 0 and 2 give flags true, false, true, false, false; the
        // first response clears slot 0 but slot 2 still blocks, and the second response dismisses
        // and finishes.
        if(pDialog.isShowing()){
            boolean canDismiss = true;
            for(int i = 0; i < 5; i++){
                if(item.uploadFlag[i]){
                    canDismiss = false;
                    break;
                }
            }
            if (canDismiss) {
                pDialog.dismiss();
                getActivity().setResult(RESULT_OK);
                getActivity().finish();
            }
        }else{
            pDialog.dismiss();
            getActivity().setResult(RESULT_OK);
            getActivity().finish();
        }
    }

    private void showDialog() {
        // The check avoids showing an already visible dialog again when several uploads call this
        // in a row.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here means a recreated instance runs the first-load fetch again on its next
        // view.
        isFirst = true;
    }

    /**
     * Looks up each form view once; onCreateView stores the holder as the root view's tag, and all
     * methods reach the views through the viewHolder field.
     */
    public static class ViewHolder {
        public final ScrollView scrollView;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText descriptionText;
        public final TextInputLayout descriptionLayout;
        public final CustomFontSwitch purchasableCheck;
        public final AppCompatEditText priceText;
        public final TextInputLayout priceLayout;
        public final RecyclerView labelList;
        public final LinearLayout labelListLayout;
        public final AppCompatEditText priceBeforeDiscountText;
        public final TextInputLayout priceBeforeDiscountLayout;
        public final AppCompatEditText textOrderText;
        public final TextInputLayout textOrderLayout;
        public final ViewPager imagePager;
        public final TextView imageErrorText;

        public ViewHolder(View v) {
            scrollView = v.findViewById(R.id.scroll_view);
            nameText = v.findViewById(R.id.list_name);
            nameLayout = v.findViewById(R.id.list_name_layout);
            descriptionText = v.findViewById(R.id.list_description);
            descriptionLayout = v.findViewById(R.id.list_description_layout);
            purchasableCheck = v.findViewById(R.id.list_purchasable);
            priceText = v.findViewById(R.id.list_price);
            priceLayout = v.findViewById(R.id.list_price_layout);
            labelList = v.findViewById(R.id.label_list);
            labelListLayout = v.findViewById(R.id.label_list_layout);
            priceBeforeDiscountText = v.findViewById(R.id.list_price_before_discount);
            priceBeforeDiscountLayout = v.findViewById(R.id.list_price_before_discount_layout);
            textOrderText = v.findViewById(R.id.list_text_order);
            textOrderLayout = v.findViewById(R.id.list_text_order_layout);
            imagePager = v.findViewById(R.id.image_pager);
            imageErrorText = v.findViewById(R.id.image_error);
        }
    }

}
