/*
 * Loads the signed-in user's profile from the server into an edit form, checks the form and saves
 * it through a chain of POST requests sent one after another. The profile update goes first. If
 * the submitted email differs from the one loaded, a change-email call follows, then a photo
 * upload if a cropped photo was picked, and the host activity is finished with RESULT_OK at the
 * end of the chain. The steps share strReq (the latest request), oldEmail (captured at load),
 * photoUri (set by the cropper result) and the check menu item. That item is disabled while a save
 * runs and re-enabled on the failure paths. A close-account button opens a dialog and is restyled
 * from a preference flag.
 */
package com.zallelio.bageafooddeliverypartner.fragment.account;

import static android.app.Activity.RESULT_OK;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_APPUID;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_CROP_IMAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_ERROR_MESSAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_HL;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_ERROR;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_LOG_RESPONSE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_MESSAGE;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_SUCCESS;
import static com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag.TAG_TOKEN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.auth.VerifyChangeEmailActivity;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Account;
import com.zallelio.bageafooddeliverypartner.widget.dialog.CloseAccountDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProfileFormFragment extends Fragment {

    // LogCat tag
    private static final String TAG = "AccountProfileFormFragment";

    // JSON flag
    private static final String TAG_IMAGE = "image";
    /**
     * Post key for the file extension sent with the base64 image in the photo upload.
     */
    private static final String TAG_IMAGE_TYPE = "image_type";

    /**
     * Key of the account object in both the view response and the update response; a null value
     * there is treated as success and finishes the activity.
     */
    private static final String TAG_ACCOUNT = "account";
    /**
     * The name, email, username and phone keys name the form fields in the update post. The name
     * key is also read back from the update response and sent again with the photo upload.
     */
    private static final String TAG_ACCOUNT_NAME = "name";
    private static final String TAG_ACCOUNT_EMAIL = "email";
    private static final String TAG_ACCOUNT_USERNAME = "username";
    private static final String TAG_ACCOUNT_PHONE = "phone";
    /**
     * Used only as the queue tag and the log label of the change-email call, not as a JSON key.
     */
    private static final String TAG_CHANGE_EMAIL = "change_email";
    /**
     * Read from the message object of the change-email response; a value of 1 opens the email
     * verification screen.
     */
    private static final String TAG_ACCOUNT_IS_VERIFIED = "is_verified";
    /**
     * Sent as the fixed value "1" with every profile update.
     */
    private static final String TAG_VERSION = "version";

    /**
     * Email as loaded from the server, compared with the submitted email to decide whether the
     * change-email step runs; it stays null until the load succeeds, so a save before that never
     * triggers it.
     */
    private String oldEmail;

    // View holder
    private ViewHolder viewHolder;

    // User session manager
    private PrefManager prefManager;

    // Progress dialog
    private ProgressDialog pDialog;

    // Volley's request for performing network request
    private StringRequest strReq;

    // Tag used to cancel the request
    private static final String TAG_VIEW_ACCOUNT_PROFILE = "view_account_profile";
    /**
     * Request tags double as the queue tag passed to AppController and as the first bracket of
     * each log line.
     */
    private static final String TAG_UPDATE_ACCOUNT_PROFILE = "update_account_profile";
    private static final String TAG_SAVE_ACCOUNT_PROFILE_ICON = "save_account_profile_photo";

    /**
     * Fragment manager tag under which the close-account dialog is shown.
     */
    private static final String TAG_DIALOG_CLOSE_ACCOUNT = "dialog_close_account";

    // View uid
    private static final String TAG_VIEW_UID = "view_uid";

    /**
     * Limits the server fetch to the first view creation of this instance; later view creations
     * reuse the fragment without fetching again.
     */
    private Boolean isFirst = true;

    // Account resource
    private Account account;

    // Cropper image
    private Uri photoUri;

    /**
     * Setting the options-menu flag here makes the host call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment.
     */
    public AccountProfileFormFragment()  {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * onAttach runs before onCreate, so mContext is already set when PrefManager is built here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFirst = true;
        prefManager = new PrefManager(mContext);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a fresh ViewHolder and re-runs init, because the previous views and their
     * listeners belong to a view that has been destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get inflate view
        View rootView = inflater.inflate(R.layout.fragment_account_profile_form, container, false);

        // set view holder
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // initialize
        init();

        // The flag is cleared before the fetch starts, so a second view creation during a slow
        // load does not send a second request.
        if (isFirst) {
            isFirst = false;
            viewAccount();
        }

        return  rootView;
    }

    /**
     * The layout color preference selects between two menus; whichever is inflated, the item with
     * id check is the one that triggers a save.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (prefManager.getLayoutColorIcon()) {
            inflater.inflate(R.menu.check_black, menu);
        } else {
            inflater.inflate(R.menu.check, menu);
        }
    }

    /**
     * Receives the cropper result. On success the cropped content Uri is kept in photoUri, and
     * onResume, which follows the result, shows it. On the cropper's error code the message is
     * logged. Any other code, such as a cancel, leaves photoUri as it was, so an earlier crop
     * stays selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                photoUri = result.getUriContent();
                // A successful crop hides the photo error text.
                viewHolder.photoErrorText.setVisibility(View.INVISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    /**
     * Only the check item starts a save; super still runs for every item and its result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.check) {
            saveAccount(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the freshly created views: toolbar title, close-account button style and click, a
     * non-cancelable progress dialog, the photo picker and the error-clearing watchers.
     */
    private void init() {
        // load toolbar title
        viewHolder.toolbarText.setText(getString(R.string.account_profile_update_toolbar_title));

        // style close account button by its state
        if (prefManager.getCloseAccount() != 0) {
            // A non-zero close-account flag gives the button a grey, flat look, and the click
            // handler below then does nothing; refreshButton applies the same two branches.
            viewHolder.closeAccountButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
            viewHolder.closeAccountButton.setBackground(null);
        } else {
            // A zero flag gives the button the custom circle background from CustomColor.
            CustomColor.changeBackgroundColorCustomCircle(mContext, viewHolder.closeAccountButton, 15);
        }
        // The flag is read again at click time rather than when the listener is bound, so a later
        // change in the preference decides whether the dialog opens.
        viewHolder.closeAccountButton.setOnClickListener(view -> {
            if (getActivity() != null) {
                if (prefManager.getCloseAccount() == 0) {
                    // The dialog receives this fragment before it is shown.
                    CloseAccountDialog dialog = new CloseAccountDialog();
                    dialog.setFragment(AccountProfileFormFragment.this);
                    dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), TAG_DIALOG_CLOSE_ACCOUNT);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                    // Not cancelable, so back presses and outside touches cannot dismiss the
                    // dialog; it must close through its own controls.
                    dialog.setCancelable(false);
                }
            }
        });

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the upload progress stays on screen until hideDialog runs in one of
        // the upload callbacks.
        pDialog.setCancelable(false);

        // Opens the cropper with the aspect ratio and output size taken from integer resources.
        // Passing this fragment as the target routes the result to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        viewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int aspectRatioX = getResources().getInteger(R.integer.account_profile_photo_aspect_x);
                int aspectRatioY = getResources().getInteger(R.integer.account_profile_photo_aspect_y);
                int photoOutputX = getResources().getInteger(R.integer.account_profile_photo_output_x);
                int photoOutputY = getResources().getInteger(R.integer.account_profile_photo_output_y);

                // start picking and cropping activity
                CropImage.activity()
                        .setAspectRatio(aspectRatioX, aspectRatioY)
                        .setRequestedSize(photoOutputX, photoOutputY)
                        .start(getContext(), AccountProfileFormFragment.this);
            }
        });

        // Each watcher removes the error that validateAccount set on its layout as soon as the
        // user edits that field. The phone field has no watcher and is never validated.
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                viewHolder.nameLayout.setErrorEnabled(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        viewHolder.emailText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                viewHolder.emailLayout.setErrorEnabled(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        viewHolder.usernameText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                viewHolder.usernameLayout.setErrorEnabled(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Runs after each return to the screen, so a newly cropped photo appears at once. A local
     * cropped Uri takes precedence over the server photo. Before the account has loaded, neither
     * branch runs, and loadAccount draws the server photo itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (photoUri != null) {
            // load icon
            viewHolder.photoImage.setImageURI(photoUri);
            // FIT_XY stretches the cropped image to the view bounds, and the background
            // placeholder is removed once a real image is set.
            viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // remove background
            viewHolder.photoImage.setBackground(null);
        } else if (account != null && account.photo != null) {
            // account URL
            String photoUrl = ConstantsUrl.URL_USER_PHOTO + account.photo;

            // load icon
            Glide.with(getContext()).load(photoUrl).apply(FunctionsGlobal.defaultRequestOptions()).into(viewHolder.photoImage);
            // The server photo URL is the photo URL prefix followed by the stored file name.
            viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Without a connection only a toast is shown; the flag was already cleared, so the fetch is
     * not retried on a later view creation.
     */
    private void viewAccount() {
        if (FunctionsGlobal.isOnline(getActivity())) {
            viewAccountOnline();
        } else {
            // notify connection is unavailable
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the token, the language and the app uid. On success it builds an Account in the
     * profile variant and fills the form. An error flag shows the server message as a toast. A
     * network failure is only logged.
     */
    private void viewAccountOnline() {
        // Building parameters to post request
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ACCOUNT_PROFILE_VIEW, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // pass response to log
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, TAG_LOG_RESPONSE, response));
                // A malformed response or a missing error key lands in the catch, leaving the form
                // empty.
                try {
                    // Parse json feed object response
                    JSONObject jsonObject = new JSONObject(response);

                    // Check for error node in json data
                    boolean error = jsonObject.getBoolean(TAG_ERROR);

                    // When the error flag is false but the account is null, the activity is
                    // finished with RESULT_OK instead of showing an empty form.
                    if (!error) {
                        // check json JSONObject isn't null
                        if (!jsonObject.isNull(TAG_ACCOUNT)) {
                            // parse account object
                            JSONObject account_obj = jsonObject.getJSONObject(TAG_ACCOUNT);

                            // instantiate account
                            account = new Account(account_obj, Account.VARIANT_PROFILE);

                            // account is assigned before loadAccount, which reads it, and onResume
                            // uses the same field for the photo.
                            loadAccount();
                        } else {
                            // set result code for account
                            getActivity().setResult(RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // error in getting json
                        String error_message = jsonObject.getString(TAG_ERROR_MESSAGE);

                        // get json error message and pass it to log
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, TAG_LOG_ERROR, error_message));

                        // Display the message
                        Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed, and the user gets no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Transport failures are only logged; the user sees no toast, and the form stays as it
            // is.
            @Override
            public void onErrorResponse(VolleyError error) {
                // log error message
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            // Volley calls getParams when it builds the form-encoded body, so the values are read
            // at send time.
            @Override
            protected Map<String, String> getParams() {
                // Post params to be sent in the request
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                // The app uid comes from the app_view_uid string resource.
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_PROFILE);
    }

    /**
     * Copies the loaded account into the form and records oldEmail for the email comparison made
     * after a save.
     */
    private void loadAccount() {
        viewHolder.nameText.setText(account.name);
        viewHolder.emailText.setText(account.email);
        // This is the only place oldEmail is set, so it always holds the email from the last
        // successful load.
        oldEmail = account.email;
        viewHolder.usernameText.setText(account.username);
        viewHolder.phoneText.setText(account.phone);

        // Example: a change_username of 1 locks the username field, while 0 leaves it editable;
        // the locked value is still read and posted on save.
        if (account.change_username > 0) {
            viewHolder.usernameText.setEnabled(false);
        }

        // Glide replaces the placeholder with the stored photo only when the account has one.
        if (account.photo != null) {
            // account URL
            String photoUrl = ConstantsUrl.URL_USER_PHOTO + account.photo;

            // load icon
            Glide.with(getContext()).load(photoUrl).apply(FunctionsGlobal.defaultRequestOptions()).into(viewHolder.photoImage);
        }
    }

    /**
     * Disables the item so repeated taps cannot send parallel saves. Every branch that stops here
     * re-enables it, while a started request leaves it disabled until one of the chain callbacks
     * re-enables it or the activity finishes.
     */
    private void saveAccount(MenuItem item) {
        // disable clicks
        item.setEnabled(false);

        // validateAccount marks every failing field before returning, so all errors appear at
        // once.
        boolean valid = validateAccount();

        if (valid) {
            // The connection check comes after validation, so field errors appear even when
            // offline.
            if (FunctionsGlobal.isOnline(getActivity())) {
                // check if user is logged and the form has text
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null &&
                        viewHolder.emailText.getText() != null &&
                        viewHolder.usernameText.getText() != null &&
                        viewHolder.phoneText.getText() != null) {
                    // account credentials
                    String name = viewHolder.nameText.getText().toString();
                    // The text is taken as entered and is not trimmed.
                    String email = viewHolder.emailText.getText().toString();
                    String username = viewHolder.usernameText.getText().toString();
                    String phone = viewHolder.phoneText.getText().toString();

                    // save account
                    saveAccountOnline(item, email, username, name, phone);
                } else {
                    // notify user is not logged in
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();

                    // enable clicks
                    item.setEnabled(true);
                }
            } else {
                // notify connection is unavailable
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();

                // enable clicks
                item.setEnabled(true);
            }
        } else {
            // enable clicks
            item.setEnabled(true);
        }
    }

    /**
     * Posts every form field. When the response holds an account, it reads the view_uid and name
     * from it and hands them on to the next step of the chain. The error flag and parse failures
     * re-enable the item, and the error flag also toasts the server message.
     */
    private void saveAccountOnline(MenuItem item, String email, String username, String name, String phone) {
        // update account String Request
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ACCOUNT_PROFILE_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // pass response to log
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, TAG_LOG_RESPONSE, response));

                try {
                    // Parse json feed object response
                    JSONObject jsonObject = new JSONObject(response);

                    // Check for error node in json data
                    boolean error = jsonObject.getBoolean(TAG_ERROR);

                    // A false error flag with a null account counts as success and finishes the
                    // activity without the email or photo steps.
                    if (!error) {
                        // Account is saved and stored on server parse user data
                        // check json JSONObject isn't null
                        if (!jsonObject.isNull(TAG_ACCOUNT)) {
                            JSONObject account_obj = jsonObject.getJSONObject(TAG_ACCOUNT);

                            // account view_uid from json object
                            String account_view_uid = account_obj.getString(TAG_VIEW_UID);

                            // account name from json object
                            String account_name = account_obj.getString(TAG_ACCOUNT_NAME);

                            // check if email has been changed
                            if (oldEmail != null && !oldEmail.equals(email)) {
                                // change email
                                changeEmailOnline(item, email, account_view_uid, account_name);
                            } else {
                                // check if account photo is selected
                                if (photoUri != null) {
                                    // upload photo
                                    saveAccountIconOnline(item, account_view_uid, account_name);
                                } else {
                                    // set result code for account
                                    getActivity().setResult(RESULT_OK);
                                    // No email change and no photo: the profile update alone
                                    // completes the save.
                                    getActivity().finish();
                                }
                            }
                        } else {
                            // set result code for account
                            getActivity().setResult(RESULT_OK);
                            // RESULT_OK is set before finish so the caller sees the profile as
                            // changed.
                            getActivity().finish();
                        }
                    } else {
                        // error in getting json
                        String error_message = jsonObject.getString(TAG_ERROR_MESSAGE);

                        // get json error message on unsuccessful update and pass it to log
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, TAG_LOG_ERROR, error_message));

                        // Display the message
                        Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();

                        // enable clicks
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // A malformed response re-enables the item so the user can retry.
                    e.printStackTrace();

                    // enable clicks
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            // A transport failure is logged and the item is re-enabled, with no toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                // log json error response
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, TAG_LOG_ERROR, error.getMessage()));

                // enable clicks
                item.setEnabled(true);
            }
        }) {

            // Sends the name, email, username and phone together; the username is sent even when
            // its field is locked.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_ACCOUNT_NAME, name);
                params.put(TAG_ACCOUNT_EMAIL, email);
                params.put(TAG_ACCOUNT_USERNAME, username);
                params.put(TAG_ACCOUNT_PHONE, phone);
                // The version field is the constant "1".
                params.put(TAG_VERSION, "1");
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_ACCOUNT_PROFILE);
    }

    /**
     * Uses a different API style from the other calls: a bearer token and language go in headers,
     * the body holds only the new email, and the response uses success and message keys instead of
     * error and error_message.
     */
    private void changeEmailOnline(MenuItem item, String email, String view_uid, String name) {
        // change email String Request
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_CHANGE_EMAIL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // pass response to log
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHANGE_EMAIL, TAG_LOG_RESPONSE, response));

                try {
                    // Parse json feed object response
                    JSONObject jsonObject = new JSONObject(response);

                    // Check for success node in json data
                    boolean success = jsonObject.getBoolean(TAG_SUCCESS);

                    // On success an is_verified value of 1 inside the message object opens the
                    // verification screen. The chain then continues to the photo upload or
                    // finishes the activity, so both can happen.
                    if (success) {
                        // check json JSONObject isn't null
                        if (!jsonObject.isNull(TAG_MESSAGE)) {
                            // parse object from server response
                            JSONObject jsonMessage = jsonObject.getJSONObject(TAG_MESSAGE);

                            // check if email is verified from json object
                            if (!jsonMessage.isNull(TAG_ACCOUNT_IS_VERIFIED)) {
                                // getInt throws JSONException if the value is not numeric, which
                                // skips the rest of the success path.
                                int is_verified = jsonMessage.getInt(TAG_ACCOUNT_IS_VERIFIED);

                                // Any value other than 1 skips the verification screen.
                                if (is_verified == 1) {
                                    // start verify change email activity
                                    startActivity(new Intent(getActivity(), VerifyChangeEmailActivity.class));
                                }
                            }
                        }

                        // check if account photo is selected
                        if (photoUri != null) {
                            // upload photo
                            saveAccountIconOnline(item, view_uid, name);
                        } else {
                            // set result code for account
                            getActivity().setResult(RESULT_OK);
                            // The verification activity, if started, is launched from this
                            // activity before it finishes.
                            getActivity().finish();
                        }
                    } else {
                        // error in getting json
                        String json_message = jsonObject.getString(TAG_MESSAGE);

                        // get json error message and pass it to log
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_EMAIL, TAG_LOG_ERROR, json_message));

                        // Display the message
                        Toast.makeText(getContext(), json_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The re-enable below runs after every response, success and failure alike,
                    // once the try block completes or its catch runs.
                    e.printStackTrace();
                }

                // enable clicks
                item.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            // The item is re-enabled first, and then the raw error body, if the server sent one,
            // is logged as text.
            @Override
            public void onErrorResponse(VolleyError error) {
                // enable clicks
                item.setEnabled(true);

                // networkResponse is null when no response arrived, for example on a timeout, so
                // both checks guard the decode.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    Log.i(TAG, new String(response.data));
                }
            }
        }) {

            // Headers are built per request, so the bearer token and language are read at send
            // time.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            // Only the new email is posted; the identity comes from the Authorization header.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(TAG_ACCOUNT_EMAIL, email);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHANGE_EMAIL);
    }

    /**
     * Shows the progress dialog before queueing the upload. Both callbacks hide it before anything
     * else, so it closes whatever the outcome.
     */
    private void saveAccountIconOnline(MenuItem item, String view_uid, String name) {
        // set message of progress dialog
        pDialog.setMessage(getResources().getString(R.string.upload_image));

        // showing progress dialog
        showDialog();

        // Building parameters to post request
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ACCOUNT_PROFILE_UPLOAD_PHOTO, new Response.Listener<String>() {
            // The dialog is hidden first, so it does not stay on screen if the response is
            // malformed.
            @Override
            public void onResponse(String response) {
                // hiding progress dialog
                hideDialog();

                // pass response to log
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, TAG_LOG_RESPONSE, response));

                try {
                    // Parse json feed object response
                    JSONObject jsonObject = new JSONObject(response);

                    // Check for error node in json data
                    boolean error = jsonObject.getBoolean(TAG_ERROR);

                    // A successful upload is the last step of the chain and finishes the activity.
                    if (!error) {
                        // set result code for account
                        getActivity().setResult(RESULT_OK);
                        getActivity().finish();
                    } else {
                        // error in getting json
                        String error_message = jsonObject.getString(TAG_ERROR_MESSAGE);

                        // get upload image error message on unsuccessful upload
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, TAG_LOG_ERROR, error_message));

                        // enable clicks
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // enable clicks
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            // A transport failure hides the dialog, logs the error and re-enables the item; no
            // toast is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                // hiding progress dialog
                hideDialog();

                // get upload image error message on unsuccessful upload
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, TAG_LOG_ERROR, error.getMessage()));

                // enable clicks
                item.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // setting parameters to post request
                String imagePath = Uri.fromFile(new File(photoUri.getPath())).toString();
                String imageExt = MimeTypeMap.getFileExtensionFromUrl(imagePath);
                Bitmap bitmap = null;
                try {
                    // VERSION_CODES.P is API 28; older releases use the MediaStore getBitmap call,
                    // and newer ones decode through ImageDecoder.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), photoUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (IOException e) {
                    // On an IOException the bitmap stays null and is still passed to
                    // getStringImage.
                    e.printStackTrace();
                }
                // FunctionsGlobal turns the bitmap into a string using the extension; that string
                // is posted under the image key.
                String base64Bitmap = FunctionsGlobal.getStringImage(bitmap, imageExt);

                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_ACCOUNT_NAME, name);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, base64Bitmap);
                params.put(TAG_IMAGE_TYPE, imageExt);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_ACCOUNT_PROFILE_ICON);
    }

    /**
     * Checks email, then name, then username. An empty field gets the empty message; a field
     * shorter than its minimum from integer resources gets the minimum-length message. Every check
     * runs even after a failure, so each bad field is marked. Phone is not checked.
     */
    private Boolean validateAccount() {
        // Starts true, and any failed check sets it to false; none sets it back.
        Boolean valid = true;

        // assign form error empty
        String form_error_empty = getString(R.string.form_error_empty);

        // assign form error minimum length
        String form_error_min_length = getString(R.string.form_error_min_length);

        // assign account profile form email
        String account_profile_form_email = getString(R.string.account_profile_form_email);

        // assign account profile form email minimum length
        int account_profile_form_email_min_length = getResources().getInteger(R.integer.account_profile_form_email_min_length);
        // length() counts characters as typed, so whitespace-only input passes the empty check.
        if (viewHolder.emailText.length() == 0) {
            viewHolder.emailLayout.setError(String.format(form_error_empty, account_profile_form_email));
            valid = false;
        } else if (viewHolder.emailText.length() < account_profile_form_email_min_length) {
            // Example: with a minimum of 5 and "a@b" typed, the length is 3, so the error is
            // formatted with the email label and 5.
            viewHolder.emailLayout.setError(String.format(form_error_min_length, account_profile_form_email, account_profile_form_email_min_length));
            valid = false;
        }

        // assign account profile form name
        String account_profile_form_name = getString(R.string.account_profile_form_name);

        // assign account profile form name minimum length
        int account_profile_form_name_min_length = getResources().getInteger(R.integer.account_profile_form_name_min_length);

        // check data length before assigning to strings
        if (viewHolder.nameText.length() == 0) {
            viewHolder.nameLayout.setError(String.format(form_error_empty, account_profile_form_name));
            valid = false;
        } else if (viewHolder.nameText.length() < account_profile_form_name_min_length) {
            // The minimum-length format takes the label and the minimum, while the empty format
            // takes only the label.
            viewHolder.nameLayout.setError(String.format(form_error_min_length, account_profile_form_name, account_profile_form_name_min_length));
            valid = false;
        }

        // assign account profile form username
        String account_profile_form_username = getString(R.string.account_profile_form_username);

        // assign account profile form username minimum length
        int account_profile_form_username_min_length = getResources().getInteger(R.integer.account_profile_form_username_min_length);

        // The username is checked even when loadAccount has disabled the field; its loaded value
        // normally passes.
        if (viewHolder.usernameText.length() == 0) {
            viewHolder.usernameLayout.setError(String.format(form_error_empty, account_profile_form_username));
            valid = false;
        } else if (viewHolder.usernameText.length() < account_profile_form_username_min_length) {
            viewHolder.usernameLayout.setError(String.format(form_error_min_length, account_profile_form_username, account_profile_form_username_min_length));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onDestroyView () {
        // Only the most recent request is cancelled, because strReq is replaced at every step of
        // the save chain. A stop cancels nothing, because nothing sends the load or the save again
        // on resume.
        if (strReq != null) {
            // Volley does not deliver responses for a cancelled request, so the callbacks of that
            // request never touch the destroyed views.
            strReq.cancel();
        }
        super.onDestroyView();
    }

    /**
     * The isShowing check makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * The isShowing check lets both upload callbacks call this without error when the dialog is
     * already closed.
     */
    private void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the first-load flag when the fragment is destroyed.
        isFirst = true;
    }

    /**
     * Public so code holding this fragment can re-apply the close-account button style after the
     * preference changes, using the same two branches as init.
     */
    public void refreshButton() {
        if (prefManager.getCloseAccount() != 0) {
            viewHolder.closeAccountButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
            viewHolder.closeAccountButton.setBackground(null);
        } else {
            CustomColor.changeBackgroundColorCustomCircle(mContext, viewHolder.closeAccountButton, 15);
        }
    }

    /**
     * Set in onAttach and used for PrefManager, colors and CustomColor styling; it is null before
     * attach.
     */
    private Context mContext;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Holds the views of one inflated layout; a new holder is built on every onCreateView, so it
     * must not outlive its view.
     */
    public static class ViewHolder {
        public final TextView photoErrorText;
        public final ImageView photoImage;
        public final TextView toolbarText;
        public final AppCompatEditText emailText;
        public final TextInputLayout emailLayout;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText usernameText;
        public final TextInputLayout usernameLayout;
        public final AppCompatEditText phoneText;
        public final TextInputLayout phoneLayout;
        public final Button closeAccountButton;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is looked up in the host activity, not in the fragment's view, so
            // the activity layout must contain toolbar_title.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            photoImage = v.findViewById(R.id.account_photo);
            photoErrorText = v.findViewById(R.id.account_photo_error);
            emailText = v.findViewById(R.id.account_email);
            emailLayout = v.findViewById(R.id.account_email_layout);
            nameText = v.findViewById(R.id.account_name);
            nameLayout = v.findViewById(R.id.account_name_layout);
            usernameText = v.findViewById(R.id.account_username);
            usernameLayout = v.findViewById(R.id.account_username_layout);
            phoneText = v.findViewById(R.id.account_phone);
            phoneLayout = v.findViewById(R.id.account_phone_layout);
            closeAccountButton = v.findViewById(R.id.close_account_button);
        }
    }

}
