// Stand-in for the Xianwan ad SDK's XWADPageConfig (com.xianwan.sdklibrary, not served by any
// registry): the user, page type and OAID of an ad-page request, made with its Builder.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    final String userId;
    final int pageType;
    final String msaOAID;

    private XWADPageConfig(Builder builder) {
        userId = builder.userId;
        pageType = builder.pageType;
        msaOAID = builder.msaOAID;
    }

    public static class Builder {
        private final String userId;
        private int pageType;
        private String msaOAID = "";

        public Builder(String userId) {
            this.userId = userId;
        }

        public Builder pageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder msaOAID(String msaOAID) {
            this.msaOAID = msaOAID;
            return this;
        }

        public XWADPageConfig build() {
            return new XWADPageConfig(this);
        }
    }
}
