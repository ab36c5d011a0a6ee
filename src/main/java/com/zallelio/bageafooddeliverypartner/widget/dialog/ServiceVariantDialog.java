/*
 * Shows a bottom sheet where the user picks dates, or a date and a time, for a service item. It
 * fetches the matching variants from the server and passes the chosen variant on to the cart
 * screen. A caller must run init before the sheet builds its view; onCreateView then wires the
 * pickers through _init, draws the date rows with loadLayout and sends the first request. Every
 * picker change updates one of three shared calendars or the chosen hour and minute, then calls
 * viewServiceVariant. That posts a fresh request whose answer can rewrite the item, rebuild the
 * list and enable or disable the buy button. openCartServiceVariant reads the same calendars and
 * the adapter's selection to build the cart Intent.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.cart.CartServiceActivity;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemServiceVariantAdapter;
import com.zallelio.bageafooddeliverypartner.helper.AppController;
import com.zallelio.bageafooddeliverypartner.helper.Log;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.model.ListProductVariant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * item.style picks the date controls. Styles 1 and 2 use a start and end date, 3 uses one date
 * plus an hour and minute, and any other value shows no date controls and sends no dates, both in
 * the request and in the cart Intent.
 */
public class ServiceVariantDialog extends BottomSheetDialogFragment {

    private static final String TAG = "ServiceVariantDialog";

    /**
     * The first key is the log label and the request-queue tag; the rest are JSON field names read
     * from the response and form parameter names sent with the request.
     */
    private static final String TAG_VIEW_ITEM_SERVICE_VARIANT = "view_item_service_variant";
    private static final String TAG_STYLE = "style";
    private static final String TAG_LIST_PRODUCT_VARIANT = "list_product_variant";
    private static final String TAG_ITEM = "item";
    private static final String TAG_APP_USE_QUANTITY = "app_use_quantity";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_END_DATE = "end_date";
    private static final String TAG_START_DATE = "start_date";
    private static final String TAG_HOUR = "hour";
    private static final String TAG_MINUTE = "minute";


    private Item item;
    private ViewHolder viewHolder;
    private ItemServiceVariantAdapter itemServiceVariantAdapter;
    private StringRequest strReq;
    private PrefManager prefManager;

    /**
     * All three calendars start at the moment the dialog object is built. Start and end serve
     * styles 1 and 2, and hourDateCalendar serves style 3; a picker changes only the year, month
     * and day, so the time of day stays that of creation.
     */
    private final Calendar startDateCalendar = Calendar.getInstance();
    private final Calendar endDateCalendar = Calendar.getInstance();
    private final Calendar hourDateCalendar = Calendar.getInstance();

    /**
     * -1 marks that no time has been picked yet; the time picker then opens at the resource
     * defaults, and the request leaves out the hour and minute.
     */
    private int selectedHour = -1;
    private int selectedMinute = -1;

    private View.OnClickListener buyListener;

    /**
     * Must run before the sheet is shown, since onCreateView and every later step read item,
     * prefManager and buyListener from here.
     */
    public void init(Item item, View.OnClickListener buyListener, StringRequest strReq, PrefManager prefManager) {
        this.item = item;
        this.buyListener = buyListener;
        this.strReq = strReq;
        this.prefManager = prefManager;
        // For style 1 the end date starts one day after the start, e.g. opened on the 10th gives
        // start 10 and end 11; styles 2 and 3 start with both on the same day.
        if (item.style == 1) {
            endDateCalendar.add(Calendar.DATE, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet that the system recreates has lost its item and buy action, so it closes.
        if (this.item == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.dialog_service_variant, container, false);
        // The holder is kept both in the field, for the callbacks, and as the root view's tag.
        rootView.setTag(viewHolder = new ViewHolder(rootView));
        _init();
        return rootView;
    }

    private void _init() {

        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 15);

        viewHolder.variantList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.variantList.getContext(),
                DividerItemDecoration.VERTICAL);
        viewHolder.variantList.addItemDecoration(dividerItemDecoration);

        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }
        viewHolder.buyButton.setVisibility(View.VISIBLE);
        viewHolder.buyButton.setOnClickListener(buyListener);
        // The button stays disabled until a successful response leaves the item with a non-empty
        // variant list.
        viewHolder.buyButton.setEnabled(false);

        viewHolder.variantList.setNestedScrollingEnabled(false);


        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                startDateCalendar.set(Calendar.YEAR, year);
                startDateCalendar.set(Calendar.MONTH, monthOfYear);
                startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The end date is then reset to the new start date, so after any start pick both
                // dates are equal, e.g. start 12 gives end 12, until the end picker changes it.
                updateLabel(viewHolder.startDateText, startDateCalendar);

                endDateCalendar.setTime(startDateCalendar.getTime());
                updateLabel(viewHolder.endDateText, endDateCalendar);
                // Each date or time change sends a new request, so the variant list always follows
                // the current choice.
                viewServiceVariant();
            }

        };

        viewHolder.startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date already held, so a second opening resumes the last
                // choice; Calendar.DATE and DAY_OF_MONTH are the same field.
                new DatePickerDialog(getActivity(), dateListener,
                        startDateCalendar.get(Calendar.YEAR),
                        startDateCalendar.get(Calendar.MONTH),
                        startDateCalendar.get(Calendar.DATE)
                ).show();
            }
        });

        final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                endDateCalendar.set(Calendar.YEAR, year);
                endDateCalendar.set(Calendar.MONTH, monthOfYear);
                endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(viewHolder.endDateText, endDateCalendar);
                viewServiceVariant();
            }

        };

        viewHolder.endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the start picker, setting the end date leaves the start date as it is.
                new DatePickerDialog(getActivity(), endDateListener,
                        endDateCalendar.get(Calendar.YEAR),
                        endDateCalendar.get(Calendar.MONTH),
                        endDateCalendar.get(Calendar.DATE)
                ).show();
            }
        });

        final DatePickerDialog.OnDateSetListener dateHourListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                hourDateCalendar.set(Calendar.YEAR, year);
                hourDateCalendar.set(Calendar.MONTH, monthOfYear);
                hourDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(viewHolder.hourDateText, hourDateCalendar);
                viewServiceVariant();
            }

        };

        viewHolder.hourDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Style 3 uses this single date, sent as the start date along with the picked hour
                // and minute.
                new DatePickerDialog(getActivity(), dateHourListener,
                        hourDateCalendar.get(Calendar.YEAR),
                        hourDateCalendar.get(Calendar.MONTH),
                        hourDateCalendar.get(Calendar.DATE)
                ).show();
            }
        });

        viewHolder.hourTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the resource defaults only while the fields still hold -1, so a
                // reopened picker shows the last chosen time.
                int hour = selectedHour != -1 ? selectedHour : getContext().getResources().getInteger(R.integer.cart_service_form_form_initial_hour);
                int minute = selectedMinute != -1 ? selectedMinute : getContext().getResources().getInteger(R.integer.cart_service_form_form_initial_minute);

                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        ServiceVariantDialog.this.selectedHour = selectedHour;
                        ServiceVariantDialog.this.selectedMinute = selectedMinute;
                        // Pads both parts to two digits, e.g. hour 9 and minute 5 show as "09:05".
                        viewHolder.hourTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", ServiceVariantDialog.this.selectedHour, ServiceVariantDialog.this.selectedMinute));
                        viewServiceVariant();
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(getContext().getString(R.string.item_view_service_choose_date_hour));
                mTimePicker.show();
            }
        });

        // loadLayout runs first so the controls match the item's style before any answer arrives;
        // the request then fetches variants for the initial dates.
        loadLayout();
        viewServiceVariant();
    }

    /**
     * Formats with the display format resource under Locale.US, so the label does not follow the
     * device locale.
     */
    private void updateLabel(TextView textView, Calendar calendar) {
        String myFormat = getString(R.string.item_view_service_date_format);

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        textView.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Sends nothing when offline or logged out, and shows a short toast instead, which leaves the
     * buy button as it was.
     */
    private void viewServiceVariant() {
        // Casts the context to Activity, so the sheet must be hosted by an Activity.
        if (FunctionsGlobal.isOnline((Activity) getContext())) {
            if (prefManager.isLoggedIn()) {
                viewServiceVariantOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewServiceVariantOnline() {
        // Each date or time change sends a new request and replaces strReq. The earlier request is
        // cancelled first, so only the answer for the dates now chosen decides the list and the
        // button state.
        if (strReq != null) strReq.cancel();
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_ITEM_VIEW_SERVICE_VARIANT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_SERVICE_VARIANT, ConstantsTag.TAG_LOG_RESPONSE, response));
                        String error;
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The flag read here is under the error key, so false means success.
                            boolean hasError = jObj.getBoolean(ConstantsTag.TAG_ERROR);
                            if (!hasError) {
                                // Each field overwrites the item only when it is present and not
                                // null, so an answer lacking a field keeps the earlier value.
                                if (!jObj.isNull(TAG_ITEM)) {
                                    JSONObject rowItem = jObj.getJSONObject(TAG_ITEM);
                                    if (!rowItem.isNull(TAG_APP_USE_QUANTITY)) {
                                        item.app_use_quantity = rowItem.getInt(TAG_APP_USE_QUANTITY);
                                    }
                                    // Style is read before the list, so the loadLayout call below
                                    // shows the controls for the style the server just returned.
                                    if (!rowItem.isNull(TAG_STYLE)) {
                                        item.style = rowItem.getInt(TAG_STYLE);
                                    }
                                    if (!rowItem.isNull(TAG_LIST_PRODUCT_VARIANT)) {
                                        item.listProductVariants = ListProductVariant.fromJsonItemView(rowItem.getJSONArray(TAG_LIST_PRODUCT_VARIANT));
                                        loadLayout();
                                    }
                                }
                                // Checks the item's list, not only this response. An answer
                                // without a list keeps the earlier one, so the button stays
                                // enabled if that list had entries.
                                if (item.listProductVariants != null && item.listProductVariants.size() > 0) {
                                    viewHolder.buyButton.setEnabled(true);
                                } else {
                                    viewHolder.buyButton.setEnabled(false);
                                }
                            } else {
                                // A true error flag disables buying and shows the server's message
                                // as a long toast.
                                viewHolder.buyButton.setEnabled(false);
                                error = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing error key, also disables buying.
                            viewHolder.buyButton.setEnabled(false);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures disable buying and are only logged.
                viewHolder.buyButton.setEnabled(false);
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_SERVICE_VARIANT, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, item.view_uid);
                params.put(ConstantsTag.TAG_APPUID, getString(R.string.app_view_uid));
                // Dates go out in the result format resource, which is separate from the display
                // format used for the labels.
                if (item.style == 1 || item.style == 2) {
                    String myFormat = getString(R.string.item_view_service_date_format_result);

                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    params.put(TAG_START_DATE, sdf.format(startDateCalendar.getTime()));
                    params.put(TAG_END_DATE, sdf.format(endDateCalendar.getTime()));
                } else if (item.style == 3) {
                    String myFormat = getString(R.string.item_view_service_date_format_result);

                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    params.put(TAG_START_DATE, sdf.format(hourDateCalendar.getTime()));
                    // The hour and minute are sent only once a time has been picked; until then
                    // the server gets only the date.
                    if (selectedHour != -1) {
                        params.put(TAG_HOUR, String.valueOf(selectedHour));
                    }
                    if (selectedMinute != -1) {
                        params.put(TAG_MINUTE, String.valueOf(selectedMinute));
                    }
                }
                return params;
            }
        };

        // The queue tag groups these requests under the same label used in the logs.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_SERVICE_VARIANT);
    }

    /**
     * Builds a fresh adapter from the item each time, so any selection held by the previous
     * adapter is dropped, and sets which date controls are visible from item.style.
     */
    private void loadLayout() {
        itemServiceVariantAdapter = new ItemServiceVariantAdapter(getContext(), item);
        viewHolder.variantList.setAdapter(itemServiceVariantAdapter);
        if (item.style == 3) {
            viewHolder.dateLayout.setVisibility(View.GONE);
            viewHolder.dateHourLayout.setVisibility(View.VISIBLE);
            updateLabel(viewHolder.hourDateText, hourDateCalendar);
        } else if (item.style == 1 || item.style == 2) {
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
            viewHolder.dateHourLayout.setVisibility(View.GONE);
            updateLabel(viewHolder.startDateText, startDateCalendar);
            updateLabel(viewHolder.endDateText, endDateCalendar);
        } else {
            viewHolder.dateLayout.setVisibility(View.GONE);
            viewHolder.dateHourLayout.setVisibility(View.GONE);
        }

    }

    public void openCartServiceVariant() {
        // Needs a non-null variant list and uses the adapter's selected position as the index; the
        // buy button is only enabled when that list has entries.
        ListProductVariant listProductVariant = item.listProductVariants.get(itemServiceVariantAdapter.getSelectedPosition());
        // When the item counts stock, app_use_quantity 1, a variant with quantity 0 shows a toast
        // and opens nothing; otherwise the cart opens.
        if (item.app_use_quantity == 1 && listProductVariant.quantity < 1) {
            Toast.makeText(getContext(), R.string.item_view_service_variant_quantity_not_available, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), CartServiceActivity.class);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
            intent.putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID, listProductVariant.view_uid);
            if (item.style == 1 || item.style == 2) {
                String myFormat = getString(R.string.item_view_service_date_format_result);
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_START_DATE, sdf.format(startDateCalendar.getTime()));
                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_END_DATE, sdf.format(endDateCalendar.getTime()));
            } else if (item.style == 3) {
                String myFormat = getString(R.string.item_view_service_date_format_result);

                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_START_DATE, sdf.format(hourDateCalendar.getTime()));
                // For style 3 the hour and minute are added as they stand, so they are -1 when no
                // time was picked.
                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_HOUR, selectedHour);
                intent.putExtra(ConstantsExtras.EXTRA_SELECTED_MINUTE, selectedMinute);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request so its callbacks, which use viewHolder and getContext, are
        // not delivered after the views are gone.
        if (strReq != null) strReq.cancel();
        super.onDestroyView();
    }

    /**
     * Finds each view of the sheet once from the inflated layout, so _init and the request
     * callbacks reach them directly.
     */
    public static class ViewHolder {

        public final RecyclerView variantList;
        public final Button buyButton;
        public final RelativeLayout dateLayout;
        public final TextView startDateText;
        public final TextView endDateText;
        public final RelativeLayout endDateLayout;
        public final RelativeLayout startDateLayout;
        public final RelativeLayout dateHourLayout;
        public final TextView hourDateText;
        public final TextView hourTimeText;
        public final RelativeLayout hourDateLayout;
        public final RelativeLayout hourTimeLayout;


        public ViewHolder(View view) {
            variantList = view.findViewById(R.id.variant_list);
            buyButton = view.findViewById(R.id.buy_button);
            dateLayout = view.findViewById(R.id.date_layout);
            dateHourLayout = view.findViewById(R.id.date_hour_layout);
            startDateText = view.findViewById(R.id.start_date);
            endDateLayout = view.findViewById(R.id.end_date_layout);
            endDateText = view.findViewById(R.id.end_date);
            startDateLayout = view.findViewById(R.id.start_date_layout);
            hourDateLayout = view.findViewById(R.id.date_hour_date_layout);
            hourDateText = view.findViewById(R.id.date_hour_date);
            hourTimeText = view.findViewById(R.id.date_hour_time);
            hourTimeLayout = view.findViewById(R.id.date_hour_time_layout);
        }
    }
}
