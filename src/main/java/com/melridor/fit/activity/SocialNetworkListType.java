package com.melridor.fit.activity;

import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.util.List;

/**
 * Typed with List<SocialNetworkInfo>; FetchSocialNetworksTask uses an instance when parsing the
 * network list.
 */
class SocialNetworkListType extends com.a.a.c.a_2<List<SocialNetworkInfo>> {
    
    final FetchSocialNetworksTask task;
    
    SocialNetworkListType(FetchSocialNetworksTask paramFetchSocialNetworksTask){
     this.task = paramFetchSocialNetworksTask;
    }
    
}
