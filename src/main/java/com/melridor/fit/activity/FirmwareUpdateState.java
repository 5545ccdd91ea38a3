/*
 * Stages of a firmware update, from ReadyToUpdate through completion or error.
 */
package com.melridor.fit.activity;

enum FirmwareUpdateState
{
	ReadyToUpdate,
	Connecting,
	Starting,
	Updating,
	UpdateComplete,
	UpdateError;
}
