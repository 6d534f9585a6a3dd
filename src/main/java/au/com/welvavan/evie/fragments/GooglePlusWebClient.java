/*
 * Configures a SocialWebClient for the given fragment with the domain google.com.
 */
package au.com.welvavan.evie.fragments;

class GooglePlusWebClient extends SocialWebClient {

    GooglePlusWebClient(SocialMediaFragment fragment) {
        super(fragment, "google.com");
    }
}
