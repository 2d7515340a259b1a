// Stand-in for the X5 browser engine's ConsoleMessage: a line the page wrote to its console.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
}
