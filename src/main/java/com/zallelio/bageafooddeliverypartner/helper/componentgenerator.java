/*
 * Builds the on-screen view for one app component from its category code and attributes, and
 * fetches the component from the server first when it is not yet loaded. generateView wraps the
 * result in a FrameLayout. For an unloaded component, viewComponentOnline posts to the view
 * endpoint, fills the Component and swaps the generated view into that frame. List components page
 * in further items through loadListOnline and setLists. Web components send every link through
 * openURL, which turns custom action URLs into activities or CTA actions. The static prefManager,
 * strReq and flag_loading are shared by all calls, so generateView must run before any request
 * here is built.
 */
package com.zallelio.bageafooddeliverypartner.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.app.AppViewActivity;
import com.zallelio.bageafooddeliverypartner.act.form.FormViewActivity;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppCTAGridAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppCTAGridInfoAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppCTAGridSpaceAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppCTAListAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppCTAListDetailAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListCustomAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListGridAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListGridInfoAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListGridSpaceAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListListAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListListDetailAdapter;
import com.zallelio.bageafooddeliverypartner.adapter.app.AppListMapsAdapter;
import com.zallelio.bageafooddeliverypartner.fragment.component.ComponentPPOBFragment;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantRequests;
import com.zallelio.bageafooddeliverypartner.helper.utility.Constants;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsTag;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;
import com.zallelio.bageafooddeliverypartner.helper.utility.CustomWebView;
import com.zallelio.bageafooddeliverypartner.helper.utility.FunctionsGlobal;
import com.zallelio.bageafooddeliverypartner.model.App;
import com.zallelio.bageafooddeliverypartner.model.CTAButton;
import com.zallelio.bageafooddeliverypartner.model.Component;
import com.zallelio.bageafooddeliverypartner.model.Item;
import com.zallelio.bageafooddeliverypartner.widget.ColorTransparentUtils;
import com.zallelio.bageafooddeliverypartner.widget.ExpandableHeightGridView;
import com.zallelio.bageafooddeliverypartner.widget.SpeedyLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and has no instance state, so every component rendered through it
 * shares the fields declared below.
 */
public class componentgenerator {
    private static final String TAG = componentgenerator.class.getSimpleName();

    /**
     * JSON keys read from server responses and POST parameter names sent with requests;
     * TAG_LOAD_LIST and TAG_VIEW_COMPONENT also label log lines and tag queued Volley requests.
     */
    private static final String TAG_COMPONENT = "component";
    private static final String TAG_LISTS  = "lists";
    private static final String TAG_LIST = "list";
    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_COMPONENT_VIEW_UID  = "component_view_uid";
    private static final String TAG_VIEW_COMPONENT  = "view_component";
    private static final String TAG_VIEW_UID  = "view_uid";
    private static final String TAG_VERSION  = "version";
    private static final String TAG_APP_VERSION  = "app_version";
    private static final String TAG_APP_TYPE  = "app_type";
    private static final String TAG_LOAD_VERSION  = "load_version";
    private static final String TAG_LOAD_LIST  = "load_list";

    /**
     * Log tag used only by openURL when a URL matches none of the accepted formats.
     */
    private static final String TAG_WEB_VIEW = "web_view";

    /**
     * Replaced with a new PrefManager on each generateView call. The request builders read the
     * language and token from it when Volley asks for params, so they depend on generateView
     * having run earlier.
     */
    private static PrefManager prefManager;
    /**
     * Last request handed in or created here; loadListOnline and viewComponentOnline overwrite it,
     * and adapters, CTA actions and the HTML loader receive whatever it holds at the moment they
     * are built.
     */
    private static StringRequest strReq;

    /**
     * Copied once from SmartWebView when this class is initialized; later changes to the
     * SmartWebView fields are not seen by setSmartWebView.
     */
    static boolean ASWP_JSCRIPT = SmartWebView.ASWP_JSCRIPT,
            ASWP_MULFILE = SmartWebView.ASWP_MULFILE,
            ASWP_LOCATION = SmartWebView.ASWP_LOCATION,
            ASWP_RATINGS = SmartWebView.ASWP_RATINGS,
            ASWP_PBAR = SmartWebView.ASWP_PBAR,
            ASWP_ZOOM = SmartWebView.ASWP_ZOOM,
            ASWP_SFORM = SmartWebView.ASWP_SFORM,
            ASWP_OFFLINE = SmartWebView.ASWP_OFFLINE,
            ASWP_EXTURL = SmartWebView.ASWP_EXTURL;

    /**
     * Shared paging guard for the list scroll listener. It is true while a page request is in
     * flight or when no pages remain, and false when another page may be fetched. Because it is
     * static, all list components share one value.
     */
    private static boolean flag_loading = false;

    /**
     * Returns a FrameLayout that always holds exactly one child. A loaded component is built at
     * once. Otherwise an empty placeholder View is added and the frame itself is handed to
     * viewComponent, whose response later replaces the frame's children. A null component or a
     * missing inflater yields only the empty placeholder.
     */
    public static View  generateView(Context context, final ViewGroup root, final Component component, final int colorIndex, App app, StringRequest _strReq, SwipeRefreshLayout swipeRefreshLayout){
        final FrameLayout frameLayout= new FrameLayout(context);
        // Set before any branch runs, so the request builders, CTA actions and CustomWebView use
        // preferences for this context.
        prefManager = new PrefManager(context);
        strReq = _strReq;
        View view;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Swipe-to-refresh is re-enabled for every component because the map branch switches it
        // off and the custom branch ties it to scroll position.
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setEnabled(true);
        }
        if(component != null && inflater!=null) {
            if(component.isLoaded){
                view = generateViewComponent(context, root, component, colorIndex, app, _strReq, frameLayout, inflater, swipeRefreshLayout);
            } else{
                // Placeholder that keeps the frame non-empty until the server response arrives; if
                // the device is offline or the request fails, it stays in place.
                view = new View(context);
                viewComponent(context, root, component, colorIndex, app, _strReq, frameLayout, inflater, frameLayout, swipeRefreshLayout);
            }
        }else{
            view = new View(context);
        }
        // The frame, not the inner view, is returned, so a later asynchronous load can swap its
        // content without the caller re-adding anything.
        frameLayout.addView(view);
        return frameLayout;
    }


    /**
     * Chooses a layout by component.category and fills it from the component's fields: 4 is a CTA
     * card, 2 a map with a list, 1 a paged item list, and 3 a web page. Category 5 is HTML when
     * app.premium_flag is set, 7 holds custom segments, and 6 is the PPOB fragment. Category 0 and
     * any other value get a title and text. A category 5 component without premium_flag therefore
     * falls through to the text layout.
     */
    public static View  generateViewComponent(final Context context, ViewGroup root, Component component, final int colorIndex, final App app, final StringRequest _strReq, final View componentFrame, final LayoutInflater inflater, final SwipeRefreshLayout swipeRefreshLayout){
        final View view;
        // Cleared on every build so that only the web branches leave a WebView and loading overlay
        // attached; a component rebuilt into another category keeps no reference to an earlier
        // WebView.
        component.webView = null;
        component.loadingLayout = null;

        if (component.category == 4) {
            view = inflater.inflate(R.layout.app_view_component_cta, root, false);

            final ImageView menuIcon = view.findViewById(R.id.component_icon);
            final TextView menuTitle = view.findViewById(R.id.component_title);
            final TextView menuContent = view.findViewById(R.id.component_content);
            final CardView contentLayout = view.findViewById(R.id.component_content_layout);

            // Title text is near-black when the colored-icon preference is on, and white
            // otherwise.
            if(prefManager.getLayoutColorIcon()){
                menuTitle.setTextColor(ContextCompat.getColor(context,R.color.quantum_greyblack1000));
            } else{
                menuTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }

            // component.icon is appended to the icon base URL; Glide loads it asynchronously with
            // the shared default options and crops it to a circle.
            String iconUrl = ConstantsUrl.URL_COMP_ICON + component.icon;
            Glide.with(context)
                    .load(iconUrl)
                    .apply(FunctionsGlobal.defaultRequestOptions())
                    .circleCrop()
                    .into(menuIcon);

            menuIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            menuTitle.setText(component.name);
            menuContent.setText(component.attr1);
            // The content text gets a white backing at the transparency ColorTransparentUtils
            // derives for the value 50.
            menuContent.setBackgroundColor(Color.parseColor(ColorTransparentUtils.transparentColor(ContextCompat.getColor(context, R.color.colorWhite), 50)));

            // attr1 must be non-null here because equals is called on it; an empty string hides
            // the whole content card instead of showing an empty box.
            if(component.attr1.equals("")){
                contentLayout.setVisibility(View.GONE);
            } else{
                contentLayout.setVisibility(View.VISIBLE);
            }

            // The background loads asynchronously. The SDK check guards setBackground, which needs
            // API 16; on older devices the image is not applied. scaleToAlphaInt turns
            // component.alpha into the int that Drawable.setAlpha takes.
            if(component.background!=null){
                final NestedScrollView frame = view.findViewById(R.id.component_frame);
                String imageUrl = ConstantsUrl.URL_COMP_BACKGROUND + component.background;
                Glide.with(context)
                        .load(imageUrl)
                        .apply(FunctionsGlobal.defaultRequestOptions())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    frame.setBackground(resource);
                                    frame.getBackground().setAlpha(FunctionsGlobal.scaleToAlphaInt(component.alpha));
                                }
                            }
                        });
            }

            FrameLayout frameLayout = view.findViewById(R.id.frame_list);
            // With no CTAs the frame_list container stays as inflated; otherwise setCTAAdapter
            // fills it using the style in attr3 and the column count in attr4.
            if(component.ctas.size() > 0) {
                setCTAAdapter(context, frameLayout, component, app);
            }
        } else if (component.category == 2) {
            // Pull-to-refresh is off while a map is shown; generateView turns it back on when the
            // next component is built.
            if(swipeRefreshLayout!=null){
                swipeRefreshLayout.setEnabled(false);
            }
            view = inflater.inflate(R.layout.app_view_menu_map, root, false);
            MapView mapView = view.findViewById(R.id.map_view);
            final RecyclerView listMaps = view.findViewById(R.id.list_maps);

            // The horizontal list and the map markers both come from component.maps, so an entry's
            // index is also its row position in the list.
            final AppListMapsAdapter adapter = new AppListMapsAdapter(context, component.maps);
            listMaps.setAdapter(adapter);
            listMaps.setLayoutManager(new SpeedyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));// use a linear layout manager
            // MapView needs its lifecycle calls forwarded. onCreate with an empty Bundle followed
            // by an immediate onResume lets it render without restoring any saved state.
            mapView.onCreate(new Bundle());
            mapView.onResume();

            // Runs once the map is ready. Markers come from component.maps when it has entries;
            // only when it is null or empty does the single-point fallback from attr1 and attr2
            // apply.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    adapter.setGoogleMap(googleMap);
                    if (component.maps != null && component.maps.size() > 0) {
                        // Each entry gets a marker titled with its name. The camera jumps to every
                        // entry whose main_address is 1, so with several such entries the last one
                        // ends up centered. With none, the camera stays at the map default.
                        for (int i = 0; i < component.maps.size(); i++) {
                            // lat and lng are passed through String.valueOf and parseDouble to
                            // obtain doubles for LatLng.
                            double latitude = Double.parseDouble(String.valueOf(component.maps.get(i).lat));
                            double longitude = Double.parseDouble(String.valueOf(component.maps.get(i).lng));

                            LatLng coordinate = new LatLng(latitude, longitude);
                            googleMap.addMarker(new MarkerOptions().position(coordinate).title(component.maps.get(i).name));
                            if(component.maps.get(i).main_address==1){
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, context.getResources().getInteger(R.integer.my_component_default_zoom_map)));
                            }
                        }

                        // without a location permission the marker click listener below is still set
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(true);
                        }
                    } else if(component.attr1!=null && component.attr2!=null){
                        // attr1 is read as the latitude and attr2 as the longitude in decimal
                        // form; a non-numeric value makes parseDouble throw NumberFormatException
                        // inside this callback.
                        double latitude = Double.parseDouble(component.attr1);
                        double longitude = Double.parseDouble(component.attr2);

                        LatLng coordinate = new LatLng(latitude, longitude);
                        // The fallback marker is titled with the component name, and the camera
                        // always moves to it at the resource zoom level.
                        googleMap.addMarker(new MarkerOptions().position(coordinate).title(component.name));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, context.getResources().getInteger(R.integer.my_component_default_zoom_map)));

                        // without a location permission the marker click listener below is still set
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(true);
                        }
                    }

                    // Finds the tapped marker's entry by exact coordinate equality. If several
                    // entries share coordinates, the last one wins. A marker from the attr1/attr2
                    // fallback matches no entry, leaving pos at -1.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            LatLng latLng = marker.getPosition();
                            int pos = -1;
                            if (component.maps != null) {
                                for(int i=0; i < component.maps.size(); i++){
                                    if(latLng.latitude == component.maps.get(i).lat && latLng.longitude == component.maps.get(i).lng){
                                        pos = i;
                                    }
                                }
                            }

                            // Uses a fixed zoom of 13, unlike the resource zoom used when the
                            // markers were placed.
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(latLng)        // Sets the center of the map to the marker
                                    .zoom(13)                   // Sets the zoom
                                    .build();                   // Creates a CameraPosition from the builder
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            // The adapter is refreshed on every tap, but the list scrolls only
                            // when an entry matched.
                            adapter.notifyDataSetChanged();
                            if (pos >= 0) {
                                listMaps.smoothScrollToPosition(pos);
                            }
                            // Returning false keeps the map's default marker handling as well,
                            // which shows the info window for the tapped marker.
                            return false;
                        }

                    });
                }
            });
        } else if (component.category == 1) {
            view = inflater.inflate(R.layout.app_view_menu_list, root, false);
            // Paging is wired only when the component already has items; a null or empty Items
            // list shows the bare layout with no loader or scroll listener.
            if (component.Items != null && component.Items.size() > 0) {
                final FrameLayout listLayout = view.findViewById(R.id.frame_list);
                final RelativeLayout loadingLayout = view.findViewById(R.id.reload_loading);
                final Button loadButton = view.findViewById(R.id.reload_button);
                final RelativeLayout cartSummaryLayout = view.findViewById(R.id.cart_summary_layout);

                // setListAdapter returns the widget it created, typed as Object; loadList later
                // passes it to setLists, which rebuilds that widget's adapter after each page.
                final Object componentList = setListAdapter(context, listLayout, component, colorIndex, cartSummaryLayout, app);

                // The button fetches the next page on demand, along the same path the scroll
                // listener takes automatically.
                loadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadList(context, loadingLayout, loadButton, component, componentList, colorIndex, cartSummaryLayout, app);
                    }
                });

                // setReloadButton sets button visibility and flag_loading from currentPage and
                // numPage; the next line then resets flag_loading to false for this newly built
                // list, whatever that result was.
                setReloadButton(loadingLayout, loadButton, component);
                flag_loading = false;
                NestedScrollView frame = view.findViewById(R.id.component_frame);
                frame.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Fires at the bottom edge, when the scroll offset equals the frame height
                        // minus its content height. With an 800 px frame and 2000 px content, the
                        // next page loads when scrollY reaches 1200, unless flag_loading is set.
                        if (Math.abs(scrollY) == Math.abs(v.getMeasuredHeight() - v.getChildAt(0).getMeasuredHeight())) {
                            if(!flag_loading) {
                                loadList(context, loadingLayout, loadButton, component, componentList, colorIndex, cartSummaryLayout, app);
                            }
                        }
                    }
                });
            }
            // The background is applied whether or not the list had items.
            if(component.background != null){
                final NestedScrollView frame = view.findViewById(R.id.component_frame);
                String imageUrl = ConstantsUrl.URL_COMP_BACKGROUND + component.background;
                Glide.with(context)
                        .load(imageUrl)
                        .apply(FunctionsGlobal.defaultRequestOptions())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    frame.setBackground(resource);
                                    frame.getBackground().setAlpha(FunctionsGlobal.scaleToAlphaInt(component.alpha));
                                }
                            }
                        });
            }
        } else if (component.category == 3 || (component.category == 5 && app.premium_flag)) {
            // Category 3 loads the URL in attr1, and category 5 renders attr1 as HTML. Category 5
            // reaches this branch only when app.premium_flag is true. attr2 is the height value
            // setSmartWebView uses to decide zoom.
            view = inflater.inflate(R.layout.app_view_menu_link, root, false);
            final WebView webView;
            final RelativeLayout relativeLayout = view.findViewById(R.id.loading);

            webView = view.findViewById(R.id.web_view);
            // From Lollipop on, a WebView accepts third-party cookies only when this is enabled
            // for that WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            // Settings and link routing are applied before any content is loaded, so even the
            // first navigation goes through openURL.
            setSmartWebView(context, webView, relativeLayout, component.attr2);
            if(component.category == 5){
                String data = component.attr1;
                // The HTML is handed over together with the app's view uid, the shared prefManager
                // and the current strReq.
                CustomWebView.showWebViewHTML(context.getString(R.string.app_view_uid), context, prefManager, strReq, data, webView);
            } else{
                // The root's context is cast to Activity, so root must sit inside an Activity for
                // this branch to work.
                openURL((Activity)root.getContext(), webView, relativeLayout, component.attr1);
            }

            // Kept on the component so code holding the component can reach this WebView and its
            // loading overlay.
            component.webView = webView;
            component.loadingLayout = relativeLayout;
        } else if (component.category == 7) {
            view = inflater.inflate(R.layout.app_view_menu_custom, root, false);
            final RecyclerView listCustom = view.findViewById(R.id.list_custom);

            // The segments are rendered by the custom adapter with the shared strReq and the app.
            final AppListCustomAdapter customAdapter = new AppListCustomAdapter(context, component.segments, strReq, app);
            listCustom.setAdapter(customAdapter);
            listCustom.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));// use a linear layout manager

            // The listener is added only when a refresh layout exists to control.
            if(swipeRefreshLayout != null){
                listCustom.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Refresh is enabled only while the first attached child's top is at or
                        // below the list's top edge. A top of 0 when fully scrolled up enables it,
                        // and a top of -40 after scrolling disables it.
                        int top = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 :
                                recyclerView.getChildAt(0).getTop();
                        swipeRefreshLayout.setEnabled(top >= 0);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        } else if (component.category == 0) {
            view = inflater.inflate(R.layout.app_view_menu_text, root, false);

            final TextView textTitle = view.findViewById(R.id.component_title);
            final TextView textContent = view.findViewById(R.id.component_content);

            // The text component shows name as the title and attr1 as the body, with an optional
            // background as in the other branches.
            textTitle.setText(component.name);
            textContent.setText(component.attr1);
            if(component.background != null){
                final NestedScrollView frame = view.findViewById(R.id.component_frame);
                String imageUrl = ConstantsUrl.URL_COMP_BACKGROUND + component.background;
                Glide.with(context)
                        .load(imageUrl)
                        .apply(FunctionsGlobal.defaultRequestOptions())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    frame.setBackground(resource);
                                    frame.getBackground().setAlpha(FunctionsGlobal.scaleToAlphaInt(component.alpha));
                                }
                            }
                        });
            }
        } else if (component.category == 6) {
            // context must be an AppCompatActivity for the cast below; the fragment replaces
            // whatever sits in frame_list.
            view = inflater.inflate(R.layout.app_view_component_ppob, root, false);

            // The PPOB fragment receives only the component's view_uid, under the
            // component_view_uid key.
            Bundle bundle=new Bundle();
            bundle.putString("component_view_uid", component.view_uid);

            ComponentPPOBFragment ppobFragment = new ComponentPPOBFragment();
            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_list, ppobFragment).commit();
            ppobFragment.setArguments(bundle);
        } else {
            // Any other category, including 5 without premium_flag, falls back to the same text
            // layout as category 0.
            view = inflater.inflate(R.layout.app_view_menu_text, root, false);

            final TextView textTitle = view.findViewById(R.id.component_title);
            final TextView textContent = view.findViewById(R.id.component_content);

            textTitle.setText(component.name);
            textContent.setText(component.attr1);
            if(component.background != null){
                final NestedScrollView frame = view.findViewById(R.id.component_frame);
                String imageUrl = ConstantsUrl.URL_COMP_BACKGROUND + component.background;
                Glide.with(context)
                        .load(imageUrl)
                        .apply(FunctionsGlobal.defaultRequestOptions())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    frame.setBackground(resource);
                                    frame.getBackground().setAlpha(FunctionsGlobal.scaleToAlphaInt(component.alpha));
                                }
                            }
                        });
            }
        }
        return view;
    }

    /**
     * Configures a WebView for the web branches: zoom, JavaScript, form saving, geolocation, file
     * access, downloads and link routing. Every navigation a page starts is sent to openURL
     * instead of being loaded directly, and the loading overlay is hidden when a page finishes.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void setSmartWebView(final Context context, final WebView webView, final RelativeLayout relativeLayout, String height_attr){
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        // A positive integer height turns zoom off, so "300" disables it. "", "0" or any
        // non-number enable the built-in controls and leave pinch support to ASWP_ZOOM.
        if(FunctionsGlobal.isInteger(height_attr) && Integer.parseInt(height_attr) > 0){
            webSettings.setBuiltInZoomControls(false);//hide zoom controls
            webSettings.setSupportZoom(false);
        } else {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(ASWP_ZOOM);
        }

        // In offline mode JavaScript is left at the WebView default, which is disabled; otherwise
        // ASWP_JSCRIPT decides.
        if (!ASWP_OFFLINE) {
            webSettings.setJavaScriptEnabled(ASWP_JSCRIPT);
        }
        webSettings.setSaveFormData(ASWP_SFORM);
        webSettings.setGeolocationEnabled(ASWP_LOCATION);

        // File URLs may be loaded, but scripts running in them cannot read other files or
        // cross-origin content.
        webSettings.setAllowFileAccess(true);

        //noinspection deprecation
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Wide viewport plus overview mode lays pages out at their declared width, scaled down to
        // fit the screen.
        webSettings.setUseWideViewPort(true);//Set the WebView layout
        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Downloads go to DownloadManager instead of the page. The page's cookies for the URL and
        // its user agent are copied into the request, so the server sees the same session. The
        // file name is guessed from the URL, Content-Disposition and MIME type. The file is saved
        // in the public Downloads folder, with a notification on completion.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType(mimetype);

                String cookies = CookieManager.getInstance().getCookie(url);

                request.addRequestHeader("cookie", cookies);

                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription(context.getString(R.string.dl_downloading));
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The enqueue returns at once; the toast only reports that the download started,
                // not that it finished.
                dm.enqueue(request);
                Toast.makeText(context, context.getString(R.string.dl_downloading2), Toast.LENGTH_LONG).show();
            }
        });

        // Hardware layers are used from KitKat on, and from Lollipop on pages served over HTTPS
        // may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        webView.setVerticalScrollBarEnabled(false);
        // Both shouldOverrideUrlLoading overloads exist because the String one serves older
        // platforms and the request one newer ones. Both return true, so the WebView never
        // navigates by itself and openURL decides.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openURL((Activity) view.getContext(), webView, relativeLayout, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url=request.getUrl().toString();

                openURL((Activity) view.getContext(), webView, relativeLayout, url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // openURL shows the loading overlay and hides the WebView before loadUrl; this
                // reverses that once the page finishes.
                relativeLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        // Only AppViewActivity supplies a chrome client; in other activities the WebView keeps its
        // default one.
        if(context instanceof AppViewActivity){
            webView.setWebChromeClient(((AppViewActivity)context).getWebChromeClient());
        }
    }

    /**
     * Gate for paging: the next page is requested only when online. Otherwise a short toast is
     * shown and the button and flag_loading stay as they are. context must be an Activity for the
     * online check.
     */
    private static void loadList(final Context context, final RelativeLayout loadingLayout, final Button reloadButton, final Component component, final Object componentList, final int colorIndex, RelativeLayout cartSummary, App app){
        if (FunctionsGlobal.isOnline((Activity)context)) {
            loadListOnline(context, loadingLayout, reloadButton, component, componentList, colorIndex, cartSummary, app);
        }
        else{
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one page of list items. setLoadingLayout runs first, so flag_loading stops the
     * scroll listener from queuing duplicates while the request is out. The POST carries the
     * language, the component's view_uid and its currentPage. On success the items go to setLists
     * and currentPage and numPage come from the response, so the next call posts whatever page
     * number the server returned.
     */
    private static void loadListOnline(final Context context, final RelativeLayout loadingLayout, final Button reloadButton, final Component component, final Object componentList, final int colorIndex, final RelativeLayout cartSummaryLayout, final App app) {
        setLoadingLayout(loadingLayout, reloadButton);
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_VIEW_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(ConstantsTag.TAG_ERROR);
                    // Check for error node in json
                    if (!error) {

                        JSONObject lists = jObj.getJSONObject(TAG_LISTS);
                        JSONArray listArray = lists.getJSONArray(TAG_LIST);

                        // Items are applied before the page counters change; setReloadButton below
                        // then sees the new counters.
                        setLists(context, component, listArray, componentList, colorIndex, cartSummaryLayout, app);

                        component.currentPage = lists.getInt(TAG_CURRENT_PAGE);
                        component.numPage = lists.getInt(TAG_NUM_PAGE);
                        setReloadButton(loadingLayout, reloadButton, component);
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        // Every failure path, whether a server error, malformed JSON or a network
                        // error, ends in setReloadButton, so the button returns and flag_loading
                        // is cleared if pages remain.
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                        setReloadButton(loadingLayout, reloadButton, component);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    setReloadButton(loadingLayout, reloadButton, component);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
                setReloadButton(loadingLayout, reloadButton, component);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request, so the language and
                // currentPage are read at that moment, not when the request object is built.
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, component.view_uid);
                params.put(TAG_CURRENT_PAGE, String.valueOf(component.currentPage));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_LIST);
    }

    /**
     * Feeds the downloaded page into component.Items through Item.fromJsonAppListView, then
     * attaches a new adapter over that list to the existing widget. A GridView gets the grid
     * adapter; for a RecyclerView the style number in attr1 picks the adapter and layout manager.
     * The two checks are separate ifs, but no object is both a GridView and a RecyclerView, so at
     * most one runs.
     */
    private static void setLists(Context context, Component component, JSONArray listArray, Object listComponent, int colorIndex, RelativeLayout cartSummaryLayout, App app) {
        Item.fromJsonAppListView(component.Items, listArray);
        if(listComponent instanceof GridView){
            AppListGridAdapter listAdapter = new AppListGridAdapter(context, R.layout.list_app_list_grid, component.Items, strReq, app.premium_flag);
            ((GridView) listComponent).setAdapter(listAdapter);
        } if(listComponent instanceof RecyclerView) {
            // Style 2 takes its column count from attr3, raised to at least 1, with a default of
            // 3. "0" gives 1 column, and a missing attr3 gives 3.
            if(FunctionsGlobal.isInteger(component.attr1) && Integer.parseInt(component.attr1) == 2){
                int grid;
                if(component.attr3 != null && FunctionsGlobal.isInteger(component.attr3)) {
                    grid = Integer.parseInt(component.attr3);
                    if(grid < 1){
                        grid = 1;
                    }
                }else{
                    grid = 3;
                }

                AppListGridInfoAdapter listAdapter = new AppListGridInfoAdapter(context, component.Items, strReq, app.premium_flag, grid);
                ((RecyclerView) listComponent).setLayoutManager(new GridLayoutManager(context, grid));
                ((RecyclerView) listComponent).setAdapter(listAdapter);
            } else if(FunctionsGlobal.isInteger(component.attr1) && Integer.parseInt(component.attr1) == 3){
                // Style 3 caps attr3 at 4 columns and raises it to at least 1. "6" gives 4, "-2"
                // gives 1, and a non-numeric value gives 3.
                int grid;
                if(component.attr3 != null && FunctionsGlobal.isInteger(component.attr3)) {
                    grid = Math.min(Integer.parseInt(component.attr3), 4);
                    if(grid < 1){
                        grid = 1;
                    }
                }else{
                    grid = 3;
                }

                AppListGridSpaceAdapter listAdapter = new AppListGridSpaceAdapter(context, component.Items, strReq, app.premium_flag, grid, cartSummaryLayout);
                ((RecyclerView) listComponent).setLayoutManager(new GridLayoutManager(context, grid));
                ((RecyclerView) listComponent).setAdapter(listAdapter);
            } else if(FunctionsGlobal.isInteger(component.attr1) && Integer.parseInt(component.attr1) == 4){
                // Style 4 uses the detail adapter; any other value, including a non-numeric attr1,
                // gets the plain list adapter.
                AppListListDetailAdapter listAdapter = new AppListListDetailAdapter(context, component.Items, colorIndex, cartSummaryLayout, strReq, app.premium_flag);
                ((RecyclerView) listComponent).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ((RecyclerView) listComponent).setAdapter(listAdapter);
            } else{
                AppListListAdapter listAdapter = new AppListListAdapter(context, component.Items, colorIndex, cartSummaryLayout, strReq, app.premium_flag);
                ((RecyclerView) listComponent).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ((RecyclerView) listComponent).setAdapter(listAdapter);
            }
        }
    }

    /**
     * Shows the spinner, hides the button while keeping its space, and sets flag_loading so the
     * scroll listener starts no other request.
     */
    private static void setLoadingLayout(RelativeLayout loadingLayout, Button reloadButton) {
        reloadButton.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        flag_loading = true;
    }

    /**
     * Decides whether more pages exist. With currentPage 2 and numPage 5, the button shows and
     * flag_loading is false. With currentPage 5 and numPage 5, both views are GONE and
     * flag_loading stays true, which stops further automatic loads.
     */
    private static void setReloadButton(RelativeLayout loadingLayout, Button reloadButton, Component component) {
        if(component.currentPage < component.numPage){
            reloadButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            flag_loading = false;
        } else{
            reloadButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            flag_loading = true;
        }
    }

    /**
     * Routes a URL by prefix, tested in order: dialer links, another app scheme, map links,
     * internal action URLs, and finally ordinary pages loaded into the given WebView. Internal
     * URLs use PATTERN_LINK_ACTION or PATTERN_PROTOCOL_ACTION and open an item, another component,
     * a CTA action or a form. Each of these works under either prefix, and the text after it is
     * the id. Offline, only a short toast appears; a URL failing every test is only logged.
     */
    private static void openURL(Activity context, WebView webView, RelativeLayout relativeLayout, String url){
        if (FunctionsGlobal.isOnline(context) ) {
            if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call,
                // so no call permission is needed.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }else if(url.startsWith("whatsapp:")){// whatsApp
                // Any failure to start a handler is caught and logged, so the user stays on the
                // page.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (url.startsWith("https://www.google.com/maps")) {
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is limited to the maps app's package instead of any app that can view
                // the URL.
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }else if (FunctionsGlobal.isValidUrl(url) || url.startsWith(Constants.PATTERN_PROTOCOL_ACTION)) {
                // Item link: the id is everything after the matched prefix, so the prefix followed
                // by "57" yields the id "57". The activity is started for a result under
                // REQUEST_ITEM_VIEW, with EXTRA_SELECTED_LINK_VIEW_OPEN set to true.
                if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_LINK_VIEW) || url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_LINK_VIEW)){
                    String id_item = "";
                    if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_LINK_VIEW)){
                        id_item = url.substring((Constants.PATTERN_LINK_ACTION + Constants.PATTERN_LINK_VIEW).length());
                    } else if(url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_LINK_VIEW)){
                        id_item = url.substring((Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_LINK_VIEW).length());
                    }

                    Intent intentItem = new Intent(context, ItemViewActivity.class);
                    intentItem.putExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID, id_item);
                    intentItem.putExtra(ConstantsExtras.EXTRA_SELECTED_LINK_VIEW_OPEN, true);
                    context.startActivityForResult(intentItem, ConstantRequests.REQUEST_ITEM_VIEW);
                } else if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_COMPONENT_VIEW) || url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_COMPONENT_VIEW)){
                    String id_component = "";
                    if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_COMPONENT_VIEW)){
                        id_component = url.substring((Constants.PATTERN_LINK_ACTION + Constants.PATTERN_COMPONENT_VIEW).length());
                    } else if(url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_COMPONENT_VIEW)){
                        id_component = url.substring((Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_COMPONENT_VIEW).length());
                    }
                    if(context instanceof AppViewActivity){
                        ((AppViewActivity) context).selectComponent(id_component);
                    }
                } else if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_ACTION_VIEW) || url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_ACTION_VIEW)){
                    // action records which prefix matched, so the exact-match tests below work for
                    // both forms.
                    String action = "";
                    if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_ACTION_VIEW)){
                        action = Constants.PATTERN_LINK_ACTION;
                    } else{
                        action = Constants.PATTERN_PROTOCOL_ACTION;
                    }

                    // type starts at 10, so the admin action and any action URL matching none of
                    // the patterns below get type 10. Exact matches pick a fixed code; near-me,
                    // search and basic are prefix matches that carry extra text.
                    CTAButton cta = new CTAButton();
                    cta.value = null;
                    cta.type = 10;
                    if(url.equals(action + Constants.PATTERN_ACTION_ADMIN)){
                        cta.type = 10;
                    } else if(url.equals(action + Constants.PATTERN_ACTION_TOPUP)){
                        cta.type = 8;
                    } else if(url.equals(action + Constants.PATTERN_ACTION_WITHDRAW)){
                        cta.type = 9;
                    } else if(url.startsWith(action + Constants.PATTERN_ACTION_NEARME)){
                        cta.type = 12;
                        // The +1 skips one separator character after the near-me prefix, and the
                        // rest becomes the label. A remainder of "/coffee" gives the label
                        // "coffee". The bare prefix, or the prefix plus one character, leaves
                        // label unset.
                        if(url.length() > (action + Constants.PATTERN_ACTION_NEARME).length()+1){
                            cta.label = url.substring((action + Constants.PATTERN_ACTION_NEARME).length()+1);
                        }
                    } else if(url.equals(action + Constants.PATTERN_ACTION_CART)){
                        cta.type = 13;
                    } else if(url.equals(action + Constants.PATTERN_ACTION_ACCOUNT)){
                        cta.type = 14;
                    } else if(url.startsWith(action + Constants.PATTERN_ACTION_SEARCH)){
                        cta.type = 15;
                        // The search remainder after the separator is split on "/": the first part
                        // becomes value and the second label. "/abc/Def" gives value "abc" and
                        // label "Def", and further parts are ignored.
                        if(url.length() > (action + Constants.PATTERN_ACTION_SEARCH).length()+1){
                            String value = url.substring((action + Constants.PATTERN_ACTION_SEARCH).length()+1);
                            if(value.length() > 0){
                                String[] values = value.split("/");
                                if(values.length >= 1){
                                    cta.value = values[0];
                                }
                                if(values.length >= 2){
                                    cta.label = values[1];
                                }
                            }
                        }
                    } else if(url.equals(action + Constants.PATTERN_ACTION_REGISTER_DRIVER)){
                        cta.type = 16;
                    } else if(url.equals(action + Constants.PATTERN_ACTION_REGISTER_PARTNER)){
                        cta.type = 17;
                    } else if(url.equals(action + Constants.PATTERN_ACTION_SHOPPING)){
                        cta.type = 19;
                    } else if(url.startsWith(action + Constants.PATTERN_ACTION_BASIC)){
                        // For basic actions, getHTMLActionBasic turns the text after the prefix
                        // into a type code.
                        cta.type = FunctionsGlobal.getHTMLActionBasic(url.substring((action + Constants.PATTERN_ACTION_BASIC).length()));
                    }

                    // The assembled CTA is run with the shared prefManager and strReq and no
                    // component.
                    FunctionsGlobal.CTAOnClick(context, cta, prefManager, strReq, null);

                } else if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_FORM_VIEW) || url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_FORM_VIEW)){
                    String id_form = "";
                    if(url.startsWith(Constants.PATTERN_LINK_ACTION + Constants.PATTERN_FORM_VIEW)){
                        id_form = url.substring((Constants.PATTERN_LINK_ACTION + Constants.PATTERN_FORM_VIEW).length());
                    } else if(url.startsWith(Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_FORM_VIEW)){
                        id_form = url.substring((Constants.PATTERN_PROTOCOL_ACTION + Constants.PATTERN_FORM_VIEW).length());
                    }

                    Intent intentForm = new Intent(context, FormViewActivity.class);
                    intentForm.putExtra(ConstantsExtras.EXTRA_SELECTED_FORM_ID, id_form);
                    context.startActivity(intentForm);
                } else {
                    // Ordinary page: the overlay covers the WebView until onPageFinished in
                    // setSmartWebView reverses it.
                    relativeLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // One specific host gets a custom user agent string. Every other URL gets
                    // null, which restores the WebView default, so a custom value never carries
                    // over to the next page.
                    String user_agent = null;
                    if(url.toLowerCase().contains("https://www.appmaker.example") || url.toLowerCase().contains("https://appmaker.example")){
                        user_agent = "customapp";
                    }
                    webView.getSettings().setUserAgentString(user_agent);
                    webView.loadUrl(url);
                }
            } else {
                // Malformed URLs are dropped with a debug log and no message to the user.
                Log.d(TAG_WEB_VIEW, context.getString(R.string.wrong_url_format));
            }
        }
        else{
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears listLayout, inflates a widget for the style number in attr1 and attaches an adapter
     * over component.Items. Style 1 is an expanded grid, 2 and 3 are grid RecyclerViews, 4 is a
     * detail list, and anything else, including a non-numeric attr1, is a plain list. setLists
     * reads attr1 again, so both calls agree as long as attr1 is unchanged.
     */
    public static Object setListAdapter(Context context, FrameLayout listLayout, Component component, int colorIndex, RelativeLayout cartSummaryLayout, App app) {
        listLayout.removeAllViews();
        int style = FunctionsGlobal.isInteger(component.attr1) ? Integer.parseInt(component.attr1) : 0;
        if(style == 1) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_list_style_grid, null);

            listLayout.addView(listView);
            final ExpandableHeightGridView expandableHeightGridView = listView.findViewById(R.id.list_grid);
            expandableHeightGridView.setExpanded(true);
            // Columns come from attr3 when it is an integer, otherwise 3.
            expandableHeightGridView.setNumColumns(component.attr3 != null && FunctionsGlobal.isInteger(component.attr3) ? Integer.parseInt(component.attr3) : 3);

            AppListGridAdapter listAdapter = new AppListGridAdapter(context, R.layout.list_app_list_grid, component.Items, strReq, app.premium_flag);
            expandableHeightGridView.setAdapter(listAdapter);
            return expandableHeightGridView;
        } else if(style == 2){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_list_style_grid_info, null);

            listLayout.addView(listView);
            final RecyclerView recyclerView = listView.findViewById(R.id.list_grid_info);
            int grid = component.attr3 != null && FunctionsGlobal.isInteger(component.attr3) ? Integer.parseInt(component.attr3) : 3;

            AppListGridInfoAdapter listAdapter = new AppListGridInfoAdapter(context, component.Items, strReq, app.premium_flag, grid);
            recyclerView.setLayoutManager(new GridLayoutManager(context, grid));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        } else if(style == 3){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_list_style_grid_space, null);

            listLayout.addView(listView);
            final RecyclerView recyclerView = listView.findViewById(R.id.list_grid_space);
            // Capped at 4 as in setLists, so "5" gives 4 columns; a non-numeric attr3 gives 3.
            int grid = component.attr3 != null && FunctionsGlobal.isInteger(component.attr3) ? Math.min(Integer.parseInt(component.attr3), 4) : 3;

            AppListGridSpaceAdapter listAdapter = new AppListGridSpaceAdapter(context, component.Items, strReq, app.premium_flag, grid, cartSummaryLayout);
            recyclerView.setLayoutManager(new GridLayoutManager(context, grid));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        } else if(style == 4){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listDetailView = inflater.inflate(R.layout.app_list_style_list_detail, null);

            listLayout.addView(listDetailView);
            final RecyclerView recyclerViewDetail = listDetailView.findViewById(R.id.list);

            AppListListDetailAdapter listDetailAdapter = new AppListListDetailAdapter(context, component.Items, colorIndex, cartSummaryLayout, strReq, app.premium_flag);
            recyclerViewDetail.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerViewDetail.setAdapter(listDetailAdapter);
            return recyclerViewDetail;
        } else{
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listListView = inflater.inflate(R.layout.app_list_style_list, null);

            listLayout.addView(listListView);
            final RecyclerView recyclerViewList = listListView.findViewById(R.id.list);

            AppListListAdapter listAdapter = new AppListListAdapter(context, component.Items, colorIndex, cartSummaryLayout, strReq, app.premium_flag);
            recyclerViewList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerViewList.setAdapter(listAdapter);
            return recyclerViewList;
        }
    }

    /**
     * Follows the pattern of setListAdapter for call-to-action buttons, but the style comes from
     * attr3 and the column count from attr4. Grid styles 1 to 3 take attr4 as columns, raised to
     * at least 1, with a default of 3. Style 4 is a detail list, and any other style is a plain
     * list, whose adapter alone also receives the component.
     */
    public static RecyclerView setCTAAdapter(Context context, FrameLayout listLayout, Component component, App app) {
        listLayout.removeAllViews();
        int style = FunctionsGlobal.isInteger(component.attr3) ? Integer.parseInt(component.attr3) : 0;
        if(style == 1) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_cta_grid, null);

            listLayout.addView(listView);
            final RecyclerView recyclerView = listView.findViewById(R.id.list_grid);
            // A non-numeric attr4 gives 3 columns, and "0" or a negative value is raised to 1
            // below.
            int grid = component.attr4 != null && FunctionsGlobal.isInteger(component.attr4) ? Integer.parseInt(component.attr4) : 3;
            if(grid < 1){
                grid = 1;
            }

            AppCTAGridAdapter listAdapter = new AppCTAGridAdapter(context, component.ctas, grid, app, strReq);
            recyclerView.setLayoutManager(new GridLayoutManager(context, grid));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        } else if(style == 2){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_cta_grid_info, null);

            listLayout.addView(listView);
            final RecyclerView recyclerView = listView.findViewById(R.id.list_grid_info);
            int grid = component.attr4 != null && FunctionsGlobal.isInteger(component.attr4) ? Integer.parseInt(component.attr4) : 3;
            if(grid < 1){
                grid = 1;
            }

            AppCTAGridInfoAdapter listAdapter = new AppCTAGridInfoAdapter(context, component.ctas, grid, app, strReq);
            recyclerView.setLayoutManager(new GridLayoutManager(context, grid));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        } else if(style == 3){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.app_cta_grid_space, null);

            listLayout.addView(listView);
            final RecyclerView recyclerView = listView.findViewById(R.id.list_grid_space);
            int grid = component.attr4 != null && FunctionsGlobal.isInteger(component.attr4) ? Integer.parseInt(component.attr4) : 3;
            if(grid < 1){
                grid = 1;
            }

            AppCTAGridSpaceAdapter listAdapter = new AppCTAGridSpaceAdapter(context, component.ctas, grid, app, strReq);
            recyclerView.setLayoutManager(new GridLayoutManager(context, grid));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        } else if(style == 4){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listDetailView = inflater.inflate(R.layout.app_cta_list_detail, null);

            listLayout.addView(listDetailView);
            final RecyclerView recyclerViewDetail = listDetailView.findViewById(R.id.list_detail);

            AppCTAListDetailAdapter listDetailAdapter = new AppCTAListDetailAdapter(context, component.ctas, app, strReq);
            recyclerViewDetail.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerViewDetail.setAdapter(listDetailAdapter);
            return recyclerViewDetail;
        } else{
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listListView = inflater.inflate(R.layout.app_cta_list, null);

            listLayout.addView(listListView);
            final RecyclerView recyclerViewList = listListView.findViewById(R.id.list);

            AppCTAListAdapter listAdapter = new AppCTAListAdapter(context, component.ctas, app, strReq,component);
            recyclerViewList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerViewList.setAdapter(listAdapter);
            return recyclerViewList;
        }
    }

    /**
     * Online gate for the first load of a component. Offline, a long toast appears and the
     * placeholder stays in the frame. componentFrame is what gets passed on as the frame to fill.
     */
    private static void viewComponent(final Context context, ViewGroup root, final Component component, final int colorIndex, final App app, final StringRequest _strReq, View view, LayoutInflater inflater, final FrameLayout componentFrame, final SwipeRefreshLayout swipeRefreshLayout){
        if (FunctionsGlobal.isOnline(context)) {
            viewComponentOnline(context, root, component, colorIndex, app, _strReq, componentFrame, inflater, componentFrame, swipeRefreshLayout);
        }
        else{
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts to the app view endpoint to fetch one component's full definition. The request names
     * the app's view_uid and the component's view_uid and also sends the version, app type, user
     * token and app uid. On success the Component is filled in place by loadComponentFromAppView,
     * rebuilt through generateViewComponent and swapped into componentFrame in place of the
     * placeholder.
     */
    private static void viewComponentOnline(final Context context, final ViewGroup root, final Component component, final int colorIndex, final App app, final StringRequest _strReq, final View componentGeneratedView, final LayoutInflater inflater, final FrameLayout componentFrame, final SwipeRefreshLayout swipeRefreshLayout) {
        strReq = new StringRequest(Request.Method.POST, ConstantsUrl.URL_APP_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_COMPONENT, ConstantsTag.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(ConstantsTag.TAG_ERROR);
                    // Check for error node in json
                    if (!error) {

                        // A null component node means nothing to show: the placeholder stays and
                        // no message appears.
                        if(!jObj.isNull(TAG_COMPONENT)) {
                            JSONObject componentJson = jObj.getJSONObject(TAG_COMPONENT);

                            // The component is updated before the view is generated, so
                            // generateViewComponent sees the freshly loaded category and
                            // attributes.
                            component.loadComponentFromAppView(componentJson);

                            View componentGeneratedView = generateViewComponent(context, root, component, colorIndex, app, _strReq, componentFrame, inflater, swipeRefreshLayout);
                            // Removing first keeps the frame at a single child, the generated
                            // view.
                            componentFrame.removeAllViews();
                            componentFrame.addView(componentGeneratedView);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString(ConstantsTag.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_COMPONENT, ConstantsTag.TAG_LOG_ERROR, errorMsg));
                        // Server-side errors are shown to the user; network errors below are only
                        // logged.
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_COMPONENT, ConstantsTag.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put(ConstantsTag.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, app.view_uid);
                params.put(TAG_COMPONENT_VIEW_UID, component.view_uid);
                // Both the version string and the integer app_version resource are sent, along
                // with app_type, user token and app uid.
                params.put(TAG_VERSION, context.getString(R.string.app_version));
                params.put(TAG_APP_VERSION, String.valueOf(context.getResources().getInteger(R.integer.app_version)));
                params.put(TAG_APP_TYPE, String.valueOf(context.getResources().getInteger(R.integer.app_type)));
                params.put(ConstantsTag.TAG_TOKEN, prefManager.getUserToken());
                params.put(ConstantsTag.TAG_APPUID, context.getString(R.string.app_view_uid));

                params.put(TAG_LOAD_VERSION, "1");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_COMPONENT);
    }
}
