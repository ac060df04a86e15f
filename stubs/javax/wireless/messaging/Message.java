/*
 * Stand-in for the Wireless Messaging API (JSR 120, javax.wireless.messaging), which no package
 * registry serves and the host does not supply: only the members that the game calls.
 */
package javax.wireless.messaging;

public interface Message {
}
