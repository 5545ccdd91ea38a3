/*
 * Gson type token for List<SocialNetworkInfo>; subclassing TypeToken keeps the generic element
 * type at runtime so Gson can build a typed list.
 */
package com.melridor.fit.activity;

import com.google.gson.reflect.TypeToken;
import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.util.List;

class SocialNetworkListType extends TypeToken<List<SocialNetworkInfo>> {
    
    final FetchSocialNetworksTask task;
    
    SocialNetworkListType(FetchSocialNetworksTask paramFetchSocialNetworksTask){
     this.task = paramFetchSocialNetworksTask;
    }
    
}
