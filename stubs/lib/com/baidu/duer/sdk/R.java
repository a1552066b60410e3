// Stand-in for the Baidu DuerOS SDK's resource class: in the merged app build the SDK's ids are the
// app's own, so each id here is the app's id of the same name.
package com.baidu.duer.sdk;

public final class R {
    public static final class id {
        public static final int text = com.galsaza.AllStream.R.id.text;
        public static final int text2 = com.galsaza.AllStream.R.id.text2;
    }
}
