/*
 * Binder interface to an ad manager, the type that createRemote in the ad manager tasks yields. It
 * covers the lifecycle (destroy, pause, resume) and queries for metadata, response info, size and
 * the video controller. It also has setters for the close, loaded, error, paid-event, app-event
 * and rewarded callbacks, and two ways to start a load. Every member except getWrappedContext
 * declares RemoteException.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzawe;
import com.google.android.gms.internal.ads.zzaxe;

public interface AdManager extends IInterface {
    void destroy() throws RemoteException;

    String getMediationAdapterClassName() throws RemoteException;

    AdMetadataParcel getAdMetadata() throws RemoteException;

    ResponseInfoParcel getResponseInfo() throws RemoteException;

    AppEventListener getAppEventListenerStub() throws RemoteException;

    VideoController getVideoController() throws RemoteException;

    AdSizeParcel getAdSize() throws RemoteException;

    dynamic.BinderHandle getWrappedContext();

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setAdCloseListener(AdCloseCallback cb) throws RemoteException;

    void setAdFrame(dynamic.BinderWrapper frame) throws RemoteException;

    void setAdLoadedListener(AdLoadedCallback cb) throws RemoteException;

    void setAdSize(AdSizeParcel adSize) throws RemoteException;

    void setAppEventListener(zzawe eventListener) throws RemoteException;

    void setImmersiveMode(boolean immersiveModeEnabled) throws RemoteException;

    void setAdErrorListener(AdErrorCallback cb) throws RemoteException;

    void setAdListener(AdListener adListener) throws RemoteException;

    void setOnPaidEventListener(PaidEventCallback cb) throws RemoteException;

    void setManualImpressionsEnabled(boolean manualImpressionsEnabled) throws RemoteException;

    void setRewardedAdListener(zzaxe rewardedVideoAdListener) throws RemoteException;

    void setVideoOptions(VideoOptionsParcel videoOptions) throws RemoteException;

    /**
     * Returns a boolean. loadAdWithListener returns nothing and instead takes an AdLoadOptions
     * argument alongside the request.
     */
    boolean loadAd(AdRequestParcel adRequestParcel) throws RemoteException;

    void loadAdWithListener(AdRequestParcel adRequestParcel, AdLoadOptions cb) throws RemoteException;
}
