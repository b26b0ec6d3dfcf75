/*
 * Maps a push message type string to the command that handles it.
 */
package com.quatetro.vehicleclient.component.receiver.command;

public interface ICommandFactory {
    IPushCommand create(String type);
}
