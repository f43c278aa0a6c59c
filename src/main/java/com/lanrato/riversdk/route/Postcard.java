/*
 * Carries one routing request: a path and group from RouteInfo, a Bundle of extras, flags, an
 * action and an optional service reference. Builder-style methods return this so calls chain, and
 * every navigate variant ends by handing the postcard to the RouterFacade singleton.
 */
package com.lanrato.riversdk.route;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanrato.riversdk.router2.RouterFacade;
import com.lanrato.riversdk.router.JsonSerializer;
import com.lanrato.riversdk.route2.RouteNavigator;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IServices;

import java.io.Serializable;

public class Postcard extends RouteInfo {
	private Bundle extras;
	/**
	 * -1 marks the flags as unset; addFlags relies on it.
	 */
	private int flags = -1;
	private IServices services;
	private String action;


	public Postcard() {
		this(null, null);
	}

	public Postcard(String path, String group) {
		this(path, group, null);
	}

	public Postcard(String path, String group, Bundle bundle) {
		setPath(path);
		setGroup(group);
		// A null bundle becomes an empty Bundle, and setExtras ignores null, so the with methods
		// always have extras to write into.
		this.extras = null == bundle ? new Bundle() : bundle;
	}

	/**
	 * A null bundle is ignored and the current extras stay.
	 */
	public Postcard setExtras(Bundle bundle) {
		if (bundle != null) {
			this.extras = bundle;
		}
		return this;
	}

	public Bundle getExtras() {
		return this.extras;
	}

	public int getFlags() {
		return this.flags;
	}

	public IServices getServices() {
		return this.services;
	}

	public boolean hasPath() {
		return !TextUtils.isEmpty(this.getPath());
	}

	public Object navigate() {
		return this.navigate((Context)null);
	}

	public Object navigation() {
		return this.navigate();
	}

	public Postcard setServices(IServices iServices) {
		this.services = iServices;
		return this;
	}

	public Postcard withFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public Postcard withObject(String key, Object value) {
		// The object is stored as a JSON string from JsonSerializer.toJson2, so the receiver reads
		// it with getString and must parse it.
		this.extras.putString(key, JsonSerializer.toJson2(value));
		return this;
	}

	public Postcard withString(String key, String value) {
		this.extras.putString(key, value);
		return this;
	}

	public Postcard withBoolean(String key, boolean value) {
		this.extras.putBoolean(key, value);
		return this;
	}

	public Postcard withInt(String key, int value) {
		this.extras.putInt(key, value);
		return this;
	}

	public Postcard withParcelable(String key, Parcelable value) {
		this.extras.putParcelable(key, value);
		return this;
	}

	public Postcard withSerializable(String key, Serializable value) {
		this.extras.putSerializable(key, value);
		return this;
	}

	public Postcard withBundle(String key, Bundle value) {
		this.extras.putBundle(key, value);
		return this;
	}

	public String getAction() {
		return this.action;
	}

	public Postcard setAction(String action) {
		this.action = action;
		return this;
	}

	/**
	 * This ORs into the current flags. When flags are still unset (-1), the given flag replaces
	 * them.
	 */
	public Postcard addFlags(int flag) {
		this.flags = this.flags == -1 ? flag : this.flags | flag;
		return this;
	}

	/**
	 * Navigates with no callback; the no-argument forms pass a null context here.
	 */
	public Object navigate(Context ctx) {
		return this.navigateWithCallback(ctx, null);
	}

	public Object navigateWithCallback(Context ctx, RouteNavigator callback) {
		// Hands this postcard to the RouterFacade singleton with -1 as the third argument and
		// returns its result unchanged.
		return RouterFacade.getInstance().navigate(ctx, this, -1, callback);
	}
}
