package com.velmetro.mraid;

/** Hands the result of a background job on to its caller. */
interface LoadCallback<T> {

	void onResult(T result);
}
