// Stand-in for Firebase Dynamic Links' DynamicLink builders: the link is built from its parameters
// (domain prefix + ?link=<deep link> and the Android, social and analytics parameters).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;
        private GoogleAnalyticsParameters googleAnalyticsParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            this.googleAnalyticsParameters = googleAnalyticsParameters;
            return this;
        }

        /**
         * The suffix option has no effect: with no short-link server the link keeps its parameters.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                androidParameters.appendTo(uri);
            }
            if (socialMetaTagParameters != null) {
                socialMetaTagParameters.appendTo(uri);
            }
            if (googleAnalyticsParameters != null) {
                googleAnalyticsParameters.appendTo(uri);
            }
            Uri shortLink = uri.build();
            // The task is already complete on return and no server is asked, unlike the library's,
            // which completes once Google's server answers with a short link and can fail on the
            // network.
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {

        private final Integer minimumVersion;

        private AndroidParameters(Integer minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        void appendTo(Uri.Builder uri) {
            // Only the minimum version is written; the library's Android parameters also carry the
            // app's package name (apn), which this stub leaves out of the link.
            appendIfSet(uri, "amv", minimumVersion);
        }

        public static final class Builder {

            private Integer minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        private final String title;
        private final String description;
        private final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        void appendTo(Uri.Builder uri) {
            appendIfSet(uri, "st", title);
            appendIfSet(uri, "sd", description);
            appendIfSet(uri, "si", imageUrl);
        }

        public static final class Builder {

            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {

        private final String source;
        private final String medium;

        private GoogleAnalyticsParameters(String source, String medium) {
            this.source = source;
            this.medium = medium;
        }

        void appendTo(Uri.Builder uri) {
            appendIfSet(uri, "utm_source", source);
            appendIfSet(uri, "utm_medium", medium);
        }

        public static final class Builder {

            private String source;
            private String medium;

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, medium);
            }
        }
    }

    private static void appendIfSet(Uri.Builder uri, String name, Object value) {
        if (value != null) {
            uri.appendQueryParameter(name, value.toString());
        }
    }
}
