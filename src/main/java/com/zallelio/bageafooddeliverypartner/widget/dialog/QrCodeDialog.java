/*
 * Shows a bottom sheet whose layout resource is chosen by the caller, with a QR image drawn from
 * the text given to init and a back button that dismisses the sheet. init must run before the view
 * is created, because onCreateView inflates the stored layout id. Whatever layout is passed must
 * contain the back_button, layout_qr and qr_image views that ViewHolder looks up.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.WriterException;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomColor;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;

public class QrCodeDialog extends BottomSheetDialogFragment {
    private static final String TAG = QrCodeDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    private int layout;

    private String show_qr;

    /**
     * Stores the layout id and the text; a null show_qr hides the QR area.
     */
    public void init(int layout, String show_qr){
        this.layout = layout;
        this.show_qr = show_qr;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layout, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        _init();
        return rootView;
    }

    private void _init() {
        //set color
        CustomColor.changeBackgroundColorCustomCircle(getContext(), viewHolder.backButton, 10);

        // A null text hides the QR area. Otherwise the text is encoded into a 200 by 200 image,
        // and an encoding failure also hides the area instead of leaving an empty frame.
        if (show_qr != null) {
            viewHolder.qrLayout.setVisibility(View.VISIBLE);
            try {
                viewHolder.qrImage.setImageBitmap(FunctionsGlobal.textToImage(show_qr,
                        200, 200));
            } catch (WriterException e) {
                e.printStackTrace();
                viewHolder.qrLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.qrLayout.setVisibility(View.GONE);
        }

        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The ids are looked up in whichever layout was passed to init, so each such layout must
     * define them.
     */
    public static class ViewHolder {
        public final Button backButton;
        public final RelativeLayout qrLayout;
        public final ImageView qrImage;

        public ViewHolder(View itemView) {
            this.backButton = itemView.findViewById(R.id.back_button);
            this.qrLayout = itemView.findViewById(R.id.layout_qr);
            this.qrImage = itemView.findViewById(R.id.qr_image);
        }
    }

}
