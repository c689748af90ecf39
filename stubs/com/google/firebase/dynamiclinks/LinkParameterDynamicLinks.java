// Stand-in for the Firebase Dynamic Links backend that Play services asks to resolve a link (an outside service): resolves a
// long dynamic link from its own query, the deep link in `link` and its utm_* parameters as the link's extensions.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import java.util.Collections;
import java.util.List;

public class LinkParameterDynamicLinks extends FirebaseDynamicLinks {

    /** Registers the stand-in as the app's FirebaseDynamicLinks (named in place of the library's registrar). */
    public static class Registrar implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            return Collections.singletonList(Component.builder(FirebaseDynamicLinks.class)
                    .factory(container -> new LinkParameterDynamicLinks()).build());
        }
    }

    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        if (dynamicLink == null || dynamicLink.isOpaque() || dynamicLink.getQueryParameter("link") == null)
            return Tasks.forResult(null);
        Bundle extensions = new Bundle();
        for (String name : dynamicLink.getQueryParameterNames()) {
            if (name.startsWith("utm_"))
                extensions.putString(name, dynamicLink.getQueryParameter(name));
        }
        return Tasks.forResult(new PendingDynamicLinkData(new DynamicLinkData(dynamicLink.toString(),
                dynamicLink.getQueryParameter("link"), 0, System.currentTimeMillis(), extensions, null)));
    }

    @Override
    public DynamicLink.Builder createDynamicLink() {
        throw new UnsupportedOperationException("the app builds no dynamic link");
    }
}
