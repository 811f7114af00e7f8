package com.vivo.push;

/**
 * Stand-in for the vivo push SDK's action callback.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
