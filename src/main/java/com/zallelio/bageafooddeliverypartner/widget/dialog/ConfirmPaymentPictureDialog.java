/*
 * Lets the user pick and crop a picture, then uploads it as a multipart POST to either a
 * customer-invoice endpoint or a message-image endpoint. The caller calls init and the setters,
 * then shows the dialog. Tapping the picture starts the cropper on the host fragment, and that
 * fragment hands the result back through setPhotoUri, which enables the save button. Save runs
 * uploadImageToServer on a new thread while the shared progress dialog is shown. The server's JSON
 * "success" flag then decides whether the dialog closes, and in message mode whether the host
 * activity is replaced by OrderConfirmPaymentActivity.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.order.OrderConfirmPaymentActivity;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.helper.utility.RequestsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Order;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPaymentPictureDialog extends DialogFragment {

    private static final String TAG = ConfirmPaymentPictureDialog.class.getSimpleName();
    /**
     * Form field names written after the file part; only the message-image upload sends them.
     */
    private static final String TAG_FROM_TYPE = "from_type";
    private static final String TAG_TO_TYPE = "to_type";
    private static final String TAG_FROM_VIEW_UID = "from_view_uid";
    private static final String TAG_TO_VIEW_UID = "to_view_uid";
    private static final String TAG_UPLOAD_IMAGE = "upload_image";
    /**
     * Last path segment of the invoice upload URL, appended after the invoice id.
     */
    private static final String TAG_CONFIRM_PAYMENT_IMAGE = "confirm-payment-image";
    /**
     * Host fragment that receives the crop result; it stays null if init was never called.
     */
    private Fragment fragment;
    private PrefManager prefManager;
    private StringRequest strReq;
    private ProgressDialog pDialog;
    private Order order;
    /**
     * Used only in invoice mode, as the middle segment of the upload URL.
     */
    private String unique_id;
    private Uri photoUri;
    /**
     * Picks the endpoint and what happens after a successful upload: true only dismisses, false
     * also opens the order payment screen and finishes the host activity.
     */
    private boolean checkInvoice = false;
    private ViewHolder viewHolder;

    /**
     * Must run before the dialog is shown, or tapping the picture does nothing and the upload
     * fails on prefManager. Resetting photoUri keeps a reused instance from uploading an earlier
     * picture.
     */
    public void init(Fragment fragment, PrefManager prefManager, StringRequest strReq) {
        this.fragment = fragment;
        this.prefManager = prefManager;
        this.strReq = strReq;
        photoUri = null;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setCheckInvoice(boolean checkInvoice) {
        this.checkInvoice = checkInvoice;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    /**
     * Uses viewHolder, so it must be called after onCreateView. The save button is enabled even
     * for a null uri, but the save click handler ignores a null photoUri.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
        viewHolder.saveButton.setEnabled(true);
        if (photoUri != null) {
            viewHolder.photoImage.setImageURI(photoUri);
            viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.photoImage.setBackground(null);
        }
    }

    @Override
    public void onResume() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            // Re-applies the chosen picture when the dialog comes back to the foreground, here
            // stretched with FIT_XY rather than the FIT_CENTER used in setPhotoUri.
            if (photoUri != null) {
                viewHolder.photoImage.setImageURI(photoUri);
                viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.photoImage.setBackground(null);
            }
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_payment_picture, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        // Saving stays disabled until setPhotoUri is called.
        viewHolder.saveButton.setEnabled(false);

        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getDialog() is non-null here only because the fragment is shown as a dialog; embedding
        // it as a plain fragment would throw on these window calls.
        getDialog().setCanceledOnTouchOutside(true);
        _init();
        return view;
    }

    private void _init() {
        // A non-cancelable progress dialog, so the user can't back out while the upload thread
        // runs.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        viewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop result is delivered to the given fragment, not to this dialog, so that
                // fragment must pass it back via setPhotoUri. A dialog recreated by the system has
                // no fragment to deliver it to, so the tap does nothing then.
                if (fragment != null) CropImage.activity().start(fragment.getContext(), fragment);
            }
        });
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picture the tap is ignored.
                if (photoUri != null) uploadImageDialog(photoUri);
            }
        });
        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);
    }

    /**
     * The upload runs off the main thread because it does blocking network and stream I/O. UI
     * feedback is posted back with runOnUiThread.
     */
    private void uploadImageDialog(final Uri selectedFileUri) {
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();
        new Thread(new Runnable() {
            public void run() {
                uploadImageToServer(selectedFileUri);
            }
        }).start();
    }

    /**
     * Returns -1 on every path; the results the user sees come from toasts, dismissing the dialog,
     * or starting an activity.
     */
    public int uploadImageToServer(Uri selectedFileUri) {
        List<String> supportedTypes = new ArrayList<>();
        supportedTypes.add("png");
        supportedTypes.add("jpg");
        supportedTypes.add("jpeg");

        String fileName;
        String fileUri = selectedFileUri.toString();
        String type = FunctionsGlobal.getFileExtension(getContext(), selectedFileUri);
        // The extension comes from FunctionsGlobal.getFileExtension, not from the uri text.
        // Anything other than png, jpg or jpeg is rejected before a connection is opened.
        if (!supportedTypes.contains(type)) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.message_conversation_attach_error_not_supported), Toast.LENGTH_SHORT).show();
                    }
                });
            hideDialog();
            return -1;
        } else {
            String[] uriSplit = fileUri.split("/");
            fileName = uriSplit[uriSplit.length - 1];
            if (!fileName.contains(".")) fileName += "." + type;
        }

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Multipart boundary; each part starts with "--" + boundary and the body ends with "--" +
        // boundary + "--".
        String boundary = "*****";

        try {
            InputStream imageStream = getContext().getContentResolver().openInputStream(selectedFileUri);

            int bytesRead, bytesTotal;
            byte[] buffer;
            // 2 MB limit, 2,097,152 bytes.
            int maxFileSize = 2 * 1024 * 1024;

            //opening a URL Connection to the upload endpoint
            URL url;
            if (checkInvoice) {
                // For example, with unique_id "abc" the URL becomes URL_CUSTOMER_INVOICE +
                // "/abc/confirm-payment-image".
                url = new URL(String.format("%s/%s/%s", ConstantsUrl.URL_CUSTOMER_INVOICE, unique_id, TAG_CONFIRM_PAYMENT_IMAGE));
            } else {
                url = new URL(ConstantsUrl.URL_APP_USER_MESSAGE_IMAGE_SEND);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            //setDoInput(), setDoOutput(), setUseCaches() are called before setRequestMethod()
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("image", fileName);
            conn.setRequestProperty("Accept", "application/json");
            // Both the bearer token and the language header come from PrefManager, so the user
            // must be logged in for the server to accept the upload.
            conn.setRequestProperty("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
            conn.setRequestProperty("Accept-Language", prefManager.getLanguage());

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // Opens the single file part, named "image", whose body follows the blank line.
            dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                    + fileName + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // The file is read to its end in fixed chunks, so the 2 MB limit is checked on the
            // bytes really read. Reading stops once they pass the limit.
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            buffer = new byte[8192];
            // The size is checked before each read, so up to one buffer past the limit can be
            // read. A file of exactly 2,097,152 bytes fills 256 full chunks, hits end of stream,
            // and is accepted. A 3 MB file stops at 2,105,344 bytes and is rejected.
            while (file.size() <= maxFileSize && (bytesRead = imageStream.read(buffer)) != -1) {
                file.write(buffer, 0, bytesRead);
            }
            bytesTotal = file.size();

            // files larger than the limit are rejected with a message
            if (bytesTotal <= maxFileSize) {
                //write the file into the form
                file.writeTo(dos);
                dos.writeBytes(lineEnd);

                String postParameterBegin = twoHyphens + boundary + lineEnd;

                // Only message-image uploads send the four extra fields; the invoice URL already
                // carries the invoice id.
                if (!checkInvoice) {
                    RequestsGlobal.putParams(dos, lineEnd, postParameterBegin, TAG_TO_TYPE, "1");
                    RequestsGlobal.putParams(dos, lineEnd, postParameterBegin, TAG_TO_VIEW_UID, getString(R.string.app_view_uid));
                    RequestsGlobal.putParams(dos, lineEnd, postParameterBegin, TAG_FROM_TYPE, "2");
                    RequestsGlobal.putParams(dos, lineEnd, postParameterBegin, TAG_FROM_VIEW_UID, prefManager.getUserLogin());
                }

                String lastPostParameter = twoHyphens + boundary + twoHyphens + lineEnd;

                dos.writeBytes(lastPostParameter);

                // Reading the response sends the request and blocks until the server answers. Each
                // byte is appended as one char.
                InputStream is = conn.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                while( ( ch = is.read() ) != -1 ){ b.append( (char)ch ); }
                String responseMessage = b.toString();
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPLOAD_IMAGE, ConstantsTag.TAG_LOG_RESPONSE, responseMessage));

                // close the streams //
                imageStream.close();
                dos.flush();
                dos.close();

                if (getActivity() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseMessage);
                        // Counts as success only when the key is present, non-null and true. Any
                        // other reply leaves the dialog open once the progress dialog is hidden.
                        boolean success = !jsonObj.isNull(ConstantsTag.TAG_SUCCESS) && jsonObj.getBoolean(ConstantsTag.TAG_SUCCESS);
                        if (success) {
                            if (checkInvoice) {
                                dismiss();
                            } else {
                                Intent intent = new Intent(getContext(), OrderConfirmPaymentActivity.class);
                                // Assumes setOrder was called before uploading in message mode.
                                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                                startActivity(intent);
                                dismiss();
                                getActivity().finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value 2 fills the megabyte count in the size-limit message.
                        Toast.makeText(getActivity(),
                                String.format(Locale.getDefault(),
                                        getString(R.string.message_conversation_attach_error_max_size), 2),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (MalformedURLException e) {
            // The progress dialog is hidden here and again after the try. That is harmless,
            // because hideDialog checks isShowing first.
            hideDialog();
            e.printStackTrace();
            Log.e(TAG, "error: " + e.getMessage(), e);
        } catch (Exception e) {
            hideDialog();
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }
        // Reached after a finished upload, an oversize rejection or a handled exception, so the
        // progress dialog is always closed before returning.
        hideDialog();
        return -1;
    }

    /**
     * The isShowing guards let show and hide be called repeatedly without error.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Caches the layout's picture and save-button views once per inflation.
     */
    public static class ViewHolder {
        public final ImageView photoImage;
        public final Button saveButton;

        public ViewHolder(View view) {
            photoImage = view.findViewById(R.id.picture);
            saveButton = view.findViewById(R.id.save_button);
        }
    }
}
