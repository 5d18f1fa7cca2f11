/*
 * Carries three untyped operands plus a kind selector, and run() casts them according to kind.
 * Kind 0 calls a Callable that yields a Task and forwards that task's outcome to a
 * TaskCompletionSource on the given executor. Kind 1 sends a NearbyAddress for each connected
 * endpoint in the history that is neither local, the excluded sender, nor listed in the supplied
 * EndpointConnections. Kind 2 sends a message to an endpoint's address, and any other kind queues
 * a BLE notification write.
 */
package app.transport;

import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import app.lobby.NearbyAddress;
import app.lobby.EndpointConnections;
import app.lobby.NetworkManager;

import app.nearby.EndPoint;
import app.nearby.EndPointInfo;

import app.nearby.BleServerChannel;
import app.nearby.BluetoothChannel;
import app.nearby.PendingWrite;

import app.messaging.Messenger;

import app.runtime.RuntimeChecks;

public final class DispatchRunnable implements Runnable {
    /**
     * Only 0, 1 and 2 have dedicated branches, so any other value falls through to the BLE
     * notification branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Callable task = (Callable) first;
                Executor executor = (Executor) second;
                com.google.android.gms.tasks.TaskCompletionSource out =
                        (com.google.android.gms.tasks.TaskCompletionSource) third;
                try {
                    // The cast is unchecked, so a non-Task result throws ClassCastException, which
                    // the catch below routes to out.
                    Task<Object> inner = (Task<Object>) task.call();
                    // The continuation runs on executor, and the forwarder completes out with
                    // setResult or setException rather than the try variants.
                    inner.continueWith(executor, new TaskCompletionForwarder(TaskCompletionForwarder.FORWARD_LAST_WINS, out));
                } catch (Exception e) {
                    // Only failures from call() or the cast reach here, while a failure of the
                    // inner task arrives through the forwarder.
                    out.setException(e);
                }
                break;
            }
            case 1: {
                NetworkManager this$0 = (NetworkManager) first;
                UUID excludedSender = (UUID) second;
                RuntimeChecks.checkParameterNotNull(this$0, "this$0");
                RuntimeChecks.checkParameterNotNull(third, "$message");
                // The connections array is read in parallel with endpoints by index, and a nonzero
                // entry marks endpoint i as connected.
                int n = this$0.history.getEndpoints().length;
                for (int i = 0; i < n; i++) {
                    if (this$0.history.getConnections()[i] != 0) {
                        EndPointInfo e = this$0.history.getEndpoints()[i];
                        if (!RuntimeChecks.areEqual(e.getUuid(), this$0.context.listener.localEndpoint.getUuid()) && !RuntimeChecks.areEqual(e.getUuid(), excludedSender)) {
                            EndPointInfo[] endpoints = ((EndpointConnections) third).getEndpoints();
                            int length = endpoints.length;
                            EndPointInfo found = null;
                            // A linear UUID search in which found serves only as a presence flag.
                            for (int i2 = 0; i2 < length; i2++) {
                                EndPointInfo candidate = endpoints[i2];
                                if (RuntimeChecks.areEqual(candidate.getUuid(), e.getUuid())) {
                                    found = candidate;
                                    break;
                                }
                            }
                            // For example, with A, B and C connected, A local, B excluded and an
                            // empty third list, only C gets a NearbyAddress.
                            if (found == null) {
                                Messenger.send(this$0.context, new NearbyAddress(e.getUuid()));
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                NetworkManager this$0 = (NetworkManager) first;
                EndPoint endpoint = (EndPoint) second;
                RuntimeChecks.checkParameterNotNull(this$0, "this$0");
                RuntimeChecks.checkParameterNotNull(endpoint, "$endpoint");
                RuntimeChecks.checkParameterNotNull(third, "$message");
                this$0.state.send(NetworkManager.addressOf(endpoint), third);
                break;
            }
            default: {
                BleServerChannel this$0 = (BleServerChannel) first;
                BluetoothChannel device = (BluetoothChannel) second;
                byte[] data = (byte[]) third;
                RuntimeChecks.checkParameterNotNull(this$0, "this$0");
                RuntimeChecks.checkParameterNotNull(device, "$device");
                RuntimeChecks.checkParameterNotNull(data, "$data");
                // The write is enqueued before sendNextNotification so the queue already holds it
                // when sending is attempted.
                this$0.notificationQueue.add(new PendingWrite(device, data));
                this$0.sendNextNotification();
                break;
            }
        }
    }
}
