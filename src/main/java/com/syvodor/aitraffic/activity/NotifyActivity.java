package com.syvodor.aitraffic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.syvodor.aitraffic.R;
import com.syvodor.qdas.QHStatAgentHelper;
import com.qihoo.manufacturer.PushMessageModel;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyActivity extends AppCompatActivity {
    final String TAG = NotifyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // parseMessage always ends in finish(), so this screen never stays in the back stack.
        parseMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseMessage();
    }

    protected void parseMessage() {
        Map<String, String> mapParams = new HashMap<>();

        try {
            Uri tmpUri;

            StringBuilder builder = new StringBuilder();
            builder.append("openapp://com.norbelix.mobile.lbs.aitraffic/show?");
            builder.append("action=");
            // notify_unknown is used when there is no message or its source is empty.
            String action = String.format("%s_%s", "notify", "unknown");

            StringBuilder stringBuilder = new StringBuilder();
            Serializable tmpMessage = getIntent().getSerializableExtra("key_message");
            // instanceof is false for a missing extra, so the URI then carries only the action and
            // no parameters.
            if (tmpMessage instanceof PushMessageModel) {
                PushMessageModel model = (PushMessageModel)tmpMessage;
                if (model != null) {
                    String msg = new StringBuilder().append(model.messageId).append("\n")
                            .append("key_notification_clicked").append("\n")
                            .append(model.messageSource).append("\n")
                            .append(model.title).append("\n")
                            .append(model.description).append("\n").append(model.jumpData).toString();

                    IOUtils.log(TAG, String.format("  --> message: %s", msg));

                    if (!TextUtils.isEmpty(model.messageSource)) {
                        // Example: a source of "abc" gives the action notify_abc.
                        action = String.format("%s_%s", "notify", model.messageSource);
                    }

                    mapParams.put("notify_title", model.title);
                    mapParams.put("notify_desc", model.description);

                    // jumpData is a JSON array of objects whose entries become query parameters
                    if (!TextUtils.isEmpty(model.jumpData)) {
                        // Malformed JSON throws, and so does a non-object element, because
                        // optJSONObject returns null for it; either way the catch block opens
                        // QTrafficActivity directly.
                        JSONArray jsonArray = new JSONArray(model.jumpData);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.optJSONObject(i);
                            Iterator<String> it = json.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = json.getString(key);
                                // jumpData keys overwrite the notify_title and notify_desc entries
                                // when they share a name, and a later element overwrites an
                                // earlier one.
                                mapParams.put(key, value);
                            }
                        }
                    }

                } else {

                    IOUtils.log(TAG, String.format("  --> message: ** NULL **"));

                }

            }

            builder.append(action);

            // HashMap order decides the parameter order. Each pair is percent-encoded and
            // starts with '&', giving show?action=notify_unknown&notify_title=...
            for (Map.Entry<String, String> entry : mapParams.entrySet())
                stringBuilder.append(String.format("&%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue())));

            String params = stringBuilder.toString();
            if (!TextUtils.isEmpty(params))
                builder.append(params);

            tmpUri = Uri.parse(builder.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, tmpUri);
            // Restricting the package keeps the deep link from resolving to another app's handler.
            intent.setPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

        } catch (Exception e) {

            IOUtils.log(TAG, "**** Exception **** "+e.getMessage());

            Intent intent = new Intent(NotifyActivity.this, QTrafficActivity.class);
            intent.setPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

        } finally {
            // Runs after both the success and the fallback path, so the event is recorded even
            // when parsing failed; the type comes only from jumpData and defaults to unknown.
            String push_type = "unknown";
            if (mapParams.containsKey("type"))
                push_type = mapParams.get("type");
            QHStatAgentHelper.onEvent(this, "notify_click_push_content", "push_type", push_type);
            finish();

        }

    }


}
