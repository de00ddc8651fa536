// Stand-in for a Play services pending result: the stand-in answers at once, so the callback runs
// as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    public void setResultCallback(ResultCallback<R> callback) { callback.onResult(result); }
}
