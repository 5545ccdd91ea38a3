/*
 * Takes the JSON text of a sign-in reply, reads its access token and open id, and posts them to
 * the server as a social login for provider "42". This is the same request BindSocialAccountTask
 * makes for provider "4". It runs on a background thread and reports to BindActivity only through
 * its handler, as a Message with what set to 0.
 */
package com.melridor.fit.activity;

import android.os.Message;

import com.melridor.fit.UserProfileStore;

import org.json.JSONObject;

import tw.com.velrenia.data.StringMessageData;

class WechatLoginPostRunnable implements Runnable {
        
  final WechatLoginCallback callback;
        private final String responseJson;

        WechatLoginPostRunnable(WechatLoginCallback paramError, String paramString)
        {
          this.callback = paramError;
          this.responseJson = paramString;
        }

        public void run()
        {
          try
          {
            JSONObject wechatJson = new JSONObject(this.responseJson);

            // getString throws if either key is missing; the catch below then sends a failure
            // message to the handler.
            String accessToken = wechatJson.getString("access_token");
            String openId = wechatJson.getString("openid");

            System.out.println(">>>" + openId);

            JSONObject body = new JSONObject();
            body.put("gid", UserProfileStore.getGid(this.callback.activity));
            body.put("serviceProviderID", "42");
            body.put("serviceUID", openId);
            body.put("serviceAccessToken", accessToken);

            // As in the other bind requests, the stored user gid is sent as the Cookie header.
            String cookie = this.callback.activity.app.getUserGid();
            this.callback.activity.restClient.addHeader("Cookie", cookie);
            this.callback.activity.restClient.post("v20151123/aaa/loginViaSocialNetwork", body.toString());
            int httpStatusCode = this.callback.activity.restClient.getHttpStatusCode();


  					Message message = new Message();
  					// arg1 carries the HTTP status, so 200 marks success; on any other status obj
  					// holds the server's StringMessageData.
  					if (httpStatusCode != 200)
  					{
  						message.obj = this.callback.activity.restClient.getDeserializedObject(StringMessageData.class);
  					}
  					message.arg1 = httpStatusCode;
  					message.what = 0;
  					this.callback.activity.handler.sendMessage(message);

            System.out.println(">>>>" + httpStatusCode+">>"+message.arg1);

          }catch (Exception e) {
            e.printStackTrace();
            // The failure message leaves arg1 at Message's default 0, so it can't be mistaken for
            // a 200; obj carries the exception text, which reads "null" when the exception has no
            // message.
            Message failure = new Message();
            failure.what = 0;
            StringMessageData error = new StringMessageData();
            error.message = String.valueOf(e.getMessage());
            failure.obj = error;
            this.callback.activity.handler.sendMessage(failure);
          }

        }
}
