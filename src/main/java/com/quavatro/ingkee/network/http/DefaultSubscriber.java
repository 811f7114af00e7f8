/*
 * Base RxJava subscriber. It ignores values and completion and only logs errors, so subclasses
 * override just the callbacks they need.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.Subscriber;

/*** 默认的Subscriber -- Base
 * 
 * @param <T> */
public class DefaultSubscriber<T> extends Subscriber<T> {

	public String tag = "";

	public static class InkeSubscriberException extends RuntimeException {
		public InkeSubscriberException(String message, Throwable tx) {
			super(message, tx);
		}
	}

	public DefaultSubscriber(String tag) {
		this.tag = tag;
	}

	@Override
	public void onCompleted() {
		// do nothing
	}

	@Override
	public void onError(Throwable tx) {
		// The tag becomes the wrapper's message and the original throwable becomes its cause, so
		// the logged stack trace names the caller.
		Log.e("IKNetwork", Log.getStackTraceString(new InkeSubscriberException(tag, tx)));
	}

	@Override
	public void onNext(T t) {
		// do nothing
	}

}
