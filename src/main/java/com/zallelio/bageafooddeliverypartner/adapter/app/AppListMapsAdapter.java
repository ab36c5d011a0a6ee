/*
 * Binds each Maps place to a row that shows its name and address, and handles a tap on that row.
 * The map reference arrives later through setGoogleMap, so the adapter can be built and filled
 * before the map is ready. Until then a tap only opens the details dialog. The dialog gets the
 * place's fields through init before show, and it is shown through the fragment manager of the
 * hosting activity.
 */
package com.zallelio.bageafooddeliverypartner.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Maps;
import com.zallelio.bageafooddeliverypartner.widget.dialog.DetailLIstMapsDialog;

import java.util.ArrayList;

/**
 * The places of a map component, under the map. A tap moves the map (once it is ready) to the
 * place and shows its details in DetailLIstMapsDialog.
 */
public class AppListMapsAdapter extends RecyclerView.Adapter<AppListMapsAdapter.ViewHolder> {
    private static final String TAG = AppListMapsAdapter.class.getSimpleName();

    private final Context context;
    private final ArrayList<Maps> maps;
    /**
     * Null until setGoogleMap is called. The tap handler checks it on each click, so a map set
     * after the rows were bound is still used.
     */
    private GoogleMap googleMap;

    public AppListMapsAdapter(Context context, ArrayList<Maps> maps) {
        this.context = context;
        this.maps = maps;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_app_list_maps, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured as final so the click listener uses the place bound to this row. Rebinding a
        // recycled row replaces the listener with one for the new place.
        final Maps place = maps.get(position);
        holder.name.setText(place.name);
        holder.address.setText(place.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    // Only the camera target changes; the current zoom level is kept.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(place.lat, place.lng)));
                }
                DetailLIstMapsDialog dialog = new DetailLIstMapsDialog();
                dialog.init(place.icon_maps, place.name, place.address, place.description, place.lat, place.lng, place.list_view_uid);
                // The cast assumes the adapter was built with an AppCompatActivity as its context.
                // Any other context makes the tap throw ClassCastException.
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return maps == null ? 0 : maps.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView address;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name_maps);
            address = view.findViewById(R.id.address_maps);
        }
    }
}
