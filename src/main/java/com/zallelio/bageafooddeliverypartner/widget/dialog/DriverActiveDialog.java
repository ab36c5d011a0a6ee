/*
 * A bottom sheet where a driver reviews their vehicle, their selected driver types, the budget
 * limits, the notification sound and the auto-accept setting, and sends the edits back to the
 * dashboard fragment that owns it. Call init before the sheet is shown, because onCreateView runs
 * _init at once and _init reads account and fragment. Types and budgets go to the fragment only
 * when save is pressed, through its setters and then updateDriver. The auto-accept switch calls
 * the fragment as soon as it is toggled and then locks itself. The sound is chosen with the system
 * ringtone picker and stored in PrefManager in onActivityResult.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.driver.DriverActiveAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.driver.DriverInfoDashboardFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.model.Account;
import com.zallelio.bageafooddeliverypartner.model.DriverType;
import com.zallelio.bageafooddeliverypartner.widget.customfont.CustomFontSwitch;

import java.util.ArrayList;
import java.util.Locale;

public class DriverActiveDialog extends BottomSheetDialogFragment {

    private static final String TAG = "DriverActiveDialog";
    /**
     * Request code used to launch the picker in _init and matched again in onActivityResult.
     */
    private static final int NOTIFICATION_SOUND_PICKER = 5;

    private PrefManager prefManager;
    private DriverInfoDashboardFragment fragment;
    private ArrayList<DriverType> driverTypes;
    /**
     * Holds only the entries of driverTypes marked selected. This same list is given to the
     * adapter and later passed to fragment.driverTypes on save. It stays null when driverTypes is
     * null, so save then passes null.
     */
    private ArrayList<DriverType> typesFiltered;
    private Account account;

    /**
     * Compared with account.driver_auto_accept and driver_auto_accept_flag, and passed to
     * fragment.getAutoBid.
     */
    public static final int TAG_OFF = 0;
    public static final int TAG_ON = 1;

    private ViewHolder viewHolder;

    /**
     * Keeps the views of dialog_driver_active, looked up once in onCreateView so later code does
     * not search the tree again.
     */
    public static class ViewHolder {
        public final Button saveButton;
        public final RecyclerView listDriverView;
        public final TextView notificationView;
        public final CustomFontSwitch driverAutoAcceptSwitch;
        public final LinearLayout driverAutoAcceptLayout;
        public final TextView modelText;
        public final TextInputLayout driverBudgetMinLayout;
        public final TextInputLayout driverBudgetMaxLayout;
        public final AppCompatEditText driverBudgetMin;
        public final AppCompatEditText driverBudgetMax;
        public final LinearLayout driverBudgetLayout;

        public ViewHolder(View v) {
            saveButton = v.findViewById(R.id.active_driver_save);
            listDriverView = v.findViewById(R.id.list_active_driver);
            notificationView = v.findViewById(R.id.driver_notification_text);
            driverAutoAcceptSwitch = v.findViewById(R.id.driver_auto_accept);
            driverAutoAcceptLayout = v.findViewById(R.id.driver_auto_accept_layout);
            modelText = v.findViewById(R.id.driver_model);
            driverBudgetMinLayout = v.findViewById(R.id.driver_budget_min_layout);
            driverBudgetMaxLayout = v.findViewById(R.id.driver_budget_max_layout);
            driverBudgetMin = v.findViewById(R.id.driver_budget_min);
            driverBudgetMax = v.findViewById(R.id.driver_budget_max);
            driverBudgetLayout = v.findViewById(R.id.driver_budget_layout);
        }

    }

    /**
     * These are plain fields and are not saved in the instance state. They must be set before the
     * view is created, and they are empty if the system recreates the fragment.
     */
    public void init(ArrayList<DriverType> driverTypes, Account account, DriverInfoDashboardFragment fragment) {
        this.driverTypes = driverTypes;
        this.account = account;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the sound picker is handled here. The super call at the end
        // still runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == NOTIFICATION_SOUND_PICKER) {
                Uri notificationUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Ringtone ringtone = RingtoneManager.getRingtone(getContext(), notificationUri);

                // The picked title is shown first. The URI is stored and confirmed only when it is
                // non-null.
                viewHolder.notificationView.setText(ringtone.getTitle(getContext()));
                if (notificationUri != null) {
                    prefManager.setDriverNotificationUri(notificationUri.toString());
                    Toast.makeText(getContext(), getString(R.string.account_driver_notification_done), Toast.LENGTH_SHORT).show();
                    if(getActivity() != null) {
                        // Below Android 10, the system UI package is given read access to the
                        // chosen URI. Any exception from the grant is only printed, and the stored
                        // preference is kept.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                getActivity().grantUriPermission("com.android.systemui", notificationUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_driver_active, container, false);
        // The views are bound before _init, which reads them straight away.
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        _init();
        return view;
    }

    private void _init() {
        // prefManager is created here, so onActivityResult depends on the view having been created
        // first.
        prefManager = new PrefManager(getContext());
        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);
        // For example, model "Vario" and plate "B1234" are shown as "Vario (B1234)".
        viewHolder.modelText.setText(String.format(Locale.getDefault(), "%s (%s)", account.driver_model, account.driver_license_plate));
        viewHolder.driverBudgetMin.setText(String.valueOf(account.driver_budget_min));
        viewHolder.driverBudgetMax.setText(String.valueOf(account.driver_budget_max));

        // When driverTypes is null, no adapter is set and the budget layouts keep the visibility
        // they have in the XML.
        if (driverTypes != null) {
            // Null entries are skipped. For example, three types with only the second one selected
            // give a list of one item.
            typesFiltered = new ArrayList<>();
            for (DriverType type : driverTypes) {
                if(type != null) {
                    if(type.selected) {
                        typesFiltered.add(type);
                    }
                }
            }

            DriverActiveAdapter driverActiveAdapter = new DriverActiveAdapter(getContext(), typesFiltered);
            viewHolder.listDriverView.setAdapter(driverActiveAdapter);
            viewHolder.listDriverView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The list does not scroll on its own inside the sheet; it scrolls along with the
            // sheet content.
            viewHolder.listDriverView.setNestedScrollingEnabled(false);

            // Each budget field is shown only when its account flag is nonzero. The outer layout
            // is shown when either flag is. For example, a min flag of 1 and a max flag of 0 show
            // the outer layout and the min field only.
            if(account.driver_budget_min_flag != 0) {
                viewHolder.driverBudgetMinLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.driverBudgetMinLayout.setVisibility(View.GONE);
            }

            if(account.driver_budget_max_flag != 0) {
                viewHolder.driverBudgetMaxLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.driverBudgetMaxLayout.setVisibility(View.GONE);
            }

            if(account.driver_budget_min_flag != 0 || account.driver_budget_max_flag != 0) {
                viewHolder.driverBudgetLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.driverBudgetLayout.setVisibility(View.GONE);
            }

        }

        // Opens the notification-sound picker. Passing null as the existing URI means no current
        // sound is preselected. The result comes back to onActivityResult under
        // NOTIFICATION_SOUND_PICKER.
        View.OnClickListener notificationClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notificationSound = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                notificationSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                notificationSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.account_driver_notification_picker_title));
                notificationSound.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                startActivityForResult(notificationSound, NOTIFICATION_SOUND_PICKER);
            }

        };
        // Shows the title of the stored sound. With nothing stored, the view keeps the text from
        // its layout.
        String driverNotificationUri = prefManager.getDriverNotificationUri();
        if (driverNotificationUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(driverNotificationUri));
            viewHolder.notificationView.setText(ringtone.getTitle(getContext()));
        }
        // The OR adds an underline so the text looks tappable, and keeps the flags already set.
        viewHolder.notificationView.setPaintFlags(viewHolder.notificationView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.notificationView.setOnClickListener(notificationClickListener);

        // The auto-accept row is shown only when the account flag equals TAG_ON. The switch is
        // checked before its listener is attached, so setting the starting state does not call
        // getAutoBid.
        if(account.driver_auto_accept_flag == TAG_ON) {
            viewHolder.driverAutoAcceptLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.driverAutoAcceptLayout.setVisibility(View.GONE);
        }
        viewHolder.driverAutoAcceptSwitch.setChecked(account.driver_auto_accept == TAG_ON);
        viewHolder.driverAutoAcceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends the new state to the fragment at once, with no need to press
                // save. The switch is then disabled for a short time.
                if (viewHolder.driverAutoAcceptSwitch.isChecked()) {
                    fragment.getAutoBid(TAG_ON);
                } else {
                    fragment.getAutoBid(TAG_OFF);
                }
                disableSwitch();
            }
        });

        // An empty budget field is sent as 0, and "250" is sent as 250. Integer.parseInt throws
        // NumberFormatException for text that is not an integer or that exceeds the int range.
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.driverTypes(typesFiltered);
                if(viewHolder.driverBudgetMin.getText().toString().equals("")) {
                    fragment.setBudgetMin(0);
                } else {
                    fragment.setBudgetMin(Integer.parseInt(viewHolder.driverBudgetMin.getText().toString()));
                }
                if(viewHolder.driverBudgetMax.getText().toString().equals("")) {
                    fragment.setBudgetMax(0);
                } else {
                    fragment.setBudgetMax(Integer.parseInt(viewHolder.driverBudgetMax.getText().toString()));
                }
                // updateDriver runs after all the setters, so it sees the new types and budgets.
                fragment.updateDriver();
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Move the save button to the bottom sheet container so it stays pinned
                    FrameLayout bottomSheet = dialog.findViewById(R.id.container);
                    // The lookups are done in onShow, because only then is the content attached to
                    // the dialog's container.
                    Button saveButton = dialog.findViewById(R.id.active_driver_save);
                    ((ViewGroup) saveButton.getParent()).removeView(saveButton);
                    // Using getChildCount as the index appends the button, so it sits after all
                    // the other children.
                    bottomSheet.addView(saveButton, bottomSheet.getChildCount());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Disables the switch for 5000 ms. The 10 ms ticks do nothing and only onFinish matters, so
     * repeated toggles inside that window cannot call getAutoBid again.
     */
    private void disableSwitch() {
        viewHolder.driverAutoAcceptSwitch.setEnabled(false);
        new CountDownTimer(5000, 10) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                viewHolder.driverAutoAcceptSwitch.setEnabled(true);
            }
        }.start();
    }
}
