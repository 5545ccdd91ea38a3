/*
 * Downloads the user's social network list from the account server off the UI thread, then parses
 * it with Gson on the UI thread. doInBackground reads the whole response body as text.
 * onPostExecute looks for the entry with id "4" and a non-empty user ID, and passes its open id
 * and access token to QzoneStepSync.reportSteps.
 */
package com.melridor.fit;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

class SocialNetworkFetchTask extends AsyncTask<Integer, Integer, String>{
    final QzoneStepSync owner;
    SocialNetworkFetchTask(QzoneStepSync owner) {
        this.owner = owner;
    }
    protected String downloadSocialNetworks(Integer... params) {
        StringBuffer records = null;
        try {
            this.owner.restClient.get("v20151123/socialnetwork/");
            InputStream inputStream = this.owner.restClient.getInputStream();
            records = new StringBuffer();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            records.append(bytes.toString());
        } catch (Exception e) {
            // Any failure, a failed request or read included, makes the result null.
            records = null;
        }
        return records != null ? records.toString() : null;
    }

    protected void parseSocialNetworks(String result) {
        super.onPostExecute(result);
        Gson parser = new Gson();
        List<SocialNetworkInfo> socialNetworkList = (List<SocialNetworkInfo>) parser.fromJson(result, new SocialNetworkListType(this).getType());
        // For a null download Gson returns null, so nothing is reported.
        if (socialNetworkList != null) {
            for (SocialNetworkInfo snInfo:socialNetworkList) {
                // Only the first matching entry is reported, because of the break below.
                if (snInfo.getId().equals("4") && !snInfo.getUserID().isEmpty()) { // Qzone
                    String openId = snInfo.getUserID();
                    String accessToken = snInfo.getAccessToken();
                    this.owner.reportSteps(openId, accessToken);
                    break;
                }

            }
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        return downloadSocialNetworks(integers);
    }

    @Override
    protected void onPostExecute(String result) {
        parseSocialNetworks(result);
    }
}
