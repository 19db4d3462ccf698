// Stand-in for the login SDK's page style: the stand-in page draws nothing, so it keeps only the
// privacy terms that the page shows; every other setter is taken and dropped.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private final String privacy;

    private AuthUIConfig(String privacy) {
        this.privacy = privacy;
    }

    @Override
    public String toString() {
        return privacy;
    }

    public static class Builder {
        private String privacyOne = "";
        private String privacyTwo = "";

        /**
         * Name and url are folded into one text here; the SDK's builder keeps the pair for a link
         * on the page.
         */
        public Builder setAppPrivacyOne(String name, String url) {
            privacyOne = name + " (" + url + ")";
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwo = name + " (" + url + ")";
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) { return this; }
        public Builder setSwitchAccHidden(boolean hidden) { return this; }
        public Builder setSwitchAccText(String text) { return this; }
        public Builder setSwitchAccTextColor(int color) { return this; }
        public Builder setSwitchAccTextSize(int size) { return this; }
        public Builder setLogBtnToastHidden(boolean hidden) { return this; }
        public Builder setCheckboxHidden(boolean hidden) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setWebNavTextSize(int size) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setNavReturnImgPath(String path) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setSloganText(String text) { return this; }
        public Builder setAuthPageActIn(String in, String out) { return this; }
        public Builder setAuthPageActOut(String in, String out) { return this; }
        public Builder setVendorPrivacyPrefix(String prefix) { return this; }
        public Builder setVendorPrivacySuffix(String suffix) { return this; }
        public Builder setPageBackgroundPath(String path) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setLogBtnBackgroundPath(String path) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig(privacyOne + ", " + privacyTwo);
        }
    }
}
