/*
 * A Gson TypeToken subclass that captures List<SocialNetworkInfo>, so the fetch task can parse a
 * JSON array into that generic list.
 */
package com.melridor.fit;

import com.google.gson.reflect.TypeToken;
import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.util.List;

class SocialNetworkListType extends TypeToken<List<SocialNetworkInfo>>
{
	final SocialNetworkFetchTask owner;
	SocialNetworkListType(SocialNetworkFetchTask owner)
	{
		this.owner = owner;
	}
}
