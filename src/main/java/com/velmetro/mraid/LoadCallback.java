package com.velmetro.mraid;

/** Hands the result of a background job on to its caller. */
interface LoadCallback<T> {

	/** Starts the job; the callbacks that run one themselves override it. */
	default void start() {
	}

	void onResult(T result);
}
