package com.belriro.shop.sasamalaysia;

/**
 * The view ids the screens look views up by. Each is the R.id of the view that carries the same name
 * in the screen's layout, or where a screen pairs a name with another id in its click handler, that id.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int account_details_address_cell = R.id.account_details_address_cell;
    public static final int account_details_information_cell = R.id.account_details_information_cell;
    public static final int account_details_newsletter_cell = R.id.account_details_newsletter_cell;
    public static final int addressAddress1 = R.id.addressAddress1;
    public static final int addressAddress2 = R.id.addressAddress2;
    public static final int addressCity = R.id.addressCity;
    public static final int addressCompany = R.id.addressCompany;
    public static final int addressDetailDeleteButton = R.id.addressDetailDeleteButton;
    public static final int addressDetailSubmitButton = R.id.addressDetailSubmitButton;
    public static final int addressFirstname = R.id.addressFirstname;
    public static final int addressLastname = R.id.addressLastname;
    public static final int addressListView = R.id.addressListView;
    public static final int addressPostal = R.id.addressPostal;
    public static final int addressSwipeContainer = R.id.addressSwipeContainer;
    public static final int addressZone = R.id.addressZone;
    public static final int agreeCheckbox = R.id.agreeCheckbox;
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int cardNumberField = R.id.cardNumberField;
    public static final int cartCouponListView = R.id.cartCouponListView;
    public static final int cartRecycleView = R.id.cartRecycleView;
    public static final int closeButton = R.id.closeButton;
    public static final int confirmWebView = R.id.confirmWebView;
    public static final int defaultAddressSwitch = R.id.defaultAddressSwitch;
    public static final int dobField = R.id.dobField;
    public static final int emailField = R.id.emailField;
    public static final int emptyCart = R.id.emptyCart;
    public static final int emptyCartCouponLabel = R.id.emptyCartCouponLabel;
    public static final int EmptyWalletTextView = R.id.EmptyWalletTextView;
    public static final int firstnameField = R.id.firstnameField;
    public static final int introSliderCloseButton = R.id.introSliderCloseButton;
    public static final int lastnameField = R.id.lastnameField;
    public static final int locationDetailListView = R.id.locationDetailListView;
    public static final int locationMapView = R.id.locationMapView;
    public static final int memberBackgroundImage = R.id.memberBackgroundImage;
    public static final int memberCardRow = R.id.memberCardRow;
    public static final int memberCloseButton = R.id.memberCloseButton;
    public static final int membershipBarcodeImage = R.id.membershipBarcodeImage;
    public static final int membershipGif = R.id.membershipGif;
    public static final int membershipName = R.id.membershipName;
    public static final int membershipNumber = R.id.membershipNumber;
    public static final int newsletterEmailSwitch = R.id.newsletterEmailSwitch;
    public static final int newsletterSMSSwitch = R.id.newsletterSMSSwitch;
    public static final int nextButton = R.id.nextButton;
    public static final int notMemberButton = R.id.notMemberButton;
    public static final int otpField = R.id.otpField;
    public static final int OTPTitle = R.id.OTPTitle;
    public static final int passwordConfirmField = R.id.passwordConfirmField;
    public static final int passwordField = R.id.passwordField;
    public static final int promotionButton = R.id.promotionButton;
    public static final int promotionImageView = R.id.promotionImageView;
    public static final int registerBackButton = R.id.registerBackButton;
    public static final int registerBackgroundImage = R.id.registerBackgroundImage;
    public static final int registerMembercardNumberField = R.id.registerMembercardNumberField;
    public static final int scanner_layout = R.id.scanner_layout;
    public static final int scannerContainer = R.id.scannerContainer;
    public static final int sendOTPButton = R.id.sendOTPButton;
    public static final int skipButton = R.id.skipButton;
    public static final int submitButton = R.id.submitButton;
    public static final int telephoneField = R.id.telephoneField;
    public static final int textView2 = R.id.textView2;
    public static final int tncLabel = R.id.tncLabel;
    public static final int toolbar_default_left_button = R.id.toolbar_default_left_button;
    public static final int toolbar_default_right_button = R.id.toolbar_default_right_button;
    public static final int toolbar_default_title = R.id.toolbar_default_title;
    public static final int toolbarDefaultLeftButton = R.id.toolbar_default_left_button;
    public static final int toolbarDefaultRightButton = R.id.toolbar_default_right_button;
    public static final int toolbarDefaultTitle = R.id.toolbar_default_title;
    public static final int toolbarLeftButton = R.id.toolbar_default_left_button;
    public static final int toolbarRightButton = R.id.toolbar_default_right_button;
    public static final int toolbarTitle = R.id.toolbar_default_title;
    public static final int TransactionDetailRecyclerView = R.id.TransactionDetailRecyclerView;
    public static final int verifyOTPButton = R.id.verifyOTPButton;
    public static final int WalletRecyclerView = R.id.WalletRecyclerView;
    public static final int walletSwipeRefresh = R.id.walletSwipeRefresh;
    public static final int WalletTextView = R.id.WalletTextView;
}
