/*
 * Parses the interact section of a cloud configuration JSON into an enable flag, two integer
 * settings and a map of named encoding models. fromJsonString starts from defaults, overwrites
 * only the keys that are present, and hands the model array to parseModelData, which fills the map
 * keyed by each entry's name. getModel looks up a model by name and falls back to a fresh default
 * model, so it never returns null. Parse errors are printed and swallowed, keeping whatever was
 * set before the failure.
 */
package com.qihoo.livecloud.interact.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKInteractCloudControl {
    /**
     * Stays 1 unless the JSON sets enable to exactly 0; any other value in the JSON never reaches
     * this field.
     */
    private int enable = 1;
    /**
     * This default of 10 and the combined-task default of 1 remain when the JSON lacks the
     * matching key or parsing fails before it is read.
     */
    private int mStreamStatusInterval = 10;
    private int mCombinedTask = 1;
    /**
     * Filled only by parseModelData; keys are model names, and a later entry with the same name
     * replaces an earlier one.
     */
    private Map<String, InteractCloudModel> modelList = new HashMap<>();

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getStreamStatusInterval() {
        return mStreamStatusInterval;
    }

    public int getCombinedTask() {
        return mCombinedTask;
    }

    public static SDKInteractCloudControl fromJsonString(String jsonString) {
        SDKInteractCloudControl qhVCInteractStreamConfig = new SDKInteractCloudControl();

        // Null or empty input returns the defaults: enable 1, interval 10, combined task 1 and no
        // models.
        if (TextUtils.isEmpty(jsonString)) {
            return qhVCInteractStreamConfig;
        }

        try {
            // A missing interact object or invalid JSON throws JSONException, which is caught
            // below, so the defaults come back.
            JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("interact");
            if (jsonObject != null ) {
                // Enable 0 returns at once and skips the other keys, e.g. interact with enable 0
                // and stream_status_interval 5 keeps the interval at 10.
                if (jsonObject.has("enable") && jsonObject.getInt("enable") == 0) {
                    qhVCInteractStreamConfig.enable = 0;
                    InteractLogger.v(InteractLogger.TAG, "PlayerSettings enable = 0 return " + jsonObject.toString());
                    return qhVCInteractStreamConfig;
                }

                // Keys are read in this order, so a non-numeric use_combined_task throws before
                // the interval and models are read, and those keep their defaults.
                if (jsonObject.has("use_combined_task")) {
                    qhVCInteractStreamConfig.mCombinedTask = jsonObject.getInt("use_combined_task");
                }

                if (jsonObject.has("stream_status_interval")) {
                    qhVCInteractStreamConfig.mStreamStatusInterval = jsonObject.getInt("stream_status_interval");
                }

                if (jsonObject.has("model")) {
                    parseModelData(qhVCInteractStreamConfig.modelList, jsonObject, "model");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return qhVCInteractStreamConfig;
    }


    public int getmStreamStatusInterval() {
        return mStreamStatusInterval;
    }

    public void setmStreamStatusInterval(int mStreamStatusInterval) {
        this.mStreamStatusInterval = mStreamStatusInterval;
    }

    public int getmCombinedTask() {
        return mCombinedTask;
    }

    public void setmCombinedTask(int mCombinedTask) {
        this.mCombinedTask = mCombinedTask;
    }

    public InteractCloudModel getModel(String key){
        // A name not in the map yields a new default model (360x640, 15 fps, bitrate 800), which
        // is not stored in the map.
        InteractCloudModel model = modelList.get(key);
        if(null == model){
            model= new InteractCloudModel();
        }
        return model;
    }

    public static void parseModelData(Map<String, InteractCloudModel> resultModel, JSONObject jsonObject, String jsonKey) {
        // The map is emptied first, so after a failure it holds only the models read before it.
        resultModel.clear();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
            // Every listed key is required in each entry; a missing one throws JSONException and
            // ends the loop, keeping the entries already put and discarding the current one.
            for (int i = 0; i < jsonArray.length(); i++){
                InteractCloudModel model = new InteractCloudModel();

                model.setName(jsonArray.getJSONObject(i).getString("name"));

                String resolution = jsonArray.getJSONObject(i).getString("resolution");
                model.setResolution(resolution);
                if (!TextUtils.isEmpty(resolution)) {
                    // "1280x720" or "1280X720" gives width 1280 and height 720. Without exactly
                    // one 'x', the string is stored but width and height keep their defaults. A
                    // non-numeric part throws NumberFormatException, which ends the loop like a
                    // missing key.
                    String[] s = resolution.toLowerCase().split("x");
                    if (s != null && s.length == 2) {
                        model.setWidth(Integer.valueOf(s[0]));
                        model.setHigh(Integer.valueOf(s[1]));
                    }
                }

                model.setVideo_fps(jsonArray.getJSONObject(i).getInt("video_fps"));
                model.setVideo_bitrate(jsonArray.getJSONObject(i).getInt("video_bitrate"));
                model.setUse_hardware_encoder(jsonArray.getJSONObject(i).getInt("use_hardware_encoder"));
                model.setUse_hardware_decoder(jsonArray.getJSONObject(i).getInt("use_hardware_decoder"));
                model.setEnable_dual_stream_mode(jsonArray.getJSONObject(i).getInt("enable_dual_stream_mode"));
                model.setLow_stream_resolution(jsonArray.getJSONObject(i).getString("low_stream_resolution"));

                String low_stream_resolution = jsonArray.getJSONObject(i).getString("low_stream_resolution");
                model.setLow_stream_resolution(low_stream_resolution);
                if (!TextUtils.isEmpty(low_stream_resolution)) {
                    // Parsed by the same rule as resolution, e.g. 320x180 gives a low-stream width
                    // of 320 and high of 180.
                    String[] s = low_stream_resolution.toLowerCase().split("x");
                    if (s != null && s.length == 2) {
                        model.setLow_stream_width(Integer.valueOf(s[0]));
                        model.setLow_stream_high(Integer.valueOf(s[1]));
                    }
                }
                model.setLow_stream_fps(jsonArray.getJSONObject(i).getInt("low_stream_fps"));
                model.setLow_stream_bitrate(jsonArray.getJSONObject(i).getInt("low_stream_bitrate"));
                // The entry's own name is read again as the key, so it replaces any earlier entry
                // with the same name.
                resultModel.put(jsonArray.getJSONObject(i).getString("name"), model);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();

        }
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("modelList[");
        // Each model is written inside braces and followed by a comma, including the last one.
        Iterator iter = modelList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            InteractCloudModel val = (InteractCloudModel) entry.getValue();
            stringBuffer.append("{ " + val.toString() + "}" + ",");
        }
        return "SDKInteractCloudControl{" +
                "enable=" + enable +
                ", mStreamStatusInterval=" + mStreamStatusInterval +
                ", mCombinedTask=" + mCombinedTask +
                "，" + stringBuffer.toString() + "]" + '}';
    }


    /**
     * One named encoding profile: the main stream's resolution, frame rate, bitrate and hardware
     * codec flags, plus a lower stream's settings. Fields start at the defaults below, and
     * parseModelData overwrites each one from its JSON entry.
     */
    public static class InteractCloudModel {
        private String name = "";
        /**
         * The resolution string and the width and high numbers are stored separately; the defaults
         * agree (360X640 is width 360, high 640), but setResolution alone leaves the numbers
         * unchanged.
         */
        private String resolution = "360X640";
        private int width = 360;
        private int high = 640;
        private int video_fps = 15;
        private int video_bitrate = 800;
        private int use_hardware_encoder = 1;
        private int use_hardware_decoder = 1;
        private int enable_dual_stream_mode = 0;

        /**
         * The low-stream defaults pair the same way: 180X320 is low-stream width 180 and high 320.
         */
        private String low_stream_resolution = "180X320";
        private int low_stream_width = 180;
        private int low_stream_high = 320;
        private int low_stream_fps = 15;
        private int low_stream_bitrate = 180;

        public InteractCloudModel() {

        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHigh() {
            return high;
        }

        public void setHigh(int high) {
            this.high = high;
        }

        public int getLow_stream_width() {
            return low_stream_width;
        }

        public void setLow_stream_width(int low_stream_width) {
            this.low_stream_width = low_stream_width;
        }

        public int getLow_stream_high() {
            return low_stream_high;
        }

        public void setLow_stream_high(int low_stream_high) {
            this.low_stream_high = low_stream_high;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public int getVideo_fps() {
            return video_fps;
        }

        public void setVideo_fps(int video_fps) {
            this.video_fps = video_fps;
        }

        public int getVideo_bitrate() {
            return video_bitrate;
        }

        public void setVideo_bitrate(int video_bitrate) {
            this.video_bitrate = video_bitrate;
        }

        public int getUse_hardware_encoder() {
            return use_hardware_encoder;
        }

        public void setUse_hardware_encoder(int use_hardware_encoder) {
            this.use_hardware_encoder = use_hardware_encoder;
        }

        public int getUse_hardware_decoder() {
            return use_hardware_decoder;
        }

        public void setUse_hardware_decoder(int use_hardware_decoder) {
            this.use_hardware_decoder = use_hardware_decoder;
        }

        public int getEnable_dual_stream_mode() {
            return enable_dual_stream_mode;
        }

        public void setEnable_dual_stream_mode(int enable_dual_stream_mode) {
            this.enable_dual_stream_mode = enable_dual_stream_mode;
        }

        public String getLow_stream_resolution() {
            return low_stream_resolution;
        }

        public void setLow_stream_resolution(String low_stream_resolution) {
            this.low_stream_resolution = low_stream_resolution;
        }

        public int getLow_stream_fps() {
            return low_stream_fps;
        }

        public void setLow_stream_fps(int low_stream_fps) {
            this.low_stream_fps = low_stream_fps;
        }

        public int getLow_stream_bitrate() {
            return low_stream_bitrate;
        }

        public void setLow_stream_bitrate(int low_stream_bitrate) {
            this.low_stream_bitrate = low_stream_bitrate;
        }

        @Override
        public String toString() {
            // Width, high and their low-stream counterparts are not printed; only the resolution
            // strings appear.
            return "InteractCloudModel{" +
                    "  name=" + name +
                    ", resolution=" + resolution +
                    ", video_fps=" + video_fps +
                    "，video_bitrate=" + video_bitrate +
                    ", use_hardware_encoder=" + use_hardware_encoder +
                    ", use_hardware_decoder=" + use_hardware_decoder +
                    ", enable_dual_stream_mode=" + enable_dual_stream_mode +
                    ", low_stream_resolution=" + low_stream_resolution +
                    ", low_stream_fps=" + low_stream_fps +
                    ", low_stream_bitrate=" + low_stream_bitrate +
                    '}';
        }
    }
}
