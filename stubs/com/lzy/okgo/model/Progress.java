// Stand-in for OkGo's Progress: how far a download has got.
package com.lzy.okgo.model;

public class Progress {

    /** Bytes read so far divided by the content length. */
    public float fraction;
}
