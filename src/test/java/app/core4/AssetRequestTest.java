/*
 * Checks that two threads retaining the same asset through AssetRequest both add to its reference
 * count. addAsset starts the asset at a count of one, so two retains must end at 3. The overridden
 * setReferenceCount starts the second retain just before the first one's count is written. A
 * result of 2 would mean one write replaced the other.
 */
package app.core4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

import org.junit.Test;

public class AssetRequestTest {

    @Test
    public void twoThreadsRetainingOneAssetBothCount() throws Exception {
        final Thread[] other = new Thread[1];
        AssetManager assets = new AssetManager(new InternalFileHandleResolver(), false) {
            {
                addAsset("a.txt", String.class, "a");
            }

            @Override
            public void setReferenceCount(String fileName, int refCount) {
                // The first thread lets a second one retain the same asset before it writes its count.
                if (other[0] == null) {
                    // other[0] is set before the thread starts, so the second thread's own
                    // setReferenceCount call skips this branch and writes directly.
                    other[0] = new Thread(() -> AssetRequest.retainAsset(this, "a.txt"));
                    other[0].start();
                    try {
                        // If the first retain holds a lock that the second one needs, this join
                        // gives up after 500 ms and the first write goes ahead.
                        other[0].join(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                super.setReferenceCount(fileName, refCount);
            }
        };

        AssetRequest.retainAsset(assets, "a.txt");
        other[0].join(5000);

        assertEquals(3, assets.getReferenceCount("a.txt"));
    }
}
