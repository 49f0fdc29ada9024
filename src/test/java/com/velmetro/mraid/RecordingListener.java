package com.velmetro.mraid;

import java.lang.reflect.Proxy;
import java.util.List;

/** The tests' AdListener: each call adds its method's name to the list. */
final class RecordingListener {

	static AdListener recording(List<String> events) {
		return (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> {
					events.add(method.getName());
					return null;
				});
	}
}
