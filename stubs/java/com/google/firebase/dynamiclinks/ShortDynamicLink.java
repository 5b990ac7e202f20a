// Stand-in for Firebase Dynamic Links' ShortDynamicLink: without Google's short-link server the
// "short" link is the link built from the builder's parameters.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
