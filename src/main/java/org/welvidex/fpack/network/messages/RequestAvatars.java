package org.welvidex.fpack.network.messages;

/** Request for the avatar list */
public class RequestAvatars {

    /**
     * Returns a fixed label that differs from the class name.
     */
    @Override
    public String toString() {
        return "RequestAvatarList";
    }

}
