// Stand-in for FirebaseUI's AuthUI (the real sign-in UI is not available here): builds a plain
// Intent with action SIGN_IN carrying the logo, terms/privacy urls and provider names as extras.
// Whoever plays the sign-in screen answers it (see FirebaseAuth.signInAs and IdpResponse.errorIntent).
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_LOGO = "com.firebase.ui.auth.LOGO";
    public static final String EXTRA_TOS_URL = "com.firebase.ui.auth.TOS_URL";
    public static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.PRIVACY_URL";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {}

    // The shared instance.
    public static AuthUI getInstance() {
        return INSTANCE;
    }

    // Starts building a sign-in intent.
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private int logo;
        private String tosUrl;
        private String privacyUrl;
        private final List<IdpConfig> providers = new ArrayList<>();

        // Sets the logo resource id.
        public SignInIntentBuilder setLogo(int logoResId) {
            this.logo = logoResId;
            return this;
        }

        // Sets the terms-of-service and privacy-policy urls.
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tos, String privacy) {
            this.tosUrl = tos;
            this.privacyUrl = privacy;
            return this;
        }

        // Sets the sign-in providers offered.
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            if (idpConfigs != null) providers.addAll(idpConfigs);
            return this;
        }

        // Builds the sign-in intent.
        public Intent build() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_LOGO, logo);
            intent.putExtra(EXTRA_TOS_URL, tosUrl);
            intent.putExtra(EXTRA_PRIVACY_URL, privacyUrl);
            ArrayList<String> names = new ArrayList<>();
            for (IdpConfig config : providers) names.add(config.providerName);
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, names);
            return intent;
        }
    }

    // One sign-in provider, known here only by a neutral name.
    public static class IdpConfig {
        private final String providerName;

        IdpConfig(String providerName) {
            this.providerName = providerName;
        }

        // Builder for the provider the app calls c_3.
        public static class c_3 {
            public c_3() {}

            // Builds the provider config.
            public IdpConfig build() {
                return new IdpConfig("c_3");
            }
        }

        // Builder for the provider the app calls e_2.
        public static class e_2 {
            public e_2() {}

            // Builds the provider config.
            public IdpConfig build() {
                return new IdpConfig("e_2");
            }
        }

        // Builder for the provider the app calls d_2.
        public static class d_2 {
            public d_2() {}

            // Builds the provider config.
            public IdpConfig build() {
                return new IdpConfig("d_2");
            }
        }
    }
}
