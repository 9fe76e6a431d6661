/*
 * Returns an OfflineQrCodeBinding for the activity, and the Unbinder it returns is what releases
 * the bound views. Renaming this class or the activity breaks the lookup by name.
 */
package brameza.commerce.views.offlineqrcode;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife.bind(activity) looks this class up by name; it hands on to OfflineQrCodeBinding.
 */
public class OfflineQrCodeActivity_ViewBinder implements ViewBinder<OfflineQrCodeActivity> {

    @Override
    public Unbinder bind(Finder finder, OfflineQrCodeActivity target, Object source) {
        return new OfflineQrCodeBinding<>(target, finder, source);
    }
}
