/*
 * Reports the current member's recent daily step totals to a Qzone health URL. sync first makes
 * sure the application has a user gid, asking the account manager through AuthTokenCallback when
 * it is missing. fetchSocialNetworkInfo then sends that gid as the Cookie header and starts
 * SocialNetworkFetchTask. That task finds the Qzone entry and calls reportSteps with its open id
 * and access token. reportSteps posts one request per day, using the totals from
 * buildDailySummaries.
 */
package com.melridor.fit;

import android.app.Activity;
import android.content.Context;

import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

import com.melridor.fit.model.ActivityEntry;

import tw.com.velrenia.net.AnyRestClient;

public class QzoneStepSync {
    Activity activity;
    AnyRestClient restClient = null;
    MelriDorFitApplication application;


    public QzoneStepSync(Activity activity) {
        /**
         * Initialize rest client
         */
        this.activity = activity;
        // Each of the three checked exceptions is only printed, so the constructor never throws
        // them.
        try {
            restClient = new AnyRestClient(this.activity);
            restClient.initialize(com.appconfig.server.ServerConfig.getAccountServerUrl(this.activity));
            restClient.SetTimeout(20);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }
    
    public void sync() {
    	// application is set only here, so sync must run before fetchSocialNetworkInfo or
    	// AuthTokenCallback use it.
    	application = (MelriDorFitApplication)activity.getApplication();
		if (application.getUserGid() == null) {
			application.refreshAuthToken(new AuthTokenCallback(this));
		} else {
			fetchSocialNetworkInfo();
		}
    }

	/**
	 * Fetch social network information
	 */
	final void fetchSocialNetworkInfo() {
		this.restClient.addHeader("Cookie",
				application.getUserGid());
		SocialNetworkFetchTask socialNetworkFetchTask = new SocialNetworkFetchTask(this);
		socialNetworkFetchTask.execute();
	}

	final void reportSteps(String openId, String accessToken) {
        ArrayList<ActivityEntry>dailySummaryEntries = buildDailySummaries();
        for (ActivityEntry entry: dailySummaryEntries) {
            // Days are checked newest first, so the first day with zero steps ends reporting and
            // older days are not sent. For example, totals of 500, 0 and 800 send only the 500.
            if (entry.steps == 0) {
                break;
            }

			com.c.a.c.f reportParams = new com.c.a.c.f();
			reportParams.b("access_token", accessToken);
			reportParams.b("oauth_consumer_key", "YOUR_QQ_APP_ID");
			reportParams.b("openid", openId);
			reportParams.b("pf", "qzone");

			// Converts to seconds since the epoch. Since steps are above zero, this day had
			// entries, and buildDailySummaries copied its timestamp from the last one.
			long time = entry.getTimestamp().getTime()/1000;
			reportParams.b("time", time + "");

			reportParams.b("distance", entry.getDistance() + "");
			reportParams.b("steps", entry.getSteps() + "");
			reportParams.b("duration", "0");
			reportParams.b("calories", entry.getCalories() + "");

			System.out.println(">>>>distance：" + entry.getDistance() +" steps:" + entry.getSteps() + " calories:" + entry.getCalories());
			com.c.a.a_2 api = new com.c.a.a_2();
			// Posts to the qq_health_url stored in the server_config preferences, or to the
			// built-in report_steps URL when none is stored.
			api.a(
					com.c.a.c.b.d_2.POST, activity.getSharedPreferences("server_config", Context.MODE_PRIVATE)
							.getString("qq_health_url", "https://openmobile.qq.com/v3/health/report_steps"),
					reportParams, null);
		}
    }

    /**
     * Build daily summary entries for specified number of days
     * @return An array list of daily summary entries
     */
    private ArrayList<ActivityEntry> buildDailySummaries() {
        int numberOfDays = 15;
        ArrayList<ActivityEntry> dailySummaries = new ArrayList<ActivityEntry>();
        Date today = new Date();
        // Clearing hours, minutes and seconds moves each day window to the start of the local day.
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        // Index 0 is today and index 14 is fourteen days ago, so the list runs newest to oldest,
        // which reportSteps relies on.
        for (int i = 0; i < numberOfDays; ++i) {
            Date date = FitUtils.addDays(today, -i);
            Date startDate = new Date(date.getTime());

            // The end is 24*60*60*1000 = 86,400,000 ms after the start.
            Date endDate = new Date(date.getTime() + 24*60*60*1000);
            ArrayList<ActivityEntry> entries = SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(), startDate, endDate);
            ActivityEntry dailySummaryEntry = new ActivityEntry();
            // Adds up steps, distance and calories for the day. An empty day keeps the new entry's
            // defaults, and timestamp ends up as the last entry's.
            for (ActivityEntry entry:entries) {
                dailySummaryEntry.steps += entry.steps;
                dailySummaryEntry.distance += entry.distance;
                dailySummaryEntry.calories += entry.calories;
                dailySummaryEntry.timestamp = entry.timestamp;
            }
            dailySummaries.add(dailySummaryEntry);
        }
        return dailySummaries;
    }
}
