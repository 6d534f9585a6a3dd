/*
 * A SocialWebClient that keeps twitter.com and its subdomains inside the web view.
 */
package au.com.welvavan.evie.fragments;

class TwitterWebClient extends SocialWebClient {

    TwitterWebClient(SocialMediaFragment fragment) {
        super(fragment, "twitter.com");
    }
}
