/*
 * Sells and restores a single full-version entitlement through a gdx-pay PurchaseManager. The
 * constructor registers the entitlement offer and installs a PurchaseListener. requestUnlock and
 * requestRestore start store operations, and the listener reports back through finish, which hides
 * the overlay, calls the stored callback and clears both. The onDone and dialog fields are shared
 * with that listener and act as busy flags, so a second request is ignored until the first one
 * finishes. With a null purchase manager, every request is only logged.
 */
package app.game2;

import app.ads2.LiteManager;
import app.carousel.UpgradeAction;
import app.dialog.DialogFactory;
import app.core4.AdSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import org.welvidex.bgl.ui.widgets.ModalBackground;

import kotlin.jvm.functions.Function1;

public final class FullVersionUnlocker implements Disposable {
    public final LiteManager liteManager;
    public final PurchaseManager purchaseManager;
    public final AdSettings ads;

    public final String logTag = "Purchase";
    /**
     * PurchaseListener accepts only transactions whose identifier equals this value.
     */
    public final String entitlementId = "full_version";

    /**
     * Non-null while a purchase or restore is pending; it is set by the request methods and
     * cleared by PurchaseListener.finish.
     */
    public Function1 onDone;
    public ModalBackground dialog;

    public FullVersionUnlocker(LiteManager liteManager, PurchaseManager purchaseManager, AdSettings ads) {
        this.liteManager = liteManager;
        this.purchaseManager = purchaseManager;
        this.ads = ads;

        PurchaseListener listener = new PurchaseListener(this);
        if (purchaseManager != null) {
            PurchaseManagerConfig request = new PurchaseManagerConfig();
            Offer entitlementSearch = new Offer();
            OfferType type = OfferType.ENTITLEMENT;
            entitlementSearch.setType(type);
            entitlementSearch.setIdentifier(entitlementId);
            request.addOffer(entitlementSearch);

            purchaseManager.install(listener, request, true);
        }
    }

    public final void requestUnlock(GameScreen context, Stage sourceStage, UpgradeAction onDone) {
        if (this.onDone != null) {
            Gdx.app.log(logTag, "Unlock to full requested while a purchase operation is in progress");
            return;
        }
        if (dialog != null) {
            Gdx.app.log(logTag, "Unlock to full requested while a modal operation is in progress");
            return;
        }
        final PurchaseManager pm = purchaseManager;
        if (pm == null) {
            Gdx.app.log(logTag, "Unlock to full requested but no purchase manager is defined");
            return;
        }

        // The overlay and callback are stored before purchase() so that any listener callback that
        // follows finds them. If the store was never installed, an error dialog is shown instead
        // and onDone is never called.
        if (pm.installed()) {
            dialog = DialogFactory.createLoadingOverlay(context);
            this.onDone = onDone;
            dialog.showOnStage(sourceStage);
            pm.purchase(entitlementId);
        } else {
            final I18NBundle i18n = context.strings;
            String title = i18n.get("purchase.failed");
            String message = i18n.get("purchase.failed.no.store");
            DialogFactory.createDialog(context, title, message, null).showOnStage(sourceStage);
        }
    }

    public final void requestRestore(GameScreen context, Stage sourceStage, UpgradeAction onDone) {
        if (this.onDone != null) {
            Gdx.app.log(logTag, "Restore purchase requested while a purchase operation is in progress");
            return;
        }
        if (dialog != null) {
            Gdx.app.log(logTag, "Restore purchase requested while a modal operation is in progress");
            return;
        }
        final PurchaseManager pm = purchaseManager;
        if (pm == null) {
            Gdx.app.log(logTag, "Restore purchase requested but no purchase manager is defined");
            return;
        }
        if (pm.installed()) {
            this.onDone = onDone;
            // A null stage restores without an overlay, but the callback is still recorded and
            // later invoked. If the manager is not installed, nothing happens and onDone is not
            // called.
            if (sourceStage != null) {
                dialog = DialogFactory.createLoadingOverlay(context);
                dialog.showOnStage(sourceStage);
            }
            pm.purchaseRestore();
        }
    }

    @Override
    public final void dispose() {
        if (purchaseManager != null) purchaseManager.dispose();
    }
}
