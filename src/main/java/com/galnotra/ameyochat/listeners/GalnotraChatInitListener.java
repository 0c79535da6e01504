package com.galnotra.ameyochat.listeners;

/**
 * Single-method callback; implementations receive an GalnotraChatResponseCallback.Response.
 */
public interface GalnotraChatInitListener {
    void galnotraResponse(GalnotraChatResponseCallback.Response response);
}
