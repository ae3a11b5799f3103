/*
 * Shows one channel's details: its name, thumbnail and subscriber, video, view and comment counts,
 * with share and back buttons and ads. onCreate first needs both the internet and network-state
 * permissions and an available network. Without them it shows a no-connection layout whose only
 * button finishes. Otherwise it reads the channel id and name from the launching intent, loads a
 * banner ad and prepares an interstitial once the shared "countAccess" preference has reached 2.
 * It then binds the views and starts ChannelInfoTask. That task fetches the channel's snippet and
 * statistics in the background, stores them in the activity's fields, and writes them to the views
 * on the UI thread.
 */
package com.software.dsp.videosPUBG;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeeChannelActivity extends AppCompatActivity implements View.OnClickListener {

    //indica si se tiene acceso a internet
    private boolean hasInternet = true;
    //referencia a esta actividad
    private Activity activity;
    //texto del nombre del canal
    private TextView channelNameText;
    //id del canal en cuestion
    private String channelId;
    //nombre del canal en cuestion
    private String channelName;
    //numero de videos
    private Integer videoCount = 0;
    //numero de subscriptores
    private Integer subscriberCount = 0;
    //numero de view totales
    private Long viewCount = 0L;
    //numero de comentarios totales
    private Integer commentCount =0;
    //url de la imagen miniatura del canal
    private String thumbnailUrl;
    //imagen miniatura del canal
    private ImageView thumbnailView;
    //textView subcriptores
    private TextView subscribersText;
    //textView numero de videos
    private TextView videoCountText;
    //textView numero de views
    private TextView viewsText;
    //textview numero de comentarios
    private TextView commentsText;
    //boton compartir
    private ImageButton shareButton;
    //boton volver
    private ImageButton backButton;
    //volver con no internet
    private ImageButton noOnlineBackButton;
    //si no se ve el número de subscriptores
    private boolean hiddenSubscriberCount=false;
    //AdView
    AdView mAdView;
    // The Interstitial Ad
    InterstitialAd mInterstitialAd;
    //Preferencias
    private SharedPreferences preferences;


    //muestra el anuncio intersticial, si está cargado, antes de salir
    @Override
    public void onBackPressed(){

        // The interstitial exists only when the access count was at least 2 at creation, hence the
        // null check; finish runs whether or not an ad is shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        finish();

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {

            // Behaves like the system back press: an optional interstitial, then finish.
            case R.id.btnBackChannel:

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                finish();
                break;

            case R.id.btnShareChannel:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, channelName);
                // The shared text is Constants.channelUrlPrefix followed by the id; the subject is
                // channelName, which holds the API title once the task has filled it.
                String channelUrl = Constants.channelUrlPrefix + channelId;
                shareIntent.putExtra(Intent.EXTRA_TEXT, channelUrl);
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.global_share)));

                break;

            // This button exists only in the no-online layout, so it just closes the screen.
            case R.id.btnBackNoOnline:

                finish();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //verificar servicio de internet allow
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The network check runs only when both permissions are granted; if either is missing,
            // the screen is treated as offline.
            hasInternet = AppUtils.isNetworkAvailable(this);
        } else {
            hasInternet = false;
        }

        if (hasInternet) {

            setContentView(R.layout.activity_see_channel_layout);
            Intent i = getIntent();
            // The name from the intent extra is shown at once and is replaced by the fetched title
            // when the task finishes.
            channelId = i.getStringExtra("idChannel");
            channelName = i.getStringExtra("channelName");
            channelNameText=(TextView)findViewById(R.id.textChannelName);
            channelNameText.setText(channelName);
            //anuncio
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            int accessCount = preferences.getInt("countAccess", 0);

            // Reads the counter that MainActivity raises on each options-menu build; with a stored
            // 0 or 1, no interstitial is created and mInterstitialAd stays null.
            if (2 <= accessCount) {

                // Prepare the Interstitial Ad
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            this.activity = this;

            backButton = (ImageButton) findViewById(R.id.btnBackChannel);
            backButton.setOnClickListener(this);

            shareButton = (ImageButton)findViewById(R.id.btnShareChannel);
            shareButton.setOnClickListener(this);

            thumbnailView = (ImageView)findViewById(R.id.imageDetailChannel);

            subscribersText = (TextView)findViewById(R.id.suscribersDetailChannel);
            videoCountText = (TextView)findViewById(R.id.numVideosDetailChannel);
            viewsText = (TextView)findViewById(R.id.viewsDetailChannel);
            commentsText = (TextView)findViewById(R.id.commentsDetailChannel) ;

            //Call to fetch the channel information
            new ChannelInfoTask().execute(new String[0]);

        }else{

            setContentView(R.layout.no_online);
            noOnlineBackButton = (ImageButton)findViewById(R.id.btnBackNoOnline);
            noOnlineBackButton.setOnClickListener(this);

        }

    }

    //lo llama el sistema
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // mAdView is only assigned in the online branch, so the null check covers the
            // no-online layout.
            mAdView.removeAllViews();
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Declared as a raw AsyncTask, so the overridden methods take and return Object, cast to
     * String[] and String, and hand off to the named fetch and show methods.
     */
    private class ChannelInfoTask extends AsyncTask {
        protected String fetchChannelInfo(String...params) {
            try {
                // Requests the snippet and statistics parts for channelId from Constants.apiUrl,
                // authenticated with Constants.apiKey.
                String url = Constants.apiUrl + "channels?part=snippet,statistics&id="+channelId+"&key="+Constants.apiKey;
                JSONObject json = AppUtils.fetchJson(url);
                if (json!=null) {
                    JSONArray items = json.getJSONArray("items");
                    // Each item overwrites the same fields, so with several items the last one
                    // wins; an empty array leaves every field at its initial value.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonChannel = items.getJSONObject(i);
                        //SNIPPET
                        JSONObject snippet = jsonChannel.getJSONObject("snippet");
                        channelName = snippet.getString("title");
                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                        JSONObject mediumThumb = thumbnails.getJSONObject("medium");
                        thumbnailUrl = mediumThumb.getString("url");

                        //STATISTICS
                        JSONObject statistics = jsonChannel.getJSONObject("statistics");
                        // A missing key throws and ends the loop, except subscriberCount, which a
                        // hidden count omits. Fields assigned before that point keep their new
                        // values, and later ones keep their old ones.
                        videoCount = statistics.getInt("videoCount");
                        subscriberCount = statistics.optInt("subscriberCount");
                        viewCount = statistics.getLong("viewCount");
                        commentCount = statistics.getInt("commentCount");
                        hiddenSubscriberCount = statistics.getBoolean("hiddenSubscriberCount");
                    }
                }

            } catch(Exception e) {
                // Network and JSON errors are printed and swallowed, and the method returns null
                // whatever happens, so the UI step reads the fields rather than the result.
                e.printStackTrace();
            }

            return null;
        }
        protected void showChannelInfo(String jsonString) {
            super.onPostExecute(jsonString);

            //Set the channel thumbnail image
            Picasso.with(activity.getBaseContext()).load(thumbnailUrl).into(thumbnailView);
            channelNameText.setText(channelName);
            // A hidden count shows "-" instead of the stored number.
            if(!hiddenSubscriberCount)
                subscribersText.setText(subscriberCount.toString());
            else
                subscribersText.setText("-");
            videoCountText.setText(videoCount.toString());
            // Kept as a Long because a channel's total views can exceed the int range used for the
            // other counts.
            viewsText.setText(viewCount.toString());
            commentsText.setText(commentCount.toString());

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchChannelInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showChannelInfo((String) result);
        }
    }
}
