/*
 * A bottom-anchored dialog lets an admin set, change or clear a partner's suspension date and
 * reason, and sends the result to the suspend endpoint. init stores the layout id, user_vuid and
 * any existing date and reason in the arguments, onCreate reads them back, and onCreateView
 * inflates the given layout and wires it up in _init. Picking a date chains into a time picker
 * that fills partnerSuspendDate and the label. Save and the confirmed cancel button both go
 * through partnerSuspend, which posts with a bearer token. On success the dialog closes and the
 * calling fragment, when set and loaded, reloads the partner detail.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.admin.AdminInfoUsersPartnerFragment;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSuspendDialog extends DialogFragment {

    private static final String TAG = PartnerSuspendDialog.class.getSimpleName();
    /**
     * Names the save request in the logs and in the request queue.
     */
    private static final String TAG_SAVE_SUSPEND_PARTNER = "save_suspend_partner";
    /**
     * POST field names of the suspend request; the same strings also key these values in the
     * fragment arguments.
     */
    private static final String TAG_USER_VUID = "user_vuid",
            TAG_PARTNER_SUSPEND_DATE = "partner_suspend_date",
            TAG_PARTNER_SUSPEND_REASON = "partner_suspend_reason";
    /**
     * Argument keys for the layout resource id to inflate and for the picked date in epoch
     * milliseconds.
     */
    private static final String TAG_LAYOUT = "layout", TAG_PICKED_DATE = "picked_date";

    /**
     * partner_suspend_date stays non-null only while the existing date is untouched; picking a new
     * date sets it to null.
     */
    private String user_vuid, partner_suspend_date, partner_suspend_reason;
    /**
     * A layout resource id, so the same dialog logic can run on any layout that holds the views
     * the ViewHolder looks up.
     */
    private int layout;
    private StringRequest strReq;
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * The screen to reload after a successful save; it is not kept in the arguments.
     */
    private AdminInfoUsersPartnerFragment fragment;
    /**
     * Starts at the current time and holds the date and time being picked; onCreate restores a
     * picked value from the arguments.
     */
    private final Calendar partnerSuspendDate = Calendar.getInstance();
    /**
     * When true, the request sends an empty date and reason to clear the suspension; Save sets it
     * to false and the confirm dialog sets it to true.
     */
    private boolean cancelSuspend = false;

    /**
     * Holds the dialog's views, found in the inflated layout once per onCreateView.
     */
    public static class ViewHolder {
        public final ImageView closeDialog;
        public final EditText suspendDateText, suspendReasonText;
        public final TextInputLayout suspendDateLayout, suspendReasonLayout;
        public final Button saveButton, cancelButton;

        public ViewHolder(View view) {
            closeDialog = view.findViewById(R.id.close_dialog);
            suspendDateText = view.findViewById(R.id.suspend_date);
            suspendDateLayout = view.findViewById(R.id.suspend_date_layout);
            suspendReasonText = view.findViewById(R.id.suspend_reason);
            suspendReasonLayout = view.findViewById(R.id.suspend_reason_layout);
            saveButton = view.findViewById(R.id.save_suspend_button);
            cancelButton = view.findViewById(R.id.cancel_suspend_button);
        }
    }

    /**
     * Must be called before the dialog is shown. A non-null partner_suspend_date marks an existing
     * suspension and shows the cancel button. The plain values are kept in the arguments, so a
     * dialog that the system recreates has them again; it has no fragment and does not reload it.
     */
    public void init(int layout, String user_vuid, PrefManager prefManager, StringRequest strReq,
                     String partner_suspend_date, String partner_suspend_reason, AdminInfoUsersPartnerFragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_LAYOUT, layout);
        arguments.putString(TAG_USER_VUID, user_vuid);
        arguments.putString(TAG_PARTNER_SUSPEND_DATE, partner_suspend_date);
        arguments.putString(TAG_PARTNER_SUSPEND_REASON, partner_suspend_reason);
        setArguments(arguments);
        this.prefManager = prefManager;
        // The caller's strReq is held until a save replaces it, and onDestroyView cancels
        // whichever request is held.
        this.strReq = strReq;
        this.fragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if init was never called, because no arguments are set in that
        // case.
        layout = requireArguments().getInt(TAG_LAYOUT);
        user_vuid = requireArguments().getString(TAG_USER_VUID);
        partner_suspend_date = requireArguments().getString(TAG_PARTNER_SUSPEND_DATE);
        partner_suspend_reason = requireArguments().getString(TAG_PARTNER_SUSPEND_REASON);
        // Reads the picked time if one was saved; otherwise the default is the calendar's own
        // value, so it stays at the creation time.
        partnerSuspendDate.setTimeInMillis(requireArguments().getLong(TAG_PICKED_DATE, partnerSuspendDate.getTimeInMillis()));
        // After the system recreates the dialog, init has not run, so prefManager is rebuilt here
        // from the context.
        if (prefManager == null) prefManager = new PrefManager(requireContext());
    }

    @Override
    public void onResume() {
        // Stretches the dialog to full width each time it resumes; the null checks skip this when
        // there is no dialog or window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id comes from the arguments, so init must have supplied a valid layout
        // resource.
        View view = inflater.inflate(layout, container, false);
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        // Anchors the dialog to the bottom with a transparent window background, so only the
        // layout's own shape is drawn, and lets a tap outside close it.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        // Runs after the ViewHolder exists, because every listener it sets reads those views.
        _init();

        return view;
    }

    private void _init() {
        // init click
        viewHolder.closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // monthOfYear is 0-based like Calendar.MONTH, so it is stored unchanged. The time picker
        // opens right after, and the label changes only once a time is chosen as well.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                partnerSuspendDate.set(Calendar.YEAR, year);
                partnerSuspendDate.set(Calendar.MONTH, monthOfYear);
                partnerSuspendDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                openTimePicker();
            }
        };

        viewHolder.suspendDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in partnerSuspendDate, which is the current
                // day at first and the last picked day afterwards.
                new DatePickerDialog(getActivity(), dateListener, partnerSuspendDate.get(Calendar.YEAR),
                        partnerSuspendDate.get(Calendar.MONTH), partnerSuspendDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the date field has text, either the prefilled old date or a
                // picked one; the reason may be empty.
                if (viewHolder.suspendDateText.length() > 0) {
                    cancelSuspend = false;
                    partnerSuspend();
                } else {
                    Toast.makeText(getContext(), R.string.dialog_suspend_partner_save_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // init data from before
        if (partner_suspend_date != null) {
            // An existing suspension shows its date as the server sent it and makes the cancel
            // button visible; without one, the button keeps the layout's own visibility.
            viewHolder.suspendDateText.setText(partner_suspend_date);
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
        }
        if (partner_suspend_reason != null) {
            viewHolder.suspendReasonText.setText(partner_suspend_reason);
        }

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before clearing; choosing the negative button closes only
                // this alert and leaves the suspension and the dialog as they are.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.dialog_suspend_partner_cancel_title))
                        .setMessage(getString(R.string.dialog_suspend_partner_cancel_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Save resets the flag, so a Save after a failed cancel sends
                                // the entered date and reason.
                                cancelSuspend = true;
                                partnerSuspend();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();
                dialog.setOnShowListener(FunctionsGlobal.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            }
        });

        // change color button
        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 15);
    }

    /**
     * Opens a 24-hour time picker preset to the calendar's hour and minute; on confirm, it
     * completes the date picked just before.
     */
    private void openTimePicker() {
        int hour, minute;
        hour = partnerSuspendDate.get(Calendar.HOUR_OF_DAY);
        minute = partnerSuspendDate.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                partnerSuspendDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                partnerSuspendDate.set(Calendar.MINUTE, minuteOfHour);
                // Seconds are zeroed so the picked time falls on a whole minute.
                partnerSuspendDate.set(Calendar.SECOND, 0);
                // Clearing the old date makes getParams format partnerSuspendDate instead of
                // resending the server's value.
                partner_suspend_date = null;
                // The picked date replaces the old one in the arguments too, so a recreated
                // dialog sends the date that its label shows.
                requireArguments().remove(TAG_PARTNER_SUSPEND_DATE);
                requireArguments().putLong(TAG_PICKED_DATE, partnerSuspendDate.getTimeInMillis());
                // Removes any error shown on the date field now that it has a value.
                viewHolder.suspendDateLayout.setErrorEnabled(false);
                updateLabel(viewHolder.suspendDateText, partnerSuspendDate);
            }
        }, hour, minute, true);// Yes 24 hour time
        mTimePicker.setTitle(getContext().getString(R.string.discount_start_time_picker));
        mTimePicker.show();
    }

    /**
     * Shows the date in the suspend_datetime_format pattern, while getParams sends it in the
     * discount_datetime_result pattern, so the label and the sent value can differ in form.
     * Locale.US keeps digits and names independent of the device locale.
     */
    private void updateLabel(EditText editText, Calendar date) {
        String myFormat = getString(R.string.suspend_datetime_format);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(date.getTime()));
    }

    /**
     * Posts only when the device is online and the user is logged in; otherwise a toast explains,
     * and nothing is sent.
     */
    private void partnerSuspend() {
        // check jaringan
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                partnerSuspendOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void partnerSuspendOnline() {
        // A successful HTTP reply is JSON with a success flag. On success the dialog closes and
        // the caller reloads; otherwise the message is shown and the dialog stays open for another
        // try.
        strReq = new StringRequest(com.android.volley.Request.Method.POST, ConstantsUrl.URL_SUSPEND, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(ConstantsTag.TAG_SUCCESS)) {
                        dismiss();
                        // The reload runs only for a caller that has already loaded, and that
                        // caller's data is cleared before the detail is fetched again.
                        if (fragment != null && fragment.isLoaded) {
                            // reload from fragment
                            fragment.clearData();
                            fragment.loadAdminPartnerDetail();
                        }
                    } else {
                        // A failure reply must carry a message key; without it, getString throws
                        // and the reply is only printed.
                        String error_msg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, ConstantsTag.TAG_LOG_ERROR, error_msg));
                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For HTTP error statuses Volley passes the response, whose body is read as JSON
                // and whose message, when present, is shown. Failures with no response, such as
                // timeouts, show nothing.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // Turns the body bytes into text using the platform default charset.
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                    try {
                        JSONObject jObj = new JSONObject(jsonError);
                        if (!jObj.isNull(ConstantsTag.TAG_MESSAGE)) {
                            String error_msg = jObj.getString(ConstantsTag.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, ConstantsTag.TAG_LOG_ERROR, error_msg));
                            Toast.makeText(getContext(), error_msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }) {
            // override headers
            @Override
            public Map<String, String> getHeaders() {
                // Sends the stored bearer token and the language with every attempt, and asks for
                // a JSON reply, which both listeners parse.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Built when the request goes out, so it reads cancelSuspend and the reason field
                // as they are at that moment, not as they were when the button was pressed.
                Map<String, String> params = new HashMap<>();
                // kirim params post atau get pada parameter ini
                params.put(TAG_USER_VUID, user_vuid);
                // Cancelling sends both fields as empty strings and ignores whatever the form
                // holds.
                if (cancelSuspend) {
                    params.put(TAG_PARTNER_SUSPEND_DATE, "");
                    params.put(TAG_PARTNER_SUSPEND_REASON, "");
                } else {
                    // An existing suspension date is sent unchanged until a new one is picked.
                    if (partner_suspend_date != null) {
                        params.put(TAG_PARTNER_SUSPEND_DATE, partner_suspend_date);
                    } else {
                        // A newly picked date is formatted from partnerSuspendDate in the
                        // discount_datetime_result pattern; Locale.US keeps the digits the same on
                        // every device locale.
                        String myFormat = getString(R.string.discount_datetime_result);
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        params.put(TAG_PARTNER_SUSPEND_DATE, sdf.format(partnerSuspendDate.getTime()));
                    }
                    // The reason is sent as typed, and is an empty string if left blank.
                    params.put(TAG_PARTNER_SUSPEND_REASON, viewHolder.suspendReasonText.getText().toString());
                }
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_SUSPEND_PARTNER);
    }

    /**
     * strReq may still be the request passed to init if no save was sent, and in that case that
     * request is the one cancelled.
     */
    @Override
    public void onDestroyView() {
        // A reply that comes after the dialog is closed would show its toast with no context.
        if (strReq != null) strReq.cancel();
        super.onDestroyView();
    }
}
