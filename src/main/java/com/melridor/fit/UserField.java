/*
 * An enum of four user field constants with no extra state or behaviour.
 */
package com.melridor.fit;

enum UserField
{
	gid, fullname, username, showPhotoUrl;
	
	private UserField() {}
}
