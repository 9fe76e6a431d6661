/*
 * Binds the views of an offline QR code screen into fields of the target activity and wires click
 * handling, then releases both on unbind. The constructor asks the Finder for each required view
 * id in the source, casts it to the field's type and stores it on the target; seven of those views
 * also get a click listener that forwards to a method on the target. The binding keeps its own
 * copy of those seven views so that unbind can detach their listeners after the target's fields
 * are cleared. Construction must happen before any target field is read, and unbind may run only
 * after construction.
 */
package brameza.commerce.views.offlineqrcode;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

public class OfflineQrCodeBinding<T extends OfflineQrCodeActivity> implements Unbinder {
  /**
   * Set once by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  protected T target;

  /**
   * This and the six fields below hold the clickable views as plain View objects, used only to
   * remove their listeners in unbind.
   */
  private View titleBackView;

  private View onlineImgBarcodeView;

  private View onlineTvBarcodeView;

  private View offlineImgQrCodeView;

  private View offlineLlQrAccountView;

  private View qrSecurityButtonView;

  private View btnOfflineQrFailRetryView;

  /**
   * The source is passed back to the Finder for every lookup, so the ids are resolved against
   * whatever view tree the caller's source exposes.
   */
  public OfflineQrCodeBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string is the text the Finder reports if the id is not found, naming both
    // the field and the click method bound to this view.
    view = finder.findRequiredView(source, R.id.offline_title_back, "field 'titleBack' and method 'closePage'");
    target.titleBack = finder.castView(view, R.id.offline_title_back, "field 'titleBack'", TextView.class);
    titleBackView = view;
    // Each listener captures the constructor's target parameter, not the field, so it keeps
    // calling the same activity until the listener itself is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePage();
      }
    });
    // Views without a click method are found and cast in one call and are not kept by the binding,
    // because unbind has nothing to detach from them.
    target.smartRefreshLayout = finder.findRequiredViewAsType(source, R.id.offline_refresh, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.offlineNotice = finder.findRequiredViewAsType(source, R.id.offline_notice, "field 'offlineNotice'", TextView.class);
    target.offlineLlBarQr = finder.findRequiredViewAsType(source, R.id.offline_ll_bar_qr, "field 'offlineLlBarQr'", LinearLayout.class);
    target.qrCardView = finder.findRequiredViewAsType(source, R.id.qr_cardView, "field 'qrCardView'", CardView.class);
    // This view and the barcode text below share the pattern of view lookup, typed cast, saved
    // reference and forwarding listener used for the back button.
    view = finder.findRequiredView(source, R.id.online_img_barcode, "field 'onlineImgBarcode' and method 'showBigBar'");
    target.onlineImgBarcode = finder.castView(view, R.id.online_img_barcode, "field 'onlineImgBarcode'", ImageView.class);
    onlineImgBarcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBigBar();
      }
    });
    view = finder.findRequiredView(source, R.id.online_tv_barcode, "field 'onlineTvBarcode' and method 'showBarNum'");
    target.onlineTvBarcode = finder.castView(view, R.id.online_tv_barcode, "field 'onlineTvBarcode'", TextView.class);
    onlineTvBarcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBarNum();
      }
    });
    target.onlineLlBarcode = finder.findRequiredViewAsType(source, R.id.online_ll_barcode, "field 'onlineLlBarcode'", LinearLayout.class);
    target.offlineImgQrBack = finder.findRequiredViewAsType(source, R.id.offline_img_QRBack, "field 'offlineImgQrBack'", ImageView.class);
    view = finder.findRequiredView(source, R.id.offline_img_QRCode, "field 'offlineImgQrCode' and method 'showBigQr'");
    target.offlineImgQrCode = finder.castView(view, R.id.offline_img_QRCode, "field 'offlineImgQrCode'", ImageView.class);
    offlineImgQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBigQr();
      }
    });
    // The account row is cast to a RelativeLayout, so the layout must declare this id on a view of
    // that type or the cast call fails.
    view = finder.findRequiredView(source, R.id.offline_ll_qr_account, "field 'offlineLlQrAccount' and method 'switchAccount'");
    target.offlineLlQrAccount = finder.castView(view, R.id.offline_ll_qr_account, "field 'offlineLlQrAccount'", RelativeLayout.class);
    offlineLlQrAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAccount();
      }
    });
    target.accountImg = finder.findRequiredViewAsType(source, R.id.offline_iv_account_img, "field 'accountImg'", ImageView.class);
    target.accountName = finder.findRequiredViewAsType(source, R.id.offline_tv_account_name, "field 'accountName'", TextView.class);
    view = finder.findRequiredView(source, R.id.qr_security_button, "field 'qrSecurityButton' and method 'closeNotice'");
    target.qrSecurityButton = finder.castView(view, R.id.qr_security_button, "field 'qrSecurityButton'", Button.class);
    qrSecurityButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeNotice();
      }
    });
    target.llQrSecurityNotice = finder.findRequiredViewAsType(source, R.id.ll_offline_qr_security_notice, "field 'llQrSecurityNotice'", LinearLayout.class);
    target.llQrFailNotice = finder.findRequiredViewAsType(source, R.id.ll_qr_fail_notice, "field 'llQrFailNotice'", LinearLayout.class);
    // The retry button in the failure notice is the last bound view; unbind clears it last among
    // the target fields as well.
    view = finder.findRequiredView(source, R.id.btn_offline_qr_fail_retry, "field 'btnOfflineQrFailRetry' and method 'checkNetData'");
    target.btnOfflineQrFailRetry = finder.castView(view, R.id.btn_offline_qr_fail_retry, "field 'btnOfflineQrFailRetry'", Button.class);
    btnOfflineQrFailRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkNetData();
      }
    });
  }

  // Releases all view references and click listeners; may only be called once.
  @Override
  public void unbind() {
    // Reads the field into a local so that the null check and the field clearing below work on the
    // same reference.
    T target = this.target;
    // Because the last step sets the field to null, a second call reaches this check and throws
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // All 17 fields assigned in the constructor are cleared here, so the activity no longer points
    // at its views after unbind.
    target.titleBack = null;
    target.smartRefreshLayout = null;
    target.offlineNotice = null;
    target.offlineLlBarQr = null;
    target.qrCardView = null;
    target.onlineImgBarcode = null;
    target.onlineTvBarcode = null;
    target.onlineLlBarcode = null;
    target.offlineImgQrBack = null;
    target.offlineImgQrCode = null;
    target.offlineLlQrAccount = null;
    target.accountImg = null;
    target.accountName = null;
    target.qrSecurityButton = null;
    target.llQrSecurityNotice = null;
    target.llQrFailNotice = null;
    target.btnOfflineQrFailRetry = null;

    // Removing the listener matters because it holds the activity; left in place, a view that
    // outlives the screen would keep the activity reachable and could still call its methods.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    onlineImgBarcodeView.setOnClickListener(null);
    onlineImgBarcodeView = null;
    onlineTvBarcodeView.setOnClickListener(null);
    onlineTvBarcodeView = null;
    offlineImgQrCodeView.setOnClickListener(null);
    offlineImgQrCodeView = null;
    offlineLlQrAccountView.setOnClickListener(null);
    offlineLlQrAccountView = null;
    qrSecurityButtonView.setOnClickListener(null);
    qrSecurityButtonView = null;
    btnOfflineQrFailRetryView.setOnClickListener(null);
    btnOfflineQrFailRetryView = null;

    // Cleared last, after the listeners, so an exception thrown midway does not leave the binding
    // looking released.
    this.target = null;
  }
}
