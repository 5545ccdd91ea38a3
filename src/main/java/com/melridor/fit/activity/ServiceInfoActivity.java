/*
 * Builds the customer-service contact screen. Three text views receive HTML assembled from string
 * resources, and their mail addresses and phone numbers become tappable links through
 * LinkMovementMethod. Each mail link is a mailto URI whose body is prefilled with diagnostic
 * fields: the first Google account, the telephony line number, the stored username, firmware
 * versions for three device types, the app version, the device model and the OS release.
 * onSendEmail builds the same body, takes the recipient from the tapped view's text, and opens the
 * URI with an ACTION_VIEW intent.
 */
package com.melridor.fit.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInfoActivity extends BaseActivity{
    TextView emailView;
    TextView usTelView;
    TextView jpTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_service_info_activity);

        // The trailing <br> makes the first label start on its own line once Html.fromHtml renders
        // the combined string.
        String str1 = getString(R.string.string_service_mail) + "<br>";

        String str2 = getString(R.string.string_service_emailaddress_us);
        String str3 = getString(R.string.string_service_emailaddress_us2);

        String mail1 = getString(R.string.string_service_emailaddress_us3);
        String mail2 = getString(R.string.string_service_emailaddress_us4);

        // buildMailtoUrl runs once per address, so every account, telephony, profile and firmware
        // lookup is done twice while onCreate runs.
        String href1 = "<br><a href='" + buildMailtoUrl(mail1) + "'>" + mail1 + "</a>";
        String href2 = "<br><a href='"+ buildMailtoUrl(mail2) + "'>" + mail2 + "</a>";

        emailView = (TextView) findViewById(R.id.tv_emailaddress_us);
        // Rendered order is the intro line, first label, first link, a blank line, then the second
        // label and second link.
        emailView.setText(Html.fromHtml(str1 + str2 + href1 + "<br><br>" + str3 + href2 ));

        // Html.fromHtml only produces link spans; without LinkMovementMethod the anchors show but
        // tapping them does nothing.
        emailView.setMovementMethod(LinkMovementMethod.getInstance());
        String str4 = getString(R.string.string_service_phonenumber_us);

        // phone number hyperlink
        String href3 = "<a href='tel:" + getString(R.string.string_service_phonenumber_us2) + "'>" + getString(R.string.string_service_phonenumber_us2) + "</a>";
        usTelView = (TextView) findViewById(R.id.us_tel);
        // The label comes first and the dialable tel: link follows it in parentheses; the same
        // resource supplies both the link target and its visible text.
        usTelView.setText(Html.fromHtml(str4 + " (" + href3 + ")"));
        usTelView.setMovementMethod(LinkMovementMethod.getInstance());

        //japan
        String str5 = getString(R.string.string_service_phone_jp) + " ";
        String href4 = "<a href='tel:" + getString(R.string.string_service_phonenumber_jp) + "'>" + getString(R.string.string_service_phonenumber_jp) + "</a>";
        String str6 = getString(R.string.string_service_time_jp1) + "<br>";
        String str7 = getString(R.string.string_service_time_jp2);

        jpTimeView = (TextView) findViewById(R.id.tv_service_time_jp);
        // The Japan block puts the label and tel: link on one line, then two service-hours lines
        // split by <br>.
        jpTimeView.setText(Html.fromHtml(str5 + href4 + "<br>" + str6 + str7));
        jpTimeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the first account of type "com.google" in the order AccountManager reports, or null
     * when there are none.
     */
    private Account getGoogleAccount(AccountManager accountManager) {
        Account[] googleAccounts =
                accountManager.getAccountsByType("com.google");
        return googleAccounts.length > 0 ? googleAccounts[0] : null;
    }

    /**
     * Falls back to an empty string when no Google account exists, so the mail body still gets its
     * label.
     */
    private String getAccountEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account googleAccount = getGoogleAccount(accountManager);

        return (googleAccount == null) ? "" : googleAccount.name;
    }

    /**
     * getLine1Number can return null, and that is mapped to an empty string so the string
     * concatenation never prints "null".
     */
    private String getPhoneNumber(){
        TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        return mPhoneNumber == null ? "" : mPhoneNumber;
    }

    private String getMelridorAccount(){
        return UserProfileStore.getUsername(this);
    }

    /**
     * Reads the current member's device of the given type. A missing entry or one marked
     * EditAction.delete yields "". Otherwise the details JSON is parsed and "firmwareVersion" is
     * read, defaulting to "" when the key is absent. A JSON parse failure is logged and "" is
     * returned.
     */
    private String getFirmwareVersion(DeviceType deviceType){
        String firmwareVersion = "";
        DeviceInfoEntry deviceInfoEntry = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), deviceType);
        if(deviceInfoEntry == null || deviceInfoEntry.modifyState == EditAction.delete){
            firmwareVersion = "";
        }else{
            try {
                firmwareVersion = new JSONObject(deviceInfoEntry.details).optString("firmwareVersion", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return firmwareVersion;
    }

    /**
     * Reads versionName of this app's own package; if the lookup throws NameNotFoundException it
     * is logged and "" is returned.
     */
    private String getAppVersion(){
        String appVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Joins brand, model and device name; for example brand "Acme", model "X1" and device "x1dev"
     * give "Acme X1 (x1dev)".
     */
    private String getDeviceModel(){
        return new StringBuilder().append(Build.BRAND).append(" ").append(Build.MODEL).append(" (").append(Build.DEVICE).append(")").toString();
    }

    /**
     * Builds a mailto URI with subject, to and body query parameters. Line breaks in the body are
     * written as %0d%0a (an encoded CR LF) because the text is placed inside a URI. No other part
     * is percent-encoded. Name, product, sync tool, computer OS, browser, feedback type and
     * description get only their label.
     */
    private String buildMailtoUrl(String mailTo){
        // 1. Subject
        String uriTxt = "mailto:?subject=" + getString(R.string.string_service_email_subject);
        // 2. To
        uriTxt = uriTxt + "&to=" + mailTo;
        // 3. Body
        uriTxt = uriTxt + "&body=" +
                getString(R.string.string_service_email_body_name) + " " + "%0d%0a" +
                getString(R.string.string_service_email_body_email) + " " + getAccountEmail(this) + " " + "%0d%0a" +
                getString(R.string.string_service_email_body_phone_number) + " " + getPhoneNumber() + " " + "%0d%0a" +
                getString(R.string.string_service_email_body_melridor_account) + " " + getMelridorAccount() + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_product) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_care_firmware_version) + " " + getFirmwareVersion(DeviceType.Care) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_carex_firmware_version) + " " + getFirmwareVersion(DeviceType.CareX) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_careone_firmware_version) + " " + getFirmwareVersion(DeviceType.CareOne) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_sync_tool) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_app_version) + " " + getAppVersion() + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_device_model) + " " + getDeviceModel() + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_device_os) + " " + android.os.Build.VERSION.RELEASE + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_computer_os) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_browser) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_feedback_type) + " "  + "%0d%0a" +
                getString(R.string.string_service_email_body_description) + " ";

        return uriTxt;
    }

    /**
     * The recipient is the tapped view's own text, so the view must be a TextView that shows an
     * address; any other view type makes the cast throw ClassCastException.
     */
    public void onSendEmail(View v){
        // email subject
        String emailSubject = getString(R.string.string_service_email_subject);

        // to
        String emailAddress = ((TextView) v).getText().toString();

        // body
        String emailBody =
                getString(R.string.string_service_email_body_name) + " " + "\n" +
                getString(R.string.string_service_email_body_email) + " " + getAccountEmail(this) + " " + "\n" +
                getString(R.string.string_service_email_body_phone_number) + " " + getPhoneNumber() + " " + "\n" +
                getString(R.string.string_service_email_body_melridor_account) + " " + getMelridorAccount() + " "  + "\n" +
                getString(R.string.string_service_email_body_product) + " "  + "\n" +
                getString(R.string.string_service_email_body_care_firmware_version) + " " + getFirmwareVersion(DeviceType.Care) + " "  + "\n" +
                getString(R.string.string_service_email_body_carex_firmware_version) + " " + getFirmwareVersion(DeviceType.CareX) + " "  + "\n" +
                getString(R.string.string_service_email_body_careone_firmware_version) + " " + getFirmwareVersion(DeviceType.CareOne) + " "  + "\n" +
                getString(R.string.string_service_email_body_sync_tool) + " "  + "\n" +
                getString(R.string.string_service_email_body_app_version) + " " + getAppVersion() + " "  + "\n" +
                getString(R.string.string_service_email_body_device_model) + " " + getDeviceModel() + " "  + "\n" +
                getString(R.string.string_service_email_body_device_os) + " " + android.os.Build.VERSION.RELEASE + " "  + "\n" +
                getString(R.string.string_service_email_body_computer_os) + " "  + "\n" +
                getString(R.string.string_service_email_body_browser) + " "  + "\n" +
                getString(R.string.string_service_email_body_feedback_type) + " "  + "\n" +
                getString(R.string.string_service_email_body_description) + " ";

        // Keeps the subject, to, body order used by buildMailtoUrl.
        String uriTxt = "mailto:?subject=" + emailSubject + "&to=" + emailAddress + "&body=" + emailBody;

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse(uriTxt));

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, the exception is only logged and the
            // screen stays as it is.
            e.printStackTrace();
        }
    }
}
