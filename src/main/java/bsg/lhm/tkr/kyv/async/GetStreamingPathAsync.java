/*
 * Adds nothing to CheckServerAsync; streaming-path requests get their own type with the same GET,
 * trim and callback.
 */
package bsg.lhm.tkr.kyv.async;

import android.content.Context;

/**
 * GETs the streaming URL passed to execute and hands the JSON body ({"UrlPath": ...}) on.
 */
public class GetStreamingPathAsync extends CheckServerAsync {
	public GetStreamingPathAsync(Context ctx, IfBooleanWithString ibresult) {
		super(ctx, ibresult);
	}
}
