/*
 * One Comparator whose kind, fixed at construction, selects one of many unrelated orderings.
 * compare casts both arguments to the type that kind expects, so elements must match their kind.
 * Kinds 12 and 18 share compareScene, and kinds 16 and 17 share compareNetworkOrder, where kind
 * again picks the variant. Any kind without its own case falls to the default, which orders
 * NetworkInterface objects.
 */
package coordinator;

import android.os.Build;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.google.android.gms.common.api.Scope;

import i1.q_2;

import i3.u_2;
import i3.x_2;

import j0.i0_2;
import j0.z_2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;

import future.d0_2;

import arrays.ArrayKey;
import app.game.CellUtil;
import app.game.ChainNode;
import math.CapacityMath;

public final class OrderComparator implements Comparator {
    public final int kind;

    public OrderComparator(int kind) {
        this.kind = kind;
    }

    /**
     * Values compare in ascending order. A pair in which either element is not a FloatValueHolder
     * compares as equal.
     */
    public int compareScene(com.badlogic.gdx.scenes.scene2d.a_2 first, com.badlogic.gdx.scenes.scene2d.a_2 second) {
        int result = 0;
        switch (kind) {
            case 12: {
                if (first instanceof FloatValueHolder && second instanceof FloatValueHolder) {
                    result = Float.compare(((FloatValueHolder) first).getValue(), ((FloatValueHolder) second).getValue());
                }

                return result;
            }
            default: {
                if (first instanceof FloatValueHolder && second instanceof FloatValueHolder) {
                    result = Float.compare(((FloatValueHolder) first).getValue(), ((FloatValueHolder) second).getValue());
                    // Example: with equal values, first at (1, 1) and second at (3, 0), compare(3
                    // + 0, 1 + 1) is positive, so first sorts after second.
                    if (result == 0) {
                        // equal values: order by x + y, larger first
                        float firstY = first.getY();
                        float secondY = second.getY();
                        float firstX = first.getX();
                        result = Float.compare(second.getX() + secondY, firstX + firstY);
                    }
                }

                return result;
            }
        }
    }

    public int compareNetworkOrder(ChainNode first, ChainNode second) {
        switch (kind) {
            case 17: {
                int firstPosition = first.position;
                // Kind 17 orders by rank and then by the low four bits of position, through key =
                // rank * 16 + (position & 0xf). Example: rank 2 with low bits 5 gives 37 and rank
                // 1 with low bits 15 gives 31, so the rank-2 node sorts after.
                int firstKey = CellUtil.rank(firstPosition) * 16 + (firstPosition & 0xf);
                int secondPosition = second.position;
                return firstKey - (CellUtil.rank(secondPosition) * 16 + (secondPosition & 0xf));
            }
            default: {
                // Other kinds, meaning 16 from compare, put the highest index first. Indices 3 and
                // 7 give 7 - 3 = 4, so the index-7 node leads.
                return second.index - first.index;
            }
        }
    }

    @Override  // java.util.Comparator
    public int compare(Object first, Object second) {
        int result = 0;
        switch (kind) {
            case 4: {
                x_2 firstEntry = (x_2) first;
                x_2 secondEntry = (x_2) second;
                // Only two outcomes are possible: 1 when the first value is greater or equal,
                // otherwise -1. Equal values therefore return 1, not 0.
                if (firstEntry.a >= secondEntry.a) {
                    return 1;
                }

                return -1;
            }
            case 3: {
                PersistentManifold firstManifold = (PersistentManifold) first;
                PersistentManifold secondManifold = (PersistentManifold) second;
                // Same two-outcome pattern, applied to u_2.b of each manifold.
                if (u_2.b(firstManifold) >= u_2.b(secondManifold)) {
                    return 1;
                }

                return -1;
            }
            case 17: {
                return this.compareNetworkOrder((ChainNode) first, (ChainNode) second);
            }
            case 1: {
                q_2 firstTask = (q_2) first;
                q_2 secondTask = (q_2) second;
                RecyclerView firstView = firstTask.d;
                // Entries whose d is null go last. Among the rest, a true comes first. With equal
                // a, the larger b comes first, then the smaller c. Example: b values 5 and 2 give
                // 2 - 5 = -3, so the b = 5 entry leads.
                if ((firstView == null ? 1 : 0) != (secondTask.d == null ? 1 : 0)) {
                    if (firstView == null) {
                        return 1;
                    }

                    return -1;
                }

                if (firstTask.a == secondTask.a) {
                    int diff = secondTask.b - firstTask.b;
                    if (diff != 0) {
                        return diff;
                    }

                    diff = firstTask.c - secondTask.c;
                    if (diff != 0) {
                        return diff;
                    }

                    return 0;
                }

                if (firstTask.a) {
                    return -1;
                }

                return 1;
            }
            case 0: {
                WeakHashMap viewCompatMap = i0_2.a;
                float firstZ;
                // The larger z_2.m value comes first. Below API 21 both values are 0, so every
                // pair compares equal.
                if (Build.VERSION.SDK_INT >= 21) {
                    firstZ = z_2.m((View) first);
                } else {
                    firstZ = 0.0F;
                }
                float secondZ = 0.0F;
                if (Build.VERSION.SDK_INT >= 21) {
                    secondZ = z_2.m((View) second);
                }

                if (firstZ > secondZ) {
                    return -1;
                }

                if (firstZ < secondZ) {
                    return 1;
                }

                return 0;
            }
            case 18: {
                return this.compareScene((com.badlogic.gdx.scenes.scene2d.a_2) first, (com.badlogic.gdx.scenes.scene2d.a_2) second);
            }
            case 11: {
                return ((d0_2) first).U((d0_2) second);
            }
            case 12: {
                return this.compareScene((com.badlogic.gdx.scenes.scene2d.a_2) first, (com.badlogic.gdx.scenes.scene2d.a_2) second);
            }
            case 16: {
                return this.compareNetworkOrder((ChainNode) first, (ChainNode) second);
            }
            case 10: {
                Long firstWhen = ((Message) first).getWhen();
                Long secondWhen = ((Message) second).getWhen();
                // Messages with the earlier getWhen time sort first.
                if (firstWhen != secondWhen) {
                    if (firstWhen == null) {
                        result = -1;
                    } else if (secondWhen == null) {
                        result = 1;
                    } else {
                        result = ((Comparable) firstWhen).compareTo(secondWhen);
                    }
                }

                return result;
            }
            case 9: {
                // Scopes follow the natural order of their b values.
                return ((Scope) first).b.compareTo(((Scope) second).b);
            }
            case 8: {
                // Kinds 8, 7 and 6 order Object[], int[] and float[] values by length, shortest
                // first. An ArrayKey may appear on either side and is measured by its length
                // field. Example: under kind 7, an ArrayKey of length 3 against an int[5] gives
                // -1.
                int firstLength;
                if (first instanceof ArrayKey) {
                    firstLength = ((ArrayKey) first).length;
                } else {
                    firstLength = ((Object[]) first).length;
                }

                int secondLength;
                if (second instanceof ArrayKey) {
                    secondLength = ((ArrayKey) second).length;
                } else {
                    secondLength = ((Object[]) second).length;
                }

                if (firstLength > secondLength) {
                    return 1;
                }

                if (firstLength < secondLength) {
                    return -1;
                }

                return 0;
            }
            case 7: {
                int firstLength;
                if (first instanceof ArrayKey) {
                    firstLength = ((ArrayKey) first).length;
                } else {
                    firstLength = ((int[]) first).length;
                }

                int secondLength;
                if (second instanceof ArrayKey) {
                    secondLength = ((ArrayKey) second).length;
                } else {
                    secondLength = ((int[]) second).length;
                }

                if (firstLength > secondLength) {
                    return 1;
                }

                if (firstLength < secondLength) {
                    return -1;
                }

                return 0;
            }
            case 6: {
                int firstLength;
                if (first instanceof ArrayKey) {
                    firstLength = ((ArrayKey) first).length;
                } else {
                    firstLength = ((float[]) first).length;
                }

                int secondLength;
                if (second instanceof ArrayKey) {
                    secondLength = ((ArrayKey) second).length;
                } else {
                    secondLength = ((float[]) second).length;
                }

                if (firstLength > secondLength) {
                    return 1;
                }

                if (firstLength < secondLength) {
                    return -1;
                }

                return 0;
            }
            case 5: {
                CapacityMath.requireValue(first);
                CapacityMath.requireValue(second);
                throw null;
            }
            default: {
                // interfaces with a site-local address sort first
                List<InterfaceAddress> firstAddresses = ((NetworkInterface) first).getInterfaceAddresses();
                Iterator iterator = firstAddresses.iterator();
                Object firstMatch;
                InterfaceAddress address;
                // The loop stops at the first address, IPv4 or IPv6, that reports
                // isSiteLocalAddress. Rank 1 means one was found and 2 means none was.
                do {
                    if (!iterator.hasNext()) {
                        firstMatch = null;
                        break;
                    }
                    firstMatch = iterator.next();
                    address = (InterfaceAddress) firstMatch;
                } while ((!(address.getAddress() instanceof Inet4Address) || !address.getAddress().isSiteLocalAddress())
                        && (!(address.getAddress() instanceof Inet6Address) || !address.getAddress().isSiteLocalAddress()));
                Integer firstRank = firstMatch != null ? 1 : 2;

                Object secondMatch = null;
                List<InterfaceAddress> secondAddresses = ((NetworkInterface) second).getInterfaceAddresses();
                // The second interface gets the same test, written as a for loop.
                for (InterfaceAddress candidate : secondAddresses) {
                    if (candidate.getAddress() instanceof Inet4Address && candidate.getAddress().isSiteLocalAddress()
                            || candidate.getAddress() instanceof Inet6Address && candidate.getAddress().isSiteLocalAddress()) {
                        secondMatch = candidate;
                        break;
                    }
                }
                Integer secondRank = secondMatch != null ? 1 : 2;

                // Ranks compare in ascending order: ranks 1 and 2 give -1 and equal ranks give 0,
                // so interfaces with a site-local address come first.
                if (firstRank != secondRank) {
                    if (firstRank == null) {
                        result = -1;
                    } else if (secondRank == null) {
                        result = 1;
                    } else {
                        result = ((Comparable) firstRank).compareTo(secondRank);
                    }
                }

                return result;
            }
        }
    }
}
