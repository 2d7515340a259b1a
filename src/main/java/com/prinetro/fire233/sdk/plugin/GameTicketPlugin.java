/*
 * Answers the "getTicket" action from the page with a fixed success result whose data is "{}",
 * delivered through the callback context to the JS function hdJsConn.setTicket; every other action
 * goes on to the GamePlugin base chain.
 */
package com.prinetro.fire233.sdk.plugin;

import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.ticket.TicketResult;

import org.json.JSONException;

public class GameTicketPlugin extends GamePlugin {

    @Override
    public void pluginInitialize() {

    }

    @Override
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Action names are compared exactly; for "getTicket" the callback name is set before
        // sending, because the context reads that name at send time to build the JS call.
        if (action.equals("getTicket")) {
            callbackContext.setCallbackName("hdJsConn.setTicket");
            onGetTicket(callbackContext);
            return true;
        }
        // The base chain parses rawArgs as a JSON array and returns false, which
        // GamePluginManager.exec reports to the page as INVALID_ACTION.
        return super.execute(action, rawArgs, callbackContext);
    }

    private void onGetTicket(GamePluginCallbackContext callbackContext) {

        // 始终返回成功
        sendGetTicketSuccessResult(callbackContext);
    }

    private void sendGetTicketFailResult(GamePluginCallbackContext callbackContext) {
        GamePluginResult result = new TicketResult(GamePluginResult.Status.ERROR, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    private void sendGetTicketSuccessResult(GamePluginCallbackContext callbackContext) {
        GamePluginResult result = new TicketResult(GamePluginResult.Status.SUCCESS, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    private void sendGetTicketCancelResult(GamePluginCallbackContext callbackContext) {
        GamePluginResult result = new TicketResult(GamePluginResult.Status.CANCEL, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }
}
