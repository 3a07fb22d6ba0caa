/*
 * Ties the share source view type and the QR code presenter type into one abstract activity base.
 */
package app.common;

public abstract class BaseShareSource<T> extends PresenterActivity<ShareContract.SourceView<T>, QrCodePresenter<T>> {

}
