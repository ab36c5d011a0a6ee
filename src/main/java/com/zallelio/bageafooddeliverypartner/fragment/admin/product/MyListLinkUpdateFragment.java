/*
 * Edits one link-type list entry (a title, a URL kept in the content field, a disable-zoom switch,
 * an optional label and up to five images) and saves it to the server. The hosting activity
 * supplies the shared item; the form is filled from it, and the check menu action runs
 * validateList, copies the form back into the item and sends a Volley PUT. When the PUT succeeds,
 * each image slot holding a URI is uploaded as a multipart POST on its own thread. The uploadFlag
 * array, the shared progress dialog and checkCloseDialog together decide when every upload has
 * ended, and then the activity finishes with RESULT_OK.
 */
package com.zallelio.bageafooddeliverypartner.fragment.admin.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyComponentLinkPreviewActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListUpdateActivity;
import com.zallelio.bageafooddeliverypartner.adapter.admin.product.MyListImageAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantRequests;
import com.zallelio.bageafooddeliverypartner.helper.utility.Constants;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.helper.utility.RequestsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontSwitch;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MyListFragment and overrides its setImageIndex so the crop result knows which of the
 * item's image slots to fill.
 */
public class MyListLinkUpdateFragment extends MyListFragment {

    /**
     * Rebuilt on each onCreateView, so every view lookup goes through the current layout rather
     * than an older one.
     */
    private ViewHolder viewHolder;
    private static final String TAG = MyListLinkUpdateFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Assigned only in updateListOnline; it is passed to the image adapter when that is built and
     * is cancelled in onDestroyView.
     */
    private StringRequest strReq;

    private PrefManager prefManager;
    /**
     * Shared with the hosting activity: updateList writes the form values straight into this
     * object, and the request parameters and upload flags are read from it.
     */
    private Item item;
    private MyListImageAdapter myListImageAdapter;
    /**
     * The image slot that the next crop result is stored in; onActivityResult uses it as the index
     * into item.imagesUri.
     */
    private int imageIndex;
    /**
     * Reset to true in both onCreate and onDestroy, so the form is filled from the item only on
     * the first view after the fragment is created.
     */
    private boolean isFirst = true;

    // tag json request
    private static final String TAG_SAVE_MY_LIST_IMAGE = "save_my_list_image";
    /**
     * Used both as the log prefix for the update and as the Volley queue tag that the request is
     * added under.
     */
    private static final String TAG_UPDATE_MY_LIST_LINK = "update_my_list_link";

    // tag json object
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_POSITION = "position";
    private static final String TAG_TYPE = "type";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_LABEL = "label";
    private static final String TAG_STYLE = "style";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    /**
     * Bundle key for the two-element scroll offset array, x first and y second.
     */
    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    public MyListLinkUpdateFragment() {
        // Set in the constructor so the fragment's onCreateOptionsMenu and onOptionsItemSelected
        // run without any call from the host.
        setHasOptionsMenu(true);
    }

    public static MyListLinkUpdateFragment newInstance() {
        return new MyListLinkUpdateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_list_link_admin, container, false);

        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        // Must run before loadListData and loadList, because it sets item, prefManager and
        // pDialog, which both of them read.
        init();

        // On a later view of the same fragment instance this block is skipped, so only loadList
        // runs and the form is not refilled from the item.
        if (isFirst) {
            isFirst = false;
            loadListData();
            loadList();
        }

        return rootView;
    }

    @Override
    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Two choices give four menus: status 1 selects the check_more family and any other value
        // the check_more_show family, and the layout colour setting picks the black icon variant
        // of either.
        if (item.status == 1) {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.check_more_black, menu);
            } else {
                inflater.inflate(R.menu.check_more, menu);
            }
        } else {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.check_more_show_black, menu);
            } else {
                inflater.inflate(R.menu.check_more_show, menu);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop result: the cropped image's URI goes into the current slot. Setting the adapter
        // again makes the pager rebuild its pages, so the new image appears.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                item.imagesUri[imageIndex] = result.getUriContent();
                viewHolder.imagePager.setAdapter(myListImageAdapter);
                // Only slot 0 clears the image error text; a crop into any other slot leaves it as
                // it was.
                if (imageIndex == 0) {
                    viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error only the message is logged, and the slot keeps its earlier URI.
                Exception error = result.getError();
                Log.e(ConstantsTag.TAG_CROP_IMAGE, error.getMessage());
            }
        } else if (requestCode == ConstantRequests.REQUEST_MY_LIST_PREVIEW_URL) {
            if (resultCode == Activity.RESULT_OK) {
                String previewUrl = data.getStringExtra(Constants.RESULT_MY_COMPONENT_PREVIEW_URL);
                viewHolder.descriptionText.setText(previewUrl);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item itself is passed on so updateList can disable it while a save is under
        // way, which blocks a second submit.
        if (id == R.id.check) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            updateList(item);
        } else if (id == R.id.action_more) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
        } else if (id == R.id.hidden) {
            // The remaining actions are handled by the hosting activity, cast here to
            // MyListUpdateActivity; this fragment only hides the keyboard first.
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            ((MyListUpdateActivity) getActivity()).getVisibility();
        } else if (id == R.id.pull_up) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            ((MyListUpdateActivity) getActivity()).getPullUp();
        } else if (id == R.id.link_product) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            ((MyListUpdateActivity) getActivity()).getLinkView();
        } else if (id == R.id.duplicate_product) {
            FunctionsGlobal.HideSoftKeyboard(getActivity());
            ((MyListUpdateActivity) getActivity()).duplicateProduct();
        }

        // Returns the superclass result for every id, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // The item comes only from a MyListActivity host; for any other activity the field keeps
        // its earlier value.
        if (getActivity() instanceof MyListActivity) {
            this.item = ((MyListActivity) getActivity()).getItem();
        }
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss the dialog while uploads run; it closes only
        // through checkCloseDialog.
        pDialog.setCancelable(false);
        // Any edit clears the name error that validateList may have set, so a stale error does not
        // stay beside new text.
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // check validate
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });
        viewHolder.descriptionText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // check validate
                viewHolder.descriptionLayout.setErrorEnabled(false);
            }
        });
        // Opens the preview only for a text that passes the URL check; otherwise the same URL
        // format error that validateList uses is shown on the description field.
        viewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = viewHolder.descriptionText.getText().toString();
                if (FunctionsGlobal.isValidUrl(url)) {
                    Intent previewIntent = new Intent(getContext(), MyComponentLinkPreviewActivity.class);
                    previewIntent.putExtra(ConstantsExtras.EXTRA_PREVIEW_URL, url);
                    startActivityForResult(previewIntent, ConstantRequests.REQUEST_MY_LIST_PREVIEW_URL);
                } else {
                    String urlLabel = getString(R.string.my_component_link_form_url);
                    viewHolder.descriptionLayout.setError(String.format(getString(R.string.form_error_url), urlLabel));
                }
            }
        });
        CustomColor.changeTextColor(getContext(), viewHolder.previewButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the pager adapter and the label visibility are refreshed after
        // returning from the crop or preview screens; on first creation it therefore runs twice.
        loadList();
    }

    private void loadListData() {
        if (item != null) {
            // update preview
            viewHolder.nameText.setText(item.title);
            viewHolder.descriptionText.setText(item.content);
            // Any style of 1 or more shows the switch as on; saving writes back only 0 or 1, so a
            // stored 2 comes back as 1.
            viewHolder.disableZoomCheck.setChecked(item.style >= 1);
            // adapter image slide
            myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
            viewHolder.imagePager.setAdapter(myListImageAdapter);
            viewHolder.categoryText.setText(item.label);
        }
    }

    private void loadList() {
        // adapter image slide
        viewHolder.imagePager.setAdapter(myListImageAdapter);
        // The label field is shown only when use_label_flag is 1 and the item is premium; any
        // other combination hides it.
        if (item.use_label_flag == 1 && item.premium_flag) {
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ScrollView's current offset so onViewStateRestored can scroll back after the
        // view is recreated.
        int[] position = new int[2];
        position[0] = viewHolder.scrollView.getScrollX();
        position[1] = viewHolder.scrollView.getScrollY();
        outState.putIntArray(SCROLL_POSITION, position);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final int[] position = savedInstanceState.getIntArray(SCROLL_POSITION);
            if (position != null) {
                // Posted to the view's queue so the scroll runs after layout, when the content
                // height is known and the offset can be reached.
                viewHolder.scrollView.post(new Runnable() {
                    public void run() {
                        viewHolder.scrollView.scrollTo(position[0], position[1]);
                    }
                });
            }
        }
    }

    private void updateList(MenuItem itemMenu) {
        // Disabled at once; every failure branch below enables it again, while the success path
        // ends by finishing the activity.
        itemMenu.setEnabled(false);
        if (validateList()) {
            if (FunctionsGlobal.isOnline(getActivity())) {
                // Both texts are checked for null before being read, and a null text is reported
                // with the same not-logged-in message.
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.descriptionText.getText() != null) {
                    String name = viewHolder.nameText.getText().toString();
                    String description = viewHolder.descriptionText.getText().toString();
                    // The switch is stored as 1 or 0 in item.style, which is the form getParams
                    // sends.
                    int disableZoom = viewHolder.disableZoomCheck.isChecked() ? 1 : 0;
                    // The form values are written into the item before the request is built,
                    // because getParams reads item.title, item.content and item.style when Volley
                    // sends the request.
                    item.title = name;
                    item.content = description;
                    item.style = disableZoom;
                    updateListOnline(itemMenu);
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    itemMenu.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                itemMenu.setEnabled(true);
            }
        } else {
            itemMenu.setEnabled(true);
        }
    }

    private void updateListOnline(final MenuItem itemMenu) {
        // The PUT goes to URL_MY_LIST/<view_uid>. The request is kept in strReq so that
        // onDestroyView can cancel it.
        strReq = new StringRequest(Request.Method.PUT, String.format("%s/%s", ConstantsUrl.URL_MY_LIST, item.view_uid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_LINK, ConstantsTag.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObjResponse = new JSONObject(response);
                            // A success key that is missing or null counts as failure rather than
                            // throwing.
                            boolean success = !jObjResponse.isNull(ConstantsTag.TAG_SUCCESS) && jObjResponse.getBoolean(ConstantsTag.TAG_SUCCESS);

                            if (success) {
                                // A success reply without data finishes the screen at once, and no
                                // images are uploaded.
                                if (!jObjResponse.isNull(ConstantsTag.TAG_DATA)) {
                                    JSONObject jObjData = jObjResponse.getJSONObject(ConstantsTag.TAG_DATA);
                                    final String viewUid = jObjData.getString(TAG_VIEW_UID);
                                    final String title = jObjData.getString(TAG_TITLE);
                                    // Holds one flag per image slot (five). Each flag is set
                                    // before its upload starts and cleared when that upload ends,
                                    // so checkCloseDialog can tell when every upload has finished.
                                    item.uploadFlag = new boolean[5];
                                    // upload image
                                    for (int i = 0; i < 5; i++) {
                                        // Only slots holding a URI start an upload. For example,
                                        // with images in slots 0 and 2 the flags become true,
                                        // false, true, false, false, and two threads start.
                                        if (item.imagesUri[i] != null) {
                                            item.uploadFlag[i] = true;
                                            saveListImageOnline(itemMenu, viewUid, title, i);
                                        } else {
                                            item.uploadFlag[i] = false;
                                        }
                                    }
                                    // close dialog
                                    checkCloseDialog();
                                } else {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                // getString throws when error_message is absent; the catch below
                                // then enables the menu item again without a toast.
                                String erroMessage = jObjResponse.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_LINK, ConstantsTag.TAG_LOG_ERROR, erroMessage));
                                Toast.makeText(getContext(), erroMessage, Toast.LENGTH_SHORT).show();
                                itemMenu.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            itemMenu.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Enabled first, so the user can retry even when the error body is missing
                        // or cannot be parsed.
                        itemMenu.setEnabled(true);

                        NetworkResponse errorResponse = error.networkResponse;
                        if (errorResponse != null && errorResponse.data != null) {
                            // The body is turned into a String with the platform default charset
                            // and then read for a message field; without one, nothing is shown.
                            String jsonError = new String(errorResponse.data);
                            Log.i(TAG, jsonError);
                            // Get Error message in body data
                            try {
                                JSONObject jObjResponse = new JSONObject(jsonError);
                                if (!jObjResponse.isNull(ConstantsTag.TAG_MESSAGE)) {
                                    String message = jObjResponse.getString(ConstantsTag.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_LINK, ConstantsTag.TAG_LOG_ERROR, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Every request carries the stored bearer token and the app language, as the image
                // upload also does.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Type 6 is sent as a fixed value with each update from this screen.
                params.put(TAG_TYPE, String.valueOf(6));
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(TAG_UNIQUE_ID, item.unique_id);
                params.put(TAG_TITLE, item.title);
                params.put(TAG_CONTENT, item.content);
                params.put(TAG_STYLE, String.valueOf(item.style));
                // parent_view_uid is sent only when the item has one, so an entry with no parent
                // omits the key.
                if (item.parent_view_uid != null) {
                    params.put(TAG_PARENT_VIEW_UID, item.parent_view_uid);
                }
                // The label is sent whenever use_label_flag is 1, even when loadList hid the field
                // because premium_flag is false.
                if (item.use_label_flag == 1 && viewHolder.categoryText.getText() != null) {
                    params.put(TAG_LABEL, viewHolder.categoryText.getText().toString());
                }
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_MY_LIST_LINK);
    }

    private void saveListImageOnline(MenuItem itemMenu, String viewUid, String title, final int positon) {
        Uri selectedFileUri = item.imagesUri[positon];
        // Skipped once the fragment is detached or the slot has no URI.
        if (getActivity() != null && selectedFileUri != null) {
            try {
                uploadImageDialog(itemMenu, selectedFileUri, title, viewUid, positon);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.message_conversation_attach_error_cannot_access), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void uploadImageDialog(MenuItem itemMenu, final Uri selectedFileUri, final String title, final String viewUid, final int positon) {
        if (selectedFileUri != null) {
            // Runs on the main thread. showDialog only shows the dialog if it is hidden, so all
            // uploads share one dialog.
            pDialog.setMessage(getResources().getString(R.string.upload_image));
            showDialog();
            // Each upload runs on its own plain thread, because uploadImageToServer does blocking
            // network and file I/O.
            new Thread(new Runnable() {
                public void run() {
                    uploadImageToServer(selectedFileUri, title, viewUid, positon);
                }
            }).start();
        } else {
            Toast.makeText(getContext(), getString(R.string.message_conversation_attach_error_cannot_upload),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread and sends one image as multipart form data along with the entry's
     * title, view_uid and slot position. Every return gives -1; the outcome is reported only
     * through the slot's upload flag, checkCloseDialog and toasts, which are posted to the UI
     * thread.
     */
    public int uploadImageToServer(final Uri fileUri, final String title, final String viewUid, final int positon) {

        ArrayList<String> validExt = new ArrayList<>();
        validExt.add("png");
        validExt.add("jpg");
        validExt.add("jpeg");
        String file = fileUri.toString();
        // Any other extension, including an empty one, rejects the file.
        String ext = FunctionsGlobal.getFileExtension(getContext(), fileUri);

        if (!validExt.contains(ext)) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                getString(R.string.message_conversation_attach_error_not_supported),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A rejected file clears its upload flag and passes through checkCloseDialog, so the
            // dialog closes once the other uploads have ended.
            item.uploadFlag[positon] = false;
            checkCloseDialog();
            return -1;
        }

        String[] parts = file.split("/");
        String strImageName = parts[parts.length - 1];
        // Add extension
        if (!strImageName.contains(".")) {
            strImageName = strImageName + "." + ext;
        }

        // 2 × 1024 × 1024 = 2,097,152 bytes. A file of exactly that size passes because the tests
        // use <=; a single byte more makes it too large.
        int maxFileSize = 2 * 1024 * 1024;

        try {

            InputStream inputStreamFileData = getContext().getContentResolver().openInputStream(fileUri);

            int bytesRead, fileSize;
            byte[] buffer;

            URL url = new URL(ConstantsUrl.URL_MY_LIST_UPLOAD);
            // Open a HTTP connection to the URL
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allow Inputs
            conn.setDoInput(true);
            // Allow Outputs
            conn.setDoOutput(true);
            // Don't use a cached copy.
            conn.setUseCaches(false);
            // Use a post method.
            conn.setRequestMethod("POST");
            // The Content-Type boundary must match the ***** markers written into the body below,
            // or the parts cannot be separated.
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + "*****");
            // The image name is also sent as a request header, in addition to the filename in the
            // part header.
            conn.setRequestProperty("image", strImageName);
            // Add header data to the connection
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
            conn.setRequestProperty("Accept-Language", prefManager.getLanguage());

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Body layout: opening boundary, the image part header with its filename, a blank
            // line, the raw file bytes, then the text fields and the closing boundary.
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                    + strImageName + "\"" + "\r\n");
            dos.writeBytes("\r\n");

            // The file is read in fixed chunks until read returns -1, so a content stream that
            // reports fewer bytes than the whole file in available() is still sent whole. The size
            // test is made on the bytes really read; reading stops once they pass the limit.
            fileSize = 0;
            buffer = new byte[8192];

            // read file and write it into form...
            while (fileSize <= maxFileSize && (bytesRead = inputStreamFileData.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);
                fileSize += bytesRead;
            }

            // Text fields, the closing boundary and the response are handled only when the file
            // stayed within the limit; bytes already written to the body stay there.
            if (fileSize <= maxFileSize) {
                // send multipart form data necesssary after file data...
                dos.writeBytes("\r\n");
                String boundaryString = "--" + "*****" + "\r\n";
                // an additional string parameter
                RequestsGlobal.putParams(dos, "\r\n", boundaryString, TAG_TITLE, title);
                RequestsGlobal.putParams(dos, "\r\n", boundaryString, TAG_VIEW_UID, viewUid);
                RequestsGlobal.putParams(dos, "\r\n", boundaryString, TAG_POSITION, String.valueOf(positon));

                // The closing boundary ends with two extra dashes, which marks the end of the
                // multipart body.
                dos.writeBytes("--" + "*****" + "--" + "\r\n");

                // Response from the server
                InputStream responseStreamIn = conn.getInputStream();
                StringBuffer responseStrBuff = new StringBuffer();
                int b;

                while ((b = responseStreamIn.read()) != -1) {
                    responseStrBuff.append((char) b);
                }

                String serverResponseString = responseStrBuff.toString();

                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, ConstantsTag.TAG_LOG_RESPONSE, serverResponseString));

                inputStreamFileData.close();

                dos.flush();
                dos.close();

                // The reply is parsed only while the fragment is attached; a successful upload
                // clears its flag and checks whether the dialog can close.
                if (getActivity() != null) {
                    try {
                        JSONObject jObjResponse = new JSONObject(serverResponseString);
                        boolean success = !jObjResponse.isNull(ConstantsTag.TAG_SUCCESS) && jObjResponse.getBoolean(ConstantsTag.TAG_SUCCESS);

                        if (success) {
                            // no upload image
                            item.uploadFlag[positon] = false;
                            // close dialog
                            checkCloseDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // file is larger than the allowed size
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                String.format(Locale.getDefault(),
                                        getString(R.string.message_conversation_attach_error_max_size), 2),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (MalformedURLException ex) {
            // On an exception the dialog check runs at once; the flag is cleared after the try,
            // and the check then runs again.
            checkCloseDialog();
            ex.printStackTrace();
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        } catch (final Exception e) {
            checkCloseDialog();
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        // This is reached on every path, including after a successful upload, so checkCloseDialog
        // runs more than once per upload. A failed upload (a failure reply or an exception) clears
        // its flag here while the screen is still there, so the last upload to end closes it.
        if (getActivity() != null) {
            item.uploadFlag[positon] = false;
        }
        checkCloseDialog();
        return -1;
    }

    /**
     * Returns false when the name or description is empty or shorter than its minimum length
     * configured in resources, or when the description is not a valid URL. Each failing field gets
     * its own error.
     */
    private Boolean validateList() {
        // Every field is checked even after one fails, so all errors show at once rather than one
        // per submit.
        Boolean result = true;

        // name check
        String strMinLength = getString(R.string.form_error_min_length);
        String strEmpty = getString(R.string.form_error_empty);
        String fieldLabel = getString(R.string.my_list_form_link_name);
        int nameMinLength = getResources().getInteger(R.integer.my_list_form_name_min_length);
        // check name empty
        if (viewHolder.nameText.length() == 0) {
            viewHolder.nameLayout.setError(String.format(strEmpty, fieldLabel));
            result = false;
        } else {
            // check name min length
            if (viewHolder.nameText.length() < nameMinLength) {
                viewHolder.nameLayout.setError(String.format(strMinLength, fieldLabel, nameMinLength));
                result = false;
            }
        }
        // description check
        fieldLabel = getString(R.string.my_list_form_link_description);
        int descriptionMinLength = getResources().getInteger(R.integer.my_list_form_link_description_min_length);
        // check description empty
        if (viewHolder.descriptionText.length() == 0) {
            viewHolder.descriptionLayout.setError(String.format(strEmpty, fieldLabel));
            viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
            result = false;
        } else {
            // check description min length
            if (viewHolder.descriptionText.length() < descriptionMinLength) {
                viewHolder.descriptionLayout.setError(String.format(strMinLength, fieldLabel, descriptionMinLength));
                viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
                result = false;
            } else {
                // check format url
                if (!FunctionsGlobal.isValidUrl(viewHolder.descriptionText.getText())) {
                    fieldLabel = getString(R.string.my_component_link_form_url);
                    String strFormatUrl = getString(R.string.form_error_url);
                    viewHolder.descriptionLayout.setError(String.format(strFormatUrl, fieldLabel));
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public void onDestroyView() {

        // A pending update request is cancelled when the view is destroyed, so its callbacks no
        // longer run. Nothing sends it again on resume, so a stop does not cancel it. Image
        // uploads on worker threads are not covered by this.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Decides whether the editor can close. While the progress dialog is showing, it stays open as
     * long as any of the five upload slots still has its flag set. Each upload clears its own flag
     * when it ends, whatever the outcome, and calls this again, so the last upload to finish is the
     * one that closes the screen. If no dialog is showing, for example because no image needed
     * uploading, the screen closes at once with RESULT_OK. It is synchronized so that each upload
     * thread sees the flags the others cleared before it.
     */
    private synchronized void checkCloseDialog() {
        // While uploads run, the dialog closes only when the scan over all five slots finds no
        // flag set.
        if (pDialog.isShowing()) {
            boolean closeProgressBar = true;
            for (int i = 0; i < 5; i++) {
                if (item.uploadFlag[i]) {
                    closeProgressBar = false;
                    break;
                }
            }
            if (closeProgressBar) {
                pDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            // With no dialog showing, dismiss does nothing and the screen finishes with RESULT_OK
            // straight away.
            pDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void showDialog() {
        // The guard stops a second show when several uploads start one after another.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset here as well, so a new instance of this fragment fills its form from the item
        // again.
        isFirst = true;
    }

    /**
     * Holds every view the fragment uses, looked up once per inflated layout; onCreateView stores
     * it as the root view's tag.
     */
    public static class ViewHolder {
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText descriptionText;
        public final TextInputLayout descriptionLayout;
        public final Button previewButton;
        public final CustomFontSwitch disableZoomCheck;
        public final EditText categoryText;
        public final LinearLayout categoryLayout;
        public final TextView urlNoteFooter;
        public final TextView imageErrorText;
        public final ViewPager imagePager;
        public final ScrollView scrollView;

        /**
         * Each field is looked up by id in the fragment_my_list_link_admin layout passed in.
         */
        public ViewHolder(View view) {
            scrollView = view.findViewById(R.id.scroll_view);
            imagePager = view.findViewById(R.id.image_pager);
            imageErrorText = view.findViewById(R.id.image_error);
            nameText = view.findViewById(R.id.list_name);
            nameLayout = view.findViewById(R.id.list_name_layout);
            descriptionText = view.findViewById(R.id.list_description);
            descriptionLayout = view.findViewById(R.id.list_description_layout);
            previewButton = view.findViewById(R.id.link_preview);
            disableZoomCheck = view.findViewById(R.id.disable_zoom);
            categoryLayout = view.findViewById(R.id.category_layout);
            categoryText = view.findViewById(R.id.list_category);
            urlNoteFooter = view.findViewById(R.id.component_url_note_footer);
        }
    }
}
