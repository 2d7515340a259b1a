/*
 * A plugin result for ticket calls whose message text is looked up by the status's ordinal in
 * StatusMessages and whose payload is a JSON string passed through unchanged.
 */
package com.prinetro.fire233.sdk.plugin.ext.ticket;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class TicketResult extends GamePluginResult {

	public TicketResult(Status status, TicketResultData result) {
		// The same message fills both message arguments, and a null result throws here.
		super(status, StatusMessages[status.ordinal()], StatusMessages[status.ordinal()], result.toJsonString());
	}

	public static class TicketResultData {
		String jsonStr;
		public TicketResultData(String jsonStr) {
			this.jsonStr = jsonStr;
		}
		public String toJsonString() {
			return jsonStr;
		}
	}
}
