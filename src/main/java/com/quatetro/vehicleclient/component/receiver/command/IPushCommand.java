/*
 * One push message handler; execute receives the context and the parsed message.
 */
package com.quatetro.vehicleclient.component.receiver.command;

import android.content.Context;

import com.quatetro.vehicleclient.model.bean.response.PushMessage;

public interface IPushCommand {
    void execute(Context context, PushMessage pMsg);
}
