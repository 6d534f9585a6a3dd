package au.com.welvavan.evie.Core.Page;

class SignedOutDownloadsClickListener extends DownloadsClickListener {

    SignedOutDownloadsClickListener(MenuPage owner) {
        super(owner);
    }
}
