/*
 * Contract for reading, writing and clearing an array of credential strings.
 */
package com.torberio.scoopnews.interfaces;

public interface ICredentialStore {
    String[] read();

    void write(String[] credentials);

    void clearCredentials();
}
