/*
 * Shows a dialog telling the user that a driver is being sought for an order, sends one
 * driver-find request for the order's unique_id, then polls the order-check endpoint until a
 * driver is assigned. init(unique_id, driverFlag, partnerFlag) has to run before the view is
 * created, because onCreateView picks the layout from driverFlag and sends the request only when
 * unique_id is set. A check_duration in the first reply schedules checkOrderOnline on the shared
 * Handler, and each check either dismisses the dialog or schedules the next one. Separately, a
 * five-second countdown labels the finish button and then closes the dialog. The lifecycle
 * callbacks cancel the last request and drop any pending checks.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDriverFindFragment extends DialogFragment {

    private static final String TAG = OrderDriverFindFragment.class.getSimpleName();
    /**
     * These tags name the two requests in the log lines and in the request queue.
     */
    private static final String TAG_DRIVER_FIND = "driver_find",
            TAG_CHECK_ORDER = "check_order";
    /**
     * POST parameter keys shared by both requests; admin_flag is added only when the app_type
     * resource equals 3.
     */
    private static final String TAG_UNIQUE_ID = "unique_id",
            TAG_DRIVER_FLAG = "driver_flag",
            TAG_PARTNER_FLAG = "partner_flag",
            TAG_ADMIN_FLAG = "admin_flag";

    /**
     * Keys read from the response JSON: check_duration is a delay in seconds, and
     * driver_assigned_flag equals 1 once a driver is assigned.
     */
    private static final String TAG_CHECK_DURATION = "check_duration",
            TAG_DRIVER_ASSIGNED_FLAG = "driver_assigned_flag";

    private View rootView;
    private OrderDriverFindFragment.ViewHolder viewHolder;
    /**
     * finishText is the button's own label with a %d slot appended, which the countdown fills.
     */
    private String unique_id, finishText;
    /**
     * duration holds the seconds left on the close countdown; a driverFlag of 1 selects the driver
     * layout and strings.
     */
    private int driverFlag, partnerFlag, duration;
    /**
     * Lets the driver-find request go out once per instance even if onCreateView runs again;
     * onDestroy sets it back to true.
     */
    private Boolean isFirst = true;
    /**
     * Holds only the most recent request, since each new request overwrites it; that latest
     * request is the one onStop cancels.
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * Created on the thread that constructs the fragment, normally the main thread, so the delayed
     * order checks run there; onDestroyView clears every callback on it.
     */
    private final Handler handler = new Handler();

    /**
     * Stores the order id and flags in plain fields only; it must be called before the dialog is
     * shown, because onCreateView reads them.
     */
    public void init(String unique_id, int driverFlag, int partnerFlag) {
        this.unique_id = unique_id;
        this.driverFlag = driverFlag;
        this.partnerFlag = partnerFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A driverFlag of 1 uses the driver variant of the layout; any other value uses the
        // default one.
        if (driverFlag == 1) {
            rootView = inflater.inflate(R.layout.fragment_order_driver_find_driver, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_order_driver_find, container, false);
        }
        // requestFeature only works before the window's content is set, which the DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        viewHolder = new OrderDriverFindFragment.ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Runs before driverFind because it creates prefManager, which driverFind and the request
        // parameters both read.
        init();
        // When unique_id is null (init not called), no network work is done, but the dialog still
        // shows and counts down.
        if (isFirst && unique_id != null) {
            isFirst = false;
            driverFind();
        }

        // timer for close dialog
        finishText = viewHolder.finishButton.getText().toString() + " (%d)";
        // Counts down from 5 and dismisses on finish. onTick fires about every second, lowers
        // duration and shows it on the button through finishText.
        duration = 5;
        // With duration 5 the timer lasts 5000 ms with 1000 ms ticks; the first tick comes right
        // at start, so the label steps down from 4, one second at a time, until onFinish.
        new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // After the dialog is dismissed and the fragment detached, getActivity() is null
                // and the tick leaves the views alone.
                if (getActivity() != null) {
                    duration--;
                    viewHolder.finishButton.setText(String.format(Locale.getDefault(), finishText, duration));
                }
            }

            @Override
            public void onFinish() {
                // Skips dismiss once the fragment is detached, for example after the user or a
                // driver assignment has already closed it.
                if (getActivity() != null) {
                    // dismiss can throw IllegalStateException once the activity has saved its
                    // state; the error is only printed.
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        return rootView;
    }

    /**
     * Looks up every view that either layout variant may hold. init reads only the pair that
     * matches driverFlag, the same test that chose the layout. toolbarText comes from the host
     * activity, not from the dialog view.
     */
    public static class ViewHolder {
        public final TextView toolbarText, contentFirstDriver, contentSecondDriver, contentFirst, contentSecond;
        public final Button finishButton;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            finishButton = view.findViewById(R.id.button_finish);
            contentFirstDriver = view.findViewById(R.id.content_first_driver);
            contentSecondDriver = view.findViewById(R.id.content_second_driver);
            contentFirst = view.findViewById(R.id.content_first);
            contentSecond = view.findViewById(R.id.content_second);
        }
    }

    /**
     * Fills the two content lines of the chosen layout, each format string taking the driver text
     * from PrefManager, then colours the finish button and makes it dismiss the dialog.
     */
    private void init() {
        prefManager = new PrefManager(getContext());
        if (driverFlag == 1) {
            viewHolder.contentFirstDriver.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_driver_content_first), prefManager.getTextDriver()));
            viewHolder.contentSecondDriver.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_driver_content_second), prefManager.getTextDriver()));
        } else {
            viewHolder.contentFirst.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_content_first), prefManager.getTextDriver()));
            viewHolder.contentSecond.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_content_second), prefManager.getTextDriver()));
        }
        CustomColor.changeBackgroundColor(getContext(), viewHolder.finishButton);
        viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Sends the request only when the device is online and the user is logged in; otherwise it
     * shows a toast, and no polling starts.
     */
    private void driverFind() {
        // check jaringan
        if (FunctionsGlobal.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                driverFindOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void driverFindOnline() {
        // The reply is JSON with an error flag, a message and an optional check_duration. The two
        // are read independently, so an error reply that also carries check_duration still starts
        // polling after its toast.
        strReq = new StringRequest(com.android.volley.Request.Method.POST, ConstantsUrl.URL_ORDER_DRIVER_FIND, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_DRIVER_FIND, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // parsing error
                    if (jObj.getBoolean(ConstantsTag.TAG_ERROR)) {
                        String error_message = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_DRIVER_FIND, ConstantsTag.TAG_LOG_ERROR, error_message));
                        Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();
                    }
                    // parsing check duration
                    if (!jObj.isNull(TAG_CHECK_DURATION) && getActivity() != null) {
                        // The server gives seconds, which are turned into milliseconds below: a
                        // value of 10 schedules the first check 10000 ms later.
                        int check_duration = jObj.getInt(TAG_CHECK_DURATION);
                        // onDestroyView drops a delayed check, so none fires after the dialog
                        // closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkOrderOnline();
                            }
                        }, check_duration * 1000);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks the error key, ends here, and no
                    // check is scheduled.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged and schedule no check, so the dialog just waits
                // for its countdown.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DRIVER_FIND, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request; the flags go out as decimal strings, so a
                // driverFlag of 1 becomes "1".
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());

                // kirim params post atau get pada parameter ini
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_DRIVER_FLAG, String.valueOf(driverFlag));
                params.put(TAG_PARTNER_FLAG, String.valueOf(partnerFlag));
                // The app_type integer resource selects the build variant; only the value 3 adds
                // admin_flag=1.
                if (getContext().getResources().getInteger(R.integer.app_type) == 3) {
                    params.put(TAG_ADMIN_FLAG, "1");
                }
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_DRIVER_FIND);
    }

    /**
     * Polls the order state with the same parameters as the driver-find request. A
     * driver_assigned_flag of 1 closes the dialog, and otherwise a check_duration schedules the
     * next poll. A reply with neither, a parse failure or a network error ends the polling.
     */
    private void checkOrderOnline() {
        strReq = new StringRequest(com.android.volley.Request.Method.POST, ConstantsUrl.URL_ACCOUNT_CHECK_ORDER, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_ORDER, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // isNull is checked first, so a missing or null flag falls through to the
                    // reschedule branch instead of throwing from getInt.
                    if (!jObj.isNull(TAG_DRIVER_ASSIGNED_FLAG) && jObj.getInt(TAG_DRIVER_ASSIGNED_FLAG) == 1) {
                        // The guard skips dismiss when the fragment is already detached.
                        if (getActivity() != null) dismiss();
                    } else if (!jObj.isNull(TAG_CHECK_DURATION)) {
                        int check_duration = jObj.getInt(TAG_CHECK_DURATION);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkOrderOnline();
                            }
                        }, check_duration * 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_ORDER, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());

                // kirim params post atau get pada parameter ini
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_DRIVER_FLAG, String.valueOf(driverFlag));
                params.put(TAG_PARTNER_FLAG, String.valueOf(partnerFlag));
                // Unlike the driver-find parameters, this also checks getContext() for null,
                // because getParams runs when the request is sent, which can come after the
                // fragment has been detached.
                if (getContext() != null && getContext().getResources().getInteger(R.integer.app_type) == 3) {
                    params.put(TAG_ADMIN_FLAG, "1");
                }
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueueNoRetry(strReq, TAG_CHECK_ORDER);
    }

    @Override
    public void onStop() {
        // Cancels only the request that strReq points to, which is the latest one created; any
        // pending delayed check is left for onDestroyView.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so no scheduled check fires
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets this same instance send the driver-find request again if it is shown again.
        isFirst = true;
    }
}
