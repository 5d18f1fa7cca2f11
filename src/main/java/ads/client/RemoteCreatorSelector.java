/*
 * Creator loader that chooses, by an int kind, between the mobile ads setting manager creator and
 * the ad loader builder creator. The kind sets both the class name given to CreatorLoader and the
 * proxy built around the binder received later.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import dynamic.CreatorLoader;

public
final class RemoteCreatorSelector
        extends
        CreatorLoader {
    public final int type;

    public RemoteCreatorSelector(final int kind) {
        // Kind 1 selects the ad loader builder class name, and every other kind selects the
        // setting manager one.
        super(kind != 1 ?
                "com.google.android.gms.ads.MobileAdsSettingManagerCreatorImpl" :
                "com.google.android.gms.ads.AdLoaderBuilderCreatorImpl"
        );

        type = kind;
    }

    @Override
    public final Object getRemoteCreator(final IBinder input) {
        // Type 0 yields a MobileAdsSettingManagerProxy, and every other type, 1 included, yields
        // an AdLoaderBuilderCreatorProxy. A null binder gives null. A same-process object of the
        // proxy type is returned as is.
        switch ( type ) {
            case 0: {
                MobileAdsSettingManagerProxy proxy = null;
                if ( input != null ) {
                    IInterface local = input.queryLocalInterface( "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator" );
                    proxy = local instanceof MobileAdsSettingManagerProxy ?
                            ( MobileAdsSettingManagerProxy )local : new MobileAdsSettingManagerProxy( input );
                }
                return proxy;
            }

            default: {
                AdLoaderBuilderCreatorProxy proxy = null;
                if ( input != null ) {
                    IInterface local = input.queryLocalInterface( "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator" );
                    proxy = local instanceof AdLoaderBuilderCreatorProxy ?
                            ( AdLoaderBuilderCreatorProxy )local : new AdLoaderBuilderCreatorProxy( input );
                }
                return proxy;
            }
        }
    }
}
