package com.norvefen.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvefen.android.bt.transport.BtTransportListener;

/**
 * One remote device: name, address and type (BluetoothDevice.getType(), 2 = BLE, else RFCOMM).
 * Handed around in Bundles under "BTInfo"; the link and listener stay in this process and are not
 * parcelled.
 */
public class BTInfo implements Parcelable {

	private String name;
	private String address;
	private int type;
	BtTransportListener link = null;
	Object listener = null;

	public BTInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
	}

	/**
	 * A transport to use instead of the one BluetoothSession builds; null for a found device.
	 */
	public BtTransportListener getLink() {
		return link;
	}

	/**
	 * Handed to the transport by BluetoothSession.start().
	 */
	public Object getListener() {
		return listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(address);
		out.writeInt(type);
	}

	public static final Parcelable.Creator<BTInfo> CREATOR = new Parcelable.Creator<BTInfo>() {
		@Override
		public BTInfo createFromParcel(Parcel in) {
			BTInfo info = new BTInfo();
			info.name = in.readString();
			info.address = in.readString();
			info.type = in.readInt();
			return info;
		}

		@Override
		public BTInfo[] newArray(int size) {
			return new BTInfo[size];
		}
	};
}
