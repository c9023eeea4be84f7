/*
 * Loads the radio channel list once from a bundled JSON asset and keeps it, together with playback
 * flags, in static state shared across the app. init must run first: it stores the context, reads
 * the user's saved per-channel on/off map from private preferences, and builds the channel list
 * only if it is still empty. The UI reads channels through getChannels or getFilteredChannels,
 * toggles them by index with setMyEnabledState, and later calls storeSharedPerferences to write
 * the changed map back. The playing, loading and hq flags are plain static switches with no logic
 * of their own.
 */
package com.velmetia.norskradio.radioDO;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.velmetia.norskradio.dao.RadioChannel;
import com.velmetia.norskradio.dao.StreamFormat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RadioChannels {

    /**
     * The same file name is used by SettingsActivity, so both classes read and write one
     * preferences file under different keys.
     */
    private static final String NORSK_RADIO_PERFERENCES = "com.velmetia.norskradio.settings";
    private static final String NORSK_RADIO_MYCHANNELS = "com.velmetia.norskradio.settings.mychannels";

    // Channel name -> enabled state chosen by the user:
    private static Map<String, Boolean> myChannelSettings;

    /**
     * Set only by init; storeSharedPerferences dereferences it, so calling that before init fails.
     */
    private static Context ctx;
    /**
     * Static and filled once per process, so an activity restart reuses it. Its order is the JSON
     * order minus skipped entries, and setMyEnabledState indexes into it.
     */
    private static final List<RadioDO> channels = new ArrayList<>();
    private static boolean playing = false;
    private static boolean loading = false;
    private static boolean hq = false;

    public static void init(Context ctx){
        RadioChannels.ctx = ctx;
        SharedPreferences perfs = ctx.getSharedPreferences(NORSK_RADIO_PERFERENCES, Context.MODE_PRIVATE);
        String mychannelString = perfs.getString(NORSK_RADIO_MYCHANNELS, "[]");
        Type mapType = new TypeToken<Map<String,Boolean>>(){}.getType();
        // The map is keyed by channel name, so two channels with the same name share one saved
        // setting.
        myChannelSettings = new Gson().fromJson(mychannelString, mapType);
        // The radiochannels have should already been loaded, if this is an app restart.
        if(channels.size() == 0)
            loadData(ctx);
    }

    /**
     * The index is a position in getChannels, not in the filtered list. The choice updates the
     * RadioDO at once but reaches preferences only when storeSharedPerferences is called.
     */
    public static void setMyEnabledState(int index, boolean isChecked) {
        channels.get(index).setEnabled(isChecked);
        String channelname = channels.get(index).getChannelName();
        myChannelSettings.put(channelname, isChecked);
    }

    public static List<RadioDO> getChannels(){
        // Returns the live list, so callers see every later change to it.
        return channels;
    }

    public static List<RadioDO> getFilteredChannels(){
        // Builds a new list on each call and keeps the original order; with no enabled channels it
        // is empty.
        List<RadioDO> tmpList = new ArrayList<>();
        for(RadioDO channel : channels){
            if(channel.isEnabled()){
                tmpList.add(channel);
            }
        }
        return tmpList;
    }

    public static void setPlaying(boolean isPlaying){
        playing = isPlaying;
    }

    public static boolean isPlaying(){
        return playing;
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static boolean isHq() {
        return hq;
    }

    public static void setHq(boolean hq) {
        RadioChannels.hq = hq;
    }

    private static void loadData(Context ctx){
        AssetManager am = ctx.getAssets();
        try {
            // Read JSON file:
            InputStream is = am.open("radiochannels.json");
            // The whole asset is read into one buffer of the size that available() reports, then
            // decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // JSON to RadioChannel.class:
            String json = new String(buffer);
            Type collectionType = new TypeToken<List<RadioChannel>>(){}.getType();
            List<RadioChannel> radioChannels = new Gson().fromJson(json, collectionType);

            // Find "mpga" format urls:
            int count = 0;
            for (RadioChannel rc : radioChannels) {
                Log.v("RadioChannels.loadData", "Loading: " + rc.getName());
                // Entries disabled in the JSON are dropped entirely and never appear in either
                // list.
                if(!rc.isEnabled())
                    continue;

                // Make sure icon exists:
                int icon = ctx.getResources().getIdentifier(rc.getIcon(), "drawable", "com.velmetia.norskradio");
                // getIdentifier returns 0 when no drawable of that name exists in the package, so
                // a channel without an icon is skipped.
                if(icon < 1){
                    Log.w("RadioChannels.loadData", "Cannot load icon: " + rc.getIcon() + " ("+rc.getName()+")");
                    continue;
                }

                // Load url:
                String high = null;
                String low = null;
                // Only the first format named "mpga" supplies both URLs; the loop stops there.
                for (StreamFormat sf : rc.getFormats()) {
                    if (sf.getName().equals("mpga")) {
                        high = sf.getHigh();
                        low = sf.getLow();
                        break;
                    }else{
                        Log.w("RadioChannels.loadData", "No radio stream found for: "+rc.getName());
                    }
                }
                // A channel needs both URLs; one with only a high or only a low stream is skipped.
                if(high == null || low == null){
                    Log.w("RadioChannels.loadData", "Cannot load url for: "+rc.getName());
                    continue;
                }

                // Use the stored user choice if there is one:
                Boolean isChecked = myChannelSettings.get(rc.getName());
                // For example, a saved false for a channel whose JSON default is true keeps it
                // off; with no saved entry the JSON default applies.
                if(isChecked == null){
                    // Load default enabled from json:
                    isChecked = rc.isdefault();
                }
                channels.add(new RadioDO(
                                icon,
                                rc.getName(),
                                rc.getDescription(),
                                isChecked,
                                high,
                                low
                        )
                );
                count++;
            }
            Log.i("RadioChannels.loadData", "Added: "+count+" channels");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns true if the settings changed and were stored:
    public static boolean storeSharedPerferences(){
        SharedPreferences perfs = ctx.getSharedPreferences(NORSK_RADIO_PERFERENCES, Context.MODE_PRIVATE);
        String oldSettingObject = perfs.getString(NORSK_RADIO_MYCHANNELS, "{}");
        // The map is compared as serialized text, so only a change in that text triggers a write,
        // and commit writes synchronously before returning true.
        String newSettingObject = new Gson().toJson(myChannelSettings);
        if(!newSettingObject.equals(oldSettingObject)) {
            perfs.edit().putString(NORSK_RADIO_MYCHANNELS, newSettingObject).commit();
            return true;
        }
        return false;
    }

}
