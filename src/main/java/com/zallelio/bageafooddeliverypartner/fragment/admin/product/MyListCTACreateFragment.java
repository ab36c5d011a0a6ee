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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.adapter.admin.product.MyListImageAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.helper.utility.MainEnum;
import com.zallelio.bageafooddeliverypartner.helper.utility.RequestsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SelectMyFormDialog;
import com.zallelio.bageafooddeliverypartner.widget.dialog.SelectMyListDialog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin form that creates one call-to-action entry in a list: the user fills a name, a style, an
 * optional value and label, and up to five images, then the entry is posted first and each chosen
 * image is uploaded afterwards against the view UID the server returns. The edited Item is owned
 * by the hosting MyListActivity and is changed in place.
 */
public class MyListCTACreateFragment extends MyListFragment {

    private static final String TAG = MyListCTACreateFragment.class.getSimpleName();

    private static final String TAG_SELECT_MY_APP_LIST = "select_my_app_list";

    private static final String TAG_CREATE_MY_LIST_CTA = "create_my_list_CTA";

    private static final String TAG_SAVE_MY_LIST_IMAGE = "save_my_list_image";

    private static final String TAG_TYPE = "type";

    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";

    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";

    private static final String TAG_POSITION = "position";

    private static final String TAG_TITLE = "title";

    private static final String TAG_CONTENT = "content";

    private static final String TAG_STYLE = "style";

    private static final String TAG_VIEW_UID = "view_uid";

    private static final String TAG_LABEL = "label";

    private static final String TAG_LABEL_SEARCH = "label_search";

    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    private SelectMyListDialog selectMyListDialog;

    private SelectMyFormDialog selectMyFormDialog;

    private StringRequest strReq;

    private PrefManager prefManager;

    // Progress dialog
    private ProgressDialog pDialog;

    private int imageIndex;

    private ViewHolder viewHolder;

    private Item item;

    private MyListImageAdapter myListImageAdapter;

    /**
     * Tracks whether the first view creation of this fragment instance is still pending, so the
     * initial list load runs only once per instance. It is reset in onCreate and onDestroy, so a
     * newly created instance always starts with a load.
     */
    private boolean isFirst = true;

    public MyListCTACreateFragment() {
        super();
        // Needed so onCreateOptionsMenu is called and the save check mark appears in the toolbar.
        setHasOptionsMenu(true);
    }

    public static MyListCTACreateFragment newInstance() {
        return new MyListCTACreateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_list_cta_admin, container, false);

        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        // init must run before loadList and setPremiumOnly, because both read the item and the
        // adapter that init sets up.
        init();
        // Only the first view creation loads the list here; later recreations rely on onResume,
        // which loads again anyway. setPremiumOnly runs in both branches because the view is new
        // each time.
        if (isFirst) {
            isFirst = false;
            loadList();
            setPremiumOnly();
        } else {
            setPremiumOnly();
        }

        return view;
    }

    /**
     * Called by the image adapter before it starts a crop, so the crop result below is stored in
     * the slot the user tapped.
     */
    @Override
    public void setImageIndex(int index) {
        imageIndex = index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The check icon variant follows the layout color preference, so the icon stays visible
        // against the toolbar color.
        if (prefManager.getLayoutColorIcon()) {
            inflater.inflate(R.menu.check_black, menu);
        } else {
            inflater.inflate(R.menu.check, menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // update the activity results in the item
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // get the crop image result
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // check if it is a correct crop result
            if (resultCode == Activity.RESULT_OK) {
                // imageIndex must still be within 0..4, the five image slots used by the upload
                // loop and checkCloseDialog.
                item.imagesUri[imageIndex] = result.getUriContent();
                // update the image view
                viewHolder.imagePager.setAdapter(myListImageAdapter);
                // if it is the first image update the error image state
                if (imageIndex == 0) {
                    viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                final Exception error = result.getError();
                Log.e(ConstantsTag.TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // validate and save the editing item
            case R.id.check:
                // hide the keyboard before
                FunctionsGlobal.HideSoftKeyboard(getActivity());
                // save the list
                saveList(item);
                break;
        }
        // The save is started before the superclass is consulted, and the return value of the
        // superclass is passed through unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the preferences, the progress dialog, the image pager, the field listeners and the
     * style spinner. It runs on every view creation, so every listener is bound to the current
     * ViewHolder.
     */
    private void init() {
        // get the activity layout
        if (getActivity() instanceof MyListActivity) {
            // When the host is not a MyListActivity, item stays as it was; later code reads item
            // without checking it for null.
            item = ((MyListActivity) getActivity()).getItem();
        }
        // prepare the preferences manager
        prefManager = new PrefManager(getActivity());
        // prepare the dialog to use later
        pDialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user, so it stays up until checkCloseDialog
        // dismisses it after the uploads.
        pDialog.setCancelable(false);
        // The adapter receives the same Item, so images picked through it land in item.imagesUri.
        myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
        viewHolder.imagePager.setAdapter(myListImageAdapter);

        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing in the name clears the error set by validateList, so it is not shown
                // after the user has started fixing it.
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });

        viewHolder.descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing in the description hides its error text as soon as the field changes.
                viewHolder.descriptionErrorText.setVisibility(View.GONE);
            }
        });

        // The spinner entries are built from CTAButtonEnum in declaration order, so a spinner
        // position equals the enum ordinal. The numeric positions tested below therefore depend on
        // that order: adding or reordering enum values shifts which style each number selects.
        final int styleCount = MainEnum.CTAButtonEnum.values().length;
        final String[] styleTitles = new String[styleCount];
        for (int i = 0; i < styleCount; i++) {
            // Example: with 39 enum values, styleTitles has 39 titles and positions run from 0 to
            // 38, the highest number tested below.
            styleTitles[i] = getString(MainEnum.CTAButtonEnum.values()[i].getTitleId());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, styleTitles);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        viewHolder.styleSpinner.setAdapter(adapter);
        // Each selection reconfigures the value field, the select button and the label field, so
        // the form always matches the chosen style. It also fires once when the adapter is first
        // set, with position 0.
        viewHolder.styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // these styles pick their value through a selection dialog
                if (i == 11 || i == 18) {
                    viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
                    // The hint comes from the enum value at the same position, so the field label
                    // matches the chosen style.
                    final String hint = getString(MainEnum.CTAButtonEnum.values()[i].getValueId());
                    viewHolder.descriptionLayout.setHint(hint);
                    viewHolder.selectProductButton.setVisibility(View.VISIBLE);
                    // The field is disabled because the dialog writes the value into it; the user
                    // cannot type it directly.
                    viewHolder.descriptionText.setEnabled(false);
                    if (i == 11) {
                        // A new dialog is created on each selection and bound to the description
                        // field, and the click listener is replaced so the button opens only the
                        // dialog for the current style.
                        selectMyListDialog = new SelectMyListDialog();
                        selectMyListDialog.init(prefManager, viewHolder.descriptionText);
                        viewHolder.selectProductButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // show the dialog
                                selectMyListDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_MY_APP_LIST);
                            }
                        });
                    } else if (i == 18) {
                        selectMyFormDialog = new SelectMyFormDialog();
                        selectMyFormDialog.init(prefManager, viewHolder.descriptionText);
                        viewHolder.selectProductButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // show the dialog
                                selectMyFormDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_MY_APP_LIST);
                            }
                        });
                    }
                } else if (i == 8 || i == 9
                        || i == 10
                        || i == 12
                        || i == 13
                        || i == 14
                        || i == 16
                        || i == 17
                        || i == 19
                        || i == 20
                        || i == 21

                        || i == 22
                        || i == 23
                        || i == 24
                        || i == 25
                        || i == 26

                        || i == 27
                        || i == 28
                        || i == 29
                        || i == 30
                        || i == 31

                        || i == 32
                        || i == 33
                        || i == 34
                        || i == 35
                        || i == 36

                        || i == 37
                        || i == 38) {
                    // For these positions the value field and the select button are hidden; any
                    // text already in the field is kept and is still sent as content on save.
                    viewHolder.descriptionLayout.setVisibility(View.GONE);
                    viewHolder.selectProductButton.setVisibility(View.GONE);
                } else {
                    // Every other position takes a typed value, so the field is shown, enabled
                    // again after a dialog style, and its hint is updated.
                    viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
                    final String hint = getString(MainEnum.CTAButtonEnum.values()[i].getValueId());
                    viewHolder.descriptionLayout.setHint(hint);
                    viewHolder.selectProductButton.setVisibility(View.GONE);
                    viewHolder.descriptionText.setEnabled(true);
                }
                // Only positions 12 and 15 show the label field and its note; the label text is
                // still sent with every save whether shown or not.
                if (i == 15 || i == 12) {
                    viewHolder.labelLayout.setVisibility(View.VISIBLE);
                    viewHolder.labelNoteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.labelLayout.setVisibility(View.GONE);
                    viewHolder.labelNoteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        CustomColor.changeTextColor(getContext(), viewHolder.selectProductButton);
    }

    /**
     * Loads on every resume, so the pager is refreshed after returning from the crop activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // load the existing information
        loadList();
    }

    /**
     * Reattaches the pager adapter so it shows the current images, and sets the category
     * visibility from the item flags.
     */
    private void loadList() {
        viewHolder.imagePager.setAdapter(myListImageAdapter);
        if (item.use_label_flag == 1 && item.premium_flag) {
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // viewHolder is null until onCreateView has run, so no scroll position is stored in that
        // case.
        if (viewHolder != null) {
            // Stored as {x, y}; onViewStateRestored reads the two values in that order.
            int[] scrollPosition = new int[]{viewHolder.scrollView.getScrollX(), viewHolder.scrollView.getScrollY()};
            outState.putIntArray(SCROLL_POSITION, scrollPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            int[] scrollPosition = savedInstanceState.getIntArray(SCROLL_POSITION);
            if (scrollPosition != null) {
                // The scroll is posted so it runs after layout, when the content height is known;
                // scrolling earlier would be clamped to the unmeasured size.
                viewHolder.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.scrollView.scrollTo(scrollPosition[0], scrollPosition[1]);
                    }
                });
            }
        }
    }

    // save the list
    private void saveList(MenuItem menuItem) {
        // The save item is disabled at once so a second tap cannot post the entry twice. Every
        // path that does not go on to save enables it again.
        menuItem.setEnabled(false);
        if (validateList()) {
            // check if it is online
            if (FunctionsGlobal.isOnline(getActivity())) {
                // check if the user is logged in
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.descriptionText.getText() != null && viewHolder.labelText.getText() != null) {
                    // get the form data
                    final String title = viewHolder.nameText.getText().toString();
                    // get the text content
                    final String content = viewHolder.descriptionText.getText().toString();
                    // get the selected style
                    final int style = viewHolder.styleSpinner.getSelectedItemPosition();
                    // get the search label
                    final String label_search = viewHolder.labelText.getText().toString();
                    // update the current item data
                    this.item.title = title;
                    this.item.content = content;
                    this.item.style = style;
                    this.item.label_search = label_search;
                    // save the list online
                    saveListOnline(menuItem);
                } else {
                    // if the user is not logged in, display an error
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    // enable the save item
                    menuItem.setEnabled(true);
                }
            }
            // if it is not connected, display an information message
            else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                // enable the save menu
                menuItem.setEnabled(true);
            }
        } else {
            // enable the save menu
            menuItem.setEnabled(true);
        }
    }

    // save the list online
    private void saveListOnline(final MenuItem menuItem) {
        // build the url to create the list
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_MY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_CTA, ConstantsTag.TAG_LOG_RESPONSE, response));

                try {
                    final JSONObject json = new JSONObject(response);
                    // check for the success node in json
                    boolean success = !json.isNull(ConstantsTag.TAG_SUCCESS) && json.getBoolean(ConstantsTag.TAG_SUCCESS);
                    // check if the request succeeded
                    if (success) {
                        // When the response has no data node, the activity finishes at once and no
                        // images are uploaded.
                        if (!json.isNull(ConstantsTag.TAG_DATA)) {
                            final JSONObject dataJSON = json.getJSONObject(ConstantsTag.TAG_DATA);
                            // get the view UID and the title
                            final String viewUID = dataJSON.getString(TAG_VIEW_UID);
                            final String title = dataJSON.getString(TAG_TITLE);

                            // initialize the flag that says if a file should be uploaded to the server or not
                            item.uploadFlag = new boolean[5];

                            // save each selected image
                            for (int i = 0; i < 5; i++) {
                                if (item.imagesUri[i] != null) {
                                    item.uploadFlag[i] = true;
                                    // save the image online
                                    saveListImageOnline(menuItem, viewUID, title, i);
                                } else {
                                    item.uploadFlag[i] = false;
                                }
                            }
                            // check if it is time to close the dialog
                            checkCloseDialog();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                    // if there is an error in the response
                    else {
                        // get the error message
                        String errorMessage = json.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_CTA, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                        // display the error message to the user
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        // enable the save item
                        menuItem.setEnabled(true);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // enable the save item
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // enable the save item
                menuItem.setEnabled(true);

                // handle the error with the response
                final NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    // The body is decoded with the platform default charset before being parsed as
                    // JSON.
                    final String responseError = new String(response.data);
                    Log.i(TAG, responseError);
                    try {
                        final JSONObject errorJSON = new JSONObject(responseError) ;
                        // A message is shown only when the body carries one; otherwise the failure
                        // is only logged.
                        if (!errorJSON.isNull(ConstantsTag.TAG_MESSAGE)) {
                            // get the error message
                            String errorMessage = errorJSON.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_CTA, ConstantsTag.TAG_LOG_ERROR, errorMessage));
                            // display the error message to the user
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ) {
            @NonNull
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // the API accepts a JSON result
                headers.put("Accept", "application/json");
                // The bearer token from preferences authorizes the request; the same headers are
                // sent with the image upload.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Type is always 8 for entries created by this form.
                params.put(TAG_TYPE, String.valueOf(8));
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(TAG_TITLE, item.title);
                params.put(TAG_CONTENT, item.content);
                params.put(TAG_STYLE, String.valueOf(item.style));
                // The parent UID is sent only when the item has one.
                if (item.parent_view_uid != null) {
                    params.put(TAG_PARENT_VIEW_UID, item.parent_view_uid);
                }
                // The category label is sent only when the item uses labels; loadList shows the
                // category field for those items when they are premium.
                if (item.use_label_flag == 1 && viewHolder.categoryText.getText() != null) {
                    params.put(TAG_LABEL, viewHolder.categoryText.getText().toString());
                }

                params.put(TAG_LABEL_SEARCH, item.label_search);
                return params;
            }
        };
        // add the request to Volley
        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_CTA);
    }

    // save the image online
    private void saveListImageOnline(final MenuItem menuItem, final String viewUID, final String title,
                                     final int position) {
        // prepare the URI image
        final Uri selectedFileUri = item.imagesUri[position];
        // make sure that the activity is not closed
        if (getActivity() != null) {
            try {
                if (selectedFileUri != null) {
                    // start the upload request
                    uploadImageDialog(menuItem, selectedFileUri, title, viewUID, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.message_conversation_attach_error_cannot_access), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // upload the file to the server
    private void uploadImageDialog(final MenuItem menuItem, final Uri selectedFileUri, final String title, final String viewUID, final int position) {
        // make sure that URI is not null
        if (selectedFileUri != null) {
            // show the progress
            pDialog.setMessage(getResources().getString(R.string.upload_image));
            // show the dialog
            showDialog();
            // execute the uploading
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadImageToServer(selectedFileUri, title, viewUID, position);
                }
            }).start();
        } else {
            Toast.makeText(getContext(), getString(R.string.message_conversation_attach_error_cannot_upload), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads one image as multipart/form-data on the calling worker thread, together with its
     * title, view UID and slot position. It always returns -1.
     */
    public int uploadImageToServer(Uri selectedFileUri, String title, String viewUID, int position) {
        // supported image types
        List<String> fileTypes = new ArrayList<>();
        fileTypes.add("png");
        fileTypes.add("jpg");
        fileTypes.add("jpeg");

        String selectedFilePath = selectedFileUri.toString();
        String fileExtension = FunctionsGlobal.getFileExtension(getContext(), selectedFileUri);

        // check if it is an image
        if (fileTypes.contains(fileExtension)) {
            // The file name is the last path segment of the URI text; when it has no dot, the
            // extension is appended, for example "image123" becomes "image123.jpg".
            String[] splitFile = selectedFilePath.split("/");
            String fileName = splitFile[splitFile.length - 1];
            if (!fileName.contains(".")) {
                fileName = fileName + "." + fileExtension;
            }
            // initialize the upload maximum image size
            final int maxUploadFileSize = 2;
            try {
                // initialize the input stream using the URI
                InputStream fileInputStream = getContext().getContentResolver().openInputStream(selectedFileUri);

                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";

                URL url = new URL(ConstantsUrl.URL_MY_LIST_UPLOAD);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.setRequestProperty("image", fileName);
                // the API accepts a JSON result
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                conn.setRequestProperty("Accept-Language", prefManager.getLanguage());

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                // The multipart part opens with "--" plus the boundary, which must match the
                // boundary given in the Content-Type header.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + fileName + "\"" + lineEnd);

                // The empty line ends the part headers; the file bytes follow directly.
                outputStream.writeBytes(lineEnd);

                // the maximum file size in bytes
                int maxFileSize = 1024 * 1024 * maxUploadFileSize;
                // The file is read in fixed chunks until read returns -1, so a content stream that
                // reports less than the whole file in available() is still sent whole. The limit is
                // checked on the bytes really read; reading stops once they pass it.
                int fileSize = 0;
                byte[] buffer = new byte[8192];
                int bytesRead;
                // read file and write it into form...
                while (fileSize <= maxFileSize && (bytesRead = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    fileSize += bytesRead;
                }
                if (fileSize <= maxFileSize) {
                    // The line break ends the file part before the text fields follow.
                    outputStream.writeBytes(lineEnd);

                    // the following are the parameters sent by the request
                    String boundaryLine = twoHyphens + boundary + lineEnd;
                    RequestsGlobal.putParams(outputStream, lineEnd, boundaryLine, TAG_TITLE, title);
                    RequestsGlobal.putParams(outputStream, lineEnd, boundaryLine, TAG_VIEW_UID, viewUID);
                    // The position tells the server which of the five image slots this file fills.
                    RequestsGlobal.putParams(outputStream, lineEnd, boundaryLine, TAG_POSITION, String.valueOf(position));

                    // send multipart form data necessary after file data...
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // response
                    InputStream responseStream = conn.getInputStream();
                    StringBuffer b = new StringBuffer();
                    // The response is read one byte at a time and each byte is taken as a
                    // character, so only single-byte text is decoded as written.
                    for (int ch; (ch = responseStream.read()) != -1; ) {
                        b.append((char) ch);
                    }
                    final String responseString = b.toString();
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, ConstantsTag.TAG_LOG_RESPONSE, responseString));

                    // close the streams
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    // make sure that the activity is not closed
                    if (getActivity() != null) {
                        try {
                            // if the response is equal with success
                            final JSONObject json = new JSONObject(responseString);
                            // check for the success node in json
                            boolean success = !json.isNull(ConstantsTag.TAG_SUCCESS) && json.getBoolean(ConstantsTag.TAG_SUCCESS);
                            // check if the upload succeeded
                            if (success) {
                                // restore the upload flag
                                item.uploadFlag[position] = false;
                                // check if it is time to close the dialog
                                checkCloseDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Toasts must be shown on the UI thread, so the size error is posted there
                    // from this worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), String.format(Locale.getDefault(), getString(R.string.message_conversation_attach_error_max_size), maxUploadFileSize), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // the size message tells the user; the flag is cleared so the dialog can close
                    item.uploadFlag[position] = false;
                }
            } catch (MalformedURLException e) {
                // On any failure the flag of this image is cleared below, so the form is not left
                // waiting.
                checkCloseDialog();
                e.printStackTrace();
                Log.e(TAG, "error: " + e.getMessage(), e);
            } catch (Exception e) {
                checkCloseDialog();
                e.printStackTrace();
                Log.e(TAG, "Exception : " + e.getMessage(), e);
            }
        } else {
            // make sure that the activity is not closed
            if (getActivity() != null) {
                // The unsupported type message is posted to the UI thread since this method runs
                // on a worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.message_conversation_attach_error_not_supported), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            item.uploadFlag[position] = false;
            checkCloseDialog();
            return -1;
        }
        // make sure that the activity is not closed
        if (getActivity() != null && item.uploadFlag[position]) {
            // A flag still set here means that the server refused this image or the upload
            // failed: the user is told, and the flag is cleared so the dialog can close.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.message_conversation_attach_error_cannot_upload), Toast.LENGTH_SHORT).show();
                }
            });
            item.uploadFlag[position] = false;
        }
        checkCloseDialog();
        return -1;
    }


    // validate the main list
    private Boolean validateList() {
        Boolean isValid = true;

        // build the error messages
        final String ERROR_MSG_EMPTY = getString(R.string.form_error_empty);
        final String ERROR_MSG_MIN_LENGTH = getString(R.string.form_error_min_length);

        // name
        final String nameFieldName = getString(R.string.my_list_form_cta_name);
        final int nameMinLength = getResources().getInteger(R.integer.my_list_form_name_min_length);

        // An empty name and a too-short name give different messages; the minimum length comes
        // from resources.
        if (viewHolder.nameText.length() == 0) {
            viewHolder.nameLayout.setError(String.format(ERROR_MSG_EMPTY, nameFieldName));
            isValid = false;
        } else if (viewHolder.nameText.length() < nameMinLength) {
            viewHolder.nameLayout.setError(String.format(ERROR_MSG_MIN_LENGTH, nameFieldName, nameMinLength));
            isValid = false;
        }

        // Only the first image is required; the other four slots are optional.
        if (item.imagesUri[0] == null) {
            final String imageFieldName = getString(R.string.my_list_form_image);
            isValid = false;
            viewHolder.imageErrorText.setVisibility(View.VISIBLE);
            viewHolder.imageErrorText.setText(String.format(ERROR_MSG_EMPTY, imageFieldName));
        }

        return isValid;
    }

    /**
     * Non-premium items see only the premium notice; the whole form is hidden.
     */
    private void setPremiumOnly() {
        if (item.premium_flag) {
            viewHolder.scrollView.setVisibility(View.VISIBLE);
            viewHolder.premiumOnlyView.setVisibility(View.GONE);
        } else {
            viewHolder.scrollView.setVisibility(View.GONE);
            viewHolder.premiumOnlyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // cancel the Volley add list request
        if (strReq != null) {
            // Cancelling means neither the success nor the error listener of the entry request
            // runs after the view is gone. Nothing sends it again on resume, so a stop does not
            // cancel it.
            strReq.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Finishes the activity with RESULT_OK once no upload is pending. When the dialog is not
     * showing, no upload was started, so the activity finishes at once. Callers on worker threads
     * reach the dismiss and finish calls from off the UI thread; it is synchronized so that each
     * caller sees the flags the others cleared before it.
     */
    private synchronized void checkCloseDialog() {
        // check if the progress dialog is displayed
        if (pDialog.isShowing()) {
            // iterate through image collection and check if there are any images to be uploaded
            boolean nonePending = true;
            for (int i = 0; i < 5; i++) {
                // uploadFlag must already be set by saveListOnline; it is read for all five slots.
                if (item.uploadFlag[i]) {
                    nonePending = false;
                    break;
                }
            }
            // check if no images has to be uploaded
            if (nonePending) {
                pDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            pDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so a fragment instance that is created again starts with a fresh first load.
        isFirst = true;
    }

    /**
     * Holds the views of the form layout, looked up once per inflation so the rest of the fragment
     * reads fields instead of searching the tree.
     */
    public static class ViewHolder {

        public final ScrollView scrollView;

        public final ViewPager imagePager;

        public final TextView imageErrorText;

        public final AppCompatEditText nameText;

        public final TextInputLayout nameLayout;

        public final TextInputLayout descriptionLayout;

        public final EditText descriptionText;

        public final TextView descriptionErrorText;

        public final TextView premiumOnlyView;

        public final Spinner styleSpinner;

        public final Button selectProductButton;

        public final LinearLayout categoryLayout;

        public final EditText categoryText;

        public final EditText labelText;

        public final TextInputLayout labelLayout;

        public final TextView labelNoteView;


        public ViewHolder(@NonNull final View view) {
            scrollView = view.findViewById(R.id.scroll_view);

            imagePager = view.findViewById(R.id.image_pager);

            imageErrorText = view.findViewById(R.id.image_error);

            nameText = view.findViewById(R.id.list_name);
            nameLayout = view.findViewById(R.id.list_name_layout);

            descriptionLayout = view.findViewById(R.id.list_description_layout);

            descriptionText = view.findViewById(R.id.list_description);
            descriptionErrorText = view.findViewById(R.id.description_error);

            premiumOnlyView = view.findViewById(R.id.premium_only);

            styleSpinner = view.findViewById(R.id.style);

            selectProductButton = view.findViewById(R.id.select_product_button);

            categoryLayout = view.findViewById(R.id.category_layout);
            categoryText = view.findViewById(R.id.list_category);

            labelText = view.findViewById(R.id.button_label);
            labelLayout = view.findViewById(R.id.button_label_layout);
            labelNoteView = view.findViewById(R.id.label_note);
        }

    }

}
