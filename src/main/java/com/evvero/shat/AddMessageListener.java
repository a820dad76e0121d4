/*
 * Callback type whose implementers receive a Message through onAdd.
 */
package com.evvero.shat;

import com.evvero.shat.model.Message;

public interface AddMessageListener {
    void onAdd(Message message);
}
