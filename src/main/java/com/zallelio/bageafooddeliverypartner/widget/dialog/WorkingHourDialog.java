/*
 * Shows working hours in a bottom sheet as a vertical list with a divider between rows. The caller
 * picks the layout resource and supplies the hours through init. onCreateView inflates that
 * layout, and _init binds the list to ItemViewWorkingHourAdapter.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.adapter.item.ItemViewWorkingHourAdapter;
import com.zallelio.bageafooddeliverypartner.model.WorkingHour;

import java.util.ArrayList;

public class WorkingHourDialog extends BottomSheetDialogFragment {
    private static final String TAG = "WorkingHourDialog";

    private ViewHolder viewHolder;
    /**
     * A layout resource ID chosen by the caller. The layout it names must contain a RecyclerView
     * with id place_info_working_hour, or the holder gets null and _init throws.
     */
    private int layout;
    private ArrayList<WorkingHour> workingHours;

    public static class ViewHolder {
        public final RecyclerView workingHourList;

        public ViewHolder(View view) {
            workingHourList = view.findViewById(R.id.place_info_working_hour);
        }
    }

    /**
     * Must run before the sheet is shown, since onCreateView inflates this.layout.
     */
    public void init(int layout, ArrayList<WorkingHour> workingHours) {
        this.layout = layout;
        this.workingHours = workingHours;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(this.layout, container, false);
        this.viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        _init();
        return rootView;
    }

    private void _init() {
        viewHolder.workingHourList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        viewHolder.workingHourList.setAdapter(new ItemViewWorkingHourAdapter(getContext(), this.workingHours));

        Drawable devider = ContextCompat.getDrawable(getContext(), R.drawable.divider_list);
        // The decoration uses the divider_list drawable in place of the default one and draws it
        // between the rows of the vertical list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(viewHolder.workingHourList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(devider);
        viewHolder.workingHourList.addItemDecoration(itemDecoration);
    }
}
