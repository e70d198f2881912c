package org.brinovio.master.http;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.Volley;

public class BrinovioRequestQueue extends RequestQueue{

	public BrinovioRequestQueue(Cache cache, Network network,
			int threadPoolSize, ResponseDelivery delivery) {
		super(cache, network, threadPoolSize, delivery);
	}

	public BrinovioRequestQueue(Cache cache, Network network, int threadPoolSize) {
		super(cache, network, threadPoolSize);
	}

	public BrinovioRequestQueue(Cache cache, Network network) {
		super(cache, network);
	}
	
	/**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
    	// Returns Volley's own started queue, not a BrinovioRequestQueue; the constructors here only
    	// forward.
    	return Volley.newRequestQueue(context);
    }

}
