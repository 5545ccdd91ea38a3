/*
 * Reports the outcome of a Tencent login request on LoginActivity. A null response or an empty
 * JSON object is shown as a message and goes no further. Any other response is shown as a success
 * and passed to onJsonComplete. Errors are shown with their code, message and detail; cancellation
 * does nothing.
 */
package com.melridor.fit.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class TencentRequestListener
  implements IUiListener
{
  final LoginActivity activity;

  TencentRequestListener(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  public void onCancel()
  {
  }

  public void onComplete(Object paramObject)
  {
    if (paramObject == null)
    {
      this.activity.showMessage("onComplete(), response == null");
    }
    else
    {
      // A non-null response that is not a JSONObject makes this cast throw a ClassCastException.
      JSONObject localJSONObject = (JSONObject)paramObject;
      if ((localJSONObject != null) && (localJSONObject.length() == 0))
      {
        this.activity.showMessage("onComplete(), null != jsonResponse && jsonResponse.length() == 0");
      }
      else
      {
        this.activity.showMessage("onComplete(), success");
        onJsonComplete((JSONObject)paramObject);
      }
    }
  }

  public void onError(UiError paramUiError)
  {
    this.activity.showMessage("onError(), code: " + paramUiError.errorCode + ", msg: " + paramUiError.errorMessage + ", detail: " + paramUiError.errorDetail);
  }

  /**
   * This empty hook is where a subclass handles a successful, non-empty response.
   */
  protected void onJsonComplete(JSONObject paramJSONObject)
  {
  }
}
