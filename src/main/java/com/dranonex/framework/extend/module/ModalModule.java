/*
 * Turns Weex modal calls into WeexEventBean events posted on the DispatchEventManager bus, each
 * tagged with an event class name as key and the page's context. Display and replies are left to
 * whatever handles those keys; none of these methods answers the page itself, and all run on the
 * UI thread.
 */
package com.dranonex.framework.extend.module;

import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.dispatcher.DispatchEventManager;
import com.dranonex.framework.model.WeexEventBean;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

public class ModalModule extends WXModule
{
	@JSMethod(uiThread = true)
	public void alert(String data, JSCallback jsCallback)
	{
		// The JS params string is passed unparsed, and the callback rides on the event so the
		// EventAlert handler can answer the page.
		WeexEventBean event = new WeexEventBean();
		event.setContext(mWXSDKInstance.getContext());
		event.setKey("com.dranonex.framework.event.modal.EventAlert");
		event.setJsParams(data);
		event.setJscallback(jsCallback);
		DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
		dispatchEventManager.getBus().post(event);
	}

	@JSMethod(uiThread = true)
	public void confirm(String data, JSCallback okCallback, JSCallback cancelCallback)
	{
		WeexEventBean event = new WeexEventBean();
		event.setContext(mWXSDKInstance.getContext());
		event.setKey("com.dranonex.framework.event.modal.EventConfirm");
		event.setJsParams(data);
		// List order fixes the roles: index 0 is the ok callback and index 1 the cancel callback.
		ArrayList<JSCallback> callbacks = new ArrayList<>();
		callbacks.add(okCallback);
		callbacks.add(cancelCallback);
		event.setCallbacks(callbacks);
		DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
		dispatchEventManager.getBus().post(event);
	}

	@JSMethod(uiThread = true)
	public void showLoading(String data, JSCallback jsCallback)
	{
		WeexEventBean event = new WeexEventBean();
		event.setContext(mWXSDKInstance.getContext());
		event.setKey("com.dranonex.framework.event.modal.EventShowLoading");
		event.setJsParams(data);
		event.setJscallback(jsCallback);
		DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
		dispatchEventManager.getBus().post(event);
	}

	@JSMethod(uiThread = true)
	public void hideLoading(JSCallback jsCallback)
	{
		// Only the callback is attached; no params are sent.
		WeexEventBean event = new WeexEventBean();
		event.setContext(mWXSDKInstance.getContext());
		event.setKey("com.dranonex.framework.event.modal.EventDismissLoading");
		event.setJscallback(jsCallback);
		DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
		dispatchEventManager.getBus().post(event);
	}

	@JSMethod(uiThread = true)
	public void toast(String data)
	{
		// A toast takes no callback, so the page gets no reply.
		WeexEventBean event = new WeexEventBean();
		event.setContext(mWXSDKInstance.getContext());
		event.setKey("com.dranonex.framework.event.modal.EventToast");
		event.setJsParams(data);
		DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
		dispatchEventManager.getBus().post(event);
	}
}
