package app.game2;

import androidx.fragment.app.p_2;
import app.util2.Helpers;
import billing.ItemAlreadyOwnedException;
import billing.PurchaseObserver;

public final class PurchaseListener implements PurchaseObserver {
   public final FullVersionUnlocker unlocker;

   public PurchaseListener(FullVersionUnlocker unlocker) {
      this.unlocker = unlocker;
   }

   /**
    * Clearing both fields lets the next unlock or restore request through, and the callback runs
    * at most once per operation.
    */
   public final void finish(boolean success) {
      if (unlocker.dialog != null) unlocker.dialog.hide();
      unlocker.dialog = null;
      if (unlocker.onDone != null) unlocker.onDone.invoke(success);
      unlocker.onDone = null;
   }

   @Override
   public final void onPurchaseResult(p_2 result) {
      // Only an already-owned result counts as success here; every other result is logged and
      // reported as a failure.
      if (result instanceof ItemAlreadyOwnedException) {
         Helpers.sharedConfig.info(unlocker.logTag, "Full version already purchased.");
         finish(true);
      } else {
         Helpers.sharedConfig.error(unlocker.logTag, "Failed to perform purchase.", result);
         finish(false);
      }
   }
}
