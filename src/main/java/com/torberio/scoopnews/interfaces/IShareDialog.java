/*
 * Single callback that starts sharing for the given integer smType.
 */
package com.torberio.scoopnews.interfaces;

public interface IShareDialog {
    void shareWith(int smType);
}
