package au.com.welvavan.evie.Core.Page;

class SignedInDownloadsClickListener extends DownloadsClickListener {

    SignedInDownloadsClickListener(MenuPage owner) {
        super(owner);
    }
}
