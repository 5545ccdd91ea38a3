package com.melridor.fit.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melridor.fit.R;

public class CopyRightActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_copyright);
		try {
			final PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionText = pinfo.versionName + " - " + pinfo.versionCode; 
			((TextView) findViewById(R.id.tv_copyright_text)).setText(String.format(getString(R.string.string_copyright)
					+ String.format(getString(R.string.string_library_copyright)), versionText));
		} catch (PackageManager.NameNotFoundException e) {
			((TextView) findViewById(R.id.tv_copyright_text)).setText(String.format(getString(R.string.string_copyright), ""));
			logError("onCreate()", e, this);
		}
	}
}
