/*
 * Shows the selected channel's name and description above a banner ad. onCreateView inflates the
 * layout, applies two asset fonts and loads the first ad. updateSelectedText requests a fresh ad
 * on every call before updating both labels, so it needs onCreateView to have run first.
 */
package com.velmetia.norskradio.radioDO;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.norskradio.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RadioChannelInfoFragement extends Fragment {


    private TextView header;
    private TextView footer;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.radio_channel_info_fragment, container, false);


        header = (TextView)v.findViewById(R.id.radioStationName);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "SegoeWP.ttf");
        header.setTypeface(font);

        footer = (TextView)v.findViewById(R.id.radioStationDescription);

        // The description uses a different asset font from the header.
        Typeface fontfoot = Typeface.createFromAsset(getActivity().getAssets(), "segoe.ttf");
        footer.setTypeface(fontfoot);

        // Create the adView.

        adView = (AdView)v.findViewById(R.id.adView);

// Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Return the rest of the UI layout as before.
        return v;
    }

    /**
     * Each selection change issues a new ad request, not only the first one in onCreateView.
     */
    public void updateSelectedText(RadioDO item) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        header.setText(item.getChannelName());
        footer.setText(item.getChannelDescription());
    }
}
