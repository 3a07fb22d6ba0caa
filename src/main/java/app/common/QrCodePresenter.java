/*
 * Share presenter base for the QR screen's item type, with no members of its own.
 */
package app.common;

public abstract class QrCodePresenter <T>
        extends ShareContract.SharePresenter<T>{

}
