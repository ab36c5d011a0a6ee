/*
 * Shows a list of delivery destinations as rows, each showing its address, where only the final
 * row has a close button that removes that destination. The list is the caller's own and is
 * changed in place. After each removal the adapter redraws every row and asks the owning courier
 * fragment to recompute the multi-stop distance.
 */
package com.zallelio.bageafooddeliverypartner.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.fragment.item.ItemViewCourrierFragment;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.model.Destination;

import java.util.ArrayList;

public class ItemCourrierMultiDestinationAdapter extends RecyclerView.Adapter<ItemCourrierMultiDestinationAdapter.ViewHolder> {

    private Context context;
    private int resource;
    private PrefManager prefManager;
    private ArrayList<Destination> destinations;
    /**
     * Start and end horizontal padding for the address text, applied once per holder when it is
     * created, with zero top and bottom padding.
     */
    private int multiPaddingStart, multiPaddingEnd;
    private ItemViewCourrierFragment fragment;

    public ItemCourrierMultiDestinationAdapter(Context context, int resource, PrefManager prefManager, ArrayList<Destination> destinations,
                                               int multiPaddingStart, int multiPaddingEnd, ItemViewCourrierFragment fragment) {
        this.context = context;
        this.resource = resource;
        this.prefManager = prefManager;
        this.destinations = destinations;
        this.multiPaddingStart = multiPaddingStart;
        this.multiPaddingEnd = multiPaddingEnd;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflates the layout id passed to the constructor with the parent's layout params but
        // without attaching it, so RecyclerView can add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.destinationText.setPadding(multiPaddingStart, 0, multiPaddingEnd, 0);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Rows are recycled, so visibility is set in both branches below; otherwise a holder once
        // bound as the last row would keep its close button when reused for an earlier one.
        Destination destination = destinations.get(position);
        holder.destinationText.setText(destination.address);

        // Tambahkan aksi klik tombol untuk elemen terakhir dan sembunyikan tombol untuk elemen lainnya
        if (position == getItemCount() - 1) {
            // Tampilkan tombol close_button
            holder.closeButton.setVisibility(View.VISIBLE);
            // Only the last row can be removed, so the bound position is the list's last index.
            // For three destinations the button sits on index 2, and removing it makes index 1 the
            // last. notifyDataSetChanged rebinds every row so that new last row gets a visible
            // button and a listener. setDistanceMulti runs after the removal, so it sees the
            // shorter list.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hapus item dari daftar destinations
                    destinations.remove(position);
                    // Beritahu adapter bahwa data telah berubah
                    notifyDataSetChanged();
                    // Panggil metode pada fragment untuk memperbarui jarak
                    fragment.setDistanceMulti();
                }
            });
        } else {
            // Sembunyikan tombol close_button untuk elemen lainnya
            holder.closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return destinations.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView destinationIcon;
        public TextView destinationText;
        public ImageButton closeButton;

        public ViewHolder(View v) {
            super(v);
            destinationIcon = v.findViewById(R.id.destination_button);
            destinationText = v.findViewById(R.id.destination);
            closeButton = v.findViewById(R.id.close_button);
        }
    }
}
