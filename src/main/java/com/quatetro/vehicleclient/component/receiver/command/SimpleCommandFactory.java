/*
 * Builds a new command object on each call by comparing the type against the Type constants in
 * order. An unknown or null type yields null, so callers must check the result before executing
 * it.
 */
package com.quatetro.vehicleclient.component.receiver.command;

public class SimpleCommandFactory implements ICommandFactory {


    @Override
    public IPushCommand create(String type) {
        return Type.NEW_NOTICE.equals(type) ?
                new NewNoticeCommand()
                : Type.ORDER_ACCEPT.equals(type) ?
                new OrderAcceptCommand()
                : Type.ARRIVE_PLACE.equals(type) ?
                new ArrivePlaceCommand()
                : Type.NEW_ACTIVITY.equals(type) ?
                new NewActivityCommand()
                : Type.WAIT_PAY.equals(type) ?
                new WaitPayCommand()
                : null;
    }

    /**
     * These values are the exact, case-sensitive type strings matched.
     */
    interface Type {
        String NEW_NOTICE = "NEW_NOTICE";
        String ORDER_ACCEPT = "ORDER_ACCEPT";
        String ARRIVE_PLACE = "ARRIVE_PLACE";
        String NEW_ACTIVITY = "NEW_ACTIVITY";
        String WAIT_PAY = "WAIT_PAY";
    }
}
