/*
 * Receives gdx-pay callbacks for FullVersionUnlocker and turns each purchase or restore outcome
 * into one finish call. When a purchased transaction matches the entitlement id, it unlocks the
 * full version through LiteManager. Install events are only logged.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public final class PurchaseListener implements PurchaseObserver {
   public final FullVersionUnlocker unlocker;

   public PurchaseListener(FullVersionUnlocker unlocker) {
      this.unlocker = unlocker;
   }

   /**
    * Hides and clears the loading overlay, then invokes and clears the pending callback. Clearing
    * both lets requestUnlock and requestRestore run again. Either field may already be null.
    */
   public final void finish(boolean success) {
      if (unlocker.dialog != null) unlocker.dialog.hide();
      unlocker.dialog = null;
      if (unlocker.onDone != null) unlocker.onDone.invoke(success);
      unlocker.onDone = null;
   }

   @Override
   public final void handlePurchaseError(Throwable result) {
      // An already-owned item is reported to the callback as success, without setFullVersion being
      // called here.
      if (result instanceof ItemAlreadyOwnedException) {
         Gdx.app.log(unlocker.logTag, "Full version already purchased.");
         finish(true);
      } else {
         Gdx.app.error(unlocker.logTag, "Failed to perform purchase.", result);
         finish(false);
      }
   }

   @Override
   public final void handleInstall() {
      // storeName is read from the unlocker's manager, which is non-null whenever install was
      // called.
      Gdx.app.log(unlocker.logTag, "Purchase manager installed: " + unlocker.purchaseManager.storeName());
   }

   @Override
   public final void handleInstallError(Throwable e) {
      Gdx.app.error(unlocker.logTag, "Failed to install the purchase manager.", e);
   }

   /** Only a purchased full-version entitlement unlocks the full version. */
   @Override
   public final void handlePurchase(Transaction transaction) {
      boolean unlocked = transaction.isPurchased() && unlocker.entitlementId.equals(transaction.getIdentifier());
      if (unlocked) unlocker.liteManager.setFullVersion(true);
      finish(unlocked);
   }

   @Override
   public final void handlePurchaseCanceled() {
      finish(false);
   }

   @Override
   public final void handleRestore(Transaction[] transactions) {
      boolean unlocked = false;
      // One matching purchased transaction is enough; an empty array ends in failure.
      for (Transaction transaction : transactions) {
         if (transaction.isPurchased() && unlocker.entitlementId.equals(transaction.getIdentifier())) unlocked = true;
      }
      if (unlocked) unlocker.liteManager.setFullVersion(true);
      finish(unlocked);
   }

   @Override
   public final void handleRestoreError(Throwable e) {
      Gdx.app.error(unlocker.logTag, "Failed to restore purchases.", e);
      finish(false);
   }
}
