/*
 * Configures a SocialWebClient for the given fragment with the domain instagram.com.
 */
package au.com.welvavan.evie.fragments;

class InstagramWebClient extends SocialWebClient {

    InstagramWebClient(SocialMediaFragment fragment) {
        super(fragment, "instagram.com");
    }
}
