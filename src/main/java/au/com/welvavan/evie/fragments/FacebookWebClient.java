/*
 * Configures a SocialWebClient for the given fragment with the domain facebook.com.
 */
package au.com.welvavan.evie.fragments;

class FacebookWebClient extends SocialWebClient {

    FacebookWebClient(SocialMediaFragment fragment) {
        super(fragment, "facebook.com");
    }
}
