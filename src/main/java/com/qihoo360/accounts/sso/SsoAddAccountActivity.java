/*
 * Attaches an SSO login helper to the base add-account screen: the helper is created at start,
 * receives the launch bundle, sees every activity result after the base class handles it, and is
 * torn down before the base class finishes destruction. The view factory also registers a helper
 * so MaxHeightListView can be inflated.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.sso.widget.MaxHeightListView;
import com.qihoo360.accounts.sso.widget.MaxHeightListViewHelper;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

public class SsoAddAccountActivity extends AddAccountActivity {
	private SsoAccountLogin accountLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so it is already non-null if the base class calls
		// initBundle during creation.
		accountLogin = new SsoAccountLogin(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected QihooAccountFactory createFactory(LayoutInflater.Factory f) {
		QihooAccountFactory factory = new QihooAccountFactory(f);
		// Registered under the fully qualified class name.
		factory.addHelper(MaxHeightListView.class.getName(), new MaxHeightListViewHelper());
		return factory;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		accountLogin.init(bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		accountLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		accountLogin.onDestroy();
		super.onDestroy();
	}
}
