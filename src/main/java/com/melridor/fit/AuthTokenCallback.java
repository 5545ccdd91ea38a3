/*
 * Receives the account manager's answer to the token request made by QzoneStepSync.sync. It stores
 * the returned token as the application's user gid and then continues the sync by fetching social
 * network info. When the request is cancelled, or fails with an authenticator or I/O error, the
 * stack trace is printed and the sync stops there.
 */
package com.melridor.fit;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

class AuthTokenCallback implements AccountManagerCallback<Bundle>
{
	final QzoneStepSync owner;
	
	AuthTokenCallback(QzoneStepSync owner) {
		this.owner = owner;
	}
	
	public void run(AccountManagerFuture<Bundle> future)
	  {
	    try
	    {
	      Bundle bundle = (Bundle)future.getResult();
	      String authToken =null;
	    	// If the bundle has no "authtoken" key, the value is null, and that null is stored as
	    	// the gid.
	    	authToken = bundle.getString("authtoken");
	    	owner.application.setUserGid(authToken);
	    	owner.fetchSocialNetworkInfo();
	      return;
	    }
	    catch (OperationCanceledException e)
	    {
	      e.printStackTrace();
	      return;
	    }
	    catch (AuthenticatorException e)
	    {
	      e.printStackTrace();
	      return;
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	      return;
	    }
	  }
}
