package com.zallelio.bageafooddeliverypartner.helper.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.app.AppViewActivity;
import com.zallelio.bageafooddeliverypartner.act.form.FormViewActivity;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Small helpers shared by the screens: network state, keyboard, images, URLs and dialogs.
 */
public class FunctionsGlobal {

    private static final int IMAGE_QUALITY = 100;
    // the style an unknown action name maps to; openURL uses the same default
    private static final int DEFAULT_ACTION_TYPE = MainEnum.CTAButtonEnum.ADMIN.ordinal();

    /**
     * True when a network is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Hides the keyboard of the view that has the focus, if any.
     */
    public static void HideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Glide options for remote images: a plain colour while loading and when loading fails.
     */
    public static RequestOptions defaultRequestOptions() {
        return new RequestOptions()
                .placeholder(R.color.colorGreyLight)
                .error(R.color.colorGreyLight);
    }

    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * An opacity from 0 to 1 as a Drawable alpha from 0 to 255, e.g. 0.5 gives 128.
     */
    public static int scaleToAlphaInt(double alpha) {
        return (int) Math.max(0, Math.min(255, Math.round(alpha * 255)));
    }

    public static boolean isValidUrl(CharSequence url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The button style named by an "action/basic/<name>" link: the CTAButtonEnum constant of that
     * name, in any case (e.g. "order_history"). An unknown name gives the ADMIN style.
     */
    public static int getHTMLActionBasic(String name) {
        for (MainEnum.CTAButtonEnum style : MainEnum.CTAButtonEnum.values()) {
            if (style.name().equalsIgnoreCase(name)) {
                return style.ordinal();
            }
        }
        return DEFAULT_ACTION_TYPE;
    }

    /**
     * Acts on a call-to-action button by its type (MainEnum.CTAButtonEnum's ordinal) with its value:
     * opens the link, dials, writes, shows the map place, shares, selects the component of the app
     * page, or opens the list item or the form. The other types name screens this app has not.
     */
    public static void CTAOnClick(Activity activity, CTAButton cta, PrefManager prefManager, StringRequest strReq, Object caller) {
        String value = cta.value != null ? cta.value : "";
        MainEnum.CTAButtonEnum[] types = MainEnum.CTAButtonEnum.values();
        if (cta.type < 0 || cta.type >= types.length) {
            return;
        }
        Intent intent = null;
        switch (types[cta.type]) {
            case LINK:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                break;
            case PHONE:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(value.startsWith("tel:") ? value : "tel:" + value));
                break;
            case WHATSAPP:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + value.replaceAll("[^0-9]", "")));
                break;
            case EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
                break;
            case SMS:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + value));
                break;
            case COMPONENT:
                if (activity instanceof AppViewActivity) {
                    ((AppViewActivity) activity).selectComponent(value);
                }
                break;
            case MAPS:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value)));
                break;
            case SHARE:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value);
                intent = Intent.createChooser(send, cta.title);
                break;
            case LIST:
                intent = new Intent(activity, ItemViewActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, value);
                break;
            case FORM:
                intent = new Intent(activity, FormViewActivity.class).putExtra(ConstantsExtras.EXTRA_SELECTED_FORM_ID, value);
                break;
            default:
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * A price with its currency and the locale's grouping, e.g. "IDR 25,000".
     */
    public static String formatPrice(String currency, long price) {
        return String.format("%s %s", currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
    }

    /**
     * The file extension of the uri, lower case and without the dot ("png", "jpg", "jpeg"); empty
     * when it cannot be told. A content uri is judged by its MIME type, any other by its path.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension == null) {
                    // "image/jpeg" gives "jpeg"
                    extension = mimeType.substring(mimeType.lastIndexOf('/') + 1);
                }
            }
        }
        if (extension == null) {
            String path = uri.getPath() != null ? uri.getPath() : "";
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
        }
        return extension.toLowerCase(Locale.US);
    }

    /**
     * The bitmap as base64 (Base64.DEFAULT) of a PNG when ext is "png", otherwise of a JPEG. An
     * empty string when there is no bitmap.
     */
    public static String getStringImage(Bitmap bmp, String ext) {
        if (bmp == null) {
            return "";
        }
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(format, IMAGE_QUALITY, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits maxWidth x maxHeight. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return image;
        }
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * Colours the dialog's buttons in the app's colour once it is shown.
     */
    public static DialogInterface.OnShowListener getDefaultOnShowListener(final Context context, final AlertDialog alertDialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ContextCompat.getColor(context, R.color.colorPrimary);
                int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                for (int which : buttons) {
                    Button button = alertDialog.getButton(which);
                    if (button != null) {
                        button.setTextColor(color);
                    }
                }
            }
        };
    }

    /**
     * The text as a black-on-white QR code of width x height pixels. An empty text is reported as
     * a WriterException, as the writer's other refusals are.
     */
    public static Bitmap textToImage(String text, int width, int height) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
