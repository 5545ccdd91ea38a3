package com.melridor.fit;

import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.util.List;

/**
 * An instance is passed, through b(), as the parse target type in SocialNetworkFetchTask.
 */
class SocialNetworkListType extends com.a.a.c.a_2<List<SocialNetworkInfo>>
{
	final SocialNetworkFetchTask owner;
	SocialNetworkListType(SocialNetworkFetchTask owner)
	{
		this.owner = owner;
	}
}
