/*
 * A checked exception with only the default constructor and no extra state.
 */
package net.renrira.secmail.store.support;

public class EasProtocolException extends Exception {

    private static final long serialVersionUID = 5894556952470989968L;
}
